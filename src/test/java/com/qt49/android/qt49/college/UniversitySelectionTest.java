/*
 * Drives the university selection screen: its level and type filters, opened as popups, narrow the
 * list, and a chosen university's detail leads to its comment list. The choose helper opens a
 * filter's popup, clicks it once and then clicks the option found by text, while the second test
 * clicks the option alone to check that one tap applies the filter. Every read of the list waits
 * for rows first, since each filter change reloads it from the server.
 */
package com.qt49.android.qt49.college;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choose a university with the filter popups and read its detail. */
public class UniversitySelectionTest extends CollegeTestBase {

	@Test
	public void filterNarrowsTheListAndTheDetailShowsTheChosenUniversity() throws Exception {
		logInDemoUser();
		UniversitySelectionActivity selection = open(college(), R.id.bt_apply_university, UniversitySelectionActivity.class);
		final ListView list = (ListView) selection.findViewById(R.id.lv_university_selection_list);
		// Five universities are listed before any filter.
		waitForRows(list, 5);

		// four rows fill more than the screen, so no request for a next page is in flight when the second filter resets the pages
		choose(selection, R.id.tv_search_level, "本科");
		waitForRows(list, 1);
		// The undergraduate level leaves four universities, and the science and engineering type
		// then narrows them to two.
		assertEquals("北京大学 清华大学 华东师范大学 广东工业大学", names(list));
		choose(selection, R.id.tv_search_type, "理工");
		waitForRows(list, 1);
		assertEquals("清华大学 广东工业大学", names(list));

		// Row 0 after both filters is Tsinghua University, whose id bkdx2 the comment list must
		// receive.
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		final UniversitySelectionUniversityDetailActivity detail = follow(selection, UniversitySelectionUniversityDetailActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.tv_university_details_zs_tel).length() > 0;
			}
		});
		// The admissions phone is awaited first, as the sign that the detail has loaded.
		assertEquals("010-62770000", text(detail, R.id.tv_university_details_zs_tel));
		assertEquals("北京-海淀区", text(detail, R.id.tv_university_details_location));
		assertEquals("985工程 211工程", text(detail, R.id.tv_university_details_type));
		assertEquals("5500元/年", text(detail, R.id.tv_university_detials_studying_fee));
		click(detail, R.id.bt_comment_apply);
		final CommentListActivity comments = follow(detail, CommentListActivity.class);
		assertEquals("bkdx2", comments.getIntent().getStringExtra("college_id"));
		waitForFirstCommentPage(comments, "mPageIndex");
		// An empty comment is refused with a toast before any request.
		click(comments, R.id.comment_submit);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		type(comments, R.id.comment, "图书馆很大");
		click(comments, R.id.comment_submit);
		ListView rows = (ListView) comments.findViewById(R.id.lv_comment_list);
		waitForRows(rows, 1);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		View comment = rows.getAdapter().getView(0, null, rows);
		assertEquals("图书馆很大", ((TextView) comment.findViewById(R.id.tv_category_child_comment)).getText().toString());
		JSONObject stored = server.store.table("comment").get(server.store.table("comment").size() - 1);
		// The stored comment holds the university id, the value 015 and the demo user's id, joined
		// here into one string to check all three at once.
		assertEquals("bkdx2 015 qt49", stored.getString("id") + " " + stored.getString("mt") + " " + stored.getString("uid"));
	}

	@Test
	public void oneTapOnAnOptionAppliesTheFilter() throws Exception {
		UniversitySelectionActivity selection = open(college(), R.id.bt_apply_university, UniversitySelectionActivity.class);
		ListView list = (ListView) selection.findViewById(R.id.lv_university_selection_list);
		waitForRows(list, 5);

		click(selection, R.id.tv_search_level);
		// Unlike choose, the popup itself is not clicked first, so the option's own tap must apply
		// the filter.
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "本科").performClick();
		waitForRows(list, 1);
		assertEquals("北京大学 清华大学 华东师范大学 广东工业大学", names(list));
	}

	/** Opens the filter's popup, taps it (that binds its option cells) and taps the option. */
	private static void choose(UniversitySelectionActivity selection, int filter, String option) {
		// The popup is taken as the latest one the application has shown, so it must be the one
		// this click opened.
		click(selection, filter);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.performClick();
		find(popup, option).performClick();
	}

	/**
	 * Searches depth-first in child order, the view itself before its children, and returns the
	 * first text view whose text equals the given text, or null when none does.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Joins the college names of all rows with single spaces, each row built from the adapter
	 * without a view to recycle.
	 */
	private static String names(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			b.append(i > 0 ? " " : "").append(((TextView) row.findViewById(R.id.tv_university_selection_college_name)).getText());
		}
		return b.toString();
	}
}
