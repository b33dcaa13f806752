/*
 * Checks what the user centre shows and where it leads. The first test changes the user's score
 * and balance on the server after login and expects the centre to show them. It then expects each
 * of ten entries to open its own screen. The second test covers a VIP user, a user without a
 * photo, a failed query and a missing stored user. The third test leaves an error answer queued
 * and expects the stored score to remain after it is handled.
 */
package com.qt49.android.qt49.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.qt49.android.qt49.ImageShower;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.MainActivity;
import com.qt49.android.qt49.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The user centre shows the logged-in user from the stand-in and reaches every page. */
public class UserCentreTest extends UserTestBase {

	@Test
	public void showsTheUserWithScoreAndBalanceFromTheServerAndReachesEveryPage() throws Exception {
		logInDemoUser();
		// earned and spent since the login stored the user
		server.store.user("qt49").put("score_balance", 260);
		server.store.user("qt49").put("money_balance", 88.5);
		// userCentre() waits until the shown score matches the first user row, now 260, so the
		// centre has already asked the server.
		final UserActivity user = userCentre();

		assertEquals("qt49", text(user, R.id.tv_user_center_user_name));
		assertEquals("260", text(user, R.id.tv_user_center_user_integrral));
		assertEquals("88.5", text(user, R.id.tv_user_center_user_amount));
		// A non-VIP sees the become-VIP entry, and the VIP panel stays hidden.
		assertEquals(View.VISIBLE, user.findViewById(R.id.to_be_vip).getVisibility());
		assertEquals(View.GONE, user.findViewById(R.id.is_vip).getVisibility());

		// entries and pages are parallel arrays, so the entry at each index must open the page at
		// the same index.
		int[] entries = { R.id.iv_user_center_user_info, R.id.iv_user_center_my_answer, R.id.iv_user_center_my_favorite,
				R.id.iv_user_center_message_manage, R.id.iv_user_center_user_finace_center, R.id.to_be_vip,
				R.id.iv_user_center_order_manage, R.id.iv_user_center_settings, R.id.iv_user_center_my_crowd_funding,
				R.id.iv_user_center_user_logo };
		Class<?>[] pages = { UserInfoActivity.class, MyAnswerActivity.class, MyFavoriteActivity.class,
				SettingsMessageManagerActivity.class, UserMyFinaceCenterActivity.class, UserToBeVipActivity.class,
				UserOrderManageActivity.class, UserSettingsActivity.class, MyFavoriteCrowdFundingActivity.class,
				ImageShower.class };
		for (int i = 0; i < entries.length; i++) {
			Activity next = open(user, entries[i], pages[i].asSubclass(Activity.class));
			// The centre is finishing after each entry it opens.
			assertTrue(user.isFinishing());
			if (next instanceof ImageShower) {
				// The avatar's full-screen URL is the server URL, then /static/, then the user's
				// photo name.
				assertEquals(server.getUrl() + "/static/user_qt49.png", next.getIntent().getStringExtra("image_url"));
			}
		}
	}

	@Test
	public void aVipSeesTheVipPanelWithoutLoginTheLoginScreenOpensAndAFailedQueryIsTold() throws Exception {
		server.store.user("qt49").put("photopath", ""); // a user without a photo
		logInDemoUser();
		// The VIP flags are set after login, so only the centre's own query can bring them to the
		// screen.
		server.store.user("qt49").put("is_vip", "1");
		server.store.user("qt49").put("vip_id", "VIP0007");
		UserActivity vip = userCentre();
		waitFor(() -> "VIP0007".equals(text(vip, R.id.user_vip)));
		assertEquals(View.VISIBLE, vip.findViewById(R.id.is_vip).getVisibility());
		// the avatar keeps its placeholder and shows nothing full screen (not the server's root page as a picture)
		assertNotNull(((ImageView) vip.findViewById(R.id.iv_user_center_user_logo)).getDrawable());
		assertEquals("", open(vip, R.id.iv_user_center_user_logo, ImageShower.class).getIntent().getStringExtra("image_url"));

		server.stop();
		// With the server stopped, a fresh centre's query fails and the failure toast is shown.
		final UserActivity offline = Robolectric.buildActivity(UserActivity.class).setup().get();
		waitFor(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));

		offline.deleteFile("qt49_user_info_json");
		// Without the stored user file the centre finishes at once and starts the login screen.
		UserActivity loggedOut = Robolectric.buildActivity(UserActivity.class).setup().get();
		assertTrue(loggedOut.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aScoreQueryAnsweredWithAnErrorLeavesTheStoredScore() throws Exception {
		logInDemoUser();
		server.store.user("qt49").put("username", "qt49-gone"); // the stand-in no longer knows the user
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UserActivity user;
		synchronized (server.store) { // the stand-in answers only once the user centre is up
			user = open(main, R.id.bt_main_user, UserActivity.class);
		}
		// The message code for a query answer is read by reflection from UserActivity.
		int answered = ReflectionHelpers.getStaticField(UserActivity.class, "CHAXUN_SUCCESS");
		// Polls up to 1500 times at 20 ms, so at most 30 s, until the answer is queued. The main
		// looper is not idled, so the message waits unhandled.
		for (int i = 0; i < 1500 && !user.mHandler.hasMessages(answered); i++) {
			Thread.sleep(20);
		}
		assertTrue(user.mHandler.hasMessages(answered));
		String stored = text(user, R.id.tv_user_center_user_integrral);
		// Idling handles the error answer, and the shown score and name must stay as they were
		// before.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(stored, text(user, R.id.tv_user_center_user_integrral));
		assertEquals("qt49", text(user, R.id.tv_user_center_user_name));
	}
}
