/*
 * Checks the integral store's two buying paths against the test server: exchanging goods for
 * score, and ordering goods for money and then paying through PayTask. Each path goes list page,
 * detail, exchange form, then a success screen or the order-to-pay screen; the server's user
 * record and its integral_exchange and orders tables are read afterwards. Later tests go through
 * the refusals: login, goods not found, no network, form fields, score and balance checked on the
 * screen and again by the server, a missing payment way, and goods removed after their detail
 * loaded.
 */
package com.qt49.android.qt49.integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.user.OrderToPayForGoodsActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Exchange goods for score, or buy them for money, from the store's pages. */
public class IntegralExchangeTest extends IntegralTestBase {

	/**
	 * The hot and money pages use this same list id.
	 */
	private static final int LIST = R.id.lv_integral_store_hot_result;

	@Test
	public void exchangeGoodsForScore() throws Exception {
		logInDemoUser();
		openStore();
		IntegralStoreHotActivity hot = page(IntegralStoreHotActivity.class, LIST);
		// Row 1 of the hot page is the good with id integral1, as the final check shows.
		clickRow(hot, LIST, 1);
		final IntegralDetailActivity detail = follow(hot, IntegralDetailActivity.class);
		// The exchange button stays disabled until the good loads (the offline case sees it stay
		// so), which makes it the sign the fields are filled.
		waitFor(() -> detail.findViewById(R.id.bt_integral_detail_exchange).isEnabled());
		assertEquals("保温杯", text(detail, R.id.tv_integral_detail_title));
		assertEquals("200", text(detail, R.id.tv_integral_detail_integral));
		assertEquals("10", text(detail, R.id.tv_integral_detail_freight));

		click(detail, R.id.bt_integral_detail_exchange);
		final IntegralDetailExchangeActivity exchange = follow(detail, IntegralDetailExchangeActivity.class);
		// The form fills after its own load; an empty title means it has not arrived yet.
		waitFor(() -> !text(exchange, R.id.exchange_integral_exchang_title).isEmpty());
		// The form starts from the user's score, the good's 200 and the stored receiver name,
		// which the test then overwrites.
		assertEquals("200", text(exchange, R.id.exchange_user_integral));
		assertEquals("200", text(exchange, R.id.exchange_need_integral));
		assertEquals("张三", text(exchange, R.id.exchang_to_user));
		type(exchange, R.id.exchang_to_user, "李四");
		type(exchange, R.id.exchang_to_address, "上海市徐汇区漕溪北路2号");
		type(exchange, R.id.exchang_to_user_phone, "13900000001");
		type(exchange, R.id.exchang_to_user_remark, "工作日送达");
		click(exchange, R.id.bt_integral_detail_apply);
		// The success screen is taken with followLater, and the form must be closing by then.
		followLater(exchange, IntegralExchangeSuccessActivity.class);
		assertTrue(exchange.isFinishing());

		JSONObject user = server.store.user("qt49");
		// Worked numbers: score 200 less the good's 200 leaves 0, and money 100 less the freight
		// 10 leaves 90, so the freight is paid from the money balance.
		assertEquals(0, user.getIntValue("score_balance"));
		assertEquals(90.0, user.getDoubleValue("money_balance"), 0.001);
		// The edited receiver name is written back onto the user record.
		assertEquals("李四", user.getString("to_name"));
		List<JSONObject> exchanges = server.store.table("integral_exchange");
		assertEquals(1, exchanges.size());
		assertEquals("integral1", exchanges.get(0).getString("goods_id"));
	}

	@Test
	public void buyGoodsForMoneyLeavesTheOrderUnpaid() throws Exception {
		logInDemoUser();
		openStore();
		IntegralStoreMoneyActivity money = page(IntegralStoreMoneyActivity.class, LIST);
		// Row 3 of the money page is the good priced 199.0, with a VIP price of 179.0.
		clickRow(money, LIST, 3);
		final IntegralDetailForMoneyActivity detail = follow(money, IntegralDetailForMoneyActivity.class);
		waitFor(() -> detail.findViewById(R.id.bt_integral_detail_exchange).isEnabled());
		assertEquals("蓝牙耳机", text(detail, R.id.tv_integral_detail_title));
		assertEquals("199.0", text(detail, R.id.tv_integral_detail_market_price));

		IntegralDetailExchangeForMoneyActivity exchange = moneyExchangeScreen(detail);
		// The balance of 100 is below the 199.0 needed, so the order must go to payment.
		assertEquals("100.0", text(exchange, R.id.exchange_user_balance));
		assertEquals("199.0", text(exchange, R.id.exchange_need_balance));
		assertEquals("179.0", text(exchange, R.id.exchange_vip_price));
		type(exchange, R.id.exchang_for_money_to_user, "李四");
		type(exchange, R.id.exchang_for_money_to_address, "上海市徐汇区漕溪北路2号");
		type(exchange, R.id.exchang_to_user_phone_for_money, "13900000001");
		// A double tap: for only one order to exist, the first tap must leave the button disabled.
		tap(exchange.findViewById(R.id.bt_integral_for_money_detail_apply));
		tap(exchange.findViewById(R.id.bt_integral_for_money_detail_apply)); // a quick second tap orders nothing more
		final OrderToPayForGoodsActivity pay = followLater(exchange, OrderToPayForGoodsActivity.class);
		waitFor(() -> !text(pay, R.id.user_order_code).isEmpty());
		// Waits until no worker of the exchange screen is still running, so a late second order
		// would be caught by the size check.
		waitForNoWorkerOf(IntegralDetailExchangeForMoneyActivity.class);
		assertEquals(1, server.store.table("orders").size());

		JSONObject order = server.store.table("orders").get(0);
		// The order's code is the one the pay screen shows.
		assertEquals("004", order.getString("order_type"));
		assertEquals(order.getString("order_code"), text(pay, R.id.user_order_code));
		assertEquals("199.0", text(pay, R.id.user_order_money));
		assertEquals(pay.getString(R.string.integral_charge_goods), text(pay, R.id.user_order_content));
		assertEquals("李四", text(pay, R.id.user_order_linkman));

		click(pay, R.id.ll_alipay);
		click(pay, R.id.bt_order_apply);
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The order info handed to PayTask carries the order's _id, and the failed payment leaves
		// payment_status at 0.
		assertTrue(PayTask.getLastOrderInfo().contains(order.getString("_id")));
		assertEquals("0", order.getString("payment_status"));
		// what the screen shows follows the payment's answer
		PayTask.setResultStatus("9000");
		try {
			click(pay, R.id.bt_order_apply);
			waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Set back in finally, so later tests again get the failing status even if this wait
			// fails.
			PayTask.setResultStatus("4000");
		}
	}

	@Test
	public void detailAsksForLoginAndShowsWhatFails() throws Exception {
		// Not logged in yet, so the detail closes itself and starts the login screen.
		openStore();
		IntegralStoreHotActivity hot = page(IntegralStoreHotActivity.class, LIST);
		clickRow(hot, LIST, 0);
		IntegralDetailActivity detail = follow(hot, IntegralDetailActivity.class);
		assertTrue(detail.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		logInDemoUser();
		// Best-seller rows carry no good id, so their detail answers that the good was not found.
		SellWellActivity sellWell = page(SellWellActivity.class, R.id.lv_integral_list);
		clickRow(sellWell, R.id.lv_integral_list, 0);
		follow(sellWell, IntegralDetailActivity.class);
		waitFor(() -> "没有找到该商品".equals(ShadowToast.getTextOfLatestToast()));

		// qt49.server points the app at a loopback port where nothing listens; the hot page from
		// before is reused with its rows already loaded.
		System.setProperty("qt49.server", "http://127.0.0.1:1");
		clickRow(hot, LIST, 0);
		final IntegralDetailActivity offline = follow(hot, IntegralDetailActivity.class);
		waitFor(() -> offline.getString(R.string.network_not_connect_or_busy).equals(ShadowToast.getTextOfLatestToast()));
		// After the failed load the exchange button stays disabled.
		assertFalse(offline.findViewById(R.id.bt_integral_detail_exchange).isEnabled());
	}

	@Test
	public void exchangeChecksTheReceiverTheScoreAndTheBalance() throws Exception {
		logInDemoUser();
		openStore();
		IntegralStoreHotActivity hot = page(IntegralStoreHotActivity.class, LIST);
		// 蓝牙耳机 needs 1500, more than the user's 200: the screen stops it before asking the server
		IntegralDetailExchangeActivity earphone = exchangeScreen(hot, 2);
		// No wait needed: the score check runs on the screen, so the toast is there at once.
		click(earphone, R.id.bt_integral_detail_apply);
		assertEquals("您的积分不足！", ShadowToast.getTextOfLatestToast());

		IntegralDetailExchangeActivity cup = exchangeScreen(hot, 1);
		// A single space counts as an empty address, so the field is trimmed before the check.
		type(cup, R.id.exchang_to_address, " ");
		click(cup, R.id.bt_integral_detail_apply);
		assertEquals("收货地址不能为空！", ShadowToast.getTextOfLatestToast());

		// the server's own checks: the freight beyond the balance (490427), a score spent meanwhile (490428)
		type(cup, R.id.exchang_to_address, "上海市徐汇区漕溪北路2号");
		// The server's user record is changed in place after the form loaded, so only the server's
		// check can see the change.
		JSONObject user = server.store.user("qt49");
		// 5.0 is less than the freight of 10, so the server refuses with the balance toast.
		user.put("money_balance", 5.0);
		click(cup, R.id.bt_integral_detail_apply);
		waitFor(() -> "您的余额不足！".equals(ShadowToast.getTextOfLatestToast()));
		user.put("money_balance", 100.0);
		// 150 is under the 200 the good needs while the form still shows 200 from its load, so
		// this refusal comes from the server.
		user.put("score_balance", 150);
		// Reset so the wait below cannot pass on the same score toast shown earlier by the
		// screen's own check.
		ShadowToast.reset();
		click(cup, R.id.bt_integral_detail_apply);
		waitFor(() -> "您的积分不足！".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal took score or stored an exchange, and the form stays open.
		assertEquals(150, user.getIntValue("score_balance"));
		assertTrue(server.store.table("integral_exchange").isEmpty());
		assertFalse(cup.isFinishing());
	}

	@Test
	public void moneyOrderChecksTheFormAndThePaymentWay() throws Exception {
		logInDemoUser();
		openStore();
		IntegralStoreMoneyActivity money = page(IntegralStoreMoneyActivity.class, LIST);
		clickRow(money, LIST, 1);
		final IntegralDetailForMoneyActivity detail = follow(money, IntegralDetailForMoneyActivity.class);
		waitFor(() -> detail.findViewById(R.id.bt_integral_detail_exchange).isEnabled());
		IntegralDetailExchangeForMoneyActivity exchange = moneyExchangeScreen(detail);
		// An emptied phone is refused on the screen before any order is made.
		type(exchange, R.id.exchang_to_user_phone_for_money, "");
		click(exchange, R.id.bt_integral_for_money_detail_apply);
		assertEquals("收货人联系方式不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.table("orders").isEmpty());

		type(exchange, R.id.exchang_to_user_phone_for_money, "13900000001");
		click(exchange, R.id.bt_integral_for_money_detail_apply);
		final OrderToPayForGoodsActivity pay = followLater(exchange, OrderToPayForGoodsActivity.class);
		waitFor(() -> !text(pay, R.id.user_order_code).isEmpty());
		assertEquals("69.0", text(pay, R.id.user_order_money));
		click(pay, R.id.bt_order_apply);
		// Paying with no way chosen is refused first.
		assertEquals("请选择支付方式!", ShadowToast.getTextOfLatestToast());
		// the user's balance (100) covers the 保温杯 with its freight: no payment is asked for
		click(pay, R.id.ll_alipay);
		click(pay, R.id.bt_order_apply);
		assertEquals("余额购买成功", ShadowToast.getTextOfLatestToast());
		// The order row keeps payment_status 0 after the balance purchase.
		assertEquals("0", server.store.table("orders").get(0).getString("payment_status"));
	}

	@Test
	public void goodsGoneMeanwhileAreToldAndNotOrdered() throws Exception {
		logInDemoUser();
		openStore();
		IntegralStoreHotActivity hot = page(IntegralStoreHotActivity.class, LIST);
		clickRow(hot, LIST, 1);
		final IntegralDetailActivity detail = follow(hot, IntegralDetailActivity.class);
		// Both details are opened before the goods go, so each already holds a loaded good.
		IntegralStoreMoneyActivity money = page(IntegralStoreMoneyActivity.class, LIST);
		clickRow(money, LIST, 1);
		final IntegralDetailForMoneyActivity forMoney = follow(money, IntegralDetailForMoneyActivity.class);
		waitFor(() -> detail.findViewById(R.id.bt_integral_detail_exchange).isEnabled()
				&& forMoney.findViewById(R.id.bt_integral_detail_exchange).isEnabled());
		// Emptying the integral table makes every later lookup of a good fail.
		server.store.table("integral").clear();
		goneGoodsAreTold(detail, IntegralDetailExchangeActivity.class, R.id.exchang_to_user, R.id.exchang_to_address,
				R.id.exchang_to_user_phone, R.id.bt_integral_detail_apply);
		goneGoodsAreTold(forMoney, IntegralDetailExchangeForMoneyActivity.class, R.id.exchang_for_money_to_user,
				R.id.exchang_for_money_to_address, R.id.exchang_to_user_phone_for_money, R.id.bt_integral_for_money_detail_apply);
		// Neither path ordered or exchanged anything.
		assertTrue(server.store.table("orders").isEmpty() && server.store.table("integral_exchange").isEmpty());
	}

	/** A tap as the screen gets it: a touch, which clicks no disabled button. */
	private static void tap(View button) {
		// Both events share one time, a tap with no delay; the UP event posts the click, which
		// idling the main looper then runs.
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the detail's exchange screen: goods gone are told when it loads, and again when the filled form is applied. */
	private static void goneGoodsAreTold(Activity detail, Class<? extends Activity> screen, int user, int address, int phone,
			int apply) throws Exception {
		final String told = detail.getString(R.string.get_data_failure);
		// Reset first so the wait cannot pass on an older toast with the same text.
		ShadowToast.reset();
		click(detail, R.id.bt_integral_detail_exchange);
		Activity exchange = follow(detail, screen);
		waitFor(() -> told.equals(ShadowToast.getTextOfLatestToast()));
		// Reset again so the assert reads the apply's own toast.
		ShadowToast.reset();
		type(exchange, user, "李四");
		type(exchange, address, "上海市徐汇区漕溪北路2号");
		type(exchange, phone, "13900000001");
		click(exchange, apply);
		// Read without waiting: the failure is told as soon as the apply is clicked.
		assertEquals(told, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the detail's money exchange screen once both its loads have landed: the good (the apply reads its
	 * freight) and the delivery details (a task that fills the form again whenever it comes).
	 */
	private static IntegralDetailExchangeForMoneyActivity moneyExchangeScreen(IntegralDetailForMoneyActivity detail) throws Exception {
		// The screen's AsyncTasks are queued in a paused executor while it opens, then all run at
		// once, so both loads end before the form is used.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		final IntegralDetailExchangeForMoneyActivity exchange;
		try {
			click(detail, R.id.bt_integral_detail_exchange);
			exchange = follow(detail, IntegralDetailExchangeForMoneyActivity.class);
			tasks.runAll();
		} finally {
			// Restored in finally, so later screens get the default executor even if opening
			// fails.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// The title then shows once the loads have reached the screen.
		waitFor(() -> !text(exchange, R.id.exchange_integral_for_money_exchang_title).isEmpty());
		return exchange;
	}

	/** Opens the row's detail from the page and its exchange screen, once both have loaded. */
	private static IntegralDetailExchangeActivity exchangeScreen(IntegralStoreHotActivity hot, int row) throws Exception {
		clickRow(hot, LIST, row);
		final IntegralDetailActivity detail = follow(hot, IntegralDetailActivity.class);
		waitFor(() -> detail.findViewById(R.id.bt_integral_detail_exchange).isEnabled());
		click(detail, R.id.bt_integral_detail_exchange);
		final IntegralDetailExchangeActivity exchange = follow(detail, IntegralDetailExchangeActivity.class);
		waitFor(() -> !"0".equals(text(exchange, R.id.exchange_need_integral))); // the layout shows 0 until the good arrives
		return exchange;
	}
}
