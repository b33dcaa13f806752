/*
 * Signs a user in with a mobile number and password through two chained network steps, or hands
 * off to QQ or Weibo registration screens. The login button validates both fields and starts a
 * worker thread, and its response reaches mHandler on the main thread. Only respCode 490200 starts
 * a second worker, which fetches user info. mUserInfoHandler saves the returned respData to a
 * private file and then opens UserActivity. The QQ and Weibo icons call SignIn inside the click
 * and pass profile fields to registration as extras.
 */
package com.qt49.android.qt49;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qt49.android.qt49.constants.User;
import com.qt49.android.qt49.login.UsersAPI;
import com.qt49.android.qt49.user.UserActivity;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.JSONUtils;
import org.apache.commons.lang.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONObject;

import signin.SignIn;

public class LoginActivity extends BaseActivity {
	private static final String TAG = LoginActivity.class.getSimpleName();
	private EditText userId;
	private EditText password;
	private TextView register;
	private TextView findPassword;
	private Button loginApply;
	private ImageView qqregister;
	private ImageView weiboregister;
	private ImageView back_view;
	private UsersAPI mUsersAPI;
	private User user;
	
	
	private long uid;
	
	private String openid;
	/**
	 * QQ用户
	 */
	private String nickname;
	private String figureurl_qq_1;
	private String gender;
	
	private String userid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		initilization();
		initTopReturn(this, null);

	}

	private void initilization() {
		this.userId = ((EditText) findViewById(R.id.et_user_id));
		this.password = ((EditText) findViewById(R.id.et_password));
		this.register = ((TextView) findViewById(R.id.tv_mobile_quick_register));
		this.findPassword = ((TextView) findViewById(R.id.tv_find_password));
		this.loginApply = ((Button) findViewById(R.id.bt_user_login_apply));
		this.register.setOnClickListener(this.listener);
		this.findPassword.setOnClickListener(this.listener);
		this.loginApply.setOnClickListener(this.listener);
		this.qqregister = ((ImageView) findViewById(R.id.iv_qq_register));
		this.weiboregister = ((ImageView) findViewById(R.id.iv_weibo_register));
		this.qqregister.setOnClickListener(this.listener);
		this.weiboregister.setOnClickListener(this.listener);

	}

	/**
	 * Each branch either sets intent, which the final check starts before finishing this activity,
	 * or starts background work for the login button. In the login case intent stays null, so this
	 * screen stays open until the user-info step succeeds.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			if (v == LoginActivity.this.register) {
				intent = new Intent(getApplication(), RegisterActivity.class);
			}
			if (v == LoginActivity.this.findPassword) {
				intent = new Intent(getApplication(), FindPasswordActivity.class);
			}
			if (v == LoginActivity.this.back_view) {
				intent = new Intent(getBaseContext(), MainActivity.class);
			}
			// QQ登录：取得QQ用户信息后进入QQ注册
			if (v == LoginActivity.this.qqregister) {
				// The openid from SignIn.signIn is used to fetch the QQ profile map. Its nickname,
				// figureurl_qq_1 and gender values are forwarded as the username, photo and sex
				// extras.
				openid = SignIn.signIn(SignIn.QQ);
				Map<String, String> info = SignIn.user(SignIn.QQ, openid);
				nickname = info.get("nickname");
				figureurl_qq_1 = info.get("figureurl_qq_1");
				gender = info.get("gender");
				intent = new Intent(getApplication(), QQORWBRegisterActivity.class);
				intent.putExtra("openid", openid);
				intent.putExtra("username", nickname);
				intent.putExtra("photo", figureurl_qq_1);
				intent.putExtra("sex", gender);
			}
			// 微博登录：取得微博用户信息后进入微博注册
			if (v == LoginActivity.this.weiboregister) {
				// The result of SignIn.signIn must parse as a long, or Long.parseLong throws
				// NumberFormatException inside this click. The User returned by UsersAPI.show
				// supplies all six extras.
				uid = Long.parseLong(SignIn.signIn(SignIn.WEIBO));
				mUsersAPI = new UsersAPI();
				user = mUsersAPI.show(uid);
				intent = new Intent(getApplication(), WBRegisterActivity.class);
				intent.putExtra("openid", user.getIdstr());
				intent.putExtra("username", user.getScreen_name());
				intent.putExtra("photo", user.getAvatar_large());
				intent.putExtra("sex", user.getGender());
				intent.putExtra("personal_sign", user.getDescription());
				intent.putExtra("location", user.getLocation());
			}
			// Checks userId, then password, for empty text and toasts at the first gap. The
			// network call starts only when both are filled.
			if (v == LoginActivity.this.loginApply) {
				if (TextUtils.isEmpty(LoginActivity.this.userId.getText())) {
					LoginActivity.this.toast("用户名不能为空");
					return;
				}
				if (TextUtils.isEmpty(LoginActivity.this.password.getText())) {
					LoginActivity.this.toast("密码不能为空");
					return;
				}
				Thread t = new Thread(login);
				t.start();
			}
			
			if (intent != null) {
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();
			}
		}
	};

	private void toast(String content) {
		Toast.makeText(getApplication(), content, Toast.LENGTH_SHORT).show();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x100: {
				JSONObject j = JSONUtils.fromJsonStirng2JsonObject(msg.obj
						.toString());
				String respCode = JSONUtils.getString(j, "respCode");

				// Only this exact respCode goes on to fetch user info. Any other value is reported
				// as a wrong number or password.
				if (StringUtils.equals("490200", respCode)) {
					Thread t = new Thread(getUserInfoRunnable);
					t.start();
				} else {
					toast("手机号或密码输入错误");
				}
				break;
			}
			case 0x101:
				toast("登录失败");
				break;
			}
		}
	};
	/**
	 * Sends the "user.login" common parameters with the password under "pw" and the number under
	 * "m". getUserInfoRunnable reads the same userId field again for its own "m" value.
	 */
	private Runnable login = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("user.login");
			params.put("pw", password.getText()
					.toString());
			params.put("m", userId.getText()
					.toString());
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				msg.what = 0x100;
				msg.obj = resp;
			} else {
				msg.what = 0x101;
			}
			mHandler.sendMessage(msg);
		}
	};
	private Handler mUserInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x100: {
				String resp = msg.obj.toString();
				JSONObject j = JSONUtils
						.fromJsonStirng2JsonObject(resp);
				JSONObject respData = JSONUtils.getJSONObject(j,
						"respData");
				// A present respData is written as UTF-8 JSON to the app-private file
				// qt49_user_info_json, and MODE_PRIVATE replaces any earlier content. UserActivity
				// opens only after the write and close succeed. An IOException only prints its
				// trace, and the user stays on this screen.
				if (respData != null) {
					OutputStream output;
					try {
						output = openFileOutput(
								"qt49_user_info_json",
								MODE_PRIVATE);
						output.write(respData.toString().getBytes("UTF-8"));
						output.flush();
						output.close();
						Intent intent = new Intent(getApplication(),
								UserActivity.class);
						LoginActivity.this.startActivity(intent);
						LoginActivity.this.finish();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					LoginActivity.this.toast("获取用户信息失败");
				}
				break;
			}
			case 0x101:
				LoginActivity.this.toast("获取用户信息失败");
				break;
			}
		}
	};
	/**
	 * Runs only after a 490200 login. It posts "user.info" with the number typed in userId and
	 * reports through mUserInfoHandler.
	 */
	private Runnable getUserInfoRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("user.info");
			params.put("m", userId.getText()
					.toString());
			String resp = HttpUtils.post(params);
			Message msg = mUserInfoHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				msg.what = 0x100;
				msg.obj = resp;
			} else {
				msg.what = 0x101;
			}
			mUserInfoHandler.sendMessage(msg);
		}
	};

}
