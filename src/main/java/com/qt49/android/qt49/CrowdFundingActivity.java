/*
 * Hosts the crowdfunding home screen. onCreate sets the layout, then creates a
 * LocalActivityManager and restores its state. It hands the manager, the three tab labels and the
 * three page intents to ActivityPagerAdapter, which starts each page activity inside this one and
 * shows it in the ViewPager. The publish button opens the project publishing screen. The manager
 * is created in onCreate and released in onDestroy, so the embedded pages live as long as this
 * host.
 */
package com.qt49.android.qt49;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.qt49.android.qt49.adapter.ActivityPagerAdapter;
import com.qt49.android.qt49.crowd.BaseCrowdFundingActivity;
import com.qt49.android.qt49.crowd.CrowdFundingMostActivity;
import com.qt49.android.qt49.crowd.CrowdFundingNewActivity;
import com.qt49.android.qt49.crowd.CrowdFundingSupportActivity;
import com.qt49.android.qt49.crowd.PublishCrowdFundingActivity;

/**
 * 
 * @Description 助力 首页面：筹资最多、最新、支持最多的项目
 * @Class CrowdFundingActivity
 */
public class CrowdFundingActivity extends BaseCrowdFundingActivity {

	/**
	 * 模拟activity管理器
	 */
	private LocalActivityManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crowd_funding_index_layout);
		// The second argument puts the manager in single mode, where only one embedded activity is
		// kept in the started state at a time.
		manager = new LocalActivityManager(this, true);
		// 必须先执行dispatchCreate()方法进行恢复操作.
		manager.dispatchCreate(savedInstanceState);
		// This must run after setContentView and dispatchCreate, because it looks up the pager and
		// tabs and starts the embedded page activities through the manager.
		initilization();
		initTopReturn(this, null);
		initTopMenu(this, "zhuli");
		initPublish();
	}

	@Override
	protected void onDestroy() {
		// The pages go with their host.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	private void initilization() {
		TextView[] tabs = { (TextView) findViewById(R.id.tv_crowd_funding_most),
				(TextView) findViewById(R.id.tv_crowd_funding_new),
				(TextView) findViewById(R.id.tv_crowd_funding_support) };
		ActivityPagerAdapter.attach(manager, (ViewPager) findViewById(R.id.vp_crowd_funding), tabs,
				new Intent(this, CrowdFundingMostActivity.class),
				new Intent(this, CrowdFundingNewActivity.class),
				new Intent(this, CrowdFundingSupportActivity.class));
	}

	/**
	 * 发起助力
	 */
	@Override
	protected void initPublish() {
		findViewById(R.id.bt_crowd_funding_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CrowdFundingActivity.this, PublishCrowdFundingActivity.class));
			}
		});
	}
}
