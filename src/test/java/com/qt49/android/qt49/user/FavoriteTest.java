/*
 * Checks the user's favourites pages. Favourites are added through the server's store.add call
 * with an item id, an mt kind code and a uid, and each kind's page lists that kind for the
 * logged-in user. One test visits each kind in the view pager, opens items from rows and cancels
 * one favourite through a confirm dialog. The other adds twelve crowd-funding favourites, checks
 * that ten load first and the rest load after scrolling to the end, and cancels one. Each cancel
 * is checked in both the list and the server's store table.
 */
package com.qt49.android.qt49.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.happy.HappyDetailWenziActivity;
import com.qt49.android.qt49.know.KnowDetailActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My favourites, one page per kind, listing what store.add kept; a favourite can be taken away. */
public class FavoriteTest extends UserTestBase {

	@Test
	public void eachKindListsTheUsersFavouritesAndOneCanBeTakenAway() throws Exception {
		UserActivity user = openUserCentre();
		// Each pair is an item id and its mt code; the pages below are looked up by the same
		// codes, "002", "003" and "001".
		String[][] kept = { { "zhi3", "002" }, { "le1", "003" }, { "xiang1", "006" }, { "dxhjt2", "001" }, { "crowd2", "007" } };
		for (String[] f : kept) {
			call("store.add", "id", f[0], "mt", f[1], "uid", "qt49");
		}
		addUser("lisi", "13900000001");
		// A favourite held by another user is added to the same store table; it counts in the
		// table total below.
		call("store.add", "id", "zhi1", "mt", "002", "uid", "lisi");

		final MyFavoriteActivity favorites = open(user, R.id.iv_user_center_my_favorite, MyFavoriteActivity.class);
		// page looks up the view pager's page of the given class and code.
		final MyFavoriteActivity know = page(favorites, R.id.vp_my_favorite, MyFavoriteActivity.class, "002");
		waitForRows(know, R.id.lv_my_favorite, 1);
		assertTrue(rows(know, R.id.lv_my_favorite).get(0).startsWith("[学摄影应该先买什么相机？]"));
		MyFavoriteActivity happy = page(favorites, R.id.vp_my_favorite, MyFavoriteActivity.class, "003");
		waitForRows(happy, R.id.lv_my_favorite, 1);
		assertTrue(rows(happy, R.id.lv_my_favorite).get(0).startsWith("[宿舍夜话]"));
		((ListView) happy.findViewById(R.id.lv_my_favorite)).getChildAt(0).performClick();
		assertEquals(HappyDetailWenziActivity.class.getName(), shadowOf(happy).getNextStartedActivity().getComponent().getClassName());
		// The share tab is clicked before its page is looked up; that page and the crowd-funding
		// page are found by class alone, with no code.
		favorites.findViewById(R.id.tv_my_favorite_share).performClick();
		MyFavoriteShareActivity share = page(favorites, R.id.vp_my_favorite, MyFavoriteShareActivity.class, null);
		waitForRows(share, R.id.lv_my_favorite_share_result, 1);
		assertTrue(rows(share, R.id.lv_my_favorite_share_result).get(0).startsWith("[吉他入门：认识和弦]"));
		MyFavoriteActivity college = page(favorites, R.id.vp_my_favorite, MyFavoriteActivity.class, "001");
		waitForRows(college, R.id.lv_my_favorite, 1);
		assertTrue(rows(college, R.id.lv_my_favorite).get(0).startsWith("[图书馆的夜景]"));
		favorites.findViewById(R.id.tv_my_favorite_crowd_funding).performClick();
		FavoriteCrowdFundingActivity crowd = page(favorites, R.id.vp_my_favorite, FavoriteCrowdFundingActivity.class, null);
		waitForRows(crowd, R.id.lv_my_favorite_crowd_funding, 1);
		assertTrue(rows(crowd, R.id.lv_my_favorite_crowd_funding).get(0).startsWith("[大学生原创音乐专辑]"));

		// a row opens its item; its cancel button takes the favourite away after a confirm
		ListView list = (ListView) know.findViewById(R.id.lv_my_favorite);
		// Clicking the row starts KnowDetailActivity with the favourite's item id as
		// "know_details_id".
		list.getChildAt(0).performClick();
		Intent detail = shadowOf(know).getNextStartedActivity();
		assertEquals(KnowDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("zhi3", detail.getStringExtra("know_details_id"));
		list.getChildAt(0).findViewById(R.id.bt_my_favorite_know_cancel).performClick();
		// The positive button of the confirm dialog carries out the cancel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(know, R.id.lv_my_favorite).size());
		List<JSONObject> stored = server.store.table("store");
		// Six favourites were stored, five for qt49 and one for lisi; cancelling one leaves five,
		// and none of them is "zhi3".
		assertEquals(5, stored.size());
		for (JSONObject s : stored) {
			assertTrue(!"zhi3".equals(s.getString("id")));
		}
	}

	@Test
	public void myCrowdFundingFavouritesPageOnAndOneCanBeTakenAway() throws Exception {
		UserActivity user = openUserCentre();
		for (int i = 1; i <= 12; i++) {
			// Each project copies seeded project crowd(i % 3 + 1): i = 1 copies crowd2, i = 3
			// copies crowd1. The copies get new ids crowd11 to crowd22 and titles numbered 1 to
			// 12.
			JSONObject project = server.store.byId("crowd", "crowd" + (i % 3 + 1)).clone();
			project.put("_id", "crowd" + (10 + i));
			project.put("title", "助力项目" + i);
			server.store.add("crowd", project);
			call("store.add", "id", "crowd" + (10 + i), "mt", "007", "uid", "qt49");
		}

		MyFavoriteCrowdFundingActivity mine = open(user, R.id.iv_user_center_my_crowd_funding, MyFavoriteCrowdFundingActivity.class);
		mine.findViewById(R.id.tv_my_crowd_funding_favorite).performClick();
		final FavoriteCrowdFundingActivity favorites = page(mine, R.id.vp_my_crowd_funding, FavoriteCrowdFundingActivity.class, null);
		final ListView list = (ListView) favorites.findViewById(R.id.lv_my_favorite_crowd_funding);
		// The first load shows ten of the twelve favourites.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		// Selecting position 9, the last loaded row, makes the list load the remaining two.
		list.setSelection(9);
		waitFor(() -> list.getAdapter().getCount() == 12);

		list.setSelection(0);
		// Idling the main looper lets the list lay out its top rows before the first row is read.
		shadowOf(Looper.getMainLooper()).idle();
		String first = rows(favorites, R.id.lv_my_favorite_crowd_funding).get(0);
		// The first row's title is the text inside its first bracket pair.
		String title = first.substring(1, first.indexOf(']'));
		String id = null;
		for (JSONObject p : server.store.table("crowd")) {
			// The project whose title matches the first row gives the id that must leave the store
			// table.
			id = title.equals(p.getString("title")) ? p.getString("_id") : id;
		}
		list.getChildAt(0).findViewById(R.id.bt_my_favorite_crowd_funding_cancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Twelve favourites less the cancelled one leave 11 in both the adapter and the store
		// table, which holds only these favourites in this test.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals(11, server.store.table("store").size());
		for (JSONObject s : server.store.table("store")) {
			assertTrue(!id.equals(s.getString("id")));
		}
	}
}
