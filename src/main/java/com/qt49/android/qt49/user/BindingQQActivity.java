/*
 * An intermediate QQ-binding step: it reads the userInfo extra, and on the next button passes it
 * on to BindingQQNumberActivity and closes itself.
 */
package com.qt49.android.qt49.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.vo.UserInfo;

/**
 * 绑定QQ：还没有绑定QQ号时由账号安全进入，再到输入QQ号的绑定页面
 */
public class BindingQQActivity extends BaseActivity implements View.OnClickListener {

	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_qq_layout);
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		findViewById(R.id.bt_binding_qq_next).setOnClickListener(this);
		initTopReturn(this, null);
		initTopMenu(this, "user");
	}

	@Override
	public void onClick(View v) {
		// BindingQQNumberActivity 用 userInfo 的手机号提交绑定
		Intent intent = new Intent(this, BindingQQNumberActivity.class);
		intent.putExtra("userInfo", userInfo);
		startActivity(intent);
		// Finishing removes this step from the back stack, so going back from the number screen
		// skips it.
		finish();
	}
}
