/*
 * Shows one goods item for exchange paid with money and places its order. On create, a worker
 * thread posts "integral.exchange" and hands the reply to SimpleHandler, which fills
 * mIntegralInfo, mIntegralUserInfo and the screen from the first entry of each list. In parallel,
 * UserPostInfoTask fills the delivery fields from the user's saved post address, so whichever of
 * the two runs last on the main thread sets those fields. The apply button checks the fields and
 * needs mIntegralInfo loaded, then a second thread posts "integral.confirmOnlyMoneyExchange" and,
 * on respCode "490200", opens OrderToPayForGoodsActivity and finishes.
 */
package com.qt49.android.qt49.integral;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.user.OrderToPayForGoodsActivity;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.IntegralInfo;
import com.qt49.android.qt49.vo.IntegralUserInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class IntegralDetailExchangeForMoneyActivity extends BaseActivity {

	private static final String TAG = "IntegralDetailExchangeForMoneyActivity";

	/**
	 * Read from the Intent extra "good_id" and sent as "id" by both requests; stays null if the
	 * Intent lacks it.
	 */
	private String good_id;
	private TextView mTitle;
	private TextView mBalance;
	private TextView mVipPrice;
	private TextView mFreight;
	private TextView mGoodRemark;
	private TextView mNeedBalance;
	private EditText mToUser;
	private EditText mToAddress;
	private EditText mToPhone;
	private EditText mToUserRemark;
	private Button mApply;

	/**
	 * Both prices come only from the launching Intent and default to 0 when the extra is missing;
	 * market_price is shown as the needed balance and sent as "mp" with the order.
	 */
	private double market_price;
	private double vip_price;

	/**
	 * Set only by SimpleHandler on the main thread after a successful load; null until then, which
	 * the apply button checks before ordering.
	 */
	private IntegralInfo mIntegralInfo;
	private IntegralUserInfo mIntegralUserInfo;

	/**
	 * Built during construction on the main thread, so its messages are handled there.
	 */
	Handler mHandler = new SimpleHandler(this);

	/**
	 * Reports through mHandler with what 256 and the raw reply text on success, -2 when parsing
	 * throws, and -3 on a blank reply.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Gives this worker thread its own Looper. It is quit before the loop() call at the
			// end, so the thread ends after posting.
			Looper.prepare();
			Map<String, String> params = HttpUtils
					.getCommonMap("integral.exchange");
			params.put("id", good_id);
			params.put("un", getUserInfo().getUsername());
			String resp = HttpUtils.post(params);
			// If parsing yields null, what stays 0, which matches no case in SimpleHandler, so
			// nothing is shown.
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					if (j != null) {
						msg.what = SimpleHandler.GET_EXCHANGE_INFO_SUCCESS;
						// The raw text is passed, not the parsed object; the handler parses it
						// again.
						msg.obj = resp;
					}
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
			Looper.myLooper().quit();
			Looper.loop();
		}
	};

	/**
	 * Started only from the apply button after mIntegralInfo is loaded; the edit fields and prices
	 * are read at send time.
	 */
	Runnable mRunnable4Confirm = new Runnable() {
		@Override
		public void run() {
			Looper.prepare();
			Map<String, String> params = HttpUtils
					.getCommonMap("integral.confirmOnlyMoneyExchange");
			params.put("id", good_id);
			params.put("un", getUserInfo().getUsername());
			params.put("mp", String.valueOf(market_price));
			params.put("ft", String.valueOf(mIntegralInfo.getFreight()));
			params.put("tu", mToUser.getText().toString().trim());
			params.put("tad", mToAddress.getText().toString().trim());
			params.put("tm", mToPhone.getText().toString().trim());
			params.put("rm", mToUserRemark.getText().toString().trim());
			params.put("tp", "004");
			String resp = HttpUtils.post(params);
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String order_id = j.getString("order_id");

					// "490200" is the same success code that UserPostInfoTask checks.
					if (StringUtils.equals("490200", respCode)) {
						Intent mIntent = new Intent(
								IntegralDetailExchangeForMoneyActivity.this,
								OrderToPayForGoodsActivity.class);
						// The new order id and the shown goods title go to the pay screen as the
						// extras "order_id" and "productName".
						mIntent.putExtra("order_id", order_id);
						mIntent.putExtra("productName", mTitle.getText()
								.toString());
						startActivity(mIntent);
						finish();
					} else {
						showToast("订单生成失败！");
					}

				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
				}
			} else {
				// A blank reply is reported as -3, giving the same network message as a failed
				// load.
				mHandler.sendEmptyMessage(-3);
				Looper.myLooper().quit();
				Looper.loop();
			}
			// Posted through the view so the button is re-enabled on the main thread once the
			// order attempt ends.
			mApply.post(new Runnable() {
				@Override
				public void run() {
					mApply.setEnabled(true);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_detail_exchange_for_money_layout);
		Intent mIntent = getIntent();
		if (mIntent != null) {
			good_id = mIntent.getStringExtra("good_id");
			// A missing extra gives 0, so the screen then shows 0.0 for that price.
			market_price = mIntent.getDoubleExtra("market_price", 0);
			vip_price = mIntent.getDoubleExtra("vip_price", 0);
		}
		// The load thread starts before initialization finds the views; this is fine because the
		// handler message runs on the main thread only after onCreate returns.
		addDate();
		initialization();
		initTopReturn(this, null);
		initTopMenu(this, "user");
		initBottomBtn(this, IntegralDetailActivity.class);
	}

	private void addDate() {
		Thread t = new Thread(mRunnable);
		t.start();
	}

	private void initialization() {
		mTitle = (TextView) findViewById(R.id.exchange_integral_for_money_exchang_title);
		mBalance = (TextView) findViewById(R.id.exchange_user_balance);
		mNeedBalance = (TextView) findViewById(R.id.exchange_need_balance);
		mVipPrice = (TextView) findViewById(R.id.exchange_vip_price);
		mFreight = (TextView) findViewById(R.id.exchange_for_money_freight);
		mGoodRemark = (TextView) findViewById(R.id.exchange_remark_for_money);

		mToUser = (EditText) findViewById(R.id.exchang_for_money_to_user);
		mToAddress = (EditText) findViewById(R.id.exchang_for_money_to_address);
		mToPhone = (EditText) findViewById(R.id.exchang_to_user_phone_for_money);
		mToUserRemark = (EditText) findViewById(R.id.exchang_to_user_remark_for_money);

		mApply = (Button) findViewById(R.id.bt_integral_for_money_detail_apply);
		mApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String toUser = mToUser.getText().toString();
				String toAddress = mToAddress.getText().toString();
				String toPhone = mToPhone.getText().toString();
				if (StringUtils.isBlank(toUser)) {
					showToast("收货人不能为空！");
				} else if (StringUtils.isBlank(toAddress)) {
					showToast("收货地址不能为空！");
				} else if (StringUtils.isBlank(toPhone)) {
					showToast("收货人联系方式不能为空！");
				} else if (null == mIntegralInfo) {
					// The goods have not loaded (yet); the order needs their freight.
					showToast(getString(R.string.get_data_failure));
				} else {
					// One order a tap: the button takes taps again once the answer is in.
					mApply.setEnabled(false);
					Thread mThread = new Thread(mRunnable4Confirm);
					mThread.start();
				}
			}
		});

		// From Honeycomb on, the thread pool lets this task run in parallel with other AsyncTasks
		// instead of waiting behind them.
		UserPostInfoTask task = new UserPostInfoTask();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Static with a WeakReference so pending messages do not keep the activity alive; a message
	 * that arrives after the activity is gone is dropped.
	 */
	private static class SimpleHandler extends Handler {
		protected static final int GET_EXCHANGE_INFO_SUCCESS = 256;
		WeakReference<IntegralDetailExchangeForMoneyActivity> mActivity;

		SimpleHandler(IntegralDetailExchangeForMoneyActivity activity) {
			mActivity = new WeakReference<IntegralDetailExchangeForMoneyActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			IntegralDetailExchangeForMoneyActivity curr = mActivity.get();
			if (curr != null) {
				switch (msg.what) {
				case SimpleHandler.GET_EXCHANGE_INFO_SUCCESS:
					// Only messages with what 256 carry a String in obj; the other cases read no
					// payload.
					JSONObject j = JSONObject.parseObject((String) msg.obj);
					String goodsList = j.getString("goodsList");
					String userList = j.getString("userList");
					List<IntegralInfo> list = JSON.parseArray(goodsList,
							IntegralInfo.class);
					List<IntegralUserInfo> list1 = JSON.parseArray(userList,
							IntegralUserInfo.class);
					// Only the first entry of each list is used; a missing or empty list is told.
					if (null == list || list.isEmpty() || null == list1 || list1.isEmpty()) {
						curr.showToast(curr.getString(R.string.get_data_failure));
						break;
					}
					curr.mIntegralInfo = list.get(0);
					curr.mIntegralUserInfo = list1.get(0);

					curr.mTitle.setText(curr.mIntegralInfo.getGoods_name());
					curr.mBalance.setText(String.valueOf(curr.mIntegralUserInfo
							.getMoney_balance()));
					// The needed balance is market_price from the Intent, not a value from the
					// reply.
					curr.mNeedBalance.setText(String
							.valueOf(curr.market_price));
					curr.mVipPrice.setText(String.valueOf(curr.vip_price));
					curr.mFreight.setText(String.valueOf(curr.mIntegralInfo
							.getFreight()));
					curr.mGoodRemark.setText(curr.mIntegralInfo.getRemarks());
					curr.mToUser.setText(curr.mIntegralUserInfo.getTo_name());
					curr.mToAddress.setText(curr.mIntegralUserInfo
							.getTo_address());
					curr.mToPhone.setText(curr.mIntegralUserInfo.getTo_mobile());
					curr.mToUserRemark.setText(curr.mIntegralUserInfo
							.getTo_remark());

					break;
				case -3:
					curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
					break;
				case -2:
					curr.showToast(curr.getString(R.string.system_inner_error));
					break;
				}
			}
		}
	}

	/**
	 * Fetches the saved delivery address by the user's mobile number; a non-static inner class, so
	 * it writes the edit fields directly in onPostExecute.
	 */
	private class UserPostInfoTask extends
			AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			Map<String, String> mParams = HttpUtils
					.getCommonMap("user.getUserPostAddress");
			mParams.put("mobile", getUserInfo().getMobile());

			String resp = HttpUtils.post(mParams);
			// A blank reply becomes a null result, which onPostExecute skips without a message.
			return (StringUtils.isBlank(resp) ? null : JSONObject
					.parseObject(resp));

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (null != result) {
				String respCode = result.getString("respCode");
				String respData = result.getString("respData");
				// respData is first read as a string so that getJSONObject runs only when it is
				// present.
				if (StringUtils.equals("490200", respCode)
						&& StringUtils.isNotBlank(respData)) {
					JSONObject data = result.getJSONObject("respData");
					String postName = data.getString("postName");
					String postMobile = data.getString("postMobile");
					String postAddress = data.getString("postAddress");
					String postRemark = data.getString("postRemark");

					// A blank saved value is written as an empty string, clearing anything the
					// goods load put there.
					mToUser.setText(StringUtils.isNotBlank(postName) ? postName
							: "");
					mToAddress
							.setText(StringUtils.isNotBlank(postAddress) ? postAddress
									: "");
					mToPhone.setText(StringUtils.isNotBlank(postMobile) ? postMobile
							: "");
					mToUserRemark
							.setText(StringUtils.isNotBlank(postRemark) ? postRemark
									: "");

				}
			}
		}
	}
}
