/*
 * Loads one goods item by good_id and shows its name, points, prices, freight, remarks and
 * picture, with a button that opens the exchange page. onCreate requires a logged-in user, then
 * starts mRunnable on a new thread. The runnable posts integral.exchange with the id and username
 * and reports through SimpleHandler, which calls showGood on success or shows a toast otherwise.
 * The button's Intent comes from exchangeIntent, which subclasses override, and showGood stores
 * the two prices for them.
 */
package com.qt49.android.qt49.integral;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 积分商品详情：按 good_id 取商品（integral.exchange 的 goodsList），立即兑换进入积分兑换页面
 */
public class IntegralDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "IntegralDetailActivity";

	/**
	 * These are protected so subclasses can read them in exchangeIntent. Both prices stay 0 until
	 * showGood runs.
	 */
	protected String good_id;
	protected double market_price;
	protected double vip_price;

	private ImageView mPic;
	private TextView mTitle;
	private TextView mIntegral;
	private TextView mMarketPrice;
	private TextView mVipPrice;
	private TextView mFreight;
	private TextView mRemark;
	private Button mExchange;

	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 商品和兑换都按用户名查询，未登录时先登录
		if (getUserInfo() == null) {
			login(this);
			return;
		}
		setContentView(R.layout.integral_detail_layout);
		good_id = getIntent().getStringExtra("good_id");
		mPic = (ImageView) findViewById(R.id.iv_integral_detail_pic);
		mTitle = (TextView) findViewById(R.id.tv_integral_detail_title);
		mIntegral = (TextView) findViewById(R.id.tv_integral_detail_integral);
		mMarketPrice = (TextView) findViewById(R.id.tv_integral_detail_market_price);
		mVipPrice = (TextView) findViewById(R.id.tv_integral_detail_vip_price);
		mFreight = (TextView) findViewById(R.id.tv_integral_detail_freight);
		mRemark = (TextView) findViewById(R.id.tv_integral_detail_remark);
		mExchange = (Button) findViewById(R.id.bt_integral_detail_exchange);
		mExchange.setOnClickListener(this);
		mProgressDialog = createProgressDialog(this);
		initTopReturn(this, null);
		initTopMenu(this, "jifen");
		showProgressDialog(mProgressDialog);
		new Thread(mRunnable).start();
	}

	/**
	 * 兑换页面，按 good_id 再取商品和用户的收货信息
	 */
	protected Intent exchangeIntent() {
		Intent mIntent = new Intent(this, IntegralDetailExchangeActivity.class);
		mIntent.putExtra("good_id", good_id);
		return mIntent;
	}

	@Override
	public void onClick(View v) {
		startActivity(exchangeIntent());
	}

	/**
	 * 256 带回商品；-1 带回 respInfo；-2 解析出错，-3 无响应
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("integral.exchange");
			params.put("id", good_id);
			// getUserInfo is called again here on the worker thread; onCreate has already checked
			// that it is non-null.
			params.put("un", getUserInfo().getUsername());
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					if (StringUtils.equals("490200", j.getString("respCode"))) {
						msg.what = 256;
						// Only the first element of goodsList is used. A missing or empty list
						// throws here and ends as code -2.
						msg.obj = JSON.parseArray(j.getString("goodsList")).getJSONObject(0);
					} else {
						msg.what = -1;
						msg.obj = j.getString("respInfo");
					}
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					// No obj is set for -2 or -3; the handler shows a string resource instead.
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
	};

	private void showGood(JSONObject good) {
		// getDoubleValue and getIntValue give 0 for a missing field, so absent prices show as 0.0.
		market_price = good.getDoubleValue("market_price");
		vip_price = good.getDoubleValue("vip_price");
		mTitle.setText(good.getString("goods_name"));
		mIntegral.setText(String.valueOf(good.getIntValue("integral")));
		mMarketPrice.setText(String.valueOf(market_price));
		mVipPrice.setText(String.valueOf(vip_price));
		mFreight.setText(String.valueOf(good.getIntValue("freight")));
		mRemark.setText(good.getString("Remarks"));
		// A blank pic_url leaves the ImageView as laid out. Otherwise Glide loads the full URL
		// built by ImageUtils.
		if (StringUtils.isNotBlank(good.getString("pic_url"))) {
			Glide.with(this).load(ImageUtils.getImageUrl(good.getString("pic_url")))
					.diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade().into(mPic);
		}
		// The button is enabled only here, after a good has been shown.
		mExchange.setEnabled(true);
	}

	private Handler mHandler = new SimpleHandler(this);

	private static class SimpleHandler extends Handler {

		WeakReference<IntegralDetailActivity> mActivity;

		SimpleHandler(IntegralDetailActivity activity) {
			mActivity = new WeakReference<IntegralDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			IntegralDetailActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			// The dialog is dismissed for every outcome before the code is examined.
			curr.destoryProgressDialog(curr.mProgressDialog);
			switch (msg.what) {
			case 256:
				curr.showGood((JSONObject) msg.obj);
				break;
			case -1:
				curr.showToast(String.valueOf(msg.obj));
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
