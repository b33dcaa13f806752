/*
 * Hosts four child activities (all, hot, latest and recommended) as swipeable pages of one
 * ViewPager, each with a tab label. A LocalActivityManager owned by this activity runs the
 * children. ActivityPagerAdapter.attach joins the pager, tabs and Intents, and onDestroy passes
 * the shutdown on to the children.
 */
package com.qt49.android.qt49.college;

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
 * @Description 社会大学 首页面：全部、最热、最新、推荐
 * @Class SocietyUniversityActivity
 */
public class SocietyUniversityActivity extends BaseActivity {

	/**
	 * 模拟activity管理器
	 */
	private LocalActivityManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.society_university_index_layout);
		// Passing true keeps at most one child resumed at a time.
		manager = new LocalActivityManager(this, true);
		// 必须先执行dispatchCreate()方法进行恢复操作.
		manager.dispatchCreate(savedInstanceState);
		initilization();
		initTopReturn(this, null);
		initTopMenu(this, "xuexi");
	}

	/**
	 * isFinishing tells the manager whether the children are ending for good or only being
	 * destroyed for recreation.
	 */
	@Override
	protected void onDestroy() {
		// The pages go with their host.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	private void initilization() {
		// Tab order matches the Intent order below: all, heat, latest, recommendation.
		TextView[] tabs = { (TextView) findViewById(R.id.tv_society_university_all),
				(TextView) findViewById(R.id.tv_society_university_heat),
				(TextView) findViewById(R.id.tv_society_university_latest),
				(TextView) findViewById(R.id.tv_society_university_recommendation) };
		ActivityPagerAdapter.attach(manager, (ViewPager) findViewById(R.id.vp_society_university), tabs,
				new Intent(this, SocietyUniversityAllActivity.class),
				new Intent(this, SocietyUniversityHeatActivity.class),
				new Intent(this, SocietyUniversityLatestActivity.class),
				new Intent(this, SocietyUniversityRecommendationActivity.class));
	}
}
