/*
 * Collects a username and password for a mobile number passed in by the previous screen, then
 * registers the account on a background thread. When the username field loses focus, a server
 * check runs to see whether the name is taken. The apply button validates the fields locally and
 * then posts the registration. Each worker thread sends a Message to a main-thread Handler: what
 * 256 carries the response string and 257 means no response, and the Handler shows toasts or
 * navigates. Typed values are parked in static fields before leaving for tag settings and written
 * back in onResume.
 */
package com.qt49.android.qt49;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.utils.HttpUtils;
import org.apache.commons.lang.StringUtils;

import java.util.Date;
import java.util.Map;

public class RegisterSettingUsernameActivity extends BaseActivity {
	
	private static final String TAG="RegisterSettingUsernameActivity";
	private EditText userName;//用户名
	private EditText password;//登录密码
	private EditText confirmPassword;//确认密码
	private Button registerSettingUsername;//注册
	private TextView justLogin;//直接登录
	private Button tagSettings;//跳转到标签设置页面
	private Context mContext;
	/**
	 * Comes from the "register_mobile" extra; a blank value sends the user back to
	 * RegisterActivity, and it is sent as "m" at registration.
	 */
	private String registerMobile;//注册手机号
	/**
	 * Static so the typed values outlive this instance while the user is on the tag settings
	 * screen; only the tag settings click writes them, and onResume reads them.
	 */
	static String originalUserName;
	static String originalPassword;
	static String originalConfirmPassword;
	/**
	 * Set only when the intent's "from" extra is 2457, and sent as "t" only when not blank.
	 */
	private String userSelectedTags;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_setting_username_layout);
		Intent intent = getIntent();
		if(intent!=null){
			registerMobile = intent.getStringExtra("register_mobile");
			int from = intent.getIntExtra("from", -1);
			//从标签设置页面返回
			if(2457==from){
				userSelectedTags = intent.getStringExtra("user_selected_tags");
			}
			// finish() does not return from onCreate, so initilization and initBottomBtn still run
			// on this instance after the redirect.
			if(StringUtils.isBlank(registerMobile)){
				Toast.makeText(this, "非法请求", Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent(this,RegisterActivity.class);
				startActivity(intent1);
				finish();
			}
		}
		initilization();
		//初始化底部按钮事件
		initBottomBtn(this,RegisterActivity.class);
	}
	
	private void initilization(){
		//注册
		registerSettingUsername = (Button) findViewById(R.id.bt_register_setting_username_apply);
		//标签设置
		tagSettings = (Button) findViewById(R.id.bt_tag_settings);
		//直接登录
		justLogin =(TextView) findViewById(R.id.tv_just_login);
		//初始化用户名
		userName = (EditText) findViewById(R.id.et_register_username);
		//初始化登录密码
		password = (EditText) findViewById(R.id.et_register_password);
		//初始化确认密码
		confirmPassword = (EditText) findViewById(R.id.et_register_confirm_password);
		mContext = this;
		//添加按钮监听事件
		registerSettingUsername.setOnClickListener(listener);
		justLogin.setOnClickListener(listener);
		tagSettings.setOnClickListener(listener);
		// Each time the field loses focus, a new server check starts, so leaving the field twice
		// sends two requests.
		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(v == userName && !hasFocus){
					Thread t = new Thread(checkUsernameHasExists);
					t.start();
				}
				
			}
		});
	}
	
	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = null;
			// The checks run in order and stop at the first failure, so only one toast shows; e.g.
			// an empty username with mismatched passwords reports only the username.
			if(v == registerSettingUsername){
				if(TextUtils.isEmpty(userName.getText())){
					Toast.makeText(getApplication(), "用户名不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(password.getText())){
					Toast.makeText(getApplication(), "登录密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(confirmPassword.getText())){
					Toast.makeText(getApplication(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// StringUtils.equals compares the whole strings, so "abc" and "abc " count as
				// different.
				if(!StringUtils.equals(password.getText().toString(), confirmPassword.getText().toString())){
					Toast.makeText(getApplication(), "两次密码输入不一致,请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
				Thread t = new Thread(registerRunnable);
				t.start();
				return;
			}
			if(v == justLogin){
				intent = new Intent(mContext,LoginActivity.class);
			}
			if(v == tagSettings){
				//标签设置按钮
				//进入标签设置界面之前先保留用户已经填写的信息
				originalUserName = TextUtils.isEmpty(userName.getText())?"":userName.getText().toString();
				originalPassword = TextUtils.isEmpty(password.getText())?"":password.getText().toString();
				originalConfirmPassword = TextUtils.isEmpty(confirmPassword.getText())?"":confirmPassword.getText().toString();
				intent = new Intent(mContext,TagSettingsActivity.class);
				intent.putExtra("mobile", registerMobile);
				//标识是从注册会设置用户名页面的标签设置按钮跳转过来
				intent.putExtra("from", 2457);
			}
			// Both navigation buttons close this screen, so going back does not return to it.
			if(null!=intent){
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * 检测用户名是否在数据库存在
	 */
	private Handler checkUsernameHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 256:
					String resp = msg.obj.toString();
					try {
						JSONObject jsonObject = JSONObject.parseObject(resp);
						String respCode = jsonObject.getString("respCode");
						// Any respCode other than "490200" counts as a taken name, including a
						// missing key: respCode is then null, equals is false and the toast shows.
						if(!"490200".equals(respCode)){
							Toast.makeText(mContext, "用户名已存在,请重新设置", Toast.LENGTH_SHORT).show();
							//把焦点移回到原来的地方
							userName.setFocusable(true);
							userName.setFocusableInTouchMode(true);
							userName.requestFocus();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
				case 257:
					Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private Runnable checkUsernameHasExists = new Runnable() {

		@Override
		public void run() {
			// Runs on a worker thread; the result goes back through checkUsernameHanlder so that
			// toasts and focus changes happen on the main thread.
			Map<String,String> params = HttpUtils.getCommonMap("reg.iu");
			params.put("un", userName.getText().toString());
			
			String resp = HttpUtils.post(params);
			Message msg = checkUsernameHanlder.obtainMessage();
			// A null or empty response is reported as 257.
			if(!TextUtils.isEmpty(resp)){
				msg.what=256;
				msg.obj = resp;
			}else{
				msg.what=257;
			}
			checkUsernameHanlder.sendMessage(msg);
		}
	};
	
	/**
	 * 注册
	 */
	private Handler mRegisterHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 256:
					String resp = msg.obj.toString();
					try {
						JSONObject jsonObject = JSONObject.parseObject(resp);
						String respCode = jsonObject.getString("respCode");
						// On success the username is saved as user_id along with the current epoch
						// millis; commit writes synchronously before RegisterFinishActivity opens.
						if(StringUtils.equals("490200", respCode)){
							SharedPreferences sp = getSharedPreferences("qt49_user_info", MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("user_id", userName.getText().toString());
							editor.putLong("createdTimestamp", new Date().getTime());
							editor.commit();
							Intent intent = new Intent(mContext,RegisterFinishActivity.class);
							intent.putExtra("user_id", userName.getText().toString());
							startActivity(intent);
							finish();
						}else{
							Toast.makeText(getApplication(),"注册失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplication(),"注册失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 257:
					Toast.makeText(getApplication(),"注册失败", Toast.LENGTH_SHORT).show();
				break;
			}
		
		}
	};
	private Runnable registerRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String,String> params = HttpUtils.getCommonMap("reg.sv2");
			params.put("un", userName.getText().toString());
			params.put("pw", password.getText().toString());
			params.put("m", registerMobile);
			// Tags are added only when chosen, so a registration that skipped the tag screen sends
			// only un, pw and m plus the common fields.
			if(StringUtils.isNotBlank(userSelectedTags)){
				params.put("t", userSelectedTags);
			}
			String resp = HttpUtils.post(params);
			Message msg = mRegisterHandler.obtainMessage();
			// Unlike the username check, this one also treats a whitespace-only response as
			// failure.
			if(StringUtils.isNotBlank(resp)){
				msg.what=256;
				msg.obj = resp;
				Log.d(TAG, resp);
			}else{
				msg.what=257;
			}
			mRegisterHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only non-blank saved values are written back; nothing here clears the static fields, so
		// every later resume restores the same values again.
		if(StringUtils.isNotBlank(originalUserName)&&userName!=null){
			userName.setText(originalUserName);
		}
		if(StringUtils.isNotBlank(originalPassword)&&password!=null){
			password.setText(originalPassword);
		}
		if(StringUtils.isNotBlank(originalConfirmPassword)&&confirmPassword!=null){
			confirmPassword.setText(originalConfirmPassword);
		}
	}
}
