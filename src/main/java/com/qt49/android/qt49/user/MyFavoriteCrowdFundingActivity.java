/*
 * Hosts three crowd-funding lists as embedded activities in a ViewPager: participated, originated
 * and favorited. They are paired with three tab labels through ActivityPagerAdapter.attach. The
 * LocalActivityManager is created and restored in onCreate and destroyed together with the host in
 * onDestroy.
 */
package com.qt49.android.qt49.user;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.ActivityPagerAdapter;

/**
 * 我的助力：我支持的、我发起的、我收藏的助力项目
 */
public class MyFavoriteCrowdFundingActivity extends BaseActivity {

	/**
	 * 模拟activity管理器
	 */
	private LocalActivityManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favorite_crowd_funding_layout);
		// true selects single mode, in which only one embedded page is resumed at a time.
		manager = new LocalActivityManager(this, true);
		// 必须先执行dispatchCreate()方法进行恢复操作.
		manager.dispatchCreate(savedInstanceState);
		// 支付成功后从“查看我支持的助力”进入，所以我支持的在第一页
		TextView[] tabs = { (TextView) findViewById(R.id.tv_my_crowd_funding_participate),
				(TextView) findViewById(R.id.tv_my_crowd_funding_originate),
				(TextView) findViewById(R.id.tv_my_crowd_funding_favorite) };
		// The i-th Intent belongs to the i-th tab, so reordering one array without the other
		// mismatches labels and pages.
		ActivityPagerAdapter.attach(manager, (ViewPager) findViewById(R.id.vp_my_crowd_funding), tabs,
				new Intent(this, ParticipateCrowdFundingActivity.class),
				new Intent(this, OriginateCrowdFundingActivity.class),
				new Intent(this, FavoriteCrowdFundingActivity.class));
		initTopReturn(this, null);
		initTopMenu(this, "user");
	}

	@Override
	protected void onDestroy() {
		// The pages go with their host.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
}
