/*
 * Drives the message screens from the user centre against the test server. The first test has a
 * second user comment on a topic of qt49. It expects that comment at the top of the all-messages
 * page, then the system message, which is also the first row of the system page. The second test
 * flips both new-message switches and checks that the flipped states survive a recreation of the
 * screen.
 */
package com.qt49.android.qt49.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.view.SlideSwitch;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The user's messages (all, and the system's) and the new-message settings. */
public class MessageTest extends UserTestBase {

	@Test
	public void allMessagesHoldACommentOnTheUsersTopicAndSystemMessagesOnlyTheSystems() throws Exception {
		UserActivity user = openUserCentre();
		addUser("lisi", "13900000001");
		call("comment.save", "id", "zhi1", "mt", "002", "ru", "lisi",
				"rc", Base64.encodeToString("选课要趁早".getBytes("UTF-8"), Base64.DEFAULT));
		// Row 2 of the message table is taken as the row the comment just created, so its
		// server-set date can be matched exactly in the first row.
		String sent = server.store.table("message").get(2).getString("cre_date");

		SettingsMessageManagerActivity messages = open(user, R.id.iv_user_center_message_manage, SettingsMessageManagerActivity.class);
		AllMessageActivity all = page(messages, R.id.vp_message_manage, AllMessageActivity.class, null);
		// rows() renders each row as the bracketed texts of its visible TextViews, so each row
		// reads as the content followed by the date.
		waitForRows(all, R.id.lv_message_manage_result, 3);
		List<String> rows = rows(all, R.id.lv_message_manage_result);
		// The comment goes out Base64-encoded as rc and comes back decoded, after the commenter
		// and the title the server holds for zhi1.
		assertEquals("[lisi评论了您发布的《大一新生如何规划四年的大学生活？》：选课要趁早][" + sent + "]", rows.get(0));
		assertEquals("[积分商城上新啦，快去看看吧。][2015-03-08 08:00:00]", rows.get(1));

		SystemMessageActivity system = page(messages, R.id.vp_message_manage, SystemMessageActivity.class, null);
		// The system page shows two rows, and its first row is the same system message that
		// follows the comment on the all-messages page.
		waitForRows(system, R.id.lv_message_manage_result, 2);
		assertEquals("[积分商城上新啦，快去看看吧。][2015-03-08 08:00:00]", rows(system, R.id.lv_message_manage_result).get(0));
	}

	@Test
	public void newMessageSettingsKeepWhatTheUserSwitched() throws Exception {
		SettingsMessageManagerActivity messages = open(openUserCentre(), R.id.iv_user_center_message_manage,
				SettingsMessageManagerActivity.class);
		messages.findViewById(R.id.bt_message_manage_settings).performClick();
		// The settings button only starts an intent, so the screen is built from that captured
		// intent the way the app would launch it.
		ActivityController<NewMessageNotification> screen = Robolectric.buildActivity(NewMessageNotification.class,
				shadowOf(messages).getNextStartedActivity()).setup();
		SlideSwitch sound = (SlideSwitch) screen.get().findViewById(R.id.ss_sound);
		SlideSwitch accept = (SlideSwitch) screen.get().findViewById(R.id.ss_accept_new_message_notification);
		// Defaults are sound off and new-message notices accepted.
		assertFalse(sound.isChecked());
		assertTrue(accept.isChecked());
		sound.performClick();
		accept.performClick();

		// recreate() destroys and rebuilds the activity, so the flipped states can only show if
		// the screen stored them and reads them back.
		screen.recreate();
		assertTrue(((SlideSwitch) screen.get().findViewById(R.id.ss_sound)).isChecked());
		assertFalse(((SlideSwitch) screen.get().findViewById(R.id.ss_accept_new_message_notification)).isChecked());
	}
}
