/*
 * Covers accounts created through the QQ and Weibo sign-in icons of the login screen, and binding
 * a QQ number from account security. signIn opens the register screen for an icon. register fills
 * that screen with a number, the code the server recorded for it and a matching password, then
 * waits for the user centre. The tests compare the user file and the server's user row with the
 * openid extra that the register screen received, and then log in with the new number.
 */
package com.qt49.android.qt49.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.QQORWBRegisterActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.WBRegisterActivity;
import com.qt49.android.qt49.user.AccountSecurityActivity;
import com.qt49.android.qt49.user.BindingQQActivity;
import com.qt49.android.qt49.user.BindingQQNumberActivity;
import com.qt49.android.qt49.user.QQNumberBindingActivity;
import com.qt49.android.qt49.user.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Registering through the QQ or Weibo sign-in, and binding a QQ number later. */
public class OpenRegisterTest extends AccountTestBase {

	/** Taps the login screen's icon; the register screen it opens, with the sign-in's id. */
	private <T extends Activity> T signIn(int icon, Class<T> screen) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, icon);
		return follow(login, screen);
	}

	/** Fills the register screen with the number, the code sent to it and a password, and applies. */
	private void register(Activity a, String mobile, String password) throws Exception {
		type(a, R.id.et_register_phone_number_qqorwb, mobile);
		click(a, R.id.et_get_sms_valid_code_qqorwb);
		// The code is read only after the send-success toast shows, so the request has been
		// answered and smsCode finds a row.
		waitForToast(a.getString(R.string.send_sms_valid_success));
		type(a, R.id.et_register_valid_code_qqorwb, smsCode(mobile));
		type(a, R.id.et_register_password_qqorwb, password);
		type(a, R.id.et_register_confirm_password_qqorwb, password);
		click(a, R.id.bt_register_valid_apply_qqorwb);
		waitForNext(a, UserActivity.class);
	}

	@Test
	public void qqSignInRegistersAUsableAccount() throws Exception {
		QQORWBRegisterActivity qq = signIn(R.id.iv_qq_register, QQORWBRegisterActivity.class);
		// The openid extra is the sign-in's id. The QQ flow stores it as bind_qq in the user file
		// and as the new user's username on the server, and a later login returns it as the
		// username.
		String openid = qq.getIntent().getStringExtra("openid");
		register(qq, "13900000011", "qq2015");

		assertEquals(openid, userFile().getString("bind_qq"));
		JSONObject stored = userOfMobile("13900000011");
		assertEquals(openid, stored.getString("username"));
		assertEquals("qq2015", stored.getString("password"));
		logIn("13900000011", "qq2015");
		assertEquals(openid, userFile().getString("username"));
	}

	@Test
	public void weiboSignInRegistersAUsableAccount() throws Exception {
		WBRegisterActivity wb = signIn(R.id.iv_weibo_register, WBRegisterActivity.class);
		// The Weibo screen passes its id in the same openid extra, and it is stored as bind_weibo.
		String uid = wb.getIntent().getStringExtra("openid");
		register(wb, "13900000012", "wb2015");

		assertEquals(uid, userFile().getString("bind_weibo"));
		assertEquals("wb2015", userOfMobile("13900000012").getString("password"));
	}

	@Test
	public void aRegisteredNumberOrUnequalPasswordsAreRefused() throws Exception {
		QQORWBRegisterActivity qq = signIn(R.id.iv_qq_register, QQORWBRegisterActivity.class);
		// 13800000000 already belongs to user qt49, so no code is recorded for it and the number
		// field is cleared.
		type(qq, R.id.et_register_phone_number_qqorwb, "13800000000");
		click(qq, R.id.et_get_sms_valid_code_qqorwb);
		waitForToast(qq.getString(R.string.mobile_is_exists_for_qq_or_weibo));
		assertEquals("", ((TextView) qq.findViewById(R.id.et_register_phone_number_qqorwb)).getText().toString());
		assertNull(smsCode("13800000000"));

		type(qq, R.id.et_register_phone_number_qqorwb, "13900000013");
		click(qq, R.id.et_get_sms_valid_code_qqorwb);
		waitForToast(qq.getString(R.string.send_sms_valid_success));
		type(qq, R.id.et_register_valid_code_qqorwb, smsCode("13900000013"));
		type(qq, R.id.et_register_password_qqorwb, "qq2015");
		// Unequal passwords are refused without waiting, so the toast is read at once and no user
		// row for the number appears.
		type(qq, R.id.et_register_confirm_password_qqorwb, "qq2016");
		click(qq, R.id.bt_register_valid_apply_qqorwb);
		assertEquals("两次密码输入不一致,请重新输入", toast());
		assertNull(userOfMobile("13900000013"));
	}

	@Test
	public void bindAQQNumberLater() throws Exception {
		loggedIn();
		AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
		// The demo user starts with no QQ bound, so the security row opens the binding steps.
		assertEquals("没有绑定", ((TextView) security.findViewById(R.id.tv_account_security_tencent_number)).getText().toString());
		click(security, R.id.tv_account_security_tencent_number);
		BindingQQActivity binding = follow(security, BindingQQActivity.class);
		click(binding, R.id.bt_binding_qq_next);
		BindingQQNumberActivity number = follow(binding, BindingQQNumberActivity.class);
		// An empty QQ number is refused with a toast. 10001 is then saved both on the server and
		// in the user file, and the binding screen finishes after starting the user centre.
		click(number, R.id.bt_binding_qq_apply);
		assertEquals("QQ号不能为空", toast());
		type(number, R.id.et_qq_number, "10001");
		click(number, R.id.bt_binding_qq_apply);
		waitForNext(number, UserActivity.class);
		assertTrue(number.isFinishing());
		assertEquals("10001", server.store.user("qt49").getString("bind_qq"));
		assertEquals("10001", userFile().getString("bind_qq"));

		// Clearing the started screens drops the user centre intent. A fresh security screen now
		// opens the bound-number view showing 10001 instead of the binding steps.
		shadowOf(number).clearNextStartedActivities();
		security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
		click(security, R.id.tv_account_security_tencent_number);
		QQNumberBindingActivity bound = follow(security, QQNumberBindingActivity.class);
		assertEquals("10001", ((TextView) bound.findViewById(R.id.tv_account_security_qq_number)).getText().toString());
	}
}
