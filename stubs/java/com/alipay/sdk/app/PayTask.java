// A plain stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk.app.PayTask): a billing stand-in that
// charges nothing and always answers unpaid (resultStatus 4000). It keeps the order it was last handed
// (getLastOrderInfo()); only a test's own call to setResultStatus gives another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile String resultStatus = "4000";

	private static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/** For tests: the resultStatus that pay answers from now on ("9000" = paid). */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public static String getLastOrderInfo() {
		return lastOrderInfo;
	}

	/** Answers in the SDK's form: resultStatus={...};memo={...};result={...}. */
	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
