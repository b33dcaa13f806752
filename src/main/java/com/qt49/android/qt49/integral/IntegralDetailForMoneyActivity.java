/*
 * Reuses the parent's loading and display. Only the exchange Intent differs: it also carries the
 * market and VIP prices saved by showGood.
 */
package com.qt49.android.qt49.integral;

import android.content.Intent;

/**
 * 现金购买的商品详情：与积分商品详情相同，立即兑换进入现金兑换页面（带市场价、会员价）
 */
public class IntegralDetailForMoneyActivity extends IntegralDetailActivity {

	@Override
	protected Intent exchangeIntent() {
		Intent mIntent = new Intent(this, IntegralDetailExchangeForMoneyActivity.class);
		mIntent.putExtra("good_id", good_id);
		mIntent.putExtra("market_price", market_price);
		mIntent.putExtra("vip_price", vip_price);
		return mIntent;
	}
}
