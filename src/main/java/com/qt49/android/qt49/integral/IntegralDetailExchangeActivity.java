/*
 * Shows one exchangeable goods item together with the user's score and saved delivery details, and
 * submits the exchange. onCreate starts mRunnable, which posts "integral.exchange" for the good_id
 * extra on a worker thread and hands the raw response to SimpleHandler, which parses it on the
 * main thread and fills the views and mIntegralInfo. The apply button then checks the loaded score
 * against the needed integral and the delivery fields, and runs mRunnable4Confirm, which reads
 * those views and mIntegralInfo and posts "integral.confirmExchange". A "490200" answer closes
 * this screen and opens IntegralExchangeSuccessActivity.
 */
package com.qt49.android.qt49.integral;

import android.content.Intent;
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
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.IntegralInfo;
import com.qt49.android.qt49.vo.IntegralUserInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class IntegralDetailExchangeActivity extends BaseActivity {

	
	
	private static final String TAG = "IntegralDetailExchangeActivity";
	
	private TextView	mTitle;
	private TextView	mIntegral;
	private TextView	mNeedIntegral;
	private TextView 	mFreight;
	private TextView	mGoodRemark;
	private EditText   	mToUser;      
	private EditText 	mToAddress;
	private EditText	mToPhone;
	private EditText 	mToUserRemark;
	private Button		mApply;
	private Button confirmExchange;
	
	
	/**
	 * Id of the goods from the "good_id" extra; sent with both the load and the confirm request.
	 */
	private String good_id;
	
	private IntegralInfo mIntegralInfo;
	private IntegralUserInfo mIntegralUserInfo;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	Handler mHandler = new SimpleHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_detail_exchange_layout);
		Intent mIntent = getIntent();
		if(mIntent != null){
			good_id = mIntent.getStringExtra("good_id");
		}
		// The load starts before the views are found, but its result arrives as a message handled
		// on the main thread, which cannot run until onCreate returns, so the views are set by
		// then.
		addDate();
		initialization();
		initTopReturn(this, null);
		initTopMenu(this, "user");
	}
	
	private void addDate(){
		 Thread t = new Thread(mRunnable);
		 t.start();
	}
	
	private void initialization(){
		mTitle = (TextView) findViewById(R.id.exchange_integral_exchang_title);
		mIntegral = (TextView) findViewById(R.id.exchange_user_integral);
		mNeedIntegral = (TextView) findViewById(R.id.exchange_need_integral);
		mFreight = (TextView) findViewById(R.id.exchange_freight);
		mGoodRemark = (TextView) findViewById(R.id.exchange_remark);
		mToUser = (EditText) findViewById(R.id.exchang_to_user);
		mToAddress = (EditText) findViewById(R.id.exchang_to_address);
		mToPhone = (EditText) findViewById(R.id.exchang_to_user_phone);
		mToUserRemark = (EditText) findViewById(R.id.exchang_to_user_remark);
		mApply = (Button) findViewById(R.id.bt_integral_detail_apply);
		mApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The goods have not loaded (yet); the order needs their score and freight.
				if(null == mIntegralInfo){
					showToast(getString(R.string.get_data_failure));
					return;
				}
				//验证积分是否够用
				Integer integral = Integer.parseInt(mIntegral.getText().toString());
				Integer needIntegral = Integer.parseInt(mNeedIntegral.getText().toString());
				if(integral < needIntegral){
					showToast("您的积分不足！");
					return;
				}
				String toUser = mToUser.getText().toString();
				String toAddress = mToAddress.getText().toString();	
				String toPhone = mToPhone.getText().toString();
				if(StringUtils.isBlank(toUser)){
					showToast("收货人不能为空！");
					return;
				}else if(StringUtils.isBlank(toAddress)){
					showToast("收货地址不能为空！");
					return;
				}else if(StringUtils.isBlank(toPhone)){
					showToast("收货人联系方式不能为空！");
					return;
				}
				// One exchange a tap: the button takes taps again once the answer is in.
				mApply.setEnabled(false);
				// The worker reads the form and mIntegralInfo itself, so nothing is passed to it.
				Thread mThread = new Thread(mRunnable4Confirm);
				mThread.start(); 
			}
		});
	}

	/** 加载兑换信息 */
	Runnable mRunnable = new Runnable(){

		@Override
		public void run() {
			// Gives this worker thread its own Looper.
			Looper.prepare();
			Map<String,String> params = HttpUtils.getCommonMap("integral.exchange");
			params.put("id", good_id);
			params.put("un", getUserInfo().getUsername());
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if(StringUtils.isNotBlank(resp)){
				try{
					JSONObject j = JSONObject.parseObject(resp);
					// If parsing yields null, msg.what stays 0 and the handler's default case
					// ignores it.
					if(j != null){
						msg.what = SimpleHandler.GET_EXCHANGE_INFO_SUCCESS;
						// The raw string is passed on and parsed again by the handler.
						msg.obj = resp;
					}
				}catch(Exception ex){
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;
				}
			}else{
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
			// quit() runs first, so the following loop() returns at once and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
		
	};
	
	/** 确认 */
	Runnable mRunnable4Confirm = new Runnable(){

		@Override
		public void run() {
			Looper.prepare();

			Map<String,String> params = HttpUtils.getCommonMap("integral.confirmExchange");
			params.put("id", good_id);
			params.put("un", getUserInfo().getUsername());
			// Required integral and freight come from the loaded goods, which the click guard
			// ensured is not null.
			params.put("nit", String.valueOf(mIntegralInfo.getIntegral()));
            params.put("ft", String.valueOf(mIntegralInfo.getFreight()));
            params.put("tu", mToUser.getText().toString().trim());
            params.put("tad", mToAddress.getText().toString().trim());
            params.put("tm", mToPhone.getText().toString().trim());
            params.put("rm", mToUserRemark.getText().toString().trim());
			String resp = HttpUtils.post(params);
			if(StringUtils.isNotBlank(resp)){
					try{
						JSONObject j = JSONObject.parseObject(resp);
						String respCode = j.getString("respCode");
						// "490428" and "490427" each show their own toast; "490200" opens the
						// success screen; any other code shows nothing and only re-enables the
						// button.
						if(StringUtils.equals("490428", respCode)){
        						showToast("您的积分不足！");
        				}
						if (StringUtils.equals("490427",respCode)) {
							showToast("您的余额不足！");
						}
						  if(StringUtils.equals("490200", respCode)){
				                Intent mIntent = new Intent(IntegralDetailExchangeActivity.this, IntegralExchangeSuccessActivity.class);
				                // finish() only marks this activity to close, so the success
				                // screen is still started on the next line.
				                finish();
				                startActivity(mIntent);
				        }
					}catch(Exception ex){
						Log.e(TAG, "error:" + ex.getMessage(), ex);
						// Parse failures and blank responses go to the handler, which shows the
						// matching error text on the main thread.
						mHandler.sendEmptyMessage(-2);
						
					}
				}else{
					mHandler.sendEmptyMessage(-3);
					Looper.myLooper().quit();
					Looper.loop();
				}
				// The button is re-enabled through post() because views may only be changed on the
				// main thread; this runs after every outcome, including errors.
				mApply.post(new Runnable() {
					@Override
					public void run() {
						mApply.setEnabled(true);
					}
				});
		}
		
	};
	
	
	private static class SimpleHandler extends Handler{

		/**
		 * Code for a loaded response, distinct from the -2 and -3 error codes.
		 */
		protected static final int GET_EXCHANGE_INFO_SUCCESS = 256;
		WeakReference<IntegralDetailExchangeActivity> mActivity; 
		SimpleHandler(IntegralDetailExchangeActivity activity){
			mActivity = new WeakReference<IntegralDetailExchangeActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Weak reference so a late response after the activity is gone is dropped.
			IntegralDetailExchangeActivity curr = mActivity.get();
			if(curr != null){
				switch (msg.what) {
				case -3:
					curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
					break;
				case -2:
					curr.showToast(curr.getString(R.string.system_inner_error));
					break;
				case GET_EXCHANGE_INFO_SUCCESS:
					JSONObject j = JSONObject.parseObject((String) msg.obj);
					String goodsList = j.getString("goodsList");
					String userList = j.getString("userList");
					List<IntegralInfo> list = JSON.parseArray(goodsList, IntegralInfo.class);
					List<IntegralUserInfo> list1 = JSON.parseArray(userList, IntegralUserInfo.class);
					// Only the first goods entry and the first user entry are used; a missing or
					// empty list is told.
					if(null == list || list.isEmpty() || null == list1 || list1.isEmpty()){
						curr.showToast(curr.getString(R.string.get_data_failure));
						break;
					}
					curr.mIntegralInfo = list.get(0);
					curr.mIntegralUserInfo = list1.get(0);
					curr.mTitle.setText(curr.mIntegralInfo.getGoods_name());
					// The balance and needed integral written here are what the apply button
					// parses and compares.
					curr.mIntegral.setText(String.valueOf(curr.mIntegralUserInfo.getScore_balance()));
					curr.mNeedIntegral.setText(String.valueOf(curr.mIntegralInfo.getIntegral()));
					curr.mFreight.setText(String.valueOf(curr.mIntegralInfo.getFreight()));
					curr.mGoodRemark.setText(curr.mIntegralInfo.getRemarks());
					curr.mToUser.setText(curr.mIntegralUserInfo.getTo_name());
					curr.mToAddress.setText(curr.mIntegralUserInfo.getTo_address());
					curr.mToPhone.setText(curr.mIntegralUserInfo.getTo_mobile());
					curr.mToUserRemark.setText(curr.mIntegralUserInfo.getTo_remark());
					break;
				default:
					break;
				}
			}
		}
	
		
		
	};
	
	
}
