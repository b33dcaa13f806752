/*
 * Hosts the my-questions and my-answers pages as embedded activities in a ViewPager. A
 * LocalActivityManager created in onCreate runs the two pages, and ActivityPagerAdapter.attach
 * pairs them with the pager and the two tab labels by position. onDestroy tears the pages down
 * together with the host.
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
 * 我的问答：我的提问、我的回答两个页卡
 */
public class MyAnswerActivity extends BaseActivity {

	/**
	 * 模拟activity管理器
	 */
	private LocalActivityManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_my_answer_layout);
		// The second argument, true, is single mode, so only one embedded page is resumed at a
		// time.
		manager = new LocalActivityManager(this, true);
		// 必须先执行dispatchCreate()方法进行恢复操作.
		manager.dispatchCreate(savedInstanceState);
		// Tab order must match the Intent order below: the first tab goes with MyQuestionFragment,
		// the second with MyAnswerFragment.
		TextView[] tabs = { (TextView) findViewById(R.id.tv_my_answer_question),
				(TextView) findViewById(R.id.tv_my_answer_answer) };
		ActivityPagerAdapter.attach(manager, (ViewPager) findViewById(R.id.vp_my_answer), tabs,
				new Intent(this, MyQuestionFragment.class),
				new Intent(this, MyAnswerFragment.class));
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
