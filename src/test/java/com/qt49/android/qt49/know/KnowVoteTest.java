/*
 * Drives the vote screen of the know area against the test server. A logged-in user who taps the
 * result button without a choice is refused; after choosing, the vote is stored and the result
 * screen shows a count and percentage for each option. The result screen also accepts a comment. A
 * guest is sent to the login screen and no vote is stored. Every test reaches the vote screen
 * through openVoteTopic, which opens the all-topics page, taps its second row and waits for three
 * options.
 */
package com.qt49.android.qt49.know;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Voting on a vote topic, then the result with every option's count. */
public class KnowVoteTest extends KnowTestBase {

	@Test
	public void voteThenSeeTheCountsWithIt() throws Exception {
		// Another user's vote for option 1 is seeded first. With the new vote for option 2 there
		// are two votes in all, so options 1 and 2 each show 1/2 = 50% and option 3 shows 0%.
		JSONObject earlier = new JSONObject();
		earlier.put("id", "zhi2");
		earlier.put("uid", "someone");
		earlier.put("option", "1");
		server.store.add("vote", earlier);
		// The stored vote below carries uid "qt49", so the demo user logged in here is qt49.
		logInDemoUser();
		KnowDetailVoteActivity vote = openVoteTopic();
		RadioGroup options = (RadioGroup) vote.findViewById(R.id.rg_vote_options);
		assertEquals("你最喜欢学校的哪个食堂？", text(vote, R.id.tv_vote_title));
		// Child index 1 is the second option, and its label carries the option's number.
		assertEquals("2.第二食堂", ((RadioButton) options.getChildAt(1)).getText().toString());

		// With no option checked, the tap only raises the toast below; nothing is sent and no
		// screen is opened.
		click(vote, R.id.bt_show_vote_result);
		waitForToast("请选择一个投票项");
		((RadioButton) options.getChildAt(1)).setChecked(true);
		click(vote, R.id.bt_show_vote_result);
		waitForToast("投票成功");
		// The saved option is "2" although child index 1 was checked, so options are stored by
		// their one-based number.
		JSONObject saved = last("vote");
		assertEquals(Arrays.asList("zhi2", "qt49", "2"), Arrays.asList(saved.getString("id"), saved.getString("uid"), saved.getString("option")));

		KnowDetail4VoteResultActivity result = follow(vote, KnowDetail4VoteResultActivity.class);
		ListView counts = (ListView) result.findViewById(R.id.lv_vote_result_list);
		// Three rows are expected, one per option, including the option nobody voted for.
		waitForRows(counts, 3);
		assertEquals(Arrays.asList("1.第一食堂", "2.第二食堂", "3.清真食堂"), texts(counts, R.id.tv_vote_item_option));
		// Each count row reads "<votes>票 (<percent>%)", traced from the two votes seeded and cast
		// above.
		assertEquals(Arrays.asList("1票 (50%)", "1票 (50%)", "0票 (0%)"), texts(counts, R.id.tv_vote_item_count));

		result.onBackPressed(); // back from a result reached by voting leads to the know area
		follow(result, KnowActivity.class);
	}

	@Test
	public void resultScreenTakesAComment() throws Exception {
		logInDemoUser();
		KnowDetailVoteActivity vote = openVoteTopic();
		((RadioButton) ((RadioGroup) vote.findViewById(R.id.rg_vote_options)).getChildAt(0)).setChecked(true);
		click(vote, R.id.bt_show_vote_result);
		waitForToast("投票成功");
		final KnowDetail4VoteResultActivity result = follow(vote, KnowDetail4VoteResultActivity.class);
		// Waiting for the topic title ensures the result screen has loaded its topic before the
		// comment list is checked.
		waitForText(result, R.id.tv_topic_title, "你最喜欢学校的哪个食堂？");
		final ListView comments = (ListView) result.findViewById(R.id.lv_know_detail_comment);
		waitForRows(comments, 0); // the (empty) comment list has loaded

		// An empty comment is refused with a toast and no request.
		click(result, R.id.bt_comment_apply);
		waitForToast("评论内容不能为空");
		type(result, R.id.et_comment_content, "第二食堂的面最好吃");
		click(result, R.id.bt_comment_apply);
		waitForToast("评论成功");
		// The list and the comment count label are both updated after the server replies, so the
		// wait needs both: one adapter row and the label reading "1".
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getAdapter() != null && comments.getAdapter().getCount() == 1 && "1".equals(text(result, R.id.tv_comment_count));
			}
		});
		assertEquals(Arrays.asList("第二食堂的面最好吃"), texts(comments, R.id.tv_category_child_comment));
		// The comment is stored under the vote topic's id "zhi2", the same id the vote rows use.
		assertEquals("zhi2", last("comment").getString("id"));
	}

	@Test
	public void guestIsSentToLogInToVote() throws Exception {
		// No login happens in this test, so the vote screen runs as a guest.
		KnowDetailVoteActivity vote = openVoteTopic();
		((RadioButton) ((RadioGroup) vote.findViewById(R.id.rg_vote_options)).getChildAt(0)).setChecked(true);
		click(vote, R.id.bt_show_vote_result);
		// The vote tap starts LoginActivity and finishes the vote screen, and the vote table stays
		// empty, so the login check comes before any request.
		assertEquals(LoginActivity.class.getName(), shadowOf(vote).getNextStartedActivity().getComponent().getClassName());
		assertTrue(vote.isFinishing());
		assertTrue(server.store.table("vote").isEmpty());
	}

	/** The vote topic's row on the all-topics page opens the vote screen; its options load. */
	private KnowDetailVoteActivity openVoteTopic() throws Exception {
		// Three topics must load before row index 1, the vote topic, can be tapped.
		AllTopicActivity all = page(openKnow(), AllTopicActivity.class);
		ListView list = (ListView) all.findViewById(R.id.lv_know_all_topic_list);
		waitForRows(list, 3);
		clickRow(list, 1);
		KnowDetailVoteActivity vote = follow(all, KnowDetailVoteActivity.class);
		final RadioGroup options = (RadioGroup) vote.findViewById(R.id.rg_vote_options);
		// The radio buttons are added only after the topic's options load, so the test waits for
		// all three.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return options.getChildCount() == 3;
			}
		});
		return vote;
	}
}
