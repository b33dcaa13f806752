/*
 * Shows a goods order fetched by id, including recipient details, and lets the user settle it.
 * onCreate reads the order id and product name from the intent. initilization wires the views and
 * starts orderInfo on a worker thread. The runnable posts "orders.findById" and sends the list to
 * SimpleHandler, which fills the amount, contact and address views on the main thread. The click
 * listener toggles the Alipay choice. On apply, it compares the user's balance with the displayed
 * amount to decide between the balance branch and Alipay, so both depend on the handler having
 * filled mMoney.
 */
package com.qt49.android.qt49.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.vo.Orders;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 购买商品
 * 
 */
public class OrderToPayForGoodsActivity extends BaseActivity {

	private TextView mCode;

	private TextView mMoney;

	private TextView mName;

	private TextView mUser;

	private TextView mPhone;

	private TextView mAddress;

	private TextView mRemark;

	private TextView mAlipayPay;

	private ImageView mAlipaySelected;

	private LinearLayout mAlipay;

	private Button mOrderPay;

	/**
	 * From the "order_id" extra; used as "b" in the lookup and passed to Alipay.
	 */
	private String order_id;

	/**
	 * From the "productName" extra. It is shown in mName until the order loads, and an order type
	 * of "001" or "004" replaces it with a fixed label.
	 */
	private String productName;

	private View.OnClickListener listener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_alipay:
				// The tag is the selection flag: null is unselected and "1" is selected. Each tap
				// toggles it together with the checkbox image.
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
				if (mAlipaySelected.getTag() == null) {
					showToast("请选择支付方式!");
				} else {
					// If the user's money balance covers the displayed amount, only a success
					// toast is shown; for example, a balance of 50.0 against 30.0 shows the toast.
					// Otherwise Alipay is started for the full amount.
					if (getUserInfo().getMoney_balance() >= Double
							.valueOf(mMoney.getText().toString())) {
						showToast("余额购买成功");
					} else {
						Alipay pay = null;
						// Goods orders are sent with type "004" and the order id. The current name
						// text is used as both subject and body, followed by the parsed amount.
						pay = new Alipay(OrderToPayForGoodsActivity.this,
								"004", OrderToPayForGoodsActivity.this.order_id,
								mName.getText().toString(), mName.getText()
										.toString(), 1,
								Double.valueOf(mMoney.getText().toString()));
						pay.pay();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_to_order_buy_for_goods_layout);
		Intent mIntent = getIntent();
		// Both extras stay null when no intent is present.
		if (mIntent != null) {
			order_id = mIntent.getStringExtra("order_id");
			productName = mIntent.getStringExtra("productName");
		}
		initilization();
		initTopReturn(this, null);
        initTopMenu(this, "user");
	}

	@SuppressWarnings("deprecation")
	private void initilization() {
		mCode = (TextView) findViewById(R.id.user_order_code);
		mMoney = (TextView) findViewById(R.id.user_order_money);
		mName = (TextView) findViewById(R.id.user_order_content);
		mUser = (TextView) findViewById(R.id.user_order_linkman);
		mPhone = (TextView) findViewById(R.id.user_order_mobile);
		mAddress = (TextView) findViewById(R.id.user_order_address);
		mRemark = (TextView) findViewById(R.id.user_order_remark);
		mAlipayPay = (TextView) findViewById(R.id.alipay_pay);
		mAlipayPay.setText(Html.fromHtml(getString(R.string.alipay_hint_text)));
		mAlipaySelected = (ImageView) findViewById(R.id.alipay_pay_method);
		mAlipay = (LinearLayout) findViewById(R.id.ll_alipay);
		mOrderPay = (Button) findViewById(R.id.bt_order_apply);
		// Set before the lookup starts, so the product name is visible while the order loads.
		mName.setText(productName);
		mAlipay.setOnClickListener(listener);
		mOrderPay.setOnClickListener(listener);
		// The lookup runs on its own thread; the result reaches the views only through mHandler.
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
					// Success needs code "490200" and non-blank respData, which gives 80. Other
					// codes give -1, and SimpleHandler has no case for -1.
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
	 * Static with a weak reference; results that arrive after the activity is collected are
	 * dropped.
	 */
	private static class SimpleHandler extends Handler {

		WeakReference<OrderToPayForGoodsActivity> mActivity;

		SimpleHandler(OrderToPayForGoodsActivity orderToPayActivity) {
			mActivity = new WeakReference<OrderToPayForGoodsActivity>(orderToPayActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			OrderToPayForGoodsActivity curr = mActivity.get();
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
				// Only the first order of the list fills the screen.
				if (list.size() > 0) {
					Orders orders = list.get(0);
					curr.mCode.setText(orders.getOrder_code().toString());
					curr.mMoney.setText(orders.getPayment().toString());
					// ObjectUtils.toString turns a null field into an empty string, so missing
					// recipient details display as blank instead of "null".
					curr.mUser.setText(ObjectUtils.toString(orders.getTo_name()));
					curr.mAddress.setText(ObjectUtils.toString(orders.getTo_address()));
					curr.mPhone.setText(ObjectUtils.toString(orders.getTo_mobile()));
					curr.mRemark.setText(ObjectUtils.toString(orders.getTo_remark()));
					// Order type "001" or "004" replaces the product name with a fixed label;
					// other types keep the name from the intent.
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
