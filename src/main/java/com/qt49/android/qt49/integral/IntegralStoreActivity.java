/*
 * Hosts six child activities as pages of one ViewPager, each with a tab label: hot, latest, cash,
 * best-selling, cash exchange and final exchange. A LocalActivityManager owned here runs the
 * children. ActivityPagerAdapter.attach joins the pager, tabs and Intents, and onDestroy passes
 * the shutdown on to the children.
 */
package com.qt49.android.qt49.integral;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.ActivityPagerAdapter;

/**
 * 
 * @Description 积分商城 首页面：最热、最新、现金、畅销商品
 * @Class IntegralStoreActivity
 */
public class IntegralStoreActivity extends BaseActivity {

	/**
	 * 模拟activity管理器
	 */
	private LocalActivityManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_store_index_layout);
		// Passing true keeps at most one child resumed at a time.
		manager = new LocalActivityManager(this, true);
		// 必须先执行dispatchCreate()方法进行恢复操作.
		manager.dispatchCreate(savedInstanceState);
		initilization();
		initTopReturn(this, null);
		initTopMenu(this, "jifen");
	}

	/**
	 * isFinishing tells the children whether the host is finishing or only being recreated.
	 */
	@Override
	protected void onDestroy() {
		// The pages go with their host.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	private void initilization() {
		// Six labels, in the same order as the six Intents passed to attach.
		TextView[] tabs = { (TextView) findViewById(R.id.tv_integral_store_hot),
				(TextView) findViewById(R.id.tv_integral_store_last),
				(TextView) findViewById(R.id.tv_integral_store_money),
				(TextView) findViewById(R.id.tv_integral_store_sell_well),
				(TextView) findViewById(R.id.tv_integral_store_money_exchange),
				(TextView) findViewById(R.id.tv_integral_store_final_exchange) };
		ActivityPagerAdapter.attach(manager, (ViewPager) findViewById(R.id.vp_integral_store), tabs,
				new Intent(this, IntegralStoreHotActivity.class),
				new Intent(this, IntegralStoreLastActivity.class),
				new Intent(this, IntegralStoreMoneyActivity.class),
				new Intent(this, SellWellActivity.class),
				new Intent(this, MoneyExchangeActivity.class),
				new Intent(this, FinalExchangeActivity.class));
	}
}
