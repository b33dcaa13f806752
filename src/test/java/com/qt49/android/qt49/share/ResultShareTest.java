/*
 * Covers result shares. A result is published with a title, a description and a picked picture,
 * then found first in the list and opened. On an existing result's detail screen, praise,
 * recommend, favourite and share are repeated to see which repeats are refused. The publish screen
 * is checked for login, title, description and an unreachable server. The picture goes through
 * Robolectric: the image tap must start an ACTION_GET_CONTENT activity for result, and the test
 * answers with a content Uri it has registered with three bytes.
 */
package com.qt49.android.qt49.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Result shares, publishing one with a picture, reading it and acting on it. */
public class ResultShareTest extends ShareTestBase {

	@Test
	public void publishedResultShareIsListedFirstAndOpens() throws Exception {
		logInDemoUser();
		ShareActivity share = openShare();
		click(share, R.id.iv_share_result);
		ResultShareActivity list = follow(share, ResultShareActivity.class);
		// Two results are seeded, each row showing its title and a 0 count.
		assertEquals(Arrays.asList("[摄影比赛获奖作品][0]", "[我的第一个 App 上线了][0]"),
				rows((ListView) list.findViewById(R.id.iv_result_share_data)));

		click(list, R.id.bt_result_share_publish);
		final ResultSharePublishActivity publish = follow(list, ResultSharePublishActivity.class);
		type(publish, R.id.et_result_share_publish_title, "我的毕业设计");
		type(publish, R.id.et_result_share_publish_description, "一个校园导航程序");
		// Tapping the second upload slot starts the picker, which is captured as the next activity
		// started for result.
		click(publish, R.id.iv_result_share_upload_image_2);
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri photo = Uri.parse("content://qt49.test/photos/campus.jpg");
		// The stream is registered before the result is delivered, so the publish screen can read
		// the picture's bytes when it handles the result.
		shadowOf(publish.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		click(publish, R.id.bt_result_share_publish_apply);
		// The publish screen finishes itself on success, so its finishing marks the end of the
		// upload.
		waitFor(() -> publish.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The new row gets id "cgfx3", after the two seeded results "cgfx1" and "cgfx2".
		JSONObject row = server.store.byId("cgfx", "cgfx3");
		assertEquals("我的毕业设计", row.getString("gxyl_name"));
		assertEquals("一个校园导航程序", row.getString("descript"));
		assertEquals("qt49", row.getString("creator"));
		assertEquals("1", row.getString("jt_type"));
		// The stored file name is the picked Uri's last path segment, "campus.jpg".
		assertEquals("campus.jpg", row.getJSONArray("resources").getJSONObject(0).getString("original_filename"));

		// After publishing, the result list is started again, and the new result comes first.
		ResultShareActivity listed = follow(publish, ResultShareActivity.class);
		ListView rows = (ListView) listed.findViewById(R.id.iv_result_share_data);
		assertEquals("[我的毕业设计][0]", rows(rows).get(0));
		clickRow(rows, "我的毕业设计");
		final ResultShareDetailActivity detail = follow(listed, ResultShareDetailActivity.class);
		waitFor(() -> "我的毕业设计".equals(text(detail, R.id.tv_share_category_child_detail_title)));
		// Opening the new result sets its count to 1, from the 0 shown in the list.
		assertEquals("1", text(detail, R.id.tv_category_child_detail_play_count));
		// One picture view is shown for the one uploaded resource.
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_resources)).getChildCount());
	}

	/** Comments, praise of a comment, recommend, favourite and share on a result share, with their repeats. */
	@Test
	public void detailActionsAreKeptAndShown() throws Exception {
		logInDemoUser();
		final ResultShareDetailActivity detail = openDetail("cgfx1");
		final ListView comments = (ListView) detail.findViewById(R.id.lv_know_detail_comment);
		// the detail and the first (empty) comment page have loaded, as before a user can write a comment
		waitFor(() -> "1".equals(text(detail, R.id.tv_category_child_detail_play_count)) && comments.getAdapter() != null);
		click(detail, R.id.bt_category_child_category_comment_submit);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		type(detail, R.id.et_category_child_detail_comment, "做得真好");
		click(detail, R.id.bt_category_child_category_comment_submit);
		// The wait needs the comment count label, an adapter and one row, which all change only
		// after the server replies.
		waitFor(() -> "1".equals(text(detail, R.id.tv_category_child_detail_comment)) && comments.getAdapter() != null
				&& comments.getAdapter().getCount() == 1);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_resources)).getChildCount()); // the reload's picture, once
		assertEquals(Arrays.asList("[qt49][做得真好][0]"), rows(comments));

		// The row is clicked as a list item before its praise icon is tapped; the wait below also
		// needs the latest dialog to be closed when praising ends.
		comments.performItemClick(comments.getChildAt(0), 0, 0);
		comments.getChildAt(0).findViewById(R.id.iv_comment_praise).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()) && comments.getAdapter().getCount() == 1
				&& !ShadowDialog.getLatestDialog().isShowing());
		// The trailing number of a comment row is its praise count, now 1.
		assertEquals(Arrays.asList("[qt49][做得真好][1]"), rows(comments));
		comments.getChildAt(0).findViewById(R.id.iv_comment_praise).performClick();
		// Praising the same comment again is refused, and the praise table keeps one row.
		waitFor(() -> "点赞失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store.table("praise").size());

		click(detail, R.id.iv_recommendation);
		// The first recommend is waited on through the server's table, since no toast is checked
		// for it.
		waitFor(() -> server.store.table("recommend").size() == 1);
		click(detail, R.id.iv_recommendation);
		// A second recommend is refused with a toast.
		waitFor(() -> "您已经推荐过了".equals(ShadowToast.getTextOfLatestToast()));
		// Favourite is tapped here through its text view, not the icon.
		click(detail, R.id.tv_favorite);
		waitFor(() -> "1".equals(text(detail, R.id.tv_category_child_detail_favorite)));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Two recommend taps leave the shown count at 1.
		assertEquals("1", text(detail, R.id.tv_category_child_detail_recommendation_count));

		click(detail, R.id.iv_share);
		// Sharing raises the forward count to 1 and closes its dialog; the "reword" row carries
		// the result's id.
		waitFor(() -> "1".equals(text(detail, R.id.tv_category_child_detail_forward)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("cgfx1", server.store.table("reword").get(0).getString("id"));
		// The test ends only once the helper finds no worker still looping.
		waitForNoWorkerLooping();
	}

	/** Publishing needs a logged-in user, a title and a description; a server that cannot be reached is told. */
	@Test
	public void publishChecksItsInputAndTellsANetworkFailure() throws Exception {
		// The list is built with no user logged in.
		ResultShareActivity list = Robolectric.buildActivity(ResultShareActivity.class).setup().get();
		click(list, R.id.bt_result_share_publish);
		ResultSharePublishActivity anonymous = follow(list, ResultSharePublishActivity.class);
		// With no login, the publish screen finishes at once and starts LoginActivity.
		assertTrue(anonymous.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());

		logInDemoUser();
		final ResultSharePublishActivity publish = Robolectric.buildActivity(ResultSharePublishActivity.class).setup().get();
		click(publish, R.id.bt_result_share_publish_apply);
		// The title is checked before the description; each refusal is a toast given before any
		// request.
		assertEquals("成果标题不能为空", ShadowToast.getTextOfLatestToast());
		type(publish, R.id.et_result_share_publish_title, "实习总结");
		click(publish, R.id.bt_result_share_publish_apply);
		assertEquals("成果描述不能为空", ShadowToast.getTextOfLatestToast());
		type(publish, R.id.et_result_share_publish_description, "在软件公司实习三个月");
		// The server stops only after both fields are valid, so the tap below reaches the request
		// and it fails.
		server.stop();
		click(publish, R.id.bt_result_share_publish_apply);
		// The apply button is enabled again when the failed request returns, so its state marks
		// the end of the attempt.
		waitFor(() -> publish.findViewById(R.id.bt_result_share_publish_apply).isEnabled());
		assertEquals("网络未连接或网络繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
		// The failed publish adds nothing; the table still holds the two seeded results.
		assertEquals(2, server.store.table("cgfx").size());
	}

	/** The detail screen with the intent the result list builds. */
	private static ResultShareDetailActivity openDetail(String id) {
		// The detail screen needs only the result id to load.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultShareDetailActivity.class);
		intent.putExtra("result_id", id);
		return Robolectric.buildActivity(ResultShareDetailActivity.class, intent).setup().get();
	}
}
