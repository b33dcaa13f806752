/*
 * Walks the society-university holder, whose tabs show all, most-viewed, newest and recommended
 * lessons in one pager, then the detail of one lesson. The detail's recommend, favourite, share
 * and comment actions each update a counter that the test waits for, since the answers come from
 * the server on workers. A second test refuses every list request and checks through the page's
 * private fields that the refused page is not counted as loaded.
 */
package com.qt49.android.qt49.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qt49.android.qt49.R;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import qt49.server.Fail;

/** The society universities' pages and the detail with its recommend, favourite, share and comments. */
public class SocietyUniversityTest extends CollegeTestBase {

	@Test
	public void pagesListTheLessonsAndTheDetailCountsWhatTheUserDoes() throws Exception {
		logInDemoUser();
		SocietyUniversityActivity holder = open(college(), R.id.bt_society_university, SocietyUniversityActivity.class);
		// The all, newest and recommended tabs list the three lessons in the same order, while the
		// most-viewed tab puts the public course on workplace communication first.
		ListView all = list(holder, R.id.tv_society_university_all, SocietyUniversityAllActivity.class, R.id.lv_society_university_all_result);
		assertEquals("简历写作与面试 个人理财入门 职场沟通公开课", titles(all));
		assertEquals("职场沟通公开课 简历写作与面试 个人理财入门", titles(list(holder, R.id.tv_society_university_heat, SocietyUniversityHeatActivity.class, R.id.lv_society_university_heat_result)));
		assertEquals("简历写作与面试 个人理财入门 职场沟通公开课", titles(list(holder, R.id.tv_society_university_latest, SocietyUniversityLatestActivity.class, R.id.lv_society_university_latest_result)));
		assertEquals("简历写作与面试 个人理财入门 职场沟通公开课", titles(list(holder, R.id.tv_society_university_recommendation, SocietyUniversityRecommendationActivity.class, R.id.lv_society_university_recommendation_result)));

		// Row 1 of the all tab is the second lesson, the personal finance one, whose title the
		// detail must show.
		all.performItemClick(all.getAdapter().getView(1, null, all), 1, 1);
		final SocietyUniversityDetailActivity detail = follow((Activity) all.getContext(), SocietyUniversityDetailActivity.class);
		waitForText(detail, R.id.tv_society_university_detail_title, "个人理财入门");

		click(detail, R.id.iv_recommendation);
		waitForText(detail, R.id.tv_recommend_count, "1");
		// the pages may toast meanwhile that they have no more lessons: any toast with the text counts
		assertTrue(ShadowToast.showedToast(detail.getString(R.string.recommendation_success)));
		// A second recommend by the same user is refused, and the failure toast may come after
		// other toasts, so the test waits for it to have been shown at all.
		click(detail, R.id.iv_recommendation);
		waitFor(() -> ShadowToast.showedToast(detail.getString(R.string.recommendation_failure)));
		click(detail, R.id.iv_favorite);
		waitForText(detail, R.id.tv_favorite_count, "1");
		click(detail, R.id.iv_share);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return OnekeyShare.getLastShown() != null && "个人理财入门".equals(OnekeyShare.getLastShown().getTitle());
			}
		});
		// Sharing raises the forward count, which reads 4 once the server has answered.
		waitForText(detail, R.id.tv_forward_count, "4");

		// The comment list must load its first page, tracked by the private field mPageIndex,
		// before a comment is sent.
		waitForFirstCommentPage(detail, "mPageIndex");
		type(detail, R.id.et_society_university_detail_comment, "讲得很实用");
		click(detail, R.id.bt_society_university_detail_comment_submit);
		waitForText(detail, R.id.tv_comment_count, "1");
		assertTrue(ShadowToast.showedToast(detail.getString(R.string.add_comment_success)));
		final ListView comments = (ListView) detail.findViewById(R.id.lv_know_detail_comment);
		waitForRows(comments, 1);
		// The last row of the comment table is the one just added and holds the typed text.
		assertEquals("讲得很实用", server.store.table("comment").get(server.store.table("comment").size() - 1).getString("remark_content"));
	}

	@Test
	public void aRefusedPageOfTheLatestIsAskedForAgain() throws Exception {
		// Every call for a lessons page now fails with a server-busy error.
		server.on("shjy.getList", f -> {
			throw new Fail("490500", "服务器繁忙");
		});
		SocietyUniversityActivity holder = open(college(), R.id.bt_society_university, SocietyUniversityActivity.class);
		Activity latest = page(holder, R.id.tv_society_university_latest, R.id.vp_society_university, SocietyUniversityLatestActivity.class);
		// mFinish is read by reflection; once it is set the request is over, and mPageIndex still
		// at 0 shows the refused page was not counted, so the next load asks for that page again.
		waitFor(() -> (boolean) ReflectionHelpers.getField(latest, "mFinish"));
		assertEquals(0, (int) ReflectionHelpers.getField(latest, "mPageIndex"));
	}

	/** Opens the page by its tab and waits for its rows. */
	private static ListView list(Activity holder, int tab, Class<? extends Activity> page, int list) throws Exception {
		// Every tab shows the three stored lessons, so three rows means the page is fully loaded.
		ListView rows = (ListView) page(holder, tab, R.id.vp_society_university, page).findViewById(list);
		waitForRows(rows, 3);
		return rows;
	}

	/**
	 * Titles are joined with single spaces, in adapter order, which makes a whole list comparable
	 * in one assertion.
	 */
	private static String titles(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			b.append(i > 0 ? " " : "").append(((TextView) row.findViewById(R.id.tv_society_unversity_item_title)).getText());
		}
		return b.toString();
	}
}
