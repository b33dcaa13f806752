/*
 * Shown after a successful password reset; its button opens LoginActivity and closes this screen,
 * and the bottom buttons are set up with FindPasswordActivity as their target.
 */
package com.qt49.android.qt49;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ResetPasswordSuccessActivity extends BaseActivity {
	private Button justLogin;
	private Context mContext;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.reset_password_success_layout);
			initialization();
			//初始化底部按钮事件
			initBottomBtn(this,FindPasswordActivity.class);
		}
		
		private void initialization(){
			mContext = this;
			justLogin =(Button) findViewById(R.id.bt_just_login);
			justLogin.setOnClickListener(listener);
		}
		
		private View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = null;
				if(v == justLogin ){
					//直接登录
					intent = new Intent(mContext,LoginActivity.class);
				}
				// Only the login button sets an intent, so other views fall through without
				// navigating.
				if(intent!=null){
					startActivity(intent);
					finish();
				}
			}
		};
}
