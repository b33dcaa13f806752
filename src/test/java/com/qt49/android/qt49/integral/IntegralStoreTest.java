/*
 * Checks the store's list pages against the goods in the test server: the hot, latest and money
 * pages each order the same goods their own way, and a row click starts the matching detail with
 * the good's id. The best-seller page is checked apart, as its rows hold no good id. The other
 * tests cover an empty goods table, a server that cannot be reached, and a scroll after a failed
 * first page, which must load again from page zero.
 */
package com.qt49.android.qt49.integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Browse the goods of the integral store, each row opening its detail. */
public class IntegralStoreTest extends IntegralTestBase {

	private static final int LIST = R.id.lv_integral_store_hot_result, TITLE = R.id.tv_integral_store_item_title;

	@Test
	public void pagesListTheStoredGoodsAndRowsOpenTheirDetail() throws Exception {
		// A fifth good added before the store opens, so it is part of each page's first load; it
		// sorts first on the hot and latest pages and third on money.
		JSONObject lamp = new JSONObject();
		lamp.put("goods_name", "护眼台灯");
		lamp.put("integral", 300);
		lamp.put("market_price", 89.0);
		lamp.put("exchange_count", 99);
		lamp.put("create_date", "2027-01-01 10:00:00");
		server.store.add("integral", lamp);

		openStore();
		IntegralStoreHotActivity hot = page(IntegralStoreHotActivity.class, LIST);
		assertEquals(Arrays.asList("护眼台灯", "笔记本三件套", "保温杯", "蓝牙耳机", "双肩背包"), titles(hot, LIST, TITLE));
		IntegralStoreLastActivity last = page(IntegralStoreLastActivity.class, LIST);
		assertEquals(Arrays.asList("护眼台灯", "双肩背包", "笔记本三件套", "蓝牙耳机", "保温杯"), titles(last, LIST, TITLE));
		IntegralStoreMoneyActivity money = page(IntegralStoreMoneyActivity.class, LIST);
		assertEquals(Arrays.asList("笔记本三件套", "保温杯", "护眼台灯", "双肩背包", "蓝牙耳机"), titles(money, LIST, TITLE));

		clickRow(hot, LIST, 0);
		Intent detail = shadowOf(hot).getNextStartedActivity();
		assertEquals(IntegralDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The hot row passes the stored good's _id, given to the lamp when it was added.
		assertEquals(lamp.getString("_id"), detail.getStringExtra("good_id"));
		// Money page rows start the money detail instead; row 4 there is integral2.
		clickRow(money, LIST, 4);
		detail = shadowOf(money).getNextStartedActivity();
		assertEquals(IntegralDetailForMoneyActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("integral2", detail.getStringExtra("good_id"));

		// the best sellers are the code's own sample rows: they open the detail without a good
		SellWellActivity sellWell = page(SellWellActivity.class, R.id.lv_integral_list);
		assertEquals(4, titles(sellWell, R.id.lv_integral_list, R.id.tv_integral_list_item_title).size());
		ListView rows = (ListView) sellWell.findViewById(R.id.lv_integral_list);
		// getView is given row 0's view to reuse, so row 2 must overwrite each field; its integral
		// text must read 257000.
		View reused = rows.getAdapter().getView(2, rows.getAdapter().getView(0, null, rows), rows);
		assertEquals("257000", ((TextView) reused.findViewById(R.id.tv_integral_list_item_integral)).getText().toString());
		clickRow(sellWell, R.id.lv_integral_list, 2);
		detail = shadowOf(sellWell).getNextStartedActivity();
		assertEquals(IntegralDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A best-seller row starts the detail with no good_id extra.
		assertNull(detail.getStringExtra("good_id"));
	}

	@Test
	public void emptyStoreAndUnreachableServerAreShown() throws Exception {
		// With the goods table empty, the first load gives the no-more-data toast and leaves the
		// list without an adapter.
		server.store.table("integral").clear();
		openStore();
		final IntegralStoreHotActivity hot = created(IntegralStoreHotActivity.class);
		waitFor(() -> "没有更多的数据可供加载".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) hot.findViewById(LIST)).getAdapter());

		ShadowToast.reset();
		// Port 1 on the loopback address refuses the connection, so the query fails.
		System.setProperty("qt49.server", "http://127.0.0.1:1");
		openStore();
		waitFor(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aScrollAfterAFailedFirstPageListsTheGoodsFromPageZero() throws Exception {
		System.setProperty("qt49.server", "http://127.0.0.1:1");
		openStore();
		final IntegralStoreHotActivity hot = created(IntegralStoreHotActivity.class);
		// The page's mFinish flag is read by reflection and waited for as the sign the failed load
		// has ended.
		waitFor(() -> (boolean) ReflectionHelpers.getField(hot, "mFinish"));
		System.setProperty("qt49.server", server.getUrl());
		ListView list = (ListView) hot.findViewById(LIST);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScroll(list, 0, 0, 0);
		page(IntegralStoreHotActivity.class, LIST);
		// The four seeded goods in hot order, none doubled or skipped, show the load began again
		// at page zero.
		assertEquals(Arrays.asList("笔记本三件套", "保温杯", "蓝牙耳机", "双肩背包"), titles(hot, LIST, TITLE));
	}
}
