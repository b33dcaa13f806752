/*
 * Binds a QQ number to the user and then refreshes the stored user record. Tapping apply with a
 * non-empty QQ field starts mBindingQQ on a new thread, and its reply goes to mHandler4BindingQQ.
 * On success that handler starts mGetUserInfo on another thread, whose reply goes to
 * mHandler4GetUserInfo. That handler rewrites the qt49_user_info_json file from the response's
 * respData object, opens UserActivity and closes this screen. Both requests identify the user by
 * the mobile number from the "userInfo" extra.
 */
package com.qt49.android.qt49.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.JSONUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.utils.UserInfoUtils;
import com.qt49.android.qt49.vo.UserInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 绑定QQ号码
 *
 */
public class BindingQQNumberActivity extends BaseActivity {

	private static final String TAG = "BindingQQNumberActivity";
	
	private ImageView mBack;
	private EditText mQQNumber;
	private Button mBindingQQApply;
	private UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_qq_number_layout);
		Intent intent = getIntent();
		if (intent != null) {
			// The extra must be present, because the mobile number is read here and by both
			// requests.
			userInfo = (UserInfo) intent.getSerializableExtra("userInfo");
			Log.d(TAG, "用户手机号为：" + userInfo.getMobile());
		}
		initialization();
		this.initTopReturn(this, null);
		this.initTopMenu(this, "user");
	}

	private void initialization(){
		mQQNumber = (EditText) this.findViewById(R.id.et_qq_number);
		mBindingQQApply = (Button) this.findViewById(R.id.bt_binding_qq_apply);
		mBindingQQApply.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch(v.getId()) {
			case R.id.bt_binding_qq_apply:
				// Only emptiness is checked here; the entered text is sent as typed.
				if (TextUtils.isEmpty(mQQNumber.getText())) {
					showToast("QQ号不能为空");
				} else {
					Thread t = new Thread(mBindingQQ);
					t.start();
				}
				break;
			}
			
			if (intent != null) {
				BindingQQNumberActivity.this.startActivity(intent);
			}
		}
	};
	
	private Handler mHandler4BindingQQ = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Code 256 means only that the bind reply was non-blank; its body is not read before
			// the user record is fetched again.
			case 256:
				Thread t = new Thread(mGetUserInfo);
				t.start();
				break;
			case 257:
				showToast("绑定QQ号失败");
				break;
			}
		}
	};
	
	Handler mHandler4GetUserInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 256:
				// A 256 reply carries the raw response text in obj, which is parsed as JSON here.
				JSONObject jsonObject4Resp = JSONUtils.fromJsonStirng2JsonObject(msg.obj.toString());
				// The stored user config is cleared before respData is checked, so a reply without
				// respData leaves no new file written in its place.
				UserInfoUtils.destroyUserInfoConfig(BindingQQNumberActivity.this);
				JSONObject respData = JSONUtils.getJSONObject(jsonObject4Resp, "respData");
				if (respData != null) {
					try {
						// MODE_PRIVATE replaces any earlier file with this name, and the JSON is
						// written as UTF-8 bytes.
						OutputStream output = BindingQQNumberActivity.this.openFileOutput("qt49_user_info_json", Activity.MODE_PRIVATE);
						output.write(respData.toString().getBytes("UTF-8"));
						output.flush();
						output.close();
						
						Intent intent = new Intent(getApplication(), UserActivity.class);
						BindingQQNumberActivity.this.startActivity(intent);
						// Finishing after starting UserActivity removes this screen, so Back from
						// UserActivity does not return here.
						BindingQQNumberActivity.this.finish();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case 257:
				showToast("获取用户信息失败");
				break;
			}
		}
	};
	
	private Runnable mGetUserInfo = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("user.info");
			params.put("m", userInfo.getMobile());
			String resp = HttpUtils.post(params);
			Log.d(TAG, "绑定QQ号后重新获取用户信息：" + resp);
			Message msg = mHandler4GetUserInfo.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				msg.what = 256;
				msg.obj = resp;
			} else {
				msg.what = 257;
			}
			mHandler4GetUserInfo.sendMessage(msg);
		}
	};
	
	/*
	 * 绑定qq号
	 */
	private Runnable mBindingQQ = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("user.bind");
			params.put("m", userInfo.getMobile());
			params.put("bi", mQQNumber.getText().toString());
			// bt is always sent as "1", and bi holds the QQ number.
			params.put("bt", "1");
			
			String resp = HttpUtils.post(params);
			Log.d(TAG, "绑定QQ号接口返回信息：" + resp);
			Message msg = mHandler4BindingQQ.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				msg.what = 256;
				msg.obj = resp;
			} else {
				msg.what = 257;
			}
			mHandler4BindingQQ.sendMessage(msg);
		}
	};
}
