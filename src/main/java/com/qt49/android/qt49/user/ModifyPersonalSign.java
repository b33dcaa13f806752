/*
 * Edits the user's personal signature. A non-blank value that differs from the stored one is
 * posted to the server by a worker thread, and ModifyPersonalSignHandler processes the reply on
 * the main thread. On respCode 490200 it reloads UserInfo from SimpleCache, or from the saved file
 * when the cache is empty. It then sets the signature from the on-screen field, rewrites the file
 * and the cache, and opens UserInfoActivity. A blank reply shows a failure toast; any other code
 * changes nothing visible.
 */
package com.qt49.android.qt49.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.IOUtils;
import com.qt49.android.qt49.utils.JsonUtil;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.utils.UserInfoUtils;
import com.qt49.android.qt49.vo.UserInfo;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.Map;

public class ModifyPersonalSign extends BaseActivity {

	private EditText mPersonalSign;
	private Button mApply;
	private UserInfo userInfo;
	private Context context;
	private static final String TAG = "ModifyPersonalSign";
	/**
	 * Blank or whitespace-only input shows a toast, and text identical to the stored signature
	 * sends no request.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean next = false;
			Intent intent = null;
			if (v == mApply) {
				String newSign = null,oldSign = null;
				if (StringUtils.isBlank(mPersonalSign.getText().toString())) {
					showToast("个性签名不能为空");
				} else {
					oldSign = userInfo.getPersonal_sign();
					newSign = mPersonalSign.getText().toString();
					if (!StringUtils.equals(oldSign, newSign)) {
						Thread t = new Thread(mModifyPersonalSign);
						t.start();
					}
				}
			}
			if (next) {
				startActivity(intent);
				finish();
			}
		}
	};

	private Runnable mModifyPersonalSign = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("user.iu");
			params.put("m", userInfo.getMobile());
			params.put("ut", "5");
			// Read at send time on the worker thread, not captured at the click.
			params.put("ui", mPersonalSign.getText().toString());
			String resp = HttpUtils.post(params);
			Message msg = mModifyPersonalSignHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				// 256 carries the raw reply for the handler to parse. 257 means the server
				// returned nothing.
				msg.what = 256;
				msg.obj = resp;
			} else {
				msg.what = 257;
			}
			mModifyPersonalSignHandler.sendMessage(msg);
		}
	};

	private Handler mModifyPersonalSignHandler = new ModifyPersonalSignHandler(this);

	static class ModifyPersonalSignHandler extends Handler {

		WeakReference<ModifyPersonalSign> mActivity;

		ModifyPersonalSignHandler(ModifyPersonalSign activity) {
			mActivity = new WeakReference<ModifyPersonalSign>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			ModifyPersonalSign sign = mActivity.get();
			if (sign == null) {
				return;
			}
			switch (msg.what) {
			case 256:
				JSONObject j = JsonUtil.parseJsonObject(msg.obj.toString());
				Log.d(TAG, "修改昵称接口返回信息：" + j.toString());
				String respCode = j.getString("respCode");
				if (StringUtils.equals("490200", respCode)) {
					UserInfo userInfo = null;
					// The cached object is preferred. The file is read only when the cache holds
					// nothing under "user_info".
					Object obj = SimpleCache.get("user_info");
					if (obj != null) {
						userInfo = (UserInfo) obj;
					} else {
						byte[] data = IOUtils.fromFileName(sign, "qt49_user_info_json");
						userInfo = UserInfoUtils.toUserInfo(data);
					}
					// The old config is cleared before the file is rewritten. The cache is
					// refreshed afterwards with the same object, so the file and the cache agree.
					UserInfoUtils.destroyUserInfoConfig(sign);
					try {
						// The signature is taken from the field as it is when the reply arrives,
						// not from the value that was sent.
						EditText personalSign = (EditText) sign.findViewById(R.id.et_personal_sign);
						userInfo.setPersonal_sign(personalSign.getText().toString());
						UserInfoUtils.updateUserInfo(sign.openFileOutput("qt49_user_info_json", 
								ModifyPersonalSign.MODE_PRIVATE), userInfo);
						Log.d(TAG, "更新用户个人资料");
						SimpleCache.put("user_info", userInfo);
						Log.d(TAG, "更新缓存信息");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(sign, UserInfoActivity.class);
					sign.startActivity(intent);
					sign.finish();
				}
				break;
			case 257:
				sign.showToast("个性签名修改失败");
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_personal_sign_layout);
		// userInfo must be set before initialization, which copies its signature into the field.
		userInfo = getUserInfo();
		initialization();
		initTopReturn(this, null);
		initTopMenu(this, "user");
	}

	private void initialization() {
		mPersonalSign = (EditText) findViewById(R.id.et_personal_sign);
		mApply = (Button) findViewById(R.id.bt_modify_personal_sign_apply);
		
		context = this;
		mPersonalSign.setText(userInfo.getPersonal_sign());
		mApply.setOnClickListener(listener);
		initBottomBtn(this);
	}
	
	/**
	 * This screen uses a short-duration toast in place of the base class's version.
	 */
	@Override
	protected void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
}
