/*
 * Lets a user back a crowd-funding project. It loads the project, the pledge and the saved
 * delivery details, checks the delivery form, registers the support, then creates an order and
 * starts an Alipay payment. Three AsyncTasks run in sequence: FetchDataTask fills the form at
 * start-up, a click on the pay button runs SupportCrowdFundingTask, and only that task's success
 * starts GeneratorCrowdFundingOrderTask. The order reuses the title that FetchDataTask wrote into
 * mTitle and the amount read from the launching Intent, so both must be in place before paying.
 */
package com.qt49.android.qt49.crowd;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.alipay.Alipay;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.utils.HttpUtils;
import org.apache.commons.lang.StringUtils;

import java.util.Map;

public class CrowdFundingToSupportActivity extends BaseCrowdFundingActivity implements View.OnClickListener  {

	private static final String TAG = "CrowdFundingToSupportActivity";

	private Button mPay;
	private String crowdFundingId;
	
	private TextView mRealityPayAmount;
	private TextView mSupportAmount;
	private TextView mPayBackContent;
	private TextView mTitle;
	private TextView mUsername;
	
	private EditText mReceivingName;
	private EditText mReceivingAddress;
	private EditText mReceivingMobile;
	private EditText mReceivingRemark;
	
	/**
	 * Pledged amount from the launching Intent, 0 if the extra is absent. It is sent as the order
	 * amount and passed to Alipay.
	 */
	private Long crowdFundingSupportMoney;
	
	private Dialog mProgressDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crowd_funding_to_support_layout);
		
		//获取传递过来的项目ID
		Intent intent = getIntent();
		crowdFundingId = intent.getStringExtra("crowdFundingId");
		crowdFundingSupportMoney = intent.getLongExtra("crowdFundingSupportMoney", 0);
		
		init();
		initBottomBtn(this,CrowdFundingDetails.class);
		initTopMenu(this,"zhuli");
		initPublish();
	}
	
	private void init() {
		mPay = (Button) findViewById(R.id.bt_pay);
		mRealityPayAmount = (TextView)findViewById(R.id.reality_pay_amount);
		mSupportAmount = (TextView)findViewById(R.id.support_amount);
		mPayBackContent = (TextView)findViewById(R.id.pay_back_content);
		mUsername = (TextView)findViewById(R.id.publish_username);
		
		mReceivingName = (EditText)findViewById(R.id.receiving_name);
		mReceivingAddress = (EditText)findViewById(R.id.receiving_address);
		mReceivingMobile = (EditText)findViewById(R.id.receiving_mobile);
		mReceivingRemark = (EditText)findViewById(R.id.receiving_remark);
		mTitle = (TextView)findViewById(R.id.title);
		
		mProgressDialog = createProgressDialog(this);
		
		mPay.setOnClickListener(this);
		
        FetchDataTask mAsyncTask = new FetchDataTask();
        
        // The dialog is shown before the task starts and is dismissed in
        // FetchDataTask.onPostExecute, whether or not a reply arrived.
        mProgressDialog.show();
		// executeOnExecutor exists only from Honeycomb on, hence the version check. The thread
		// pool lets this task run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mAsyncTask.execute();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_pay: {
				// 如果收货人信息为空，提示用户输入收货人的信息
				if (TextUtils.isEmpty(mReceivingName.getText())
						|| StringUtils.isBlank(mReceivingName.getText().toString().trim())) {
					showToast("收货人不能为空");
					return;
				}
				
				if (TextUtils.isEmpty(mReceivingAddress.getText())
						|| StringUtils.isBlank(mReceivingAddress.getText().toString().trim())) {
					showToast("");
					return;
				}
				
				if (TextUtils.isEmpty(mReceivingMobile.getText())
						|| StringUtils.isBlank(mReceivingMobile.getText().toString().trim())) {
					showToast("");
					return;
				}
				
				
				// The dialog is dismissed in SupportCrowdFundingTask.onPostExecute, and the order
				// step that may follow runs without it.
				mProgressDialog.show();
				
				SupportCrowdFundingTask task = new SupportCrowdFundingTask();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
				
				break;
			}
		}
	}
	
	private class FetchDataTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			Map<String, String> mParams = HttpUtils.getCommonMap("crowd.gotoCrowd");
			mParams.put("id", crowdFundingId);
			mParams.put("cu", getUserInfo().getUsername());
			String resp = HttpUtils.post(mParams);
			// A blank reply yields null, which onPostExecute treats as nothing to show, so the
			// form stays empty.
			return StringUtils.isBlank(resp) ? null : JSONObject.parseObject(resp);
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			Log.v(TAG, "开始请求数据");
		}

		@Override
		protected void onPostExecute(JSONObject j) {
			super.onPostExecute(j);
			mProgressDialog.dismiss();
			if (j != null) {
				JSONArray fundsList = j.getJSONArray("fundsList");
				JSONArray crowdList = j.getJSONArray("crowdList");
				JSONArray userList = j.getJSONArray("userList");
				// Each list is optional and only its first element is read. An absent or empty
				// array leaves the matching views unchanged.
				if (fundsList != null && fundsList.size() > 0) {
					JSONObject o = fundsList.getJSONObject(0);
					String crowd_money = o.getString("crowd_money");
					// Both amount views use the same format string and the same crowd_money value,
					// with "0" when the value is blank.
					mRealityPayAmount.setText(String.format(getString(R.string.reality_pay_amount), StringUtils.isBlank(crowd_money) ? "0" : crowd_money));
					mSupportAmount.setText(String.format(getString(R.string.reality_pay_amount), StringUtils.isBlank(crowd_money) ? "0" : crowd_money));
					
					String reward = o.getString("reward");
					mPayBackContent.setText(StringUtils.isBlank(reward) ? "" : reward);
				}
				if (crowdList != null && crowdList.size() > 0) {
					JSONObject o = crowdList.getJSONObject(0);
					String title = o.getString("title");
					String borrowerCustId = o.getString("username");
					mTitle.setText(StringUtils.isBlank(title) ? "" : title);
					mUsername.setText(String.format(getString(R.string.crowd_funding_publish_username), 
							StringUtils.isBlank(borrowerCustId) ? "" : borrowerCustId));
				}
				if (userList != null && userList.size() > 0) {
					JSONObject o = userList.getJSONObject(0);
					String realname = o.getString("realname");
					String to_address = o.getString("to_address");
					String to_mobile = o.getString("to_mobile");
					String to_remark = o.getString("to_remark");
					
					// The delivery form is filled from the user's stored details, so the checks in
					// onClick can pass without retyping.
					mReceivingName.setText(StringUtils.isBlank(realname) ? "" : realname);
					mReceivingAddress.setText(StringUtils.isBlank(to_address) ? "" : to_address);
					mReceivingMobile.setText(StringUtils.isBlank(to_mobile) ? "" : to_mobile);
					mReceivingRemark.setText(StringUtils.isBlank(to_remark) ? "" : to_remark);
					
				}
			}
		}
	}
	
	/**
	 * 请求服务器获取订单号
	 */
	private class GeneratorCrowdFundingOrderTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			Map<String, String> mParams = HttpUtils.getCommonMap("orders.add");
			mParams.put("un", getUserInfo().getUsername()); // 用户名
			mParams.put("tp", "002"); // 订单类型为群众筹资类型
			// The product name is whatever mTitle shows at this point, so it is empty if
			// FetchDataTask found no crowdList entry.
			mParams.put("gn", mTitle.getText().toString()); // 商品名称
			// String.valueOf on the Long gives its decimal digits, so 500 becomes "500". The same
			// value goes to Alipay below.
			mParams.put("pm", String.valueOf(crowdFundingSupportMoney)); // 支持的金钱
			Log.v(TAG, "请求参数：" + JSONObject.toJSONString(mParams));
			String resp = HttpUtils.post(mParams);
			return StringUtils.isNotBlank(resp) ? JSONObject.parseObject(resp)
					: null;
		}

		@Override
		protected void onPostExecute(JSONObject j) {
			super.onPostExecute(j);
			if (j != null) {
				String respCode = j.getString("respCode");
				String respInfo = j.getString("respInfo");
				String order_id = j.getString("order_id");
				// Payment starts only when the code is "490200" and an order id came back.
				// Otherwise respInfo is shown, and a null reply does nothing.
				if (StringUtils.equals("490200", respCode) && StringUtils.isNotBlank(order_id)) {
					Log.v(TAG, "the orderId ==> " + order_id);
					
					// The mTitle text is passed for both text arguments of the payment, along with
					// the order type "002" used in the order request.
					Alipay alipay = new Alipay(CrowdFundingToSupportActivity.this, 
							"002", order_id, mTitle.getText().toString(), 
								mTitle.getText().toString(),
								1, crowdFundingSupportMoney);
					alipay.pay();
				} else {
					showToast(respInfo);
				}
			}
		}

	}
	
	/**
	 * 支持新的群众筹资项目
	 *
	 */
	private class SupportCrowdFundingTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			Map<String, String> mParams = HttpUtils.getCommonMap("crowd.support");
			mParams.put("rd", crowdFundingId);
			// The launched project's number comes from SimpleCache under "crowd_id", not from this
			// activity's extras.
			mParams.put("cd", String.valueOf(SimpleCache.get("crowd_id")));	// 发起的项目编号
			mParams.put("un", getUserInfo().getUsername());
			mParams.put("ta", mReceivingName.getText().toString());
			mParams.put("tm", mReceivingMobile.getText().toString());
			mParams.put("tn", mReceivingAddress.getText().toString());
			// The remark is trimmed, and a blank one is sent as "".
			mParams.put("tr", 
					(TextUtils.isEmpty(mReceivingRemark.getText()) 
							|| StringUtils.isBlank(mReceivingRemark.getText().toString().trim())
							? "" : mReceivingRemark.getText().toString().trim()));
			String resp = HttpUtils.post(mParams);
			return StringUtils.isBlank(resp) ? null : JSONObject.parseObject(resp);
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			Log.v(TAG, "开始请求数据");
		}

		@Override
		protected void onPostExecute(JSONObject j) {
			super.onPostExecute(j);
			// The dialog is dismissed before the reply is inspected, so a null reply closes it
			// without any message.
			mProgressDialog.dismiss();
			if (j != null) {
				String respCode = j.getString("respCode");
				String respData = j.getString("respData");
				String respInfo = j.getString("respInfo");
				// Success needs both respCode "490200" and respData "1". The order is then
				// generated and handed to Alipay.
				if (StringUtils.equals("490200", respCode)) {
					if(StringUtils.equals("1", respData)) {
						new GeneratorCrowdFundingOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else{
						// A "490200" code with respData other than "1" still counts as refused and
						// shows respInfo.
						showToast(respInfo);
					}
				}
				else{
					showToast(respInfo);
				}
			}
		}
	}
	
}
