/*
 * Checks the happy screen's list pages and its search. Each list row starts the detail screen that
 * fits its item: a words item, a pictures item or a video item. Tests open the screen, wait for
 * rows on each pager page, tap rows and inspect the started intent. A search with no match, a
 * stopped server and a search that fails once and is then repeated are covered as well.
 */
package com.qt49.android.qt49.happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The happy screen's pages All / Newest / Hot (le.all) and the search (le.all with the keyword). */
public class HappyBrowseTest extends HappyTestBase {

	/**
	 * Title view id shared by the rows of every list on these screens.
	 */
	private static final int TITLE = R.id.tv_category_child_list_view_item_title;

	@Test
	public void pagesAndSearchListItemsAndOpenTheDetailOfTheirKind() throws Exception {
		// Seeds a recommendation of le1 by the user before the lists load; the hot page's first
		// row is then checked to be that item.
		JSONObject liked = new JSONObject();
		liked.put("id", "le1");
		liked.put("uid", "qt49");
		server.store.add("recommend", liked);

		HappyActivity happy = openHappy();
		ListView all = onPage(happy, R.id.vp_happy, R.id.lv_happy_all_video_list);
		assertEquals(Arrays.asList("宿舍夜话", "图书馆的清晨", "迎新晚会开场舞", "考试周"), rows(all, 4, TITLE));
		ListView newest = onPage(happy, R.id.vp_happy, R.id.lv_happy_newest_video_list);
		// The newest page lists the same four items in the reverse order of the all page.
		assertEquals(Arrays.asList("考试周", "迎新晚会开场舞", "图书馆的清晨", "宿舍夜话"), rows(newest, 4, TITLE));
		click(happy, R.id.tv_happy_hot_topic);
		ListView hot = onPage(happy, R.id.vp_happy, R.id.lv_happy_hot_video_list);
		assertEquals("宿舍夜话", rows(hot, 4, TITLE).get(0));

		// each row opens the detail screen of its kind: words, pictures, video
		assertOpens(tapRow(all, 0), HappyDetailWenziActivity.class, "le1");
		assertOpens(tapRow(newest, 2), HappyDetailActivity.class, "le2");
		assertOpens(tapRow(hot, 0), HappyDetailWenziActivity.class, "le1");

		click(happy, R.id.bt_happy_search);
		HappySearchActivity search = follow(happy, HappySearchActivity.class);
		type(search, R.id.et_happy_search_keyword, "晚会");
		click(search, R.id.bt_happy_search);
		ListView found = (ListView) search.findViewById(R.id.lv_happy_search_result);
		assertEquals(Arrays.asList("迎新晚会开场舞"), rows(found, 1, TITLE));
		// The result counter shows the number of matches, one for this keyword.
		assertEquals("1", ((TextView) search.findViewById(R.id.tv_happy_search_result_count)).getText().toString());
		assertOpens(tapRow(found, 0), HappyDetailOfVideoActivity.class, "le3");
	}

	@Test
	public void aSearchWithoutMatchShowsNoneAndTheListsTellWhenTheServerIsDown() throws Exception {
		HappyActivity happy = openHappy();
		click(happy, R.id.bt_happy_search);
		HappySearchActivity search = follow(happy, HappySearchActivity.class);
		type(search, R.id.et_happy_search_keyword, "没有这样的");
		click(search, R.id.bt_happy_search);
		ListView found = (ListView) search.findViewById(R.id.lv_happy_search_result);
		// A search without matches still sets an adapter, only an empty one, so the wait ends on
		// the adapter and not on rows.
		waitFor(() -> found.getAdapter() != null);
		assertEquals(0, found.getAdapter().getCount());
		assertEquals("0", ((TextView) search.findViewById(R.id.tv_happy_search_result_count)).getText().toString());

		// With the server stopped, a newly opened happy screen shows the network toast and its
		// list is given no adapter.
		server.stop();
		happy = openHappy();
		waitFor(() -> "网络未连接或网络繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) onPage(happy, R.id.vp_happy, R.id.lv_happy_all_video_list)).getAdapter());
	}

	@Test
	public void aSearchThatFailedFindsItsItemWhenRepeated() throws Exception {
		HappyActivity happy = openHappy();
		click(happy, R.id.bt_happy_search);
		HappySearchActivity search = follow(happy, HappySearchActivity.class);
		type(search, R.id.et_happy_search_keyword, "晚会");
		// Sends the next search to an address other than the test server's, so that request fails.
		System.setProperty("qt49.server", "http://127.0.0.1:1");
		click(search, R.id.bt_happy_search);
		// mPageIndex reaching 1 is taken as the point where the failed search has been handled.
		// The server address is set back only after that, and the repeated search must still list
		// the match.
		waitFor(() -> (int) ReflectionHelpers.getField(search, "mPageIndex") == 1);
		System.setProperty("qt49.server", server.getUrl());
		click(search, R.id.bt_happy_search);
		ListView found = (ListView) search.findViewById(R.id.lv_happy_search_result);
		assertEquals(Arrays.asList("迎新晚会开场舞"), rows(found, 1, TITLE));
	}

	/**
	 * Takes the next started intent from the activity and checks its target class and the item id
	 * it carries.
	 */
	private static void assertOpens(Activity from, Class<?> screen, String id) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("happy_details_id"));
	}
}
