/*
 * Lets a user request an SMS code for a mobile number and, once the typed code matches the one the
 * server returned, go on to ResetPassword with that number. Tapping the send-code label validates
 * the number, starts a 60-second countdown on the main-thread Handler and sends the request from a
 * worker thread. The worker passes the raw response to mSendSmsHanlder, which stores respData in
 * apiBackSmsValidCode, and the apply button compares the user's input with that field. onDestroy
 * removes any pending countdown tick.
 */
package com.qt49.android.qt49;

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

import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.JSONUtils;
import com.qt49.android.qt49.utils.MobileUtils;
import org.apache.commons.lang.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity {
	private static final String TAG = "FindPasswordActivity";
	private EditText phoneNumber;
	private TextView getSmsValidCode;
	private EditText validCode;
	private Button findPasswordApply;
	private Context mContext;
	private Handler mHandler = new Handler();
	private int mCount = 60;
	/**
	 * Decrements before checking, so the first update, one second after the start, shows 59. The
	 * tick repeats each second while mCount is positive; at 0, sixty seconds in, it restores the
	 * label text and clickability and stops.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			--mCount;
			if (mCount > 0) {
				getSmsValidCode.setText("等待" + mCount + "秒");
				mHandler.postDelayed(this, 1000);
				getSmsValidCode.setClickable(false);
			} else {
				getSmsValidCode.setText(getApplication().getString(
						R.string.register_get_sms_valid_code));
				getSmsValidCode.setClickable(true);
				mHandler.removeCallbacks(this);
			}
		}
	};

	/**
	 * A valid number resets mCount to 60 and removes any queued tick before posting a new one, so
	 * repeated taps never run two countdowns at once. A malformed number also pulls focus back to
	 * the field.
	 */
	protected void handlerDown() {
		if (TextUtils.isEmpty(phoneNumber.getText())) {
			showToast("手机号码不能为空");
		} else if (!MobileUtils.isMobile(phoneNumber.getText().toString())) {
			showToast("手机号码格式不正确");
			phoneNumber.setFocusable(true);
			phoneNumber.setFocusableInTouchMode(true);
			phoneNumber.requestFocus();
		} else {
			mCount = 60;
			mHandler.removeCallbacks(runnable);
			getSmsValidCode.setClickable(false);
			mHandler.postDelayed(runnable, 1000);
			Thread t = new Thread(sendSms);
			t.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_layout);
		initialization();
		initBottomBtn(this, LoginActivity.class);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void initialization() {
		mContext = FindPasswordActivity.this;
		this.phoneNumber = ((EditText) findViewById(R.id.et_find_password_mobile));
		this.validCode = ((EditText) findViewById(R.id.et_register_valid_code));
		this.getSmsValidCode = ((TextView) findViewById(R.id.et_get_sms_valid_code));
		this.findPasswordApply = ((Button) findViewById(R.id.bt_register_valid_apply));
		this.phoneNumber
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// The send-code label is clickable only while the field holds exactly 11
						// characters.
						if (s.toString().length() == 11) {
							getSmsValidCode.setClickable(true);
						} else {
							getSmsValidCode.setClickable(false);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		this.getSmsValidCode.setOnClickListener(listener);
		this.findPasswordApply.setOnClickListener(listener);
	}

	private String apiBackSmsValidCode;
	/**
	 * The apply button checks, in order: the number is not empty, the number has the right format,
	 * the code is not empty, and the code exactly matches apiBackSmsValidCode. It stops at the
	 * first failure. StringUtils.equals is null-safe, so before any SMS response arrives the
	 * stored value is null and every typed code fails.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			if (v == FindPasswordActivity.this.findPasswordApply) {
				if (TextUtils.isEmpty(FindPasswordActivity.this.phoneNumber
						.getText())) {
					FindPasswordActivity.this.showToast("手机号码不能为空");
					return;
				}
				if (!MobileUtils.isMobile(FindPasswordActivity.this.phoneNumber
						.getText().toString())) {
					FindPasswordActivity.this.showToast("手机号码格式不正确");
					return;
				}
				if (TextUtils.isEmpty(FindPasswordActivity.this.validCode
						.getText())) {
					FindPasswordActivity.this.showToast("验证码不能为空");
					return;
				}
				if (!StringUtils.equals(apiBackSmsValidCode,
						FindPasswordActivity.this.validCode.getText()
								.toString())) {
					FindPasswordActivity.this.showToast("验证码输入错误或已过期");
					return;
				}
				intent = new Intent(FindPasswordActivity.this.mContext,
						ResetPassword.class);
				intent.putExtra("mobile",
						FindPasswordActivity.this.phoneNumber.getText()
								.toString());
			}
			// Checks for a non-empty, 11-character number before calling handlerDown, which then
			// applies the full format check.
			if (v == FindPasswordActivity.this.getSmsValidCode) {
				if (!TextUtils.isEmpty(phoneNumber.getText())
						&& phoneNumber.getText().toString().length() == 11) {
					// 给用户发送短信
					handlerDown();
				} else {
					Toast.makeText(getApplication(), "手机号码非法输入",
							Toast.LENGTH_SHORT).show();
				}
			}
			if (intent != null) {
				FindPasswordActivity.this.startActivity(intent);
				FindPasswordActivity.this.finish();
			}
		}
	};

	/**
	 * Created on the main thread, so its messages run there and can touch the UI. 0x100 carries
	 * the non-blank response text, and 0x101 means the post returned blank.
	 */
	private Handler mSendSmsHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x100: {
				JSONObject j = JSONUtils.fromJsonStirng2JsonObject(msg.obj
						.toString());
				String respData = JSONUtils.getString(j, "respData");
				apiBackSmsValidCode = respData;
				// 返回内容含验证码，不写入日志
				Log.d(TAG, "接口返回信息已接收");
				break;
			}
			case 0x101:
				showToast("短信下发失败");
				break;
			}
		}
	};
	/**
	 * Runs on a worker thread because HttpUtils.post blocks. It sends the "mob.code" common
	 * parameters with the number under "m".
	 */
	private Runnable sendSms = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("mob.code");
			params.put("m", phoneNumber.getText()
					.toString());
			String resp = HttpUtils.post(params);
			Message msg = mSendSmsHanlder.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				msg.what = 0x100;
				msg.obj = resp;
			} else {
				msg.what = 0x101;
			}
			mSendSmsHanlder.sendMessage(msg);
		}
	};
}
