/*
 * Takes the user from the become-VIP screen to an order and its payment. PayTask's static result
 * status decides whether payment succeeds. The first test orders two months, fails payment under
 * the default status and finds the unpaid order in the orders list. The second test expects no
 * order when no price row exists and checks the total for a price in tenths. It then pays under
 * the success status.
 */
package com.qt49.android.qt49.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.qt49.android.qt49.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Becoming a VIP makes an order that the payment stand-in leaves unpaid; the orders list shows it. */
public class VipOrderTest extends UserTestBase {

	@After
	public void unpaidAgain() {
		// The result status is static and outlives a test, so resetting it to 4000 keeps the 9000
		// set in the second test from reaching a later test.
		PayTask.setResultStatus("4000");
	}

	@Test
	public void aVipOrderForTwoMonthsStaysUnpaidAndIsListedWithTheOrders() throws Exception {
		UserActivity user = openUserCentre();
		final UserToBeVipActivity vip = open(user, R.id.to_be_vip, UserToBeVipActivity.class);
		// The monthly price arrives from the vip_price table in the background.
		waitFor(() -> "30".equals(text(vip, R.id.vip_for_price)));
		assertEquals("13800000000", text(vip, R.id.bang_user_phone));
		click(vip, R.id.month_add);
		assertEquals("2", text(vip, R.id.month_vip_count));
		// Two months at 30 give a full price of 60.0.
		assertEquals("60.0", text(vip, R.id.full_price));
		click(vip, R.id.bt_vip_apply);
		waitFor(() -> vip.isFinishing());

		final OrderToPayActivity pay = follow(vip, OrderToPayActivity.class);
		// The first order row is the order the apply button just created.
		final JSONObject order = server.store.table("orders").get(0);
		assertEquals(order.getString("_id"), pay.getIntent().getStringExtra("order_id"));
		waitFor(() -> "60.0".equals(text(pay, R.id.user_order_money)));
		assertEquals(order.getString("order_code"), text(pay, R.id.user_order_code));
		assertEquals("会员充值", text(pay, R.id.user_order_content));

		click(pay, R.id.bt_order_apply);
		// No payment way is chosen yet, so the order is not sent.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		click(pay, R.id.ll_alipay);
		click(pay, R.id.bt_order_apply);
		// Under status 4000 the payment is told as failed.
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The order info sent to PayTask uses the order's _id as out_trade_no and gives the total
		// with two decimals.
		assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"" + order.getString("_id") + "\"&subject=\"前途光明VIP充值\""));
		assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"60.00\""));
		// After the failed payment the user's is_vip reads 2 and the order's payment_status stays
		// 0.
		assertEquals("2", server.store.user("qt49").getString("is_vip"));
		assertEquals("0", order.getString("payment_status"));

		UserOrderManageActivity orders = open(userCentre(), R.id.iv_user_center_order_manage, UserOrderManageActivity.class);
		waitForRows(orders, R.id.lv_user_order_manage_result, 1);
		List<String> rows = rows(orders, R.id.lv_user_order_manage_result);
		// The order row shows its code, its type, the amount with two decimals and the unpaid
		// status.
		assertEquals("[订单号：" + order.getString("order_code") + "][订单类型：会员充值][金额：60.00元][支付状态：未支付]", rows.get(0));
	}

	@Test
	public void noOrderWithoutAPriceAndOnlyAPaymentThatSucceedsIsToldAsPaid() throws Exception {
		UserActivity user = openUserCentre();
		// With the only price row removed, applying creates no order and the failure toast is
		// shown.
		JSONObject price = server.store.table("vip_price").remove(0);
		final UserToBeVipActivity free = open(user, R.id.to_be_vip, UserToBeVipActivity.class);
		click(free, R.id.bt_vip_apply);
		waitFor(() -> "订单生成失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.store.table("orders").isEmpty());

		// a price in tenths gives an exact total for three months
		JSONObject tenths = new JSONObject();
		tenths.put("vip_recharge_price", "19.9");
		server.store.table("vip_price").add(tenths);
		final UserToBeVipActivity three = open(user, R.id.to_be_vip, UserToBeVipActivity.class);
		waitFor(() -> "19.9".equals(text(three, R.id.full_price)));
		click(three, R.id.month_add);
		click(three, R.id.month_add);
		// 19.9 times 3 shows as 59.7, where a plain double product would print as
		// 59.699999999999996.
		assertEquals("59.7", text(three, R.id.full_price));
		// The tenths row is removed and the original price row is put back, so the next screen
		// again reads a monthly price of 30.
		server.store.table("vip_price").remove(tenths);

		server.store.table("vip_price").add(price);
		final UserToBeVipActivity vip = open(user, R.id.to_be_vip, UserToBeVipActivity.class);
		waitFor(() -> "30".equals(text(vip, R.id.full_price)));
		click(vip, R.id.bt_vip_apply);
		waitFor(() -> vip.isFinishing());
		final OrderToPayActivity pay = follow(vip, OrderToPayActivity.class);
		waitFor(() -> "30.0".equals(text(pay, R.id.user_order_money)));
		// Status 9000 makes the next payment succeed, and the success toast is shown.
		PayTask.setResultStatus("9000");
		click(pay, R.id.ll_alipay);
		click(pay, R.id.bt_order_apply);
		waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
