/*
 * Shows an order fetched by id and lets the user pay it through Alipay. onCreate reads order_id
 * from the intent, then initilization wires the views and starts orderInfo on a worker thread. The
 * runnable posts "orders.findById" and hands the parsed list to SimpleHandler on the main thread.
 * The handler fills the code, amount and name views from the first order. The click listener
 * toggles the Alipay choice and, on apply, reads the amount back from the displayed text, so
 * payment depends on the handler having filled mMoney.
 */
package com.qt49.android.qt49.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.alipay.Alipay;
import com.qt49.android.qt49.utils.HttpUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.vo.Orders;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 在线支付
 * 
 */
public class OrderToPayActivity extends BaseActivity {

	private static final String TAG = "OrderToPayActivity";

	private TextView mCode;

	private TextView mMoney;

	private TextView mName;

	private TextView mAlipayPay;

	private ImageView mAlipaySelected;

	private LinearLayout mAlipay;

	private Button mOrderApply;

	/**
	 * Taken from the "order_id" intent extra. It is sent as "b" in the lookup and passed on to
	 * Alipay.
	 */
	private String order_id;

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_alipay:
				// The image's tag serves as the selection flag: null means not chosen and "1"
				// means chosen. Each tap flips it and swaps the checkbox image.
				if (mAlipaySelected.getTag() == null) {
					mAlipaySelected
							.setImageResource(R.drawable.takeout_btn_checkbox_checked);
					mAlipaySelected.setTag("1");
				} else {
					mAlipaySelected
							.setImageResource(R.drawable.takeout_btn_checkbox_normal);
					mAlipaySelected.setTag(null);
				}
				break;
			case R.id.bt_order_apply:
				// Apply only proceeds once the Alipay option has been ticked; otherwise a toast
				// asks the user to choose a payment method.
				if (mAlipaySelected.getTag() == null) {
					showToast("请选择支付方式");
				} else {
					// The amount is parsed from the text the handler copied from the order's
					// payment, so "12.5" becomes 12.5.
					double amount = Double.valueOf(mMoney.getText().toString());
					Log.v(TAG, "order id ==> " + order_id);
					// Payment is started with this activity, the order id and the parsed amount;
					// the other arguments are fixed for this screen.
					Alipay pay = new Alipay(OrderToPayActivity.this, "001",
							order_id, "前途光明VIP充值", "前途光明VIP充值",
							1, amount);
					pay.pay();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_to_order_buy_layout);
		Intent mIntent = getIntent();
		if (mIntent != null) {
			order_id = mIntent.getStringExtra("order_id");
		}
		// initilization starts the lookup thread, so order_id has to be read from the intent
		// before this call.
		initilization();
		initTopReturn(this, null);
        initTopMenu(this,"user");
	}

	private void initilization() {
		mCode = (TextView) findViewById(R.id.user_order_code);
		mMoney = (TextView) findViewById(R.id.user_order_money);
		mName = (TextView) findViewById(R.id.user_order_content);
		mAlipayPay = (TextView) findViewById(R.id.alipay_pay);
		mAlipayPay.setText(Html.fromHtml(getString(R.string.alipay_hint_text)));
		mAlipaySelected = (ImageView) findViewById(R.id.alipay_pay_method);
		mAlipay = (LinearLayout) findViewById(R.id.ll_alipay);
		mOrderApply = (Button) findViewById(R.id.bt_order_apply);
		mAlipay.setOnClickListener(listener);
		mOrderApply.setOnClickListener(listener);
		// The order lookup runs off the main thread, and its result returns through mHandler.
		Thread t = new Thread(orderInfo);
		t.start();
	}

	/**
	 * findByid
	 */
	Runnable orderInfo = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("orders.findById");
			params.put("b", order_id);
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					// "490200" with non-blank respData gives 80 and the order list. Any other code
					// gives -1, which SimpleHandler has no case for.
					if (StringUtils.equals("490200", respCode)) {
						if (StringUtils.isNotBlank(respData)) {
							List<Orders> list = JSON.parseArray(respData,
									Orders.class);
							msg.what = 80;
							msg.obj = list;
						}
					} else {
						msg.what = -1;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
	};

	Handler mHandler = new SimpleHandler(this);

	/**
	 * Static handler with a weak reference, so a pending lookup result does not keep the activity
	 * alive.
	 */
	private static class SimpleHandler extends Handler {

		WeakReference<OrderToPayActivity> mActivity;

		SimpleHandler(OrderToPayActivity orderToPayActivity) {
			mActivity = new WeakReference<OrderToPayActivity>(orderToPayActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			OrderToPayActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			switch (msg.what) {
			case -3:
				curr.showToast(curr
						.getString(R.string.network_not_connect_or_busy));
				break;
			case -2:
				curr.showToast(curr.getString(R.string.system_inner_error));
				break;
			case 80:
				@SuppressWarnings("unchecked")
				List<Orders> list = (List<Orders>) msg.obj;
				// Only the first order in the returned list is displayed.
				if (list.size() > 0) {
					Orders orders = list.get(0);
					curr.mCode.setText(orders.getOrder_code().toString());
					curr.mMoney.setText(orders.getPayment().toString());
					// The order type picks the name label: "001" shows the VIP charge string and
					// "004" the integral goods string. Any other type leaves the name view as it
					// was.
					if (StringUtils.equals(orders.getOrder_type(),
							"001")) {
						curr.mName.setText(R.string.vip_charge);
					}
					if (StringUtils.equals(orders.getOrder_type(),
							"004")) {
						curr.mName.setText(R.string.integral_charge_goods);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}

	}
}
