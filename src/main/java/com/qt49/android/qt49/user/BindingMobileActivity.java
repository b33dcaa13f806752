/*
 * Lets the user see the bound mobile number or bind a new one. Without a current_mobile extra it
 * shows the current number, and the change button opens ChangeMobileActivity; with the extra it
 * shows the bind section, prefilled with that number. Get-code runs MobileVerifyRunnable on a
 * worker thread: it checks the number with mob.ck, then requests a code with mob.code, and the
 * handler stores the number and code in smsMobile and smsValidCode. Apply checks the typed code
 * and number against those fields before mBindRunnable posts user.iu. A 490200 reply saves the new
 * number locally and returns to account security.
 */
package com.qt49.android.qt49.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.MobileUtils;
import com.qt49.android.qt49.utils.UserInfoUtils;
import com.qt49.android.qt49.vo.UserInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 绑定手机：从账号安全进入时显示已绑定的手机号，可以去更换；从更换手机号进入时带着新号码（current_mobile），
 * 验证该号码未注册（mob.ck）、下发验证码（mob.code），验证码正确后修改用户的手机号（user.iu）。
 */
public class BindingMobileActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "BindingMobileActivity";

	/**
	 * Taken from the userInfo extra, or from getUserInfo() when the extra is absent; its mobile is
	 * the old number sent as m to user.iu and is replaced after a successful bind.
	 */
	private UserInfo userInfo;

	private EditText mMobile;

	private EditText mValidCode;

	/**
	 * mob.code 下发的验证码和收到它的手机号：绑定的就是这个号码
	 */
	private String smsValidCode = "";

	/**
	 * Both fields start empty, so the blank check in onClick rejects apply until a mob.code reply
	 * has been handled.
	 */
	private String smsMobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_mobile_layout);
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		if (userInfo == null) {
			userInfo = getUserInfo();
		}
		mMobile = (EditText) findViewById(R.id.et_binding_mobile_number);
		mValidCode = (EditText) findViewById(R.id.et_binding_mobile_valid_code);
		// ChangeMobileActivity 把输入的新号码（Editable）放在 current_mobile 中
		CharSequence newMobile = getIntent().getCharSequenceExtra("current_mobile");
		// No new number means the screen was opened only to view the current binding, so the
		// change button is wired only in that case.
		if (newMobile == null) {
			((TextView) findViewById(R.id.tv_binding_mobile_current)).setText(userInfo.getMobile());
			findViewById(R.id.bt_binding_mobile_change).setOnClickListener(this);
		} else {
			// Binding mode hides the current-number section and shows the input section instead.
			findViewById(R.id.ll_binding_mobile_current).setVisibility(View.GONE);
			findViewById(R.id.ll_binding_mobile_bind).setVisibility(View.VISIBLE);
			mMobile.setText(newMobile.toString());
		}
		findViewById(R.id.bt_binding_mobile_get_valid_code).setOnClickListener(this);
		findViewById(R.id.bt_binding_mobile_apply).setOnClickListener(this);
		initTopReturn(this, null);
		initTopMenu(this, "user");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_binding_mobile_change:
			Intent mIntent = new Intent(this, ChangeMobileActivity.class);
			mIntent.putExtra("current_mobile", userInfo.getMobile());
			startActivity(mIntent);
			break;
		case R.id.bt_binding_mobile_get_valid_code:
			// The format is checked locally first, so no request goes out for text that cannot be
			// a mobile number, such as one with 10 digits.
			if (!MobileUtils.isMobile(mMobile.getText().toString())) {
				showToast("手机号码格式不正确");
			} else {
				// The number is read here on the UI thread and passed in, so the worker never
				// touches the EditText.
				new Thread(new MobileVerifyRunnable(mMobile.getText().toString())).start();
			}
			break;
		case R.id.bt_binding_mobile_apply:
			// Apply needs a non-empty code, a code already received, the typed code equal to it,
			// and the field still holding the number the code was sent to; editing the number
			// after the code arrives gives the incorrect-code toast.
			if (TextUtils.isEmpty(mValidCode.getText())) {
				showToast("手机验证码不能为空");
			} else if (StringUtils.isBlank(smsValidCode)
					|| !StringUtils.equals(smsValidCode, mValidCode.getText().toString())
					|| !StringUtils.equals(smsMobile, mMobile.getText().toString())) {
				showToast("手机验证码不正确");
			} else {
				// user.iu binds smsMobile rather than the field text; the checks above make the
				// two equal.
				new Thread(mBindRunnable).start();
			}
			break;
		}
	}

	/**
	 * 先确认号码没有注册过（mob.ck 的 respData 为 "1" 表示已注册），再下发验证码
	 */
	private class MobileVerifyRunnable implements Runnable {
		private String mobile;

		MobileVerifyRunnable(String mobile) {
			this.mobile = mobile;
		}

		@Override
		public void run() {
			// Two requests run in sequence on this worker thread: mob.ck, and mob.code only when
			// the number is not yet registered.
			Map<String, String> params = HttpUtils.getCommonMap("mob.ck");
			params.put("m", mobile);
			String resp = HttpUtils.post(params);
			// msg.what starts at 0; a mob.ck respCode other than 490200 leaves it at 0, and the
			// handler has no case for 0, so nothing is shown.
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					if (StringUtils.equals("490200", j.getString("respCode"))) {
						if (StringUtils.equals("1", j.getString("respData"))) {
							msg.what = 115;
						} else {
							params = HttpUtils.getCommonMap("mob.code");
							params.put("m", mobile);
							resp = HttpUtils.post(params);
							j = JSONObject.parseObject(resp);
							if (StringUtils.equals("490200", j.getString("respCode"))) {
								msg.what = 35;
								// The number travels with the code, so the handler records which
								// number the code belongs to.
								msg.obj = new String[] { mobile, j.getString("respData") };
							} else {
								msg.what = 36;
							}
						}
					}
				} catch (Exception ex) {
					// Any parse or runtime error, including one in the second request, becomes -2.
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;
				}
			} else {
				// HttpUtils.post returns null on failure, so a null or blank body becomes -3.
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 修改手机号：m 为原手机号，ut 4 为手机号，ui 为新号码
	 */
	private Runnable mBindRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("user.iu");
			params.put("m", userInfo.getMobile());
			params.put("ut", "4");
			params.put("ui", smsMobile);
			String resp = HttpUtils.post(params);
			// The body goes to the handler unparsed; its respCode is checked on the UI thread in
			// case 391.
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				msg.what = 391;
				msg.obj = resp;
			} else {
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * 绑定成功：保存新手机号到本地用户信息，回到账号安全
	 */
	private void updateUserInfo() {
		// The in-memory user is updated first, then the stored config is destroyed and the private
		// file is rewritten from this object.
		userInfo.setMobile(smsMobile);
		UserInfoUtils.destroyUserInfoConfig(this);
		try {
			// If opening or writing the file throws, the exception is only printed, and the toast
			// and navigation are skipped, so the screen stays open.
			OutputStream out = openFileOutput("qt49_user_info_json", Context.MODE_PRIVATE);
			UserInfoUtils.updateUserInfo(out, userInfo);
			showToast("绑定成功");
			Intent mIntent = new Intent(this, AccountSecurityActivity.class);
			// CLEAR_TOP returns to a running AccountSecurityActivity in the task and closes the
			// screens above it.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			finish();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created while the activity is constructed, so its messages are handled on the UI thread,
	 * where views and toasts may be used.
	 */
	private Handler mHandler = new SimpleHandler(this);

	/**
	 * A static class holding a weak reference, so queued messages do not keep the activity alive;
	 * messages that arrive after it is collected are dropped.
	 */
	private static class SimpleHandler extends Handler {

		WeakReference<BindingMobileActivity> mActivity;

		SimpleHandler(BindingMobileActivity activity) {
			mActivity = new WeakReference<BindingMobileActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BindingMobileActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			switch (msg.what) {
			case 35:// 验证码已下发
				String[] sent = (String[]) msg.obj;
				// Keeping the number with the code lets apply reject that code when it is used
				// with a different number.
				curr.smsMobile = sent[0];
				curr.smsValidCode = sent[1];
				curr.showToast(curr.getString(R.string.send_sms_valid_success));
				break;
			case 36:
				curr.showToast("验证码下发失败");
				break;
			case 115:// 手机号码已经注册
				curr.showToast(curr.getString(R.string.mobile_is_exists));
				break;
			case 391:
				JSONObject j = JSONObject.parseObject(msg.obj.toString());
				if (StringUtils.equals("490200", j.getString("respCode"))) {
					curr.updateUserInfo();
				} else {
					curr.showToast("绑定失败");
				}
				break;
			case -2:
				curr.showToast(curr.getString(R.string.system_inner_error));
				break;
			case -3:
				curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
				break;
			}
			super.handleMessage(msg);
		}
	}
}
