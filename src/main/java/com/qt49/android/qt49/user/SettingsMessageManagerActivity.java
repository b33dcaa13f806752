/*
 * Shows all messages and system messages as two embedded activity pages in a ViewPager, with
 * matching tab labels, and opens the new-message notification settings from a title-bar button.
 * The LocalActivityManager lives from onCreate to onDestroy, where its pages are destroyed
 * together with the host.
 */
package com.qt49.android.qt49.user;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.ActivityPagerAdapter;

/**
 * 消息管理：全部消息、系统消息两个页卡，标题栏的提醒设置进入新消息提醒
 */
public class SettingsMessageManagerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 模拟activity管理器
	 */
	private LocalActivityManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_message_manager_layout);
		// true selects single mode, so only one embedded page is resumed at a time.
		manager = new LocalActivityManager(this, true);
		// 必须先执行dispatchCreate()方法进行恢复操作.
		manager.dispatchCreate(savedInstanceState);
		// onClick does not inspect the view id, so any view given this listener opens the
		// notification settings.
		findViewById(R.id.bt_message_manage_settings).setOnClickListener(this);
		TextView[] tabs = { (TextView) findViewById(R.id.tv_message_manage_all),
				(TextView) findViewById(R.id.tv_message_manage_system) };
		// Tabs and Intents are paired by position: the first tab shows AllMessageActivity, the
		// second SystemMessageActivity.
		ActivityPagerAdapter.attach(manager, (ViewPager) findViewById(R.id.vp_message_manage), tabs,
				new Intent(this, AllMessageActivity.class),
				new Intent(this, SystemMessageActivity.class));
		initTopReturn(this, null);
		initTopMenu(this, "user");
	}

	@Override
	protected void onDestroy() {
		// The pages go with their host.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// 新消息提醒有自己的标题栏和返回，作为单独的页面打开
		startActivity(new Intent(this, NewMessageNotification.class));
	}
}
