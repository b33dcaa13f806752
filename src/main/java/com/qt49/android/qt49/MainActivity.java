/*
 * Home screen that wires seven entry buttons to one click handler. The handler maps the tapped
 * button id to a target activity and starts it. The title comes from an optional int extra holding
 * a string resource id. The user entry goes to the login screen when getUserInfo() returns null.
 */
package com.qt49.android.qt49;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qt49.android.qt49.happy.HappyActivity;
import com.qt49.android.qt49.integral.IntegralStoreActivity;
import com.qt49.android.qt49.know.KnowActivity;
import com.qt49.android.qt49.share.ShareActivity;
import com.qt49.android.qt49.user.UserActivity;

/**
 * 
 * @Description 首页: 知、乐、享、学、助力、积分商城、个人中心的入口
 * @Class MainActivity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		bolderText(R.id.simple_index_title);
		((android.widget.TextView) findViewById(R.id.simple_index_title)).setText(getIntent().getIntExtra("title", R.string.main_title));
		int[] entries = { R.id.bt_main_know, R.id.bt_main_happy, R.id.bt_main_share, R.id.bt_main_college,
				R.id.bt_main_zhuli, R.id.bt_main_jifen, R.id.bt_main_user };
		// Every id in entries must be present in main_layout, since the result of findViewById is
		// used without a null check.
		for (int id : entries) {
			findViewById(id).setOnClickListener(this);
		}
		initTopMenu(this, "index");
	}

	@Override
	public void onClick(View v) {
		Class<?> dest = null;
		switch (v.getId()) {
		case R.id.bt_main_know:
			dest = KnowActivity.class;
			break;
		case R.id.bt_main_happy:
			dest = HappyActivity.class;
			break;
		case R.id.bt_main_share:
			dest = ShareActivity.class;
			break;
		case R.id.bt_main_college:
			dest = CollegeActivity.class;
			break;
		case R.id.bt_main_zhuli:
			dest = CrowdFundingActivity.class;
			break;
		case R.id.bt_main_jifen:
			dest = IntegralStoreActivity.class;
			break;
		case R.id.bt_main_user:
			// 未登录时先进入登录页面
			dest = getUserInfo() == null ? LoginActivity.class : UserActivity.class;
			break;
		}
		// An id not handled above leaves dest null, so the click does nothing.
		if (dest != null) {
			startActivity(new Intent(this, dest));
		}
	}
}
