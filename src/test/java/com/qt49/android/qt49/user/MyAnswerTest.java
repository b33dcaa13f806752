/*
 * Checks the my-answer screen, a pager with a questions page and an answers page, against data
 * added through server calls. The first test adds questions and an answer. It then expects the
 * user's questions newest first and two answers with the new one on top. The second test stops the
 * server and expects the busy-network toast with an empty questions list.
 */
package com.qt49.android.qt49.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.ListView;

import com.qt49.android.qt49.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My questions and my answers, as the stand-in keeps what the user published and answered. */
public class MyAnswerTest extends UserTestBase {

	@Test
	public void listsTheTopicsTheUserPublishedAndTheAnswersTheyGave() throws Exception {
		UserActivity user = openUserCentre();
		// Adds a question by qt49, a question by lisi and an answer by qt49 on zhi3 before the
		// screen opens.
		call("zhi.addcq", "t", "考研还是工作？", "cu", "qt49", "mb", "13800000000", "dis", "求建议");
		call("zhi.addcq", "t", "别人的问题", "cu", "lisi", "mb", "13900000001");
		call("comment.save", "id", "zhi3", "mt", "002", "ru", "qt49",
				"rc", Base64.encodeToString("先买二手单反练手".getBytes("UTF-8"), Base64.DEFAULT));

		MyAnswerActivity answers;
		synchronized (server.store) { // held: the list reports a scroll while page 1 loads
			answers = open(user, R.id.iv_user_center_my_answer, MyAnswerActivity.class);
			page(answers, R.id.vp_my_answer, MyAnswerFragment.class, null);
		}
		MyQuestionFragment questions = page(answers, R.id.vp_my_answer, MyQuestionFragment.class, null);
		// The first row is the question just added, and the fourth row is a seeded question with
		// its 2015-03-02 date.
		waitForRows(questions, R.id.lv_question_list, 4);
		List<String> rows = rows(questions, R.id.lv_question_list);
		assertTrue(rows.get(0), rows.get(0).startsWith("[考研还是工作？]"));
		assertTrue(rows.get(3), rows.get(3).startsWith("[大一新生如何规划四年的大学生活？][2015-03-02 10:00:00]"));

		// Tapping the answers tab moves the pager to the answers page before it is read.
		answers.findViewById(R.id.tv_my_answer_answer).performClick();
		MyAnswerFragment mine = page(answers, R.id.vp_my_answer, MyAnswerFragment.class, null);
		waitForRows(mine, R.id.lv_answer_list, 2);
		// The count can reach two before the new answer's text shows, so the test also waits for
		// that text in the first row.
		waitFor(() -> rows(mine, R.id.lv_answer_list).get(0).contains("[先买二手单反练手]"));
		// The adapter count confirms that the list holds exactly two answers, not just two child
		// views.
		assertEquals(2, ((ListView) mine.findViewById(R.id.lv_answer_list)).getAdapter().getCount());
		rows = rows(mine, R.id.lv_answer_list);
		assertTrue(rows.get(0), rows.get(0).startsWith("[学摄影应该先买什么相机？]"));
		assertTrue(rows.get(1), rows.get(1).contains("[多参加社团，也别忘了专业课。]"));
	}

	@Test
	public void withoutTheServerTheListsTellTheNetworkIsBusy() throws Exception {
		UserActivity user = openUserCentre();
		// Stopping the server before the screen opens makes both list requests fail.
		server.stop();
		final MyAnswerActivity answers = open(user, R.id.iv_user_center_my_answer, MyAnswerActivity.class);
		final String busy = answers.getString(R.string.network_not_connect_or_busy);
		waitFor(() -> busy.equals(ShadowToast.getTextOfLatestToast()));
		// No rows are shown on the questions page after the failure.
		assertEquals(0, rows(page(answers, R.id.vp_my_answer, MyQuestionFragment.class, null), R.id.lv_question_list).size());
	}
}
