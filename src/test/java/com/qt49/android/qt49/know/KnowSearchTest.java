/*
 * Checks the know search screen, opened from the know area by openSearch. A keyword search first
 * finds nothing and then one topic. The advanced search needs a log-in and at least one chosen
 * tag, then returns to the search screen with the topics of that tag. The last test renames a tag
 * in the store before any screen loads, so the tag list already shows the new name.
 */
package com.qt49.android.qt49.know;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.TagListActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Searching topics by keyword, and by tags through the advanced search. */
public class KnowSearchTest extends KnowTestBase {

	@Test
	public void keywordFindsMatchingTopicsAfterANoMatch() throws Exception {
		SearchActivity search = openSearch();
		ListView list = (ListView) search.findViewById(R.id.lv_know_search_result);

		// No topic title holds this text, so the screen shows the no-result toast and a count of
		// 0.
		type(search, R.id.et_search_keyword, "没有这样的话题");
		click(search, R.id.bt_know_search);
		waitForToast("暂无搜索结果");
		assertEquals("0", text(search, R.id.tv_know_search_result_num));

		// Typing replaces the keyword. Of the stored topics, only zhi1 matches 规划.
		type(search, R.id.et_search_keyword, "规划");
		click(search, R.id.bt_know_search);
		waitForRows(list, 1);
		assertEquals(Collections.singletonList("大一新生如何规划四年的大学生活？"), texts(list, R.id.tv_know_item_title));
		assertEquals("1", text(search, R.id.tv_know_search_result_num));

		clickRow(list, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(KnowDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("zhi1", detail.getStringExtra("know_details_id"));
		assertEquals("1", detail.getStringExtra("jt_type")); // a picture topic: the detail shows its pictures
	}

	@Test
	public void advancedSearchSendsTheChosenTags() throws Exception {
		// For a guest, the advanced search button leads to the log-in screen instead.
		SearchActivity guest = openSearch();
		click(guest, R.id.bt_advance_search);
		follow(guest, LoginActivity.class);

		logInDemoUser();
		SearchActivity search = openSearch();
		click(search, R.id.bt_advance_search);
		AdvanceSearchActivity advance = follow(search, AdvanceSearchActivity.class);
		// Applying with no tag chosen is refused with a toast.
		click(advance, R.id.selected_tag_back);
		waitForToast("请至少选择一个标签");

		final LinearLayout groups = (LinearLayout) advance.findViewById(R.id.common_categories);
		// The three tag groups load from the server, and the first one holds the tags used below.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return groups.getChildCount() == 3;
			}
		});
		assertEquals("兴趣爱好", ((TextView) groups.getChildAt(0)).getText().toString());
		groups.getChildAt(0).performClick();
		TagListActivity tags = follow(advance, TagListActivity.class);
		ListView tagList = (ListView) tags.findViewById(R.id.lv_tag_list);
		// The first group has four tags, in this order, and the test chooses the first.
		waitForRows(tagList, 4);
		assertEquals(Arrays.asList("摄影", "音乐", "篮球", "旅行"), texts(tagList, R.id.tv_item_tag_name));
		clickRow(tagList, 0);
		click(tags, R.id.bt_tag_apply);

		AdvanceSearchActivity chosen = follow(tags, AdvanceSearchActivity.class);
		LinearLayout selected = (LinearLayout) chosen.findViewById(R.id.user_selected_tags);
		assertEquals("摄影", ((TextView) selected.getChildAt(0)).getText().toString());
		// Applying the chosen tags starts the search screen again. It runs the tag search at once
		// and finds only the camera topic.
		click(chosen, R.id.selected_tag_back);
		SearchActivity found = follow(chosen, SearchActivity.class);
		ListView list = (ListView) found.findViewById(R.id.lv_know_search_result);
		waitForRows(list, 1);
		assertEquals(Collections.singletonList("学摄影应该先买什么相机？"), texts(list, R.id.tv_know_item_title));
		assertEquals("1", text(found, R.id.tv_know_search_result_num));
	}

	/** A tag whose name holds a dash keeps its whole name among the chosen tags. */
	@Test
	public void aChosenTagKeepsADashInItsName() throws Exception {
		// The first corep row is the first tag listed in the first group, and its name now holds a
		// dash.
		server.store.table("corep").get(0).put("property_value", "Hip-hop");
		logInDemoUser();
		SearchActivity search = openSearch();
		click(search, R.id.bt_advance_search);
		AdvanceSearchActivity advance = follow(search, AdvanceSearchActivity.class);
		final LinearLayout groups = (LinearLayout) advance.findViewById(R.id.common_categories);
		waitFor(() -> groups.getChildCount() == 3);
		groups.getChildAt(0).performClick();
		TagListActivity tags = follow(advance, TagListActivity.class);
		ListView tagList = (ListView) tags.findViewById(R.id.lv_tag_list);
		waitForRows(tagList, 4);
		clickRow(tagList, 0);
		click(tags, R.id.bt_tag_apply);

		AdvanceSearchActivity chosen = follow(tags, AdvanceSearchActivity.class);
		LinearLayout selected = (LinearLayout) chosen.findViewById(R.id.user_selected_tags);
		// The whole name must show, not just the part before the dash.
		assertEquals("Hip-hop", ((TextView) selected.getChildAt(0)).getText().toString());
	}

	/** The know area's search button opens the search screen. */
	private static SearchActivity openSearch() {
		// Each call builds a new home screen and know area, so a call made after logging in opens
		// a search screen for the logged-in user.
		KnowActivity know = openKnow();
		click(know, R.id.bt_know_index_search);
		return follow(know, SearchActivity.class);
	}
}
