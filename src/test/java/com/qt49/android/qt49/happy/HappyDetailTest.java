/*
 * Opens the happy detail screens for words, pictures and video items, either from the list or
 * directly with an intent. The tests check the shown item, its comment list and what the reader
 * can do with it: recommend, keep, share, like the item or a comment, and post a comment. Each
 * action is checked on the screen's counter or toast and in the rows of server.store. Other tests
 * cover the login demanded without a user, refusals of repeated actions, a stopped server, an item
 * reply without its topic list, comments spread over several pages, and a failed first comment
 * page.
 */
package com.qt49.android.qt49.happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.utils.UserInfoUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import qt49.server.Reply;

/** Reading an item, its comments, and what the reader does with it. */
public class HappyDetailTest extends HappyTestBase {

	/**
	 * Title view id shared by the list rows and the detail screens.
	 */
	private static final int TITLE = R.id.tv_category_child_list_view_item_title;

	@Test
	public void readAWordsItemRecommendFavouriteShareLikeAndComment() throws Exception {
		logInDemoUser();
		HappyActivity happy = openHappy();
		ListView all = onPage(happy, R.id.vp_happy, R.id.lv_happy_all_video_list);
		// Waits for the four rows before tapping, so the first row exists.
		rows(all, 4, TITLE);
		tapRow(all, 0);
		// The list's context is the page activity, not the happy holder, so the detail screen is
		// started from that page.
		HappyDetailWenziActivity detail = follow((Activity) all.getContext(), HappyDetailWenziActivity.class);
		waitForText(detail, R.id.tv_share_category_child_detail_title, "宿舍夜话");
		assertTrue(((TextView) detail.findViewById(R.id.ll_descript)).getText().toString().startsWith("室友说"));
		ListView comments = (ListView) detail.findViewById(R.id.lv_know_detail_comment);
		// The first comment page must have arrived before any action, so a late load cannot
		// overwrite what the actions change.
		waitForFirstCommentPage(detail, "mPageIndex");

		click(detail, R.id.iv_recommendation);
		waitForText(detail, R.id.tv_category_child_detail_recommendation_count, "1");
		click(detail, R.id.iv_favorite);
		waitForText(detail, R.id.tv_category_child_detail_favorite, "1");
		click(detail, R.id.iv_share);
		// Sharing starts a system chooser and counts one forward.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
		waitForText(detail, R.id.tv_category_child_detail_forward, "1");
		// Tapping the play count likes the item and writes one praise row.
		click(detail, R.id.v_category_child_detail_play_count);
		waitForToast("点赞成功");
		assertEquals(1, server.store.table("praise").size());

		type(detail, R.id.et_category_child_detail_comment, "笑死我了");
		click(detail, R.id.bt_category_child_category_comment_submit);
		waitForText(detail, R.id.tv_category_child_detail_comment, "1");
		// Reads the last comment row, the one just written.
		assertEquals("笑死我了", server.store.table("comment").get(server.store.table("comment").size() - 1).getString("remark_content"));
		assertEquals(Arrays.asList("笑死我了"), rows(comments, 1, R.id.tv_category_child_comment));
	}

	@Test
	public void picturesAndVideoOfTheirItemsAreShown() throws Exception {
		HappyDetailActivity pictures = open(HappyDetailActivity.class, "le2");
		waitForText(pictures, R.id.tv_share_category_child_detail_title, "图书馆的清晨");
		// Looks for the picture below the view with this id; clicking it starts the image viewer
		// with the picture's full server address.
		ImageView picture = find(pictures.getWindow().getDecorView(), ImageView.class, R.id.sv_happy_detail);
		picture.performClick();
		assertEquals(server.getUrl() + "/static/le_library.png",
				shadowOf(pictures).getNextStartedActivity().getStringExtra("image_url"));

		HappyDetailOfVideoActivity video = open(HappyDetailOfVideoActivity.class, "le3");
		waitForText(video, R.id.tv_share_category_child_detail_title, "迎新晚会开场舞");
		// 0 searches the whole window, because the video view is found by type alone.
		VideoView player = find(video.getWindow().getDecorView(), VideoView.class, 0);
		assertEquals(server.getUrl() + "/upload/dance.mp4", shadowOf(player).getVideoURIString());
	}

	@Test
	public void actionsNeedALoginAndTellWhatFailed() throws Exception {
		HappyDetailWenziActivity detail = open(HappyDetailWenziActivity.class, "le4");
		waitForText(detail, R.id.tv_share_category_child_detail_title, "考试周");
		click(detail, R.id.iv_recommendation);
		// Not logged in, recommending starts LoginActivity and closes the detail screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());

		logInDemoUser();
		detail = open(HappyDetailWenziActivity.class, "le4");
		waitForText(detail, R.id.tv_share_category_child_detail_title, "考试周");
		click(detail, R.id.bt_category_child_category_comment_submit);
		// An empty comment is refused on the screen at once.
		assertEquals("论评内容不能为空", ShadowToast.getTextOfLatestToast());
		click(detail, R.id.iv_recommendation);
		waitForText(detail, R.id.tv_category_child_detail_recommendation_count, "1");
		click(detail, R.id.iv_recommendation);
		// A second recommendation and a second favourite are refused, and each table keeps one
		// row.
		waitForToast("推荐失败");
		click(detail, R.id.iv_favorite);
		waitForText(detail, R.id.tv_category_child_detail_favorite, "1");
		click(detail, R.id.iv_favorite);
		waitForToast("收藏失败");
		assertEquals(1, server.store.table("recommend").size());
		assertEquals(1, server.store.table("store").size());

		// With the server stopped, opening an item shows the network toast.
		server.stop();
		open(HappyDetailWenziActivity.class, "le4");
		waitForToast("网络未连接或网络繁忙，请稍后再试");
	}

	@Test
	public void aCommentIsLikedOnce() throws Exception {
		logInDemoUser();
		HappyDetailOfVideoActivity detail = open(HappyDetailOfVideoActivity.class, "le3");
		ListView comments = (ListView) detail.findViewById(R.id.lv_know_detail_comment);
		waitForFirstCommentPage(detail, "mPageIndex");
		type(detail, R.id.et_category_child_detail_comment, "好看");
		click(detail, R.id.bt_category_child_category_comment_submit);
		waitForText(detail, R.id.tv_category_child_detail_comment, "1");
		rows(comments, 1, R.id.tv_category_child_comment);
		// the reload's page 0 and then its empty page 1 have come: no later page binds the row again
		waitFor(() -> (int) ReflectionHelpers.getField(detail, "mPageIndex") == 2);
		// Runs the binds still queued on the main looper before the row view is taken.
		shadowOf(Looper.getMainLooper()).idle();
		View comment = row(comments, 0);
		comment.findViewById(R.id.iv_comment_praise).performClick();
		waitForToast("点赞成功");
		// The like raises the comment's count to 1, and a second like on the same comment is
		// refused.
		assertEquals("1", ((TextView) comment.findViewById(R.id.tv_category_child_comment_zhi_count)).getText().toString());
		comment.findViewById(R.id.iv_comment_praise).performClick();
		waitForToast("点赞失败");
		waitForNoWorkerLooping();
	}

	@Test
	public void commentsComePageAfterPage() throws Exception {
		// Adds 12 comments for each of le2, le3 and le4; every screen must come to show twelve
		// comment rows for its own item.
		for (int i = 0; i < 12; i++) {
			for (String id : new String[] { "le2", "le3", "le4" }) {
				JSONObject comment = new JSONObject();
				comment.put("id", id);
				comment.put("uid", "qt49");
				comment.put("remark_content", "评论" + i);
				comment.put("remark_date", "2026-10-01 08:00:00");
				server.store.add("comment", comment);
			}
		}
		rows((ListView) open(HappyDetailActivity.class, "le2").findViewById(R.id.lv_know_detail_comment), 12);
		rows((ListView) open(HappyDetailOfVideoActivity.class, "le3").findViewById(R.id.lv_know_detail_comment), 12);
		rows((ListView) open(HappyDetailWenziActivity.class, "le4").findViewById(R.id.lv_know_detail_comment), 12);
	}

	@Test
	public void anItemWithoutItsTopicIsToldAsNoData() throws Exception {
		// Answers every le.findById with an empty gxylList, so each screen gets its item without a
		// topic and must show the no-more-data toast.
		server.on("le.findById", f -> new Reply(null).put("gxylList", new JSONArray()));
		for (Class<? extends Activity> screen : Arrays.asList(HappyDetailActivity.class, HappyDetailOfVideoActivity.class,
				HappyDetailWenziActivity.class)) {
			// Clears the previous screen's toast so that it cannot satisfy the wait for this one.
			ShadowToast.reset();
			open(screen, "le4");
			waitForToast(RuntimeEnvironment.getApplication().getString(R.string.no_more_datas));
		}
	}

	@Test
	public void aCommentAfterLoggingOutAsksForALogin() throws Exception {
		for (Class<? extends Activity> screen : Arrays.asList(HappyDetailActivity.class, HappyDetailOfVideoActivity.class,
				HappyDetailWenziActivity.class)) {
			logInDemoUser();
			Activity detail = open(screen, "le4");
			type(detail, R.id.et_category_child_detail_comment, "笑死我了");
			// logged out meanwhile (user centre, settings), then back on the item
			UserInfoUtils.destroyUserInfoConfig(detail);
			SimpleCache.clear();
			// Drops earlier intents so the check below sees only the one the submit started.
			shadowOf(detail).clearNextStartedActivities();
			click(detail, R.id.bt_category_child_category_comment_submit);
			assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aCommentAfterARefusedFirstCommentPageAsksForTheCommentsAgain() throws Exception {
		// The pages list returned by refuseCommentPages is handed to the check for each of the
		// three screens.
		List<String> pages = refuseCommentPages();
		logInDemoUser();
		for (Class<? extends Activity> screen : Arrays.asList(HappyDetailActivity.class, HappyDetailOfVideoActivity.class,
				HappyDetailWenziActivity.class)) {
			aCommentAsksForTheFirstPageAgain(open(screen, "le4"), pages);
		}
	}

	/**
	 * Builds the detail screen directly with its item id, without going through the lists.
	 */
	private static <T extends Activity> T open(Class<T> screen, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("happy_details_id", id);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The first view of the type below the view with the id (0: anywhere). */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type, int under) {
		// With an id, the search restarts at the view holding that id, so that view itself can
		// match. If no view has the id, null passes through and the method returns null.
		if (under != 0) {
			return find(v.findViewById(under), type, 0);
		}
		if (type.isInstance(v)) {
			return (T) v;
		}
		// Depth first, in child order: the first match found in a child is returned, and views
		// that are not groups end the descent.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, 0);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
