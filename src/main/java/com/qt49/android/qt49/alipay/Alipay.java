/*
 * Builds an order string from the constructor's fields, hands it to the Alipay SDK on a worker
 * thread and reports the outcome on the main thread. pay() is the entry point: it calls
 * getOrderInfo, then PayTask.pay, then posts the raw result string to mHandler, which reads the
 * status through getResultStatus. On success with order type 002, it also opens the crowd-funding
 * success page and closes the calling activity.
 */
package com.qt49.android.qt49.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.qt49.android.qt49.crowd.CrowdFundingPaySuccessActivity;

import java.util.Locale;

/**
 * 支付宝支付：根据订单信息生成订单串，交给支付宝支付，并提示支付结果
 */
public class Alipay {

	private Activity mActivity;
	/**
	 * 订单类型：001 VIP充值，002 群众筹资，004 购买商品
	 */
	private String type;
	private String orderId;// 订单号
	private String subject;// 商品名称
	private String body;// 商品详情
	private int paymentType;// 支付类型
	private double amount;// 金额

	public Alipay(Activity activity, String type, String orderId,
			String subject, String body, int paymentType, double amount) {
		this.mActivity = activity;
		this.type = type;
		this.orderId = orderId;
		this.subject = subject;
		this.body = body;
		this.paymentType = paymentType;
		this.amount = amount;
	}

	/**
	 * 支付：在子线程中调用支付宝，结果交给主线程提示
	 */
	public void pay() {
		final String orderInfo = getOrderInfo();
		// The payment call runs on its own thread, started anew on each pay(). Its result goes
		// back through mHandler because the Toast and startActivity calls must run on the main
		// looper.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(mActivity);
				String result = payTask.pay(orderInfo);
				Message msg = mHandler.obtainMessage();
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		});
		t.start();
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
	 * message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// resultStatus为9000表示支付成功，其余都是未支付
			if (TextUtils.equals("9000", getResultStatus((String) msg.obj))) {
				Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
				if (TextUtils.equals("002", type)) {
					mActivity.startActivity(new Intent(mActivity, CrowdFundingPaySuccessActivity.class));
					mActivity.finish();
				}
			} else {
				Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 生成订单串
	 */
	private String getOrderInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(orderId).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		// Locale.US keeps a dot as the decimal separator, and the format gives two places: 12.5
		// becomes 12.50.
		sb.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", amount)).append("\"");
		sb.append("&payment_type=\"").append(paymentType).append("\"");
		sb.append("&order_type=\"").append(type).append("\"");
		return sb.toString();
	}

	/**
	 * 从支付结果 resultStatus={...};memo={...};result={...} 中取出 resultStatus
	 */
	private String getResultStatus(String result) {
		String key = "resultStatus={";
		// A null result, or one without the key, yields null, which the handler treats as failure.
		// Example: for resultStatus={9000};memo={}, start moves just past the brace and end stops
		// at the next '}', giving 9000.
		int start = result == null ? -1 : result.indexOf(key);
		if (start < 0) {
			return null;
		}
		start += key.length();
		int end = result.indexOf("}", start);
		return end < 0 ? null : result.substring(start, end);
	}
}
