/*
 * Drives the account security screen, reached from the user centre through settings. A QQ number
 * is bound and then shown on both the security screen and its bound-number screen. Changing the
 * mobile number refuses an empty number and one another user holds. It then needs the SMS code the
 * server stored, and afterwards the stored and shown number is the new one. The security helper
 * opens settings again each time, so the security screen reads the user's current data.
 */
package com.qt49.android.qt49.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qt49.android.qt49.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Account security, reached from the settings: binding a QQ number and changing the mobile number. */
public class AccountSecurityTest extends UserTestBase {

	/**
	 * Settings is opened from the given user centre, then account security from settings.
	 */
	private AccountSecurityActivity security(UserActivity user) {
		UserSettingsActivity settings = open(user, R.id.iv_user_center_settings, UserSettingsActivity.class);
		return open(settings, R.id.ll_settings_account_security, AccountSecurityActivity.class);
	}

	@Test
	public void aBoundQqNumberIsKeptAndShown() throws Exception {
		AccountSecurityActivity security = security(openUserCentre());
		// The demo user starts with this mobile number and no bound QQ number.
		assertEquals("13800000000", text(security, R.id.tv_account_security_mobile));
		assertEquals("没有绑定", text(security, R.id.tv_account_security_tencent_number));

		BindingQQActivity bindQq = open(security, R.id.tv_account_security_tencent_number, BindingQQActivity.class);
		final BindingQQNumberActivity number = open(bindQq, R.id.bt_binding_qq_next, BindingQQNumberActivity.class);
		// An empty QQ number is refused with a toast before any request.
		click(number, R.id.bt_binding_qq_apply);
		assertEquals("QQ号不能为空", ShadowToast.getTextOfLatestToast());
		type(number, R.id.et_qq_number, "20150301");
		click(number, R.id.bt_binding_qq_apply);
		// The number screen finishes once binding succeeds, and the number is stored on the user
		// as "bind_qq".
		waitFor(() -> number.isFinishing());
		assertEquals("20150301", server.store.user("qt49").getString("bind_qq"));

		// The user centre the number screen returns to is followed, and security is opened again
		// to read the new number.
		security = security(follow(number, UserActivity.class));
		assertEquals("20150301", text(security, R.id.tv_account_security_tencent_number));
		QQNumberBindingActivity bound = open(security, R.id.tv_account_security_tencent_number, QQNumberBindingActivity.class);
		assertEquals("20150301", text(bound, R.id.tv_account_security_qq_number));
	}

	@Test
	public void aNewMobileNumberIsBoundWithTheCodeSentToIt() throws Exception {
		// A second user holds "13900000001", the number the change below must refuse.
		addUser("lisi", "13900000001");
		AccountSecurityActivity security = security(openUserCentre());
		BindingMobileActivity current = open(security, R.id.tv_account_security_mobile, BindingMobileActivity.class);
		assertEquals("13800000000", text(current, R.id.tv_binding_mobile_current));
		ChangeMobileActivity change = open(current, R.id.bt_binding_mobile_change, ChangeMobileActivity.class);
		assertEquals("13800000000", text(change, R.id.tv_current_mobile));
		click(change, R.id.bt_next_change_mobile);
		assertEquals("新手机号码不能为空", ShadowToast.getTextOfLatestToast());

		// a number another user has is refused
		type(change, R.id.tv_new_mobile, "13900000001");
		// Each tap on next opens a new binding screen carrying the typed number; the taken number
		// is refused only when a code is asked for.
		final BindingMobileActivity taken = open(change, R.id.bt_next_change_mobile, BindingMobileActivity.class);
		click(taken, R.id.bt_binding_mobile_get_valid_code);
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

		type(change, R.id.tv_new_mobile, "13700000000");
		final BindingMobileActivity bind = open(change, R.id.bt_next_change_mobile, BindingMobileActivity.class);
		assertEquals("13700000000", text(bind, R.id.et_binding_mobile_number));
		click(bind, R.id.bt_binding_mobile_get_valid_code);
		waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// The code is read back from the server's first sms row.
		String code = server.store.table("sms").get(0).getString("code");
		// A wrong code that differs from the real one is typed: if the sent code is "000000" the
		// test types "111111", otherwise "000000".
		type(bind, R.id.et_binding_mobile_valid_code, code.equals("000000") ? "111111" : "000000");
		click(bind, R.id.bt_binding_mobile_apply);
		// The wrong code is refused at once with a toast, and the screen stays open.
		assertEquals("手机验证码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(bind.isFinishing());

		type(bind, R.id.et_binding_mobile_valid_code, code);
		click(bind, R.id.bt_binding_mobile_apply);
		waitFor(() -> bind.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The new number is stored on the user and shown on the security screen the binding screen
		// returns to.
		assertEquals("13700000000", server.store.user("qt49").getString("mobile"));
		assertEquals("13700000000", text(follow(bind, AccountSecurityActivity.class), R.id.tv_account_security_mobile));
	}
}
