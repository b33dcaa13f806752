/*
 * Shown after a failed password reset; its one button opens FindPasswordActivity and closes this
 * screen, and the bottom buttons are set up with FindPasswordActivity as their target.
 */
package com.qt49.android.qt49;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ResetPasswordFailureActivity extends BaseActivity {

	private Button findPassword;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_failure_layout);
		initialization();
		//初始化底部按钮事件
		initBottomBtn(this,FindPasswordActivity.class);
	}
	
	private void initialization(){
		findPassword = (Button) findViewById(R.id.bt_find_password);
		mContext = this;
		findPassword.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = null;
			if(v == findPassword ){
				//找回密码
				intent = new Intent(mContext,FindPasswordActivity.class);
			}
			// intent stays null for any other view, so clicks elsewhere do nothing.
			if(intent!=null){
				startActivity(intent);
				finish();
			}
		}
	};
}
