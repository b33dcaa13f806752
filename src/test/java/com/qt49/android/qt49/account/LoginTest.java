/*
 * Tests logging in from the home screen. A correct number and password open the user centre and
 * write the user file, and a later tap on the home screen's user entry then goes straight to the
 * user centre. Blank fields and a wrong password are refused with a toast and leave no user file.
 */
package com.qt49.android.qt49.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.MainActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.user.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Logging in with a mobile number and password from the home screen. */
public class LoginTest extends AccountTestBase {

	@Test
	public void logInStoresTheUserAndOpensTheUserCentre() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.bt_main_user);
		LoginActivity login = follow(main, LoginActivity.class);
		type(login, R.id.et_user_id, "13800000000");
		type(login, R.id.et_password, "123456");
		click(login, R.id.bt_user_login_apply);

		// The login reply arrives asynchronously, so the test waits for the next started screen
		// before following it.
		waitForNext(login, UserActivity.class);
		UserActivity user = follow(login, UserActivity.class);
		assertEquals("qt49", ((TextView) user.findViewById(R.id.tv_user_center_user_name)).getText().toString());
		assertEquals("qt49", userFile().getString("username"));
		assertEquals("13800000000", userFile().getString("mobile"));
		// logged in, the home screen's user centre entry no longer asks to log in
		click(main, R.id.bt_main_user);
		follow(main, UserActivity.class);
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The blank checks run in order, user name before password, and their toasts are read at
		// once because no server reply is involved.
		click(login, R.id.bt_user_login_apply);
		assertEquals("用户名不能为空", toast());
		type(login, R.id.et_user_id, "13800000000");
		click(login, R.id.bt_user_login_apply);
		assertEquals("密码不能为空", toast());

		type(login, R.id.et_password, "654321");
		click(login, R.id.bt_user_login_apply);
		// A wrong password must keep the login screen open, start nothing and store no user file.
		waitForToast("手机号或密码输入错误");
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(userFile());
	}
}
