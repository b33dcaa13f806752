/*
 * Edits the user's address with the same flow as the location and signature screens. A changed,
 * non-empty value is posted by a worker thread, and SimpleHandler handles the reply on the main
 * thread. A 490200 respCode updates UserInfo, rewrites the saved user-info file and opens
 * UserInfoActivity. A blank reply or any other code shows a toast.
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

public class ModifyUserAddressActivity extends BaseActivity {

	private EditText mAddress;
    private Button mApply;
    private UserInfo userInfo;
    

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean next = false;
			Intent mIntent = null;
			// An empty field is ignored, and text equal to the stored address starts no request.
			if (v == mApply && !TextUtils.isEmpty(mAddress.getText())) {
				String newAddress = null,oldAddress = null;
				oldAddress = userInfo.getAddress();
				newAddress = mAddress.getText().toString();
				if(!StringUtils.equals(oldAddress, newAddress)){
					Thread t = new Thread(runnable);
					t.start();
				}
			}
			
			if (next) {
				startActivity(mIntent);
				finish();
			}
		}
	};

	private Handler mHandler = new SimpleHandler(this);

	static class SimpleHandler extends Handler {

		WeakReference<ModifyUserAddressActivity> mActivity;

		SimpleHandler(ModifyUserAddressActivity activity) {
			mActivity = new WeakReference<ModifyUserAddressActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			ModifyUserAddressActivity activity = mActivity.get();
			// -1 means the reply was blank. 390 carries the raw reply, whose respCode decides
			// whether the address is saved.
			switch (msg.what) {
			case -1:
				activity.showToast("更改失败");
				break;
	
			case 390:
				String respCode = JSONObject.parseObject(msg.obj.toString()).getString("respCode");
				if(StringUtils.equals("490200", respCode)){
					activity.updateUserInfo();
				} else {
					activity.showToast("更改地址失败");
				}
				break;
	
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("user.iu");
			params.put("m", userInfo.getMobile());
			params.put("ut", "2");
			// The field is read again when the thread runs, so the address sent is the text
			// present at that moment.
			params.put("ui", mAddress.getText().toString());
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				msg.what = 390;
				msg.obj = resp;
			} else {
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_useraddress_layout);
		initialization();
		initTopReturn(this, null);
		initTopMenu(this, "user");
	}
	
	private void initialization() {
        userInfo = getUserInfo();
		mAddress = (EditText) findViewById(R.id.et_useraddress);
		mApply = (Button) findViewById(R.id.bt_modify_useraddress_apply);
		
		// A blank stored address leaves the field with the layout's own text.
		if(StringUtils.isNotBlank(userInfo.getAddress())){
			mAddress.setText(userInfo.getAddress());
		}
		mApply.setOnClickListener(listener);
	}
	
	/**
	 * The address is set in memory first, the old config is cleared, and then the full object is
	 * written to the private file before navigating. An IOException is only printed. The screen
	 * then stays open with the change held in memory only.
	 */
	private void updateUserInfo(){
        userInfo.setAddress(mAddress.getText().toString());
        UserInfoUtils.destroyUserInfoConfig(this);
        try {
            OutputStream out = this.openFileOutput("qt49_user_info_json", Context.MODE_PRIVATE);
            UserInfoUtils.updateUserInfo(out, userInfo);
            out.close();
            
            Intent mIntent = new Intent(this, UserInfoActivity.class);
            startActivity(mIntent);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
}
