/*
 * Lets the user change their username, in two background requests. onCreate fills the field from
 * the stored UserInfo. Clicking apply with a non-empty, changed name starts runnable4CheckExists.
 * Its reply reaches SimpleHandler on the main thread, and a respCode of 490200 there starts
 * runnable to submit the name. A 490200 reply to that second request rewrites the private file
 * qt49_user_info_json and opens UserInfoActivity. Both runnables read mUserId and userInfo from
 * the activity and post to mHandler, using what -1 when the response is blank.
 */
package com.qt49.android.qt49.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.UserInfoUtils;
import com.qt49.android.qt49.vo.UserInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ModifyUserNameActivity extends BaseActivity {

	private EditText mUserId;
	private Button mApply;
	
	private UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.modify_username_layout);
		
		initialization();
		initTopReturn(this, null);
		initTopMenu(this, "user");
	}
	
	private void initialization(){
		
		this.userInfo = getUserInfo();
		
		this.mUserId = (EditText)super.findViewById(R.id.et_username);
		this.mApply = (Button)super.findViewById(R.id.bt_modify_username_apply);
		// Only a non-blank stored name is copied into the field; otherwise the field keeps the
		// layout's own text.
		if(StringUtils.isNotBlank(this.userInfo.getUsername())){
			this.mUserId.setText(this.userInfo.getUsername());
		}
		
		this.mApply.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent mIntent = null;
			// A request goes out only for non-empty input that differs from the stored name.
			// StringUtils.equals treats a null old name as unequal to any text, so a user with no
			// name can still set one.
			if(v == mApply){
				if(!TextUtils.isEmpty(mUserId.getText())){
					String oldUsername = userInfo.getUsername();
					if(!StringUtils.equals(oldUsername, mUserId.getText().toString())){
						Thread t = new Thread(runnable4CheckExists);
						t.start();
					}
				}
			}
			if(mIntent!=null){
			     startActivity(mIntent);
			     finish();
			}
		}
	};
	
	private void updateUserInfo(){
		// The in-memory UserInfo is changed first so that the file written below already holds the
		// new name.
		userInfo.setUsername(mUserId.getText().toString());
		UserInfoUtils.destroyUserInfoConfig(this);
		try {
			// MODE_PRIVATE replaces any existing file instead of appending to it. On IOException
			// the trace is printed and the activity stays open without navigating.
			OutputStream out = openFileOutput("qt49_user_info_json", Context.MODE_PRIVATE);
			UserInfoUtils.updateUserInfo(out, userInfo);
			out.close();
			Intent mIntent = new Intent(ModifyUserNameActivity.this, UserInfoActivity.class);
			startActivity(mIntent);
			finish();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the activity only through a WeakReference, so a message still queued does not keep a
	 * closed activity alive.
	 */
	static class SimpleHandler extends Handler{
		
		WeakReference<ModifyUserNameActivity> mActivity;
		
		SimpleHandler(ModifyUserNameActivity activity) {  
			mActivity = new WeakReference<ModifyUserNameActivity>(activity);  
        }
		
		@Override
		public void handleMessage(Message msg) {
			ModifyUserNameActivity activity = mActivity.get();
			// -1 comes from a blank response of either request, 21 from the submit in runnable,
			// and 36 from the check in runnable4CheckExists.
			switch (msg.what) {
				case -1:{
					activity.showToast("更改失败");
					break;
				}
				case 21:{
					String respCode = JSONObject.parseObject(msg.obj.toString()).getString("respCode");
					if(StringUtils.equals("490200", respCode)){
						//修改成功
						activity.updateUserInfo();
					}else{
						activity.showToast("更改昵称失败");
					}
					break;
				}
				// The submit request starts only after the check reply carries respCode 490200;
				// any other code shows a toast and sends nothing.
				case 36:{
					String respCode = JSONObject.parseObject(msg.obj.toString()).getString("respCode");
					if(StringUtils.equals("490200", respCode)){
						// name check passed, submit the change
						Thread t = new Thread(activity.runnable);
						t.start();
					}else{
						activity.showToast("更改失败");
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * The handler is created during field initialization on the thread that builds the activity,
	 * so its messages are handled on that thread's looper.
	 */
	private Handler mHandler = new SimpleHandler(this);
	
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Runs on a worker thread; it sends the mobile as m, "1" as ut and the new name as ui.
			Map<String,String> params = HttpUtils.getCommonMap("user.iu");
			params.put("m", userInfo.getMobile());
			params.put("ut", "1");
			params.put("ui", mUserId.getText().toString());
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if(StringUtils.isNotBlank(resp)){
				msg.what = 21;
				msg.obj = resp;
			}else{
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
			
		}
	};
	
	private Runnable runnable4CheckExists = new Runnable() {
		
		@Override
		public void run() {
			// Sends only the candidate name as un; the reply is handled as case 36.
			Map<String,String> params = HttpUtils.getCommonMap("reg.iu");
			params.put("un", mUserId.getText().toString());
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if(StringUtils.isNotBlank(resp)){
				msg.what = 36;
				msg.obj = resp;
			}else{
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
			
		}
	};
}
