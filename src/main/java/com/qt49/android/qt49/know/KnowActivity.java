/*
 * Topic home screen: three child activities (all, newest and hot) shown as ViewPager pages with
 * tab labels, plus search and publish buttons. The LocalActivityManager owned here runs the
 * children through ActivityPagerAdapter.attach and is told of the host's destruction in onDestroy.
 * Publishing needs a logged-in user; without one, the login flow starts instead.
 */
package com.qt49.android.qt49.know;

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
 * 
 * @Description 知 首页面：全部、最新、最热话题
 * @Class KnowActivity
 */
public class KnowActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 模拟activity管理器
	 */
	private LocalActivityManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.know_index_layout);
		manager = new LocalActivityManager(this, true);
		// 必须先执行dispatchCreate()方法进行恢复操作.
		manager.dispatchCreate(savedInstanceState);
		initilization();
		initTopReturn(this, null);
		initTopMenu(this, "zhi");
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
		findViewById(R.id.bt_know_index_search).setOnClickListener(this);
		findViewById(R.id.bt_know_index_publish).setOnClickListener(this);

		// Label order matches the Intent order: all, newest, hot.
		TextView[] tabs = { (TextView) findViewById(R.id.tv_know_all_topic),
				(TextView) findViewById(R.id.tv_know_newest_topic),
				(TextView) findViewById(R.id.tv_know_hot_topic) };
		ActivityPagerAdapter.attach(manager, (ViewPager) findViewById(R.id.vp_know), tabs,
				new Intent(this, AllTopicActivity.class),
				new Intent(this, NewestTopicActivity.class),
				new Intent(this, HotTopicActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_know_index_search: // 搜索
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.bt_know_index_publish: // 发布话题，未登录时先登录
			// The login check runs on each click, so a user who logs in later reaches the publish
			// page on the next tap.
			if (getUserInfo() == null) {
				login(this);
			} else {
				startActivity(new Intent(this, PublishTopicActivity.class));
			}
			break;
		}
	}
}
