/*
 * Registration screen for a user who arrives from Weibo sign-in: profile values come in as Intent
 * extras, and the form collects a phone number, SMS code, password and an optional invitation
 * code. Each network call runs on a new Thread and reports back through mHandler4Api or
 * mUserInfoHandler using integer message codes, so one request's result starts the next. Tapping
 * the get-code view runs mob.ck; its code 116 calls handlerDown, which starts the 60-second
 * countdown and requests mob.code, whose returned code is kept in smsValidCode and compared
 * locally on register. Registering may first pass reg.ic, then runs reg.sina; success fetches
 * user.info, saves its respData to a private file and opens UserActivity.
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
import com.qt49.android.qt49.user.UserActivity;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.MobileUtils;
import org.apache.commons.lang.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * 新浪微博用户进行初始注册
 * 
 */
public class WBRegisterActivity extends BaseActivity {
	/**
	 * 调试标签
	 */
	private static final String TAG = "WBRegisterActivity";
	private String apiBackInvitationCode;
	private String apiBackValidCode;
	/**
	 * Filled from the "openid" extra; sent as "uid" in reg.sina and as "m" in user.info.
	 */
	private String user_id;// 用户的openID
	private String username;// 用户的昵称
	/**
	 * This and the next three fields are sent unchanged to reg.sina as ph, sex, ps and lc.
	 */
	private String photo;// 用户的头像
	private String sex;// 性别
	private String personal_sign;// 个性签名
	private String location;// 所在地

	private EditText phoneNumber;// 手机号码
	private Context mContext;// 上下文
	private EditText validCode;// 手机验证码
	private EditText invitationCode;// 邀请码
	private EditText password;// 登录密码
	private EditText confirmPassword;// 确认密码

	private TextView getSmsValidCode;// 获取手机验证码

	private TextView justLogin;

	private Button registerValidApply;// 注册申请

	/**
	 * Decremented once per tick by runnable and reset to 60 by handlerDown.
	 */
	private int mCount = 60;// 验证码限定时间为60秒
	private Handler mHandler = new Handler();
	/**
	 * Set from respData of a successful mob.code reply; the register check compares the typed code
	 * against it without asking the server.
	 */
	private String smsValidCode = "";// 手机短信验证码
	/**
	 * True from handlerDown until the countdown ends; the phone TextWatcher reads it so edits
	 * cannot re-enable the get-code view mid-count.
	 */
	private boolean mCounting = false;// 是否正在倒数

	/**
	 * 自定义Runnable 智能更新验证码按钮的显示字符 在等待60秒钟过程中禁止再次获取验证码 当到60秒之后，再点击获取验证码
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Decrementing first means the first tick, one second after handlerDown, shows 59;
			// when mCount reaches 0 on the sixtieth tick the label is restored.
			mCount--;
			if (mCount > 0) {
				getSmsValidCode.setText("等待" + mCount + "秒");
				// Reposting itself keeps the once-a-second chain going until the else branch stops
				// it.
				mHandler.postDelayed(this, 1000);
				getSmsValidCode.setClickable(false);
			} else {
				getSmsValidCode
						.setText(getApplication().getString(
								R.string.register_get_sms_valid_code));
				// 重新给Button设置文字
				mCounting = false;
				getSmsValidCode.setClickable(true);// 设置可点击
				mHandler.removeCallbacks(runnable);
			}
		}
	};

	/**
	 * 注册、获取验证码、立即登录的点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			if (v == registerValidApply) {//注册点击事件
				// Checks run in this order and the first failure shows a toast and returns, so no
				// request is sent until all pass.
				if (TextUtils.isEmpty(phoneNumber.getText())) {
					Toast.makeText(getApplication(), "手机号码不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(validCode.getText())) {
					Toast.makeText(getApplication(), "手机验证码不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!StringUtils.equals(smsValidCode, validCode.getText()
						.toString())) {
					Toast.makeText(getApplication(), "手机验证码不正确",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!MobileUtils.isMobile(phoneNumber.getText().toString())) {
					Toast.makeText(getApplication(), "手机号码输入格式错误,请重新输入",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(confirmPassword.getText())) {
					Toast.makeText(getApplication(), "确认密码不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!StringUtils.equals(password.getText().toString(),
						confirmPassword.getText().toString())) {
					Toast.makeText(getApplication(), "两次密码输入不一致,请重新输入",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// An empty invitation code registers directly; a filled one must pass
				// MobileUtils.isMobile and then the server check, whose success code 117 starts
				// registration from mHandler4Api.
				if (TextUtils.isEmpty(invitationCode.getText())) {
					new Thread(mRunnable4Register).start();
				} else {
					if(!MobileUtils.isMobile(invitationCode.getText().toString())){
					Toast.makeText(getApplication(), "邀请码格式输入错误",
							Toast.LENGTH_SHORT).show();
					return;
				}else{
					new Thread(mRunnable4CheckInvitationCode).start();
					}
				}
			} if (v == getSmsValidCode) {
				// 判断输入的手机号是否为空和正确
				if (TextUtils.isEmpty(phoneNumber.getText())
						|| phoneNumber.getText().toString().length() != 11) {
					Toast.makeText(getApplication(), "手机号码非法输入",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 先检查手机号码是否已被注册
				new Thread(mRunnable4MobileVerify).start();
			} if (v == justLogin) {
				intent = new Intent(getApplication(), LoginActivity.class);
			}
			// Only the justLogin branch sets intent, so register and get-code clicks keep this
			// screen open.
			if (intent != null) {
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * 程序初始化入口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qqorwbregister_layout);
		Intent mIntent = getIntent();
		// Any extra not supplied leaves its field null, and that value is later put into the
		// reg.sina parameters.
		if (mIntent != null) {// 获取传递的用户信息
			user_id = mIntent.getStringExtra("openid");
			username = mIntent.getStringExtra("username");
			photo = mIntent.getStringExtra("photo");
			sex = mIntent.getStringExtra("sex");
			personal_sign = mIntent.getStringExtra("personal_sign");
			location = mIntent.getStringExtra("location");
		}
		initilization();
		initBottomBtn(this, LoginActivity.class);
	}

	@Override
	protected void onDestroy() {
		// Drops a pending countdown tick so runnable does not run again after the activity is
		// destroyed.
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/*
	 * 初始化控件和监听器
	 */
	private void initilization() {
		phoneNumber = (EditText) findViewById(R.id.et_register_phone_number_qqorwb);
		validCode = (EditText) findViewById(R.id.et_register_valid_code_qqorwb);
		invitationCode = (EditText) findViewById(R.id.et_register_invitation_code_qqorwb);
		getSmsValidCode = (TextView) findViewById(R.id.et_get_sms_valid_code_qqorwb);
		justLogin = (TextView) findViewById(R.id.tv_just_login_qqorwb);
		password = (EditText) findViewById(R.id.et_register_password_qqorwb);
		confirmPassword = (EditText) findViewById(R.id.et_register_confirm_password_qqorwb);
		registerValidApply = (Button) findViewById(R.id.bt_register_valid_apply_qqorwb);
		mContext = this;
		getSmsValidCode.setOnClickListener(listener);
		justLogin.setOnClickListener(listener);
		registerValidApply.setOnClickListener(listener);
		// 手机号码为11位时才允许获取验证码
		phoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// For example, a 10-digit number, or any number while mCounting is true, leaves
				// the view unclickable.
				if (s.toString().length() == 11 && !mCounting) {
					getSmsValidCode.setClickable(true);
				} else {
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
		// 监控focus事件，检查手机号码是否正确
		phoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only on losing focus; it shows a toast but does not block other input.
				if (!hasFocus) {
					if (TextUtils.isEmpty(phoneNumber.getText())) {
						showToast("手机号码不能为空");
						return;
					} else if (!MobileUtils.isMobile(phoneNumber.getText()
							.toString())) {
						showToast("手机号码格式不正确");
						return;
					}
				}
			}
		});
	}

	/**
	 * 点击获取验证码后按钮立刻不可用，并进行60秒倒数，同时请求发送验证码
	 */
	protected void handlerDown() {
		// Resets the count and flag for a new 60-second round.
		mCount = 60;// 恢复次数
		mCounting = true;
		// Removing before posting keeps a single tick chain; two chains would take two off mCount
		// each second.
		mHandler.removeCallbacks(runnable);
		mHandler.postDelayed(runnable, 1000); // 一秒后执行runnable
		// 调用请求执行发送验证码的方法
		new Thread(mRunnable4SendSmsValidCode).start();
	}

	private Runnable getUserInfoRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("user.info");
			// The user id is sent as "m"; any non-blank reply is passed on raw with code 256, a
			// blank one as 257.
			params.put("m", user_id);
			String resp = HttpUtils.post(params);
			Message msg = mUserInfoHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				msg.what = 256;
				msg.obj = resp;
			} else {
				msg.what = 257;
			}
			mUserInfoHandler.sendMessage(msg);

		}
	};

	/**
	 * Runnable 请求发送手机短信验证码
	 */
	Runnable mRunnable4SendSmsValidCode = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("mob.code");
			// Reads the phone field from the background thread at send time, so it uses whatever
			// number is typed then.
			params.put("m", phoneNumber.getText().toString());
			String resp = HttpUtils.post(params);
			Message msg = mHandler4Api.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String validCode = j.getString("respData");
                    // "490200" is the success respCode in every reply this screen parses; any
                    // other code shows a toast and returns before a message is sent.
                    if(!StringUtils.equals("490200", respCode)){
                    	showToast("验证码下发失败");
                    	return ;
                    }else{
					msg.what = 35;
					smsValidCode = validCode;
                    }
				} catch (Exception e) {
					// -2 marks a reply that could not be parsed, -3 a blank reply; mHandler4Api
					// turns them into the internal-error and network toasts.
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			mHandler4Api.sendMessage(msg);
			Log.d("RegisterActivity", "接口返回状态为：" + msg.what);
		}
	};
	/**
	 * Runnable 请求校验邀请码
	 */
	Runnable mRunnable4CheckInvitationCode = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("reg.ic");
			params.put("ic", invitationCode.getText().toString());
			String resp = HttpUtils.post(params);
			Message msg = mHandler4Api.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					// 117 leads to registration; 118 carries respInfo, which mHandler4Api shows as
					// the toast text.
					if (StringUtils.equals("490200", respCode)) {
							msg.what = 117;
					} else {
						msg.what = 118;
						msg.obj = j.getString("respInfo");
					}
				} catch (Exception e) {
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			mHandler4Api.sendMessage(msg);
		}
	};

	/**
	 * Runnable 请求检查手机号码是否已被注册
	 */
	Runnable mRunnable4MobileVerify = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("mob.ck");
			params.put("m", phoneNumber.getText().toString());
			String resp = HttpUtils.post(params);
			Message msg = mHandler4Api.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					if (StringUtils.equals("490200", respCode)) {
						// respData "1" gives 115, which clears the phone field; any other value
						// gives 116, which starts the countdown and SMS request.
						if (StringUtils.equals("1", respData)) {
							msg.what = 115;
						} else {
							msg.what = 116;
						}
					} else {
						// A non-success respCode is treated the same as a parse failure.
						msg.what = -2;
					}
				} catch (Exception e) {
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			mHandler4Api.sendMessage(msg);
		}
	};
	
	/**
	 * Runnable 请求进行注册申请
	 */
	Runnable mRunnable4Register = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("reg.sina");
			params.put("uid", user_id);
			params.put("ph", photo);
			params.put("sex", sex);
			params.put("ps", personal_sign);
			params.put("lc", location);
			params.put("pw", password.getText().toString());
			params.put("m", phoneNumber.getText().toString());
			// When the invitation step was skipped this sends the empty field text.
			params.put("ic", invitationCode.getText().toString());
			String resp = HttpUtils.post(params);
			Message msg = mHandler4Api.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					if (StringUtils.equals("490200", respCode)) {
							// 32 starts the user.info fetch; 119 carries respInfo, but its handler
							// case shows a fixed message instead.
							msg.what = 32;
					} else {
						msg.what = 119;
						msg.obj = j.getString("respInfo");
					}
				} catch (Exception e) {
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			mHandler4Api.sendMessage(msg);
		}
	};


	/**
	 * Built in a field initializer, so it uses the Looper of the thread creating the activity and
	 * its switch runs there; codes with no case are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler4Api = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each case matches a code set by the Runnables above: 35 SMS sent, 32 registered, 117
			// invitation valid, 116 number free, 115 number taken, 118 and 119 server refusals.
			case 35:
				showToast(getString(R.string.send_sms_valid_success));
				break;
			case 119:
				showToast("注册失败");
				break;
			case 32:
				Thread t = new Thread(getUserInfoRunnable);
				t.start();
				break;
			case 117:
				new Thread(mRunnable4Register).start();
				break;
			case 116:
				handlerDown();// 手机号码未被注册，发送验证码并进行60秒倒数
				break;
			case 115:
				showToast(getString(R.string.mobile_is_exists_for_qq_or_weibo));
				phoneNumber.setText("");
				break;
			case 118:
				showToast(msg.obj.toString());
				break;
			case -2:
				showToast(getString(R.string.system_inner_error));
				break;
			case -3:
				showToast(getString(R.string.network_not_connect_or_busy));
				break;
			}
		}
	};

	/**
	 * Handles only the user.info result codes 256 and 257 from getUserInfoRunnable.
	 */
	private Handler mUserInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 256:// 成功获取到用户详细信息
				String resp = msg.obj.toString();
				String respData;
				try {
					// A parse error or a missing respData field both end as null and show the
					// failure toast without leaving the screen.
					respData = JSONObject.parseObject(resp).getString(
							"respData");
				} catch (Exception e) {
					respData = null;
				}
				if (respData == null) {
					showToast("获取用户信息失败");
					break;
				}
				OutputStream output;
				try {
					// Mode 0 is Context.MODE_PRIVATE, which replaces any earlier content of the
					// file with the new respData.
					output = openFileOutput(
							"qt49_user_info_json", 0);
					// Written as UTF-8 bytes of the respData string.
					output.write(respData.toString().getBytes("UTF-8"));
					output.flush();
					output.close();
					// 跳转到个人中心
					Intent intent = new Intent(getApplication(), UserActivity.class);
					startActivity(intent);
					// Finishing removes this screen from the back stack after moving to
					// UserActivity; on an IOException the trace is printed and the screen stays.
					finish();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 257:
				showToast("获取用户信息失败");
				break;
			}
		}
	};

}
