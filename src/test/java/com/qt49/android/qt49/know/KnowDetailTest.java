/*
 * Drives the topic detail screen, opened by tapping an all-topics row, and checks what it shows
 * and what it writes to the test server's store. The tests cover pictures that open the image
 * viewer, posting comments, one recommend and one favourite per user, sharing, the guest redirect
 * to log in, and video playback. openFromAllTopics opens the screen and videoView finds the
 * player. The tests rely on the all-topics order, where row 2 is topic zhi1 and row 0 is the
 * newest topic.
 */
package com.qt49.android.qt49.know;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.VideoView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.ImageShower;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Reading a topic, its pictures or video, comments, recommend, favourite and share. */
public class KnowDetailTest extends KnowTestBase {

	@Test
	public void readTopicWithPicturesAndComment() throws Exception {
		server.store.table("comment").clear(); // nobody has commented on the topic yet
		logInDemoUser();
		final KnowDetailActivity detail = openFromAllTopics(2, KnowDetailActivity.class);
		// The fields fill in only after the detail request answers, hence the wait before reading
		// them.
		waitForText(detail, R.id.tv_detail_title, "大一新生如何规划四年的大学生活？");
		assertEquals("qt49", text(detail, R.id.tv_current_user_name));
		assertEquals("13", text(detail, R.id.tv_browser_count));
		LinearLayout pictures = (LinearLayout) detail.findViewById(R.id.image_resource);
		assertEquals(1, pictures.getChildCount());
		pictures.getChildAt(0).performClick();
		Intent shower = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageShower.class.getName(), shower.getComponent().getClassName());
		// The picture's relative path is resolved against the server's base URL.
		assertEquals(server.getUrl() + "/static/zhi_plan.png", shower.getStringExtra("image_url"));

		final ListView comments = (ListView) detail.findViewById(R.id.lv_know_detail_comment);
		waitForRows(comments, 0); // the (empty) comment list has loaded
		type(detail, R.id.et_society_university_detail_comment, "先把专业课学好");
		click(detail, R.id.bt_society_university_detail_comment_submit);
		waitForToast("评论成功");
		// The count and the list refresh after the post. waitWithFrames moves the main looper on
		// frame by frame so that the list lays out and its adapter reports the new row.
		waitWithFrames(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(text(detail, R.id.tv_comment_count)) && comments.getAdapter().getCount() > 0;
			}
		});
		JSONObject saved = last("comment");
		assertEquals(Arrays.asList("zhi1", "qt49", "先把专业课学好"),
				Arrays.asList(saved.getString("id"), saved.getString("uid"), saved.getString("remark_content")));

		click(detail, R.id.bt_society_university_detail_comment_submit); // the box was emptied
		waitWithFrames(new Callable<Boolean>() {
			public Boolean call() {
				return "评论失败".equals(ShadowToast.getTextOfLatestToast()); // the server refuses an empty comment
			}
		});
		// Only the first comment reached the store.
		assertEquals(1, server.store.table("comment").size());
		assertEquals(Arrays.asList("先把专业课学好"), texts(comments, R.id.tv_category_child_comment)); // shown once
	}

	@Test
	public void recommendFavouriteAndShareOnce() throws Exception {
		logInDemoUser();
		KnowDetailActivity detail = openFromAllTopics(2, KnowDetailActivity.class);
		waitForText(detail, R.id.tv_detail_title, "大一新生如何规划四年的大学生活？");

		click(detail, R.id.iv_recommendation);
		waitForToast("推荐成功");
		waitForText(detail, R.id.tv_recommendation_count, "1");
		// A second recommend by the same user is refused.
		click(detail, R.id.iv_recommendation);
		waitForToast("推荐失败");

		click(detail, R.id.iv_favorite);
		waitForToast("收藏成功");
		waitForText(detail, R.id.tv_favorite_count, "1");
		click(detail, R.id.iv_favorite);
		waitForToast("收藏失败"); // the server answers 用户已收藏
		assertEquals(1, server.store.table("store").size());

		// Sharing raises the share count, opens the share dialog with the topic's title and
		// picture, and stores a reword row for the user.
		click(detail, R.id.iv_share);
		waitForText(detail, R.id.tv_share_count, "1");
		OnekeyShare shown = OnekeyShare.getLastShown();
		assertEquals("大一新生如何规划四年的大学生活？", shown.getTitle());
		assertEquals(server.getUrl() + "/static/zhi_plan.png", shown.getImageUrl());
		assertEquals("qt49", last("reword").getString("uid"));
	}

	@Test
	public void guestIsSentToLogIn() throws Exception {
		// Nobody has logged in here, so favouriting must start the log-in screen, close the detail
		// and store nothing.
		KnowDetailActivity detail = openFromAllTopics(0, KnowDetailActivity.class);
		click(detail, R.id.iv_favorite);
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());
		assertTrue(server.store.table("store").isEmpty());
	}

	@Test
	public void videoTopicPlaysItsVideo() throws Exception {
		// The topic gets jt_type 2 and one resource with file_app_kinds 10 and a relative path,
		// and the test expects it to play as video.
		JSONObject topic = addTopic("zhi10", "校园夜跑", "0", "2");
		JSONObject video = new JSONObject();
		video.put("file_app_kinds", "10");
		video.put("absolute_url", "upload/run.mp4");
		topic.put("resources", new JSONArray(Arrays.<Object>asList(video)));
		// Added last, this topic is the newest and so takes row 0.
		final KnowDetailActivity detail = openFromAllTopics(0, KnowDetailActivity.class);
		// The player has no id to look it up by, so the test searches the whole window until the
		// detail has added it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return videoView(detail.getWindow().getDecorView()) != null;
			}
		});
		VideoView player = videoView(detail.getWindow().getDecorView());
		// The relative path is joined to the server URL with a slash.
		assertEquals(server.getUrl() + "/upload/run.mp4", shadowOf(player).getVideoURIString());
		assertEquals("校园夜跑", text(detail, R.id.tv_detail_title));
	}

	/** Opens the topic in the given row of the all-topics page, as its row click does. */
	private <T extends android.app.Activity> T openFromAllTopics(int row, Class<T> type) throws Exception {
		// The pager page fills after its request. Three rows are enough for every row index these
		// tests pass.
		AllTopicActivity all = page(openKnow(), AllTopicActivity.class);
		ListView list = (ListView) all.findViewById(R.id.lv_know_all_topic_list);
		waitForRows(list, 3);
		clickRow(list, row);
		return follow(all, type);
	}

	/**
	 * A depth-first search of the view tree. It returns the first VideoView in child order, or
	 * null when there is none. A view that is not a group ends its branch.
	 */
	private static VideoView videoView(View v) {
		if (v instanceof VideoView) {
			return (VideoView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			VideoView found = videoView(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
