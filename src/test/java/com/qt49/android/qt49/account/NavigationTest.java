/*
 * Checks the top-right popup menu shared by the screens, the back arrow and logging out. openMenu
 * clicks the options icon and reads the content of the latest popup window, so each call must come
 * right after the click it depends on. The menu test walks every entry from the home screen while
 * logged out. The logout test logs in first and checks that the menu's last entry becomes a logout
 * that asks for confirmation.
 */
package com.qt49.android.qt49.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.qt49.android.qt49.CollegeActivity;
import com.qt49.android.qt49.CrowdFundingActivity;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.MainActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.happy.HappyActivity;
import com.qt49.android.qt49.integral.IntegralStoreActivity;
import com.qt49.android.qt49.know.KnowActivity;
import com.qt49.android.qt49.share.ShareActivity;
import com.qt49.android.qt49.user.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The top-right menu, the back arrow and logging out. */
public class NavigationTest extends AccountTestBase {

	/** Opens the screen's top-right menu; its content. */
	private static View openMenu(Activity a) {
		click(a, R.id.iv_know_options);
		// The same iv_know_options id opens the menu on the home, college and user screens used
		// here, and the latest popup is the one just opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void menuOpensEveryAreaWithoutTheCurrentOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menu = openMenu(main);
		assertNull("个人资料 only when logged in", menu.findViewById(R.id.tv_user_info));
		assertEquals("登录", ((TextView) menu.findViewById(R.id.tv_user)).getText().toString());
		// Parallel arrays: entries[i] must open screens[i]. From the home screen, tv_index still
		// opens MainActivity and tv_user opens login.
		int[] entries = { R.id.tv_index, R.id.tv_know, R.id.tv_happy, R.id.tv_share, R.id.tv_college, R.id.tv_zhuli,
				R.id.tv_shopping, R.id.tv_user };
		Class<?>[] screens = { MainActivity.class, KnowActivity.class, HappyActivity.class, ShareActivity.class,
				CollegeActivity.class, CrowdFundingActivity.class, IntegralStoreActivity.class, LoginActivity.class };
		// The college screen opened by the loop is kept so its own menu can be checked: it leaves
		// out the college entry but keeps the others.
		CollegeActivity college = null;
		for (int i = 0; i < entries.length; i++) {
			menu.findViewById(entries[i]).performClick();
			Activity opened = follow(main, screens[i]);
			if (opened instanceof CollegeActivity) {
				college = (CollegeActivity) opened;
			}
		}

		View collegeMenu = openMenu(college);
		assertNull(collegeMenu.findViewById(R.id.tv_college));
		assertNotNull(collegeMenu.findViewById(R.id.tv_know));
		// the back arrow closes the screen
		click(college, R.id.common_back_view);
		assertTrue(college.isFinishing());
	}

	@Test
	public void logOutAfterConfirmingForgetsTheUser() throws Exception {
		loggedIn();
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		// Logging in fills SimpleCache under user_info as well as the user file, and both must be
		// gone after a confirmed logout.
		assertNotNull(SimpleCache.get("user_info"));
		View menu = openMenu(user);
		menu.findViewById(R.id.tv_user_info).performClick();
		follow(user, UserActivity.class);
		TextView logout = (TextView) menu.findViewById(R.id.tv_user);
		assertEquals("退出登录", logout.getText().toString());

		logout.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出登录吗?", shadowOf(confirm).getMessage().toString());
		// The negative button cancels the logout, so the user file stays.
		clickButton(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(userFile());

		logout.performClick();
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Confirming opens the login screen. Afterwards the home user entry also leads to login,
		// and the menu has no tv_user_info entry.
		follow(user, LoginActivity.class);
		assertNull(userFile());
		assertNull(SimpleCache.get("user_info"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.bt_main_user);
		follow(main, LoginActivity.class);
		assertNull(openMenu(main).findViewById(R.id.tv_user_info));
	}
}
