/*
 * Drives the find-password flow against the test server: request an SMS code, confirm it, enter a
 * new password twice, then check where the app lands. reachReset holds the shared steps and checks
 * the wrong-code and mismatched-password refusals on the way. The two tests differ only in whether
 * the number belongs to a stored user, which decides between the success and the failure screen.
 */
package com.qt49.android.qt49.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.qt49.android.qt49.FindPasswordActivity;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.ResetPassword;
import com.qt49.android.qt49.ResetPasswordFailureActivity;
import com.qt49.android.qt49.ResetPasswordSuccessActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Finding a password by an SMS code and setting a new one. */
public class FindPasswordTest extends AccountTestBase {

	/** From the login screen to the reset screen of the number, with the code the stand-in sent. */
	private ResetPassword reachReset(final String mobile) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_find_password);
		final FindPasswordActivity find = follow(login, FindPasswordActivity.class);
		type(find, R.id.et_find_password_mobile, mobile);
		click(find, R.id.et_get_sms_valid_code);
		// The code is read back from the server's sms table, so the test waits until the request
		// has produced a row before typing it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return smsCode(mobile) != null;
			}
		});
		// wrongCode returns a six-digit value that differs from the real one, so this toast comes
		// from a mismatch.
		type(find, R.id.et_register_valid_code, wrongCode(smsCode(mobile)));
		click(find, R.id.bt_register_valid_apply);
		assertEquals("验证码输入错误或已过期", toast());

		type(find, R.id.et_register_valid_code, smsCode(mobile));
		// the code reaches the screen with the reply of mob.code
		waitFor(new Callable<Boolean>() {
			// Each poll clicks apply again and stops once the screen has started another activity.
			public Boolean call() {
				click(find, R.id.bt_register_valid_apply);
				return shadowOf(find).peekNextStartedActivity() != null;
			}
		});
		ResetPassword reset = follow(find, ResetPassword.class);
		// The passwords differ first to check the refusal and then match. The second apply is not
		// awaited here, so each test waits for the screen it expects.
		type(reset, R.id.et_reset_password_password, "new2015");
		type(reset, R.id.reset_password_confirm_password, "new2016");
		click(reset, R.id.bt_reset_password_apply);
		assertEquals("两次密码输入不一致", toast());
		type(reset, R.id.reset_password_confirm_password, "new2015");
		click(reset, R.id.bt_reset_password_apply);
		return reset;
	}

	@Test
	public void resetPasswordThenLogsIn() throws Exception {
		ResetPassword reset = reachReset("13800000000");
		waitForNext(reset, ResetPasswordSuccessActivity.class);
		follow(reset, ResetPasswordSuccessActivity.class);
		// The new password replaces the stored one of user qt49, who owns 13800000000, so the old
		// 123456 is then refused.
		assertEquals("new2015", server.store.user("qt49").getString("password"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_user_id, "13800000000");
		type(login, R.id.et_password, "123456");
		click(login, R.id.bt_user_login_apply);
		waitForToast("手机号或密码输入错误");
		logIn("13800000000", "new2015");
		assertEquals("qt49", userFile().getString("username"));
	}

	@Test
	public void anUnregisteredNumberEndsOnTheFailureScreen() throws Exception {
		// 13900000001 has no user row, so the reset ends on the failure screen, whose button leads
		// back to finding the password.
		ResetPassword reset = reachReset("13900000001");
		waitForNext(reset, ResetPasswordFailureActivity.class);
		ResetPasswordFailureActivity failure = follow(reset, ResetPasswordFailureActivity.class);
		assertNull(userOfMobile("13900000001"));
		click(failure, R.id.bt_find_password);
		follow(failure, FindPasswordActivity.class);
	}
}
