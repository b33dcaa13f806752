/*
 * Sets a new password for the mobile number passed in as the "mobile" extra. The apply button
 * checks that both fields are filled and match. A worker thread then posts the request and hands
 * the result to a main-thread Handler: what 256 carries the response body, and 257 means the body
 * was blank. A "490200" respCode opens the success screen, which also gets the mobile number; any
 * other code opens the failure screen, and in both cases this screen closes.
 */
package com.qt49.android.qt49;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.JSONUtils;
import org.apache.commons.lang.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class ResetPassword extends BaseActivity {
	private Button resetPasswordApply;
	private EditText password;
	private EditText confirmPassword;
	/**
	 * Stays null if the intent lacks the extra; it is sent as "m" in the request.
	 */
	private String mobile;
	private Context mContext;
	private static final String TAG="ResetPassword";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_layout);
		Intent intent = getIntent();
		if(intent!=null)
			mobile = intent.getStringExtra("mobile");
		initialization();
		//初始化底部按钮事件
		initBottomBtn(this,FindPasswordActivity.class);
	}

	private void initialization(){
		mContext = this;
		password = (EditText) findViewById(R.id.et_reset_password_password);
		confirmPassword = (EditText) findViewById(R.id.reset_password_confirm_password);
		resetPasswordApply = (Button) findViewById(R.id.bt_reset_password_apply);
		resetPasswordApply.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v == resetPasswordApply ){
				// The else-if chain stops at the first failed check, so each click shows at most
				// one message.
				if(TextUtils.isEmpty(password.getText())){
					showToast("登录密码不能为空");
				}else if(TextUtils.isEmpty(confirmPassword.getText())){
					showToast("确认密码不能为空");
				}else if(!StringUtils.equals(password.getText().toString(), confirmPassword.getText().toString())){
					showToast("两次密码输入不一致");
				}else{
					Thread t = new Thread(mResetPassword);
					t.start();
				}
			}
		}
	};
	
	private Handler mRestPasswordHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 256:
					// Parsing and the respCode lookup go through JSONUtils with org.json types,
					// not fastjson.
					JSONObject j = JSONUtils.fromJsonStirng2JsonObject(msg.obj.toString());
					Log.d(TAG, "接口返回数据： "+j.toString());
					String respCode = JSONUtils.getString(j, "respCode");
					Intent intent;
					if(StringUtils.equals("490200",
							respCode)){
						intent = new Intent(getApplication(),ResetPasswordSuccessActivity.class);
						intent.putExtra("mobile", mobile);
					}else{
						intent = new Intent(getApplication(),ResetPasswordFailureActivity.class);
					}
					startActivity(intent);
					finish();
					// A blank response does not navigate; the screen stays open with a toast so
					// the user can retry.
					break;
				case 257:
					showToast("重置密码失败");
					break;
			}
		}
	};
	private Runnable mResetPassword = new Runnable() {
		@Override
		public void run() {
			Map<String,String> params = HttpUtils.getCommonMap("pw.up");
			params.put("m", mobile);
			// Only the first field is sent, because the listener has already checked that both
			// fields match.
			params.put("pw", password.getText().toString());
			String resp = HttpUtils.post(params);
			Message msg = mRestPasswordHandler.obtainMessage();
			if(StringUtils.isNotBlank(resp)){
				msg.what=256;
				msg.obj = resp;
			}else{
				msg.what=257;
			}
			mRestPasswordHandler.sendMessage(msg);
		}
	};
}
