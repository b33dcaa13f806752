/*
 * Shows the user centre: name, points, balance, VIP status and avatar, with buttons that open the
 * related screens. When started with the "user_reload" extra set, GetUserInfoTask fetches the
 * profile by mobile number, writes it to the private file "qt49_user_info_json" and then calls
 * readUserInfo. Otherwise readUserInfo shows the stored file at once, while the mScoreAndMoney
 * thread refreshes points, balance and VIP fields. That thread hands its result to SimpleHandler,
 * which updates the views on the main thread. If the profile file is missing, the user is sent to
 * LoginActivity.
 */
package com.qt49.android.qt49.user;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.ImageShower;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.know.KnowActivity;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.utils.UserInfoUtils;
import com.qt49.android.qt49.view.CircleImageView;
import com.qt49.android.qt49.vo.UserInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 用户中心首页
 */
public class UserActivity extends BaseActivity {

	/**
	 * Each of these is routed through the shared listener, which opens one target screen and
	 * finishes this activity.
	 */
	private Button orderManager, myFinaceCenter, userInfo, myAnswer, settings,
			messageManage, myFavorite, mMyCrowdFunding;

	private TextView mUserId, mUserIntegral, mMoneyBalance, mVipCode;
	private ImageView mBack;
	private CircleImageView mUserLogo;
	/**
	 * Either readUserInfo or the handler makes one of these sections visible, chosen from is_vip
	 * and vip_id. Code in this class only ever sets them VISIBLE, never hides them.
	 */
	private LinearLayout mToBeVip, mVip, mRenewVip;
	private ImageView mVipImage;
	/**
	 * Full avatar URL built in readUserInfo and passed to ImageShower when the logo is tapped. It
	 * stays null until readUserInfo has run, so on the reload path it is only set once the server
	 * answers.
	 */
	private String imageSource;

	/**
	 * Values of Message.what that mScoreAndMoney sends to SimpleHandler.
	 */
	private static final int CHAXUN_SUCCESS = 0x10010;

	private static final int CHAXUN_FAILURE = 0x10011;

	/**
	 * Copied from the "user_reload" intent extra in onCreate before initilization reads it. It
	 * picks the server-first load path.
	 */
	private boolean hasReload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_index_layout);
		// 是否需要重新获取用户数据
		hasReload = getIntent().getBooleanExtra("user_reload", false);
		initilization();
		initTopReturn(this, null);
		initTopMenu(this, "user");
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent mIntent=new Intent(this,KnowActivity.class);
		startActivity(mIntent);
		finish();
	}
	/**
	 * Binds every view and its click listener first, because both load paths below write into
	 * these views.
	 */
	private void initilization() {
		orderManager = (Button) findViewById(R.id.iv_user_center_order_manage);
		myFinaceCenter = (Button) findViewById(R.id.iv_user_center_user_finace_center);
		userInfo = (Button) findViewById(R.id.iv_user_center_user_info);
		myAnswer = (Button) findViewById(R.id.iv_user_center_my_answer);
		settings = (Button) findViewById(R.id.iv_user_center_settings);
		messageManage = (Button) findViewById(R.id.iv_user_center_message_manage);
		myFavorite = (Button) findViewById(R.id.iv_user_center_my_favorite);
		mUserLogo = (CircleImageView) findViewById(R.id.iv_user_center_user_logo);
		mMyCrowdFunding = (Button) findViewById(R.id.iv_user_center_my_crowd_funding);

		mUserId = (TextView) findViewById(R.id.tv_user_center_user_name);
		mUserIntegral = (TextView) findViewById(R.id.tv_user_center_user_integrral);
		mMoneyBalance = (TextView) findViewById(R.id.tv_user_center_user_amount);
		mVipCode = (TextView) findViewById(R.id.user_vip);
		mVipImage = (ImageView) findViewById(R.id.vip_image);
		mVip = (LinearLayout) findViewById(R.id.is_vip);
		mToBeVip = (LinearLayout) findViewById(R.id.to_be_vip);
		mRenewVip = (LinearLayout) findViewById(R.id.to_be_vip_next);

		orderManager.setOnClickListener(listener);
		myFinaceCenter.setOnClickListener(listener);
		userInfo.setOnClickListener(listener);
		myAnswer.setOnClickListener(listener);
		settings.setOnClickListener(listener);
		messageManage.setOnClickListener(listener);
		myFavorite.setOnClickListener(listener);
		mMyCrowdFunding.setOnClickListener(listener);
		mToBeVip.setOnClickListener(listener);
		mUserLogo.setOnClickListener(listener);

		// Reload path: nothing is shown until the server replies, the file is rewritten, and
		// readUserInfo displays it.
		if (hasReload) {
			GetUserInfoTask task = new GetUserInfoTask();
			// On Honeycomb and later, plain execute() runs tasks one at a time. The thread pool
			// executor lets this task run without waiting behind others.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						getUserInfo().getMobile());
			} else {
				task.execute(getUserInfo().getMobile());
			}
		} else {
			// 用户积分和余额重新获取
			if (getUserInfo() != null) {
				// Network calls cannot run on the main thread, so the request runs here and the
				// result comes back as a message to mHandler.
				Thread t = new Thread(mScoreAndMoney);
				t.start();
			}
			// Runs before the handler can process the thread's message, because that message is
			// only handled after onCreate returns. The fresh balances therefore overwrite the file
			// values shown here, not the other way round.
			readUserInfo();
		}

	}

	/**
	 * 读取用户信息
	 */
	private void readUserInfo() {
		try {
			InputStream input = openFileInput("qt49_user_info_json");
			if (input == null) {
				// 未登录，跳转到登录界面
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				UserInfo userInfo = UserInfoUtils.toUserInfo(input);
				SimpleCache.put("user_info", userInfo);
				// 将用户信息显示
				mUserId.setText(userInfo.getUsername());
				mUserIntegral.setText(String.valueOf(userInfo
						.getScore_balance()));
				mMoneyBalance.setText(String.valueOf(userInfo
						.getMoney_balance()));
				// is_vip equal to "1" shows the VIP block with vip_id. Otherwise, a blank vip_id
				// offers becoming a VIP and a non-blank one offers renewal.
				if (StringUtils.equals(userInfo.getIs_vip(), "1")) {
					mVip.setVisibility(View.VISIBLE);
					mVipImage.setVisibility(View.VISIBLE);
					mVipCode.setText(String.valueOf(userInfo.getVip_id()));
				} else {
					if(StringUtils.isBlank(userInfo.getVip_id()))
						mToBeVip.setVisibility(View.VISIBLE);
					else
						mRenewVip.setVisibility(View.VISIBLE);
				}
			}
			// The avatar path comes from getUserInfo(), not from the userInfo parsed just above.
			imageSource = getUserInfo().getPhotopath();
			imageSource = ImageUtils.getImageUrl(imageSource);
			
		} catch (FileNotFoundException e) {
			// 未登录，跳转到登录界面
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 重新获取用户信息
	 * 
	 */
	private class GetUserInfoTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Runs off the main thread. params[0] is the mobile number passed in by initilization. A
		 * blank response returns null, so onPostExecute then does nothing.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {

			Map<String, String> mParams = HttpUtils
					.getCommonMap("user.info");
			mParams.put("m", params[0]);
			String resp = HttpUtils.post(mParams);

			if (StringUtils.isBlank(resp))
				return null;
			return JSONObject.parseObject(resp);
		}

		/**
		 * Runs on the main thread. Only respCode "490200" with non-blank respData updates
		 * anything; every other reply just shows respInfo as a toast.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				String respCode = result.getString("respCode");
				String respInfo = result.getString("respInfo");
				String respData = result.getString("respData");
				if (StringUtils.equals("490200", respCode)) {
					// 获取成功
					if (StringUtils.isNotBlank(respData)) {
						// 将返回的用户信息写入文件
						OutputStream output;
						try {
							// MODE_PRIVATE replaces any existing file content, so the file always
							// holds the latest reply.
							output = openFileOutput(
									"qt49_user_info_json",
									Context.MODE_PRIVATE);
							output.write(respData.toString().getBytes("UTF-8"));
							output.flush();
							output.close();
							// The display goes back through the file, so both load paths show data
							// the same way.
							readUserInfo();
						} catch (IOException e) {
							// A failed write is only logged. On this path the views then keep
							// their layout defaults.
							e.printStackTrace();
						}
					} else {
						showToast(respInfo);
					}
				} else {
					showToast(respInfo);
				}
			}
		}
	}

	/**
	 * Runs on every resume, not only after create, so the avatar is reloaded each time the screen
	 * returns. RESULT caches the cropped image on disk.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (getUserInfo() != null)
			Glide.with(this).load(ImageUtils.getImageUrl(getUserInfo().getPhotopath())).placeholder(R.drawable.image_place_background).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().crossFade().into(mUserLogo);
	}

	/**
	 * Unlisted view ids leave intent null and do nothing. Every listed id starts its screen and
	 * then finishes this activity.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.to_be_vip:
				intent = new Intent(UserActivity.this, UserToBeVipActivity.class);
				break;
			case R.id.iv_user_center_order_manage:
				intent = new Intent(UserActivity.this,
						UserOrderManageActivity.class);
				break;
			case R.id.iv_user_center_user_finace_center:
				intent = new Intent(UserActivity.this,
						UserMyFinaceCenterActivity.class);
				break;
			case R.id.iv_user_center_user_info:
				intent = new Intent(UserActivity.this, UserInfoActivity.class);
				break;
			case R.id.iv_user_center_my_answer:
				intent = new Intent(UserActivity.this, MyAnswerActivity.class);
				break;
			case R.id.iv_user_center_settings:
				intent = new Intent(UserActivity.this, UserSettingsActivity.class);
				break;
			case R.id.iv_user_center_message_manage:
				intent = new Intent(UserActivity.this,
						SettingsMessageManagerActivity.class);
				break;
			case R.id.iv_user_center_my_favorite:
				intent = new Intent(UserActivity.this,
						MyFavoriteActivity.class);
				break;
			case R.id.iv_user_center_my_crowd_funding:
				intent = new Intent(UserActivity.this,
						MyFavoriteCrowdFundingActivity.class);
				break;
			// Opens the avatar full-size, using the URL that readUserInfo stored in imageSource.
			case R.id.iv_user_center_user_logo:
				intent = new Intent(UserActivity.this,ImageShower.class);
				intent.putExtra("image_url", imageSource);
				break;
			}

			if (intent != null) {
				startActivity(intent);
				finish();
			}
		}
	};
	
	/**
	 * Fetches the latest points, balance and VIP fields on a worker thread. Any non-blank response
	 * is treated as success and parsed later by the handler.
	 */
	private Runnable mScoreAndMoney = new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("user.scoreAndMoney");
			// The username is encoded with the platform default charset. Base64.DEFAULT adds a
			// trailing line break to the result.
			params.put("b", Base64.encodeToString(getUserInfo().getUsername().getBytes(), Base64.DEFAULT));
			String resp = HttpUtils.post(params);
			// obtainMessage ties the message to mHandler, so sendMessage delivers it to
			// SimpleHandler on the main thread.
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				msg.what = CHAXUN_SUCCESS;
				msg.obj = resp;
			} else {
				msg.what = CHAXUN_FAILURE;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	Handler mHandler = new SimpleHandler(this);
	
	/**
	 * Static, and holding the activity only weakly, so a pending message does not keep a finished
	 * activity in memory. Once the activity is collected, messages are ignored.
	 */
	static class SimpleHandler extends Handler {
		WeakReference<UserActivity> mActivity;

		SimpleHandler(UserActivity activity) {
			mActivity = new WeakReference<UserActivity>(activity);
		}

		public void handleMessage(Message msg) {

			UserActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case CHAXUN_SUCCESS:
				// Without both balance fields the message changes nothing.
				JSONObject j = JSONObject.parseObject(msg.obj.toString());
				if (j == null || StringUtils.isBlank(j.getString("score_balance"))
						|| StringUtils.isBlank(j.getString("money_balance"))) {
					break;
				}
				// Both values are parsed before display. For example, score_balance "120" shows as
				// "120", and money_balance "10" shows as "10.0" because it goes through a double.
				int score_balance = Integer.parseInt(j.getString("score_balance"));
				double money_balance = Double.parseDouble(j.getString("money_balance"));
				String vip_id = j.getString("vip_id");
				String is_vip = j.getString("is_vip");
				activity.mUserIntegral.setText(String.valueOf(score_balance));
				activity.mMoneyBalance.setText(String.valueOf(money_balance));
				if (StringUtils.equals(is_vip, "1")) {
					activity.mVip.setVisibility(View.VISIBLE);
					activity.mVipImage.setVisibility(View.VISIBLE);
					activity.mVipCode.setText(String.valueOf(vip_id));
				} else {
					if(StringUtils.isBlank(vip_id))
						activity.mToBeVip.setVisibility(View.VISIBLE);
					else
						activity.mRenewVip.setVisibility(View.VISIBLE);
				}
				break;
			case CHAXUN_FAILURE:
				activity.showToast("查询失败");
				break;
			}
			super.handleMessage(msg);
		}
	}
}
