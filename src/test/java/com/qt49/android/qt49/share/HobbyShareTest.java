/*
 * Walks hobby shares from the share area through a hobby and a category to a resource's detail
 * screen. There it checks comment, recommend, favourite and share, and what the test server stores
 * for each. A second test opens the detail screen directly with the extras the resource list
 * passes, to check the guest redirect, the empty-comment refusal and a refused second favourite. A
 * third stops the server before the hobby list loads, to check the network error. Rows are
 * compared as the bracketed TextView texts that ShareTestBase.rows collects.
 */
package com.qt49.android.qt49.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Hobby shares, from the share area down to a resource, its counts and comments. */
public class HobbyShareTest extends ShareTestBase {

	@Test
	public void hobbyShareFromTheStartToACommentedResource() throws Exception {
		logInDemoUser();
		ShareActivity share = openShare();
		click(share, R.id.iv_share_hobby);
		ShareHobbyActivity hobby = follow(share, ShareHobbyActivity.class);
		assertEquals("兴趣爱好", text(hobby, R.id.tv_share_title));
		ListView hobbies = (ListView) hobby.findViewById(R.id.lv_share_hobby_data);
		// Each row is one bracketed text per TextView in view order, so "[音乐]" is a row that shows
		// a single text.
		assertEquals(Arrays.asList("[音乐]", "[运动]"), rows(hobbies));

		clickRow(hobbies, "音乐");
		ShareHobbyCategoryActivty category = follow(hobby, ShareHobbyCategoryActivty.class);
		assertEquals("音乐", text(category, R.id.tv_share_title));
		ListView categories = (ListView) category.findViewById(R.id.lv_share_hobby_category_data);
		// A category row shows its name, then its resource count; "[吉他][(2)条]" matches the two
		// resource rows listed on the next screen.
		assertEquals(Arrays.asList("[吉他][(2)条]", "[钢琴][(1)条]"), rows(categories));

		clickRow(categories, "吉他");
		ShareHobbyCategoryChildActivity child = follow(category, ShareHobbyCategoryChildActivity.class);
		assertEquals("吉他", text(child, R.id.tv_share_category_child_name));
		ListView resources = (ListView) child.findViewById(R.id.lv_category_child_data);
		// A resource row shows its title, then a number. The detail screen below waits for 9 where
		// this list shows 8 for the same resource, so opening the detail raises that count by one.
		assertEquals(Arrays.asList("[吉他入门：认识和弦][21]", "[吉他弹唱《同桌的你》][8]"), rows(resources));

		clickRow(resources, "同桌的你");
		// The detail screen is opened on the "同桌的你" resource, whose stored id is "xiang2", as the
		// comment check below confirms.
		final ShareCategoryChildDetailActivity detail = follow(child, ShareCategoryChildDetailActivity.class);
		assertEquals("吉他", text(detail, R.id.tv_share_category_child_name));
		assertEquals("吉他弹唱《同桌的你》", text(detail, R.id.tv_share_category_child_detail_title));
		final ListView comments = (ListView) detail.findViewById(R.id.lv_know_detail_comment);
		// the detail and the first (empty) comment page have loaded, as before a user can write a comment
		waitFor(() -> "9".equals(text(detail, R.id.tv_category_child_detail_play_count)) && comments.getAdapter() != null);

		type(detail, R.id.et_category_child_detail_comment, "和弦讲得真清楚");
		// The counter shows typed length over a 300 limit: "和弦讲得真清楚" is 7 characters, giving
		// "7/300".
		assertEquals("7/300", text(detail, R.id.tv_comment_input_length));
		click(detail, R.id.bt_category_child_category_comment_submit);
		// The count label and the comment list both change only after the server replies, so the
		// wait covers both.
		waitFor(() -> "1".equals(text(detail, R.id.tv_category_child_detail_comment)) && comments.getAdapter().getCount() == 1);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// A comment row reads user, text and a trailing 0.
		assertEquals(Arrays.asList("[qt49][和弦讲得真清楚][0]"), rows(comments));
		// The newest comment row is taken from the end of the comment table.
		JSONObject saved = server.store.table("comment").get(server.store.table("comment").size() - 1);
		assertEquals("xiang2", saved.getString("id"));

		click(detail, R.id.iv_recommendation);
		waitFor(() -> "1".equals(text(detail, R.id.tv_category_child_detail_recommendation_count)));
		assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
		click(detail, R.id.iv_favorite);
		waitFor(() -> "1".equals(text(detail, R.id.tv_category_child_detail_favorite)));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		click(detail, R.id.iv_share);
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// The share action leaves exactly one row in the server's "reword" table.
		assertEquals(1, server.store.table("reword").size());
	}

	/** The detail screen: logging in first, an empty comment, a second favourite. */
	@Test
	public void detailAsksForLoginAndRefusesEmptyCommentAndSecondFavourite() throws Exception {
		// No user is logged in, so typing into the comment field already sends the guest to
		// LoginActivity and finishes the screen.
		ShareCategoryChildDetailActivity anonymous = openDetail("xiang1", "吉他入门：认识和弦");
		type(anonymous, R.id.et_category_child_detail_comment, "好");
		assertEquals(LoginActivity.class.getName(), shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());
		assertTrue(anonymous.isFinishing());

		// After logging in, a fresh detail screen is opened, because the guest's screen has
		// already finished.
		logInDemoUser();
		final ShareCategoryChildDetailActivity detail = openDetail("xiang1", "吉他入门：认识和弦");
		// The empty-comment toast is asserted right after the click with no wait, so this check
		// happens before any request.
		click(detail, R.id.bt_category_child_category_comment_submit);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		click(detail, R.id.iv_favorite);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The second favourite of the same resource is refused, and the store table keeps one row,
		// so the favourite is not stored twice.
		click(detail, R.id.iv_favorite);
		waitFor(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store.table("store").size());
		// Neither the refused empty comment nor the guest's typing stored a comment for "xiang1".
		assertEquals(0, server.store.table("comment").stream().filter(c -> "xiang1".equals(c.getString("id"))).count());
	}

	@Test
	public void hobbyListTellsWhenTheServerCannotBeReached() throws Exception {
		ShareActivity share = openShare();
		// The server stops after the share area opens but before the hobby screen asks for its
		// list.
		server.stop();
		click(share, R.id.iv_share_hobby);
		final ShareHobbyActivity hobby = follow(share, ShareHobbyActivity.class);
		waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		// On the network error the hobby list is never given an adapter.
		assertNull(((ListView) hobby.findViewById(R.id.lv_share_hobby_data)).getAdapter());
	}

	/** The detail screen with the intent the resource list builds. */
	private static ShareCategoryChildDetailActivity openDetail(String resId, String title) {
		// Only these four extras are set; the test relies on them being enough for the detail
		// screen to load its resource.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareCategoryChildDetailActivity.class);
		intent.putExtra("categoryChildName", "吉他");
		intent.putExtra("categoryName", "兴趣爱好");
		intent.putExtra("res_id", resId);
		intent.putExtra("res_title", title);
		return Robolectric.buildActivity(ShareCategoryChildDetailActivity.class, intent).setup().get();
	}
}
