/*
 * Tests registration by mobile number: a code from the server, then a user name and password, then
 * optional tags chosen through a tag library and its list. registerWithATagThenLogIn goes through
 * the whole path twice in one run. It checks that the second registration starts with no name or
 * tags left over from the first, and that a taken name is refused. The other test checks the
 * refusals on the first screen. requestCode and text are small helpers used by both tests.
 */
package com.qt49.android.qt49.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.MainActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.RegisterActivity;
import com.qt49.android.qt49.RegisterFinishActivity;
import com.qt49.android.qt49.RegisterSettingUsernameActivity;
import com.qt49.android.qt49.TagListActivity;
import com.qt49.android.qt49.TagSettingsActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Registering by mobile number, with a user name, a password and tags. */
public class RegisterTest extends AccountTestBase {

	/** Asks for a code for the number on the register screen; the code the stand-in sent. */
	private String requestCode(RegisterActivity reg, String mobile) throws Exception {
		ShadowToast.reset(); // a toast of an earlier code
		type(reg, R.id.et_register_phone_number, mobile);
		click(reg, R.id.et_get_sms_valid_code);
		// Waiting for the success toast after the reset ties it to this request, so the server has
		// recorded the code and smsCode returns it rather than null.
		waitForToast(reg.getString(R.string.send_sms_valid_success));
		return smsCode(mobile);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void registerWithATagThenLogIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.bt_main_user);
		LoginActivity login = follow(main, LoginActivity.class);
		click(login, R.id.tv_mobile_quick_register);
		RegisterActivity reg = follow(login, RegisterActivity.class);
		// requestCode is an argument and so runs first: the number is typed, a code is requested,
		// and then the code is typed in.
		type(reg, R.id.et_register_valid_code, requestCode(reg, "13900000021"));
		click(reg, R.id.bt_register_valid_apply);
		waitForNext(reg, RegisterSettingUsernameActivity.class);
		RegisterSettingUsernameActivity names = follow(reg, RegisterSettingUsernameActivity.class);
		type(names, R.id.et_register_username, "xiaoming");
		type(names, R.id.et_register_password, "reg2015");
		type(names, R.id.et_register_confirm_password, "reg2015");

		// tags: a group of the library, then a tag of the group
		click(names, R.id.bt_tag_settings);
		final TagSettingsActivity settings = follow(names, TagSettingsActivity.class);
		// The library groups load asynchronously. Three children means they have arrived, and the
		// first is expected to be 兴趣爱好.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((LinearLayout) settings.findViewById(R.id.ll_tag_Libraries)).getChildCount() == 3;
			}
		});
		View hobby = ((LinearLayout) settings.findViewById(R.id.ll_tag_Libraries)).getChildAt(0);
		assertEquals("兴趣爱好", ((TextView) hobby).getText().toString());
		hobby.performClick();
		final TagListActivity list = follow(settings, TagListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.lv_tag_list);
		// The list has no adapter until its reply arrives. The group is expected to hold four
		// tags, with 摄影 first.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null;
			}
		});
		assertEquals(4, rows.getAdapter().getCount());
		// getView builds the first row directly, and performItemClick with that row selects the
		// tag before apply returns to the settings screen. The tag then shows first among the
		// user's tags.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("摄影", ((TextView) row.findViewById(R.id.tv_item_tag_name)).getText().toString());
		rows.performItemClick(row, 0, 0);
		click(list, R.id.bt_tag_apply);
		final TagSettingsActivity chosen = follow(list, TagSettingsActivity.class);
		LinearLayout mine = (LinearLayout) chosen.findViewById(R.id.ll_user_defined_tags);
		assertEquals("摄影", ((TextView) mine.getChildAt(0)).getText().toString());
		// Going back from the tags keeps the name typed earlier on the name screen.
		click(chosen, R.id.bt_setting_tag_back);
		names = follow(chosen, RegisterSettingUsernameActivity.class);
		assertEquals("xiaoming", text(names, R.id.et_register_username));

		click(names, R.id.bt_register_setting_username_apply);
		waitForNext(names, RegisterFinishActivity.class);
		RegisterFinishActivity finish = follow(names, RegisterFinishActivity.class);
		assertEquals("xiaoming", text(finish, R.id.tv_register_finished_user_id));
		// The finish screen can open before the user row exists on the server, so the test polls
		// for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.store.user("xiaoming") != null;
			}
		});
		JSONObject stored = server.store.user("xiaoming");
		assertEquals("13900000021", stored.getString("mobile"));
		assertEquals("摄影", stored.getJSONArray("tags").getJSONObject(0).getString("tag_name"));

		// a second registration in the same run starts with an empty name and no tags
		reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_register_valid_code, requestCode(reg, "13900000023"));
		click(reg, R.id.bt_register_valid_apply);
		waitForNext(reg, RegisterSettingUsernameActivity.class);
		names = follow(reg, RegisterSettingUsernameActivity.class);
		// An empty name field shows that nothing was carried over from the first registration.
		assertEquals("", text(names, R.id.et_register_username));
		type(names, R.id.et_register_username, "xiaohong");
		type(names, R.id.et_register_password, "reg2016");
		type(names, R.id.et_register_confirm_password, "reg2016");
		click(names, R.id.bt_tag_settings);
		TagSettingsActivity none = follow(names, TagSettingsActivity.class);
		click(none, R.id.bt_setting_tag_back);
		names = follow(none, RegisterSettingUsernameActivity.class);
		// a name that is taken is refused, and no finish screen opens
		type(names, R.id.et_register_username, "xiaoming");
		// xiaoming is taken, so the toast 注册失败 shows and nothing starts. The same screen then
		// registers xiaohong.
		click(names, R.id.bt_register_setting_username_apply);
		waitForToast("注册失败");
		assertNull(shadowOf(names).getNextStartedActivity());
		type(names, R.id.et_register_username, "xiaohong");
		click(names, R.id.bt_register_setting_username_apply);
		waitFor(() -> server.store.user("xiaohong") != null);
		// Opening the tag screen and going back without choosing anything leaves an empty tags
		// array, not the first user's tag.
		assertEquals(0, server.store.user("xiaohong").getJSONArray("tags").size());
		// The first account still logs in with its number and password.
		logIn("13900000021", "reg2015");
		assertEquals("xiaoming", userFile().getString("username"));
	}

	@Test
	public void wrongCodeRegisteredNumberAndUnknownInviterAreRefused() throws Exception {
		// 13800000000 is already registered, so the number field is cleared and no code is
		// recorded for it.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_register_phone_number, "13800000000");
		click(reg, R.id.et_get_sms_valid_code);
		waitForToast(reg.getString(R.string.mobile_is_exists));
		assertEquals("", text(reg, R.id.et_register_phone_number));
		assertNull(smsCode("13800000000"));

		String code = requestCode(reg, "13900000022");
		// A wrong code is refused and its toast is read at once.
		type(reg, R.id.et_register_valid_code, wrongCode(code));
		click(reg, R.id.bt_register_valid_apply);
		assertEquals("手机验证码不正确", toast());

		type(reg, R.id.et_register_valid_code, code);
		// An invitation code that names no known number is refused. Nothing starts and no user row
		// is made for 13900000022.
		type(reg, R.id.et_register_invitation_code, "13900000099");
		click(reg, R.id.bt_register_valid_apply);
		waitForToast("邀请码不存在");
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertNull(userOfMobile("13900000022"));
	}
}
