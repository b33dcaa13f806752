/*
 * Drives the first registration screen, which takes a phone number, an SMS code and an optional
 * invitation code. Clicks start worker threads that post form parameters through HttpUtils, parse
 * the JSON reply and send an outcome code to mHandler4Api on the main thread, which shows a toast,
 * starts the countdown, chains the next request or opens the username screen. Asking for a code
 * first runs the mob.ck check, and only outcome 116 lets handlerDown start the 60-second countdown
 * and request the code with mob.code. The code returned by the server is kept in smsValidCode and
 * compared locally with the typed code. When an invitation code is given, reg.ic must answer 117
 * before reg.sv1 runs.
 */
package com.qt49.android.qt49;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.MobileUtils;
import org.apache.commons.lang.StringUtils;

import java.util.Map;

public class RegisterActivity extends BaseActivity {

	private static final String TAG = "RegisterActivity";

	private EditText phoneNumber;
	private EditText validCode;
	private EditText invitationCode;
	private Button registerValidApply;
	private TextView getSmsValidCode;
	private TextView justLogin;
	private Context mContext;
	
	/**
	 * Seconds left before a new code may be requested; handlerDown resets it to 60 and runnable
	 * counts it down.
	 */
	private int mCount = 60;
	private Handler mHandler = new Handler();
	/**
	 * Holds the code sent back by the server and stays empty until one arrives, so the comparison
	 * in the click handler fails for any non-empty typed code until then.
	 */
	private String smsValidCode = "";
	/*获得验证码后重新发送反应时间*/
	Runnable runnable = new Runnable() {
		// Each run decrements mCount and reposts itself one second later while mCount is above
		// zero. For example, handlerDown sets 60 and posts the first run; that run shows 59, and
		// after 59 more runs the count reaches 0, so the label and clickability come back about 60
		// seconds later.
		public void run() {
			mCount--;
			if(mCount>0){
				getSmsValidCode.setText("等待" + mCount + "秒");
				mHandler.postDelayed(this, 1000);
				getSmsValidCode.setClickable(false);
			}else{
				getSmsValidCode.setText(getApplication().getString(R.string.register_get_sms_valid_code));
				getSmsValidCode.setClickable(true);
				// Drops any other pending post of this runnable, so no second countdown chain
				// keeps running.
				mHandler.removeCallbacks(this);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		// a new registration keeps no name, password or tags of an earlier one
		TagSettingsActivity.mTags = null;
		TagSettingsActivity.userDefinedTagCount = 0;
		// The chained assignment sets all three static fields to null.
		RegisterSettingUsernameActivity.originalUserName = RegisterSettingUsernameActivity.originalPassword = RegisterSettingUsernameActivity.originalConfirmPassword = null;
		initilization();
		
		//设置顶部标题栏
		initTopReturn(this, null);
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending countdown tick so it cannot update the label after the activity is
		// destroyed.
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * Looks up the views, attaches the shared click listener to the three clickable views and adds
	 * the phone-number watchers.
	 */
	private void initilization() {
		phoneNumber = (EditText) findViewById(R.id.et_register_phone_number);
		validCode = (EditText) findViewById(R.id.et_register_valid_code);
		invitationCode = (EditText) findViewById(R.id.et_register_invitation_code);
		getSmsValidCode = (TextView) findViewById(R.id.et_get_sms_valid_code);
		justLogin = (TextView) findViewById(R.id.tv_just_login);
		registerValidApply = (Button) findViewById(R.id.bt_register_valid_apply);
		mContext = this;
		
		getSmsValidCode.setOnClickListener(listener);
		justLogin.setOnClickListener(listener);
		registerValidApply.setOnClickListener(listener);
		
		phoneNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Enables the code button only at exactly 11 characters, the same length the click
				// handler requires before it sends the mob.ck check.
				if(s.toString().length()==11){
					getSmsValidCode.setClickable(true);
				}else{
					getSmsValidCode.setClickable(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		//电话号码输入框失去焦点时判断手机号码
		phoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only warns when focus leaves the field; it does not block further input.
				if(!hasFocus){
					if(TextUtils.isEmpty(phoneNumber.getText())){
						showToast("手机号码不能为空");
					}else if(!MobileUtils.isMobile(phoneNumber.getText().toString())){
						showToast("手机号码格式不正确");
					}
				}
			}
		});
	}

	/**
	 * One listener serves three views and tells them apart by reference comparison.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			
			//验证电话号码、短信验证码的有效性
			if(v==registerValidApply){
				// The checks run in this order, and the first one that fails shows a toast and
				// returns: empty phone, empty code, code not equal to smsValidCode, then phone
				// format.
				if(TextUtils.isEmpty(phoneNumber.getText())){
					Toast.makeText(getApplication(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(validCode.getText())){
					Toast.makeText(getApplication(), "手机验证码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!StringUtils.equals(smsValidCode,validCode.getText().toString())){
					Toast.makeText(getApplication(), "手机验证码不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!MobileUtils.isMobile(phoneNumber.getText().toString())){
					Toast.makeText(getApplication(), "手机号码输入格式错误,请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
				// A non-empty invitation code must itself pass isMobile, and then its check thread
				// runs; the 117 reply starts registration. Without a code, registration starts at
				// once.
				if(!TextUtils.isEmpty(invitationCode.getText())){
					if(!MobileUtils.isMobile(invitationCode.getText().toString())){
						Toast.makeText(getApplication(), "邀请码格式输入错误", Toast.LENGTH_SHORT).show();
						return;
					}
					//判断邀请码是否可用
					Thread t = new Thread(mRunnable4CheckInvitationCode);
					t.start();
				}else{
					//直接注册
					Thread t = new Thread(mRunnable4Register);
					t.start();
				}
			}
			//发送短信动态密码
			if(v==getSmsValidCode){
				// Only the length is checked here; the mob.ck reply decides whether the countdown
				// and the code request follow.
				if(!TextUtils.isEmpty(phoneNumber.getText()) && phoneNumber.getText().toString().length()==11){
					Thread t = new Thread(mRunnable4MobileVerify);
					t.start();
				}else{
					Toast.makeText(getApplication(), "手机号码非法输入", Toast.LENGTH_SHORT).show();
				}
			}
			//返回登录
			if(v==justLogin){
				intent = new Intent(getApplication(),LoginActivity.class);
			}
			
			// Only justLogin sets an intent, so it is the only branch that leaves and finishes
			// this screen.
			if(intent!=null) {
				startActivity(intent);
				finish();
			}
		}
	};
	
	/**
	 * Started by handlerDown. When respCode is 490200 it stores respData as smsValidCode and
	 * reports 35. A parse error reports -2, and a blank response reports -3.
	 */
	Runnable mRunnable4SendSmsValidCode = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("mob.code");
			params.put("m", phoneNumber.getText().toString());
			String resp = HttpUtils.post(params);
			Message msg = mHandler4Api.obtainMessage();
			
			if(StringUtils.isNotBlank(resp)){
				Log.v(TAG,"发送手机验证码");
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String validCode = j.getString("respData");
					// For any other respCode the method returns before sendMessage, so the handler
					// receives no outcome.
					if(!StringUtils.equals("490200",respCode)){
						showToast("验证码下发失败");
						return;
					}
					msg.what = 35;
					// Written on the worker thread and read by the click listener on the main
					// thread.
					smsValidCode = validCode;
				} catch (Exception e) {
					msg.what = -2;//接口返回信息解析异常
				}
			}else{
				msg.what = -3;//网络异常
			}
			mHandler4Api.sendMessage(msg);
			Log.d(TAG, "接口返回信息为："+msg.what);
		}
	};
	/*判断邀请码是否被使用*/
	Runnable mRunnable4CheckInvitationCode = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("reg.ic");
			params.put("ic", invitationCode.getText().toString());
			String resp = HttpUtils.post(params);
			Message msg = mHandler4Api.obtainMessage();
			
			if(StringUtils.isNotBlank(resp)){
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					if(StringUtils.equals("490200",respCode)){
						msg.what = 117;
					}else{
						msg.what = 118;
						msg.obj = j.getString("respInfo");
					}
				} catch (Exception e) {
					msg.what = -2;//接口返回信息解析异常
				}
			}else{
				msg.what = -3;//网络异常
			}
			mHandler4Api.sendMessage(msg);
		}
	};
	/*注册时手机号验证是否已经注册*/
	Runnable mRunnable4MobileVerify = new Runnable() {
		@Override
		public void run() {
			Map<String,String> params = HttpUtils.getCommonMap("mob.ck");
			params.put("m", phoneNumber.getText().toString());
			String resp = HttpUtils.post(params);
			Message msg = mHandler4Api.obtainMessage();
			if(StringUtils.isNotBlank(resp)){
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					if(StringUtils.equals("490200", respCode)){
						if(StringUtils.equals("1", respData)){
							msg.what = 115;
						}else{
							msg.what = 116;
						}
					}else{
						msg.what = 118;
						msg.obj = j.getString("respInfo");
					}
				} catch (Exception e) {
					msg.what = -2;//数据解析异常
				}
			}else{
				msg.what = -3;//网络异常
			}
			mHandler4Api.sendMessage(msg);
		}
	};
	/*注册*/
	Runnable mRunnable4Register = new Runnable() {
		@Override
		public void run() {
			Map<String,String> params = HttpUtils.getCommonMap("reg.sv1");
			params.put("m", phoneNumber.getText().toString());
			params.put("ic", invitationCode.getText().toString());
			String resp = HttpUtils.post(params);
			Message msg = mHandler4Api.obtainMessage();
			if(StringUtils.isNotBlank(resp)){
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					if(StringUtils.equals("490200", respCode)){
						msg.what = 32;
					}else{
						msg.what = 119;
						msg.obj = j.getString("respInfo");
					}
				} catch (Exception e) {
					msg.what = -2;//数据解析异常
				}
			}else{
				msg.what = -3;//网络异常
			}
			mHandler4Api.sendMessage(msg);
		}
	};
	
	/**
	 * Built with the no-argument Handler during activity construction, so it is bound to the main
	 * looper and handleMessage may touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler4Api = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case -2:// 接口返回解析异常
				showToast(getString(R.string.system_inner_error));
				break;
			case -3:// 网络异常
				showToast(getString(R.string.network_not_connect_or_busy));
				break;
			// Opens the username screen and passes the verified mobile number; this activity is
			// not finished and stays on the back stack.
			case 32:
				//跳转设置用户名页面
				Intent mIntent = new Intent(RegisterActivity.this, RegisterSettingUsernameActivity.class);
				mIntent.putExtra("register_mobile", phoneNumber.getText().toString());
				startActivity(mIntent);
				break;
			case 35:// 短信验证码
				showToast(getString(R.string.send_sms_valid_success));
				break;
			case 115:// 手机号码已经注册!
				showToast(getString(R.string.mobile_is_exists));
				phoneNumber.setText("");
				break;
			case 116:// 手机号码可以注册
				//倒计时操作
				handlerDown();
				break;
			case 117:// 邀请码可用
				Thread t = new Thread(mRunnable4Register);
				t.start();
				break;
			// Shared by the invitation-code check and the mobile check; msg.obj carries the
			// server's respInfo.
			case 118:
				showToast(msg.obj.toString());
				break;
			case 119:
				showToast("注册失败");
			default:
				break;
			}
		}
	};
	
	/**
	 * Called only for outcome 116. It disables the button, restarts the countdown from 60 and
	 * requests the SMS code on a worker thread.
	 */
	protected void handlerDown() {
		// A button that is not clickable means a countdown is already running or the number is not
		// 11 characters, so no second countdown or code request starts.
		if(!getSmsValidCode.isClickable()){
			return;
		}
		getSmsValidCode.setClickable(false);
		mCount = 60;//计时器初始值
		// Removing before posting keeps exactly one countdown chain pending.
		mHandler.removeCallbacks(runnable);
		mHandler.postDelayed(runnable, 1000);
		Thread t = new Thread(mRunnable4SendSmsValidCode);
		t.start();
	}
}
