/*
 * Checks the user centre's crowd-funding screen, whose pager has one page for projects the user
 * supported and one for projects the user started. Tests seed server.store first, log in and open
 * the screen through the main and user screens, and then read the first row of the page they
 * switch to. The rows are built from several records: a support row is shown with the order it
 * points to, and a started project is shown with its status and dates.
 */
package com.qt49.android.qt49.crowd;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.MainActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.user.MyFavoriteCrowdFundingActivity;
import com.qt49.android.qt49.user.OriginateCrowdFundingActivity;
import com.qt49.android.qt49.user.ParticipateCrowdFundingActivity;
import com.qt49.android.qt49.user.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The user centre lists the projects the user supported and those the user started. */
public class MyCrowdFundingTest extends CrowdTestBase {

	/** Logs in and opens my crowd funding from the user centre. */
	private MyFavoriteCrowdFundingActivity openMine() throws Exception {
		// Login comes before the main screen is built, so the user centre opens as the logged-in
		// user.
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bt_main_user).performClick();
		UserActivity user = follow(main, UserActivity.class);
		click(user, R.id.iv_user_center_my_crowd_funding);
		return follow(user, MyFavoriteCrowdFundingActivity.class);
	}

	@Test
	public void userCentreListsSupportedAndOwnProjects() throws Exception {
		// An unpaid order and a support row that points to it through order_id; the supported list
		// joins the two to show the order number and payment status.
		JSONObject order = new JSONObject();
		order.put("_id", "orders7");
		order.put("order_code", "QT202601010000000007");
		order.put("payment_status", "0");
		order.put("order_status", "0");
		server.store.add("orders", order);
		JSONObject support = new JSONObject();
		support.put("crowd_id", "crowd2");
		support.put("username", "qt49");
		support.put("crowd_money", 500);
		support.put("order_id", "orders7");
		server.store.add("crowd_support", support);
		MyFavoriteCrowdFundingActivity mine = openMine();

		View supported = loaded(page(mine, R.id.vp_my_crowd_funding, ParticipateCrowdFundingActivity.class),
				R.id.lv_my_favorite_crowd_funding).getChildAt(0);
		assertEquals("大学生原创音乐专辑", text(supported, R.id.item_title));
		assertEquals("订单号：QT202601010000000007", text(supported, R.id.item_participate_crowd_funding_order_no));
		// payment_status 0 is shown as not complete.
		assertEquals("支付状态：未完成", text(supported, R.id.item_payment_status));
		// crowd_money 500 is shown as the support amount in yuan.
		assertEquals("支持金额：500元", text(supported, R.id.item_support_amount));

		// Switches the pager to the started projects.
		click(mine, R.id.tv_my_crowd_funding_originate);
		View own = loaded(page(mine, R.id.vp_my_crowd_funding, OriginateCrowdFundingActivity.class),
				R.id.lv_my_favorite_crowd_funding).getChildAt(0);
		// The first started project of the logged-in user, still collecting with 3200 raised.
		assertEquals("山区小学图书角", text(own, R.id.item_title));
		assertEquals("当前状态：助力中", text(own, R.id.item_current_status));
		assertEquals("已筹金额：3200元", text(own, R.id.crowd_funding_amount));
	}

	@Test
	public void ownProjectUnderReviewWithoutDatesIsListed() throws Exception {
		// A copy of crowd1 without its _id, review dates or end date, and with status 0. The test
		// reads the first row as this copy, which relies on its create_date being later than the
		// others'.
		JSONObject project = (JSONObject) server.store.byId("crowd", "crowd1").clone();
		project.remove("_id");
		project.remove("check_date");
		project.remove("day");
		project.put("crowd_status", "0");
		project.put("create_date", "2099-01-01 00:00:00");
		server.store.add("crowd", project);
		MyFavoriteCrowdFundingActivity mine = openMine();
		click(mine, R.id.tv_my_crowd_funding_originate);
		View own = loaded(page(mine, R.id.vp_my_crowd_funding, OriginateCrowdFundingActivity.class),
				R.id.lv_my_favorite_crowd_funding).getChildAt(0);
		// Status 0 is shown as under review, and the missing dates give empty texts instead of
		// breaking the row.
		assertEquals("当前状态：审核中", text(own, R.id.item_current_status));
		assertEquals("", text(own, R.id.item_publish_time));
		assertEquals("", text(own, R.id.item_end_time));
	}
}
