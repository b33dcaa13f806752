/*
 * Checks the know area's topic lists against the test server's store. The all-topics page loads
 * ten rows, newest first, and appends the next page when the user scrolls to its end. The hot page
 * lists the three topics the store starts with. A tap on a newest-page row starts the detail
 * screen that fits the topic's vote state and type. Each test changes the store before openKnow,
 * so the first request already sees the change.
 */
package com.qt49.android.qt49.know;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;

import java.util.Arrays;

import org.junit.Test;

/** Browsing the topics of the know area, page by page, each row opening its detail screen. */
public class KnowBrowseTest extends KnowTestBase {

	@Test
	public void pagesShowTopicsPageByPageAndHotOnes() throws Exception {
		// Twelve new topics, zhi10 to zhi21, join the three the store already holds, which gives
		// 15 rows over two pages.
		for (int i = 0; i < 12; i++) {
			addTopic("zhi" + (10 + i), "话题" + i, "0", "0");
		}
		KnowActivity know = openKnow();
		AllTopicActivity all = page(know, AllTopicActivity.class);
		ListView list = (ListView) all.findViewById(R.id.lv_know_all_topic_list);
		// The first page holds ten rows, so 话题1 and 话题0 only arrive with the second page.
		waitForRows(list, 10);
		assertEquals(Arrays.asList("话题11", "话题10", "话题9", "话题8", "话题7", "话题6", "话题5", "话题4", "话题3", "话题2"),
				texts(list, R.id.tv_know_item_title));

		list.setSelection(9); // the user scrolls to the end of the list: the next page follows
		// The ten rows already shown, plus the two remaining new topics and the three stored ones,
		// make 15.
		waitForRows(list, 15);
		assertEquals(Arrays.asList("话题1", "话题0", "学摄影应该先买什么相机？", "你最喜欢学校的哪个食堂？", "大一新生如何规划四年的大学生活？"),
				texts(list, R.id.tv_know_item_title).subList(10, 15));
		// a row with a picture, recycled for a topic without one, shows none
		final ImageView pic = (ImageView) row(list, 14).findViewById(R.id.iv_know_item_pic);
		// The row's picture loads off the main thread, so the test waits for it before reusing the
		// row.
		waitFor(() -> pic.getDrawable() != null);
		// Passing the picture's parent as convertView makes the adapter refill that view for row
		// 0, a topic without a picture, and the old drawable must be cleared.
		assertNull(((ImageView) list.getAdapter().getView(0, (View) pic.getParent(), list).findViewById(R.id.iv_know_item_pic)).getDrawable());

		click(know, R.id.tv_know_hot_topic);
		HotTopicActivity hot = page(know, HotTopicActivity.class);
		ListView hotList = (ListView) hot.findViewById(R.id.lv_know_hot_topic_list);
		waitForRows(hotList, 3);
		assertEquals(Arrays.asList("你最喜欢学校的哪个食堂？", "大一新生如何规划四年的大学生活？", "学摄影应该先买什么相机？"),
				texts(hotList, R.id.tv_know_item_title).subList(0, 3));
	}

	@Test
	public void rowsOpenTheDetailOfTheirKind() throws Exception {
		logInDemoUser();
		// is_select 1, together with a stored vote by the logged-in user, makes this topic open
		// its result screen rather than the voting screen.
		addTopic("zhi10", "已投过票的话题", "1", "0");
		JSONObject vote = new JSONObject();
		vote.put("id", "zhi10");
		vote.put("uid", "qt49");
		vote.put("option", "1");
		server.store.add("vote", vote);
		KnowActivity know = openKnow();
		click(know, R.id.tv_know_newest_topic);
		NewestTopicActivity newest = page(know, NewestTopicActivity.class);
		ListView list = (ListView) newest.findViewById(R.id.lv_know_newest_topic_list);
		waitForRows(list, 4);

		// The newest page lists zhi10 first, and rows 2 and 3 hold the stored topics zhi2 and
		// zhi1.
		clickRow(list, 0);
		Intent result = shadowOf(newest).getNextStartedActivity();
		assertEquals(KnowDetail4VoteResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("zhi10", result.getStringExtra("know_details_id"));
		clickRow(list, 2);
		Intent vote2 = shadowOf(newest).getNextStartedActivity();
		assertEquals(KnowDetailVoteActivity.class.getName(), vote2.getComponent().getClassName());
		assertEquals("zhi2", vote2.getStringExtra("know_details_id"));
		clickRow(list, 3);
		Intent detail = shadowOf(newest).getNextStartedActivity();
		assertEquals(KnowDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("zhi1", detail.getStringExtra("know_details_id"));
		assertEquals("1", detail.getStringExtra("jt_type"));
	}

	@Test
	public void serverDownShowsAnError() throws Exception {
		// Nothing listens on port 1 of the loopback address, so every request fails and the page
		// must show the server error toast.
		System.setProperty("qt49.server", "http://127.0.0.1:1");
		KnowActivity know = openKnow();
		page(know, AllTopicActivity.class);
		waitForToast("服务器错误，请稍后再试");
	}
}
