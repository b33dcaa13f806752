/*
 * Walks major and skill shares, which have one more category level than hobbies. The path runs
 * from majors to a major's categories, then third-level skills, a skill's resources and a
 * resource's detail screen. On the detail screen it comments, recommends and favourites, and
 * checks the server's rows. Two more tests open the detail screen directly with its intent extras.
 * An id the server lacks ends in a failure toast and an empty title; a guest tapping favourite is
 * sent to log in and nothing is stored.
 */
package com.qt49.android.qt49.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Major and skill shares, from the share area through three levels of categories to a resource. */
public class MajorShareTest extends ShareTestBase {

	@Test
	public void majorShareFromTheStartToACommentedResource() throws Exception {
		logInDemoUser();
		ShareActivity share = openShare();
		click(share, R.id.iv_share_major);
		MajorTechnologyActivity top = follow(share, MajorTechnologyActivity.class);
		assertEquals("专业技能", text(top, R.id.tv_share_title));
		// The majors screen uses the same list view id as the hobby screen.
		ListView majors = (ListView) top.findViewById(R.id.lv_share_hobby_data);
		assertEquals(Arrays.asList("[计算机]", "[设计]"), rows(majors));

		clickRow(majors, "计算机");
		MajorCategoryActivty category = follow(top, MajorCategoryActivty.class);
		assertEquals("计算机", text(category, R.id.tv_share_title));
		ListView categories = (ListView) category.findViewById(R.id.lv_share_hobby_category_data);
		assertEquals(Arrays.asList("[编程语言][(2)条]"), rows(categories));

		clickRow(categories, "编程语言");
		MajorThirdCategoryActivity third = follow(category, MajorThirdCategoryActivity.class);
		assertEquals("编程语言", text(third, R.id.tv_share_category_child_name));
		ListView skills = (ListView) third.findViewById(R.id.lv_category_child_data);
		// Third-level rows show a skill name, then its resource count, as category rows do.
		assertEquals(Arrays.asList("[Java][(1)条]", "[Python][(1)条]"), rows(skills));

		clickRow(skills, "Python");
		ShareMajorCategoryChildActivity child = follow(third, ShareMajorCategoryChildActivity.class);
		assertEquals("Python", text(child, R.id.tv_share_category_child_name));
		ListView resources = (ListView) child.findViewById(R.id.lv_category_child_data);
		// The resource row shows 18, and the detail below waits for 19, so opening the resource
		// raises that count by one.
		assertEquals(Arrays.asList("[Python 列表与字典][18]"), rows(resources));

		clickRow(resources, "列表与字典");
		final ShareMajorDetailActivity detail = follow(child, ShareMajorDetailActivity.class);
		assertEquals("Python", text(detail, R.id.tv_share_category_child_name));
		final ListView comments = (ListView) detail.findViewById(R.id.lv_know_detail_comment);
		// the detail and the first (empty) comment page have loaded, as before a user can write a comment
		waitFor(() -> "Python 列表与字典".equals(text(detail, R.id.tv_share_category_child_detail_title))
				&& "19".equals(text(detail, R.id.v_category_child_detail_play_count)) && comments.getAdapter() != null);

		type(detail, R.id.et_category_child_detail_comment, "字典的例子很实用");
		// This screen's counter has its own view id; "字典的例子很实用" is 8 characters, giving "8/300".
		assertEquals("8/300", text(detail, R.id.tv_major_detail_comment_input_length));
		click(detail, R.id.bt_category_child_category_comment_submit);
		waitFor(() -> "1".equals(text(detail, R.id.tv_category_child_detail_comment))
				&& comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("[qt49][字典的例子很实用][0]"), rows(comments));
		// After a successful comment the input field is cleared.
		assertEquals("", text(detail, R.id.et_category_child_detail_comment));

		click(detail, R.id.iv_recommendation);
		waitFor(() -> "1".equals(text(detail, R.id.tv_category_child_detail_recommendation_count)));
		assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
		click(detail, R.id.iv_favorite);
		waitFor(() -> "1".equals(text(detail, R.id.tv_category_child_detail_favorite)));
		// The only favourite stored is "zyjn2", the id of the Python resource reached through the
		// list path.
		assertEquals("zyjn2", server.store.table("store").get(0).getString("id"));
	}

	/** An empty comment is refused; a resource the server does not know ends in the failure toast. */
	@Test
	public void detailRefusesEmptyCommentAndReportsAnUnknownResource() throws Exception {
		logInDemoUser();
		// "zyjn404" is an id the server's data does not hold, so loading the detail fails.
		final ShareMajorDetailActivity detail = openDetail("zyjn404");
		waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed load the title view keeps its empty text.
		assertEquals("", text(detail, R.id.tv_share_category_child_detail_title));
		click(detail, R.id.bt_category_child_category_comment_submit);
		// The empty-comment check still answers on a screen whose data failed to load.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	/** A guest who taps 收藏 on a resource is sent to the login screen; nothing is stored. */
	@Test
	public void guestFavouriteAsksForLogin() throws Exception {
		ShareMajorDetailActivity detail = openDetail("zyjn2");
		click(detail, R.id.iv_favorite);
		// The favourite tap starts LoginActivity right away, and the store table stays empty.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, server.store.table("store").size());
	}

	/** The detail screen with the intent the resource list builds. */
	private static ShareMajorDetailActivity openDetail(String resId) {
		// The parent category name is passed along with the resource id; the detail test above
		// expects "Python" as the shown category name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareMajorDetailActivity.class);
		intent.putExtra("share_major_res_id", resId);
		intent.putExtra("share_parent_category_name", "Python");
		return Robolectric.buildActivity(ShareMajorDetailActivity.class, intent).setup().get();
	}
}
