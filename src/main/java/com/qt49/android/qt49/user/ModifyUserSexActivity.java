/*
 * Lets the user change their sex through a radio group. Checking a button stores "男" or "女" in
 * sexValue. Clicking apply with a choice that differs from the stored value starts one background
 * request. The worker posts the response to SimpleHandler on the main thread with what 391, or -1
 * when the response is blank. A respCode of 490200 then updates UserInfo, rewrites the private
 * file qt49_user_info_json and opens UserInfoActivity.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

public class ModifyUserSexActivity extends BaseActivity {

	private RadioGroup mSex;
	private RadioButton male;
	private RadioButton female;
	
	private Button mApply;
	
	private UserInfo userInfo;
	
	/**
	 * Stays empty until a radio button is checked, and onClick ignores an empty value, so nothing
	 * is sent before a choice is made.
	 */
	private String sexValue = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.modify_usersex_layout);
		
		initialization();
		initTopReturn(this, null);
		initTopMenu(this, "user");
	}
	
	private void initialization(){
		this.userInfo = getUserInfo();
		
		this.mSex = (RadioGroup)super.findViewById(R.id.et_usersex);
		this.male = (RadioButton)super.findViewById(R.id.male);
		this.female = (RadioButton)super.findViewById(R.id.female);
		this.mApply = (Button)super.findViewById(R.id.bt_modify_useraddress_apply);
		this.mApply.setOnClickListener(listener);
		// No button is pre-checked from userInfo here, so the user must pick one before apply does
		// anything.
		this.mSex.setOnCheckedChangeListener(new OnCheckedChangeListenerImp());
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == mApply){
				if(!TextUtils.isEmpty(sexValue)){
					String oldSex = userInfo.getSex();
					// Choosing the sex already stored sends no request.
					if(!StringUtils.equals(oldSex, sexValue)){
						Thread t = new Thread(runnable);
						t.start();
					}
				}
			}
		}
	};
	
	private void updateUserInfo(){
		// The sex is set before the file is written, so the saved JSON holds the new value.
		userInfo.setSex(sexValue);
		UserInfoUtils.destroyUserInfoConfig(this);
		try {
			OutputStream out = openFileOutput("qt49_user_info_json", Context.MODE_PRIVATE);
			UserInfoUtils.updateUserInfo(out, userInfo);
			out.close();
			Intent mIntent = new Intent(ModifyUserSexActivity.this, UserInfoActivity.class);
			startActivity(mIntent);
			finish();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private class OnCheckedChangeListenerImp implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ids are compared with the two buttons; any other checked id leaves sexValue as it
			// was.
			if(male.getId() == checkedId){
		    	sexValue = "男";
		    }else if(female.getId() == checkedId){
		    	sexValue = "女";
		    }
		}
	}
	
	static class SimpleHandler extends Handler{
			
			WeakReference<ModifyUserSexActivity> mActivity;
			
			SimpleHandler(ModifyUserSexActivity activity) {  
				mActivity = new WeakReference<ModifyUserSexActivity>(activity);  
	        }
			
			@Override
			public void handleMessage(Message msg) {
				ModifyUserSexActivity activity = mActivity.get();
				// -1 means the response was blank; 391 carries the JSON text of the update reply.
				switch (msg.what) {
					case -1:{
						activity.showToast("更改失败");
						break;
					}
					case 391:{
						String respCode = JSONObject.parseObject(msg.obj.toString()).getString("respCode");
						if(StringUtils.equals("490200", respCode)){
							//修改成功
							activity.updateUserInfo();
						}else{
							activity.showToast("更改性别失败");
						}
						break;
					}
				}
				super.handleMessage(msg);
			}
		}
		
		/**
		 * Built during field initialization, so it handles messages on the looper of the thread
		 * that creates the activity.
		 */
		private Handler mHandler = new SimpleHandler(this);
		
		private Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				// Sends the mobile as m, "3" as ut and the chosen value as ui.
				Map<String,String> params = HttpUtils.getCommonMap("user.iu");
				params.put("m", userInfo.getMobile());
				params.put("ut", "3");
				params.put("ui", sexValue);
				String resp = HttpUtils.post(params);
				Message msg = mHandler.obtainMessage();
				if(StringUtils.isNotBlank(resp)){
					msg.what = 391;
					msg.obj = resp;
				}else{
					msg.what = -1;
				}
				mHandler.sendMessage(msg);
				
			}
		};
}
