// A plain stand-in for the Weibo share SDK's factory (com.sina.weibo.sdk.api.share.WeiboShareSDK). The API it
// makes stands in for the Weibo client: it reads a request from the Intent it is handed and keeps the last
// response it is asked to send (getLastResponse()); nothing is sent anywhere.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	/** The API level the stand-in client reports. */
	private static final int SUPPORT_API = 10351;

	/** The response that sendResponse was last asked to send, or null. */
	private static volatile BaseResponse lastResponse;

	public static BaseResponse getLastResponse() {
		return lastResponse;
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {

			/**
			 * Hands the handler the request that the Intent carries in the extras "_weibo_transaction" and
			 * "_weibo_appPackage" (null when the Intent carries no package).
			 */
			@Override
			public boolean handleWeiboRequest(Intent intent, IWeiboHandler.Request handler) {
				if (intent == null || handler == null) {
					return false;
				}
				BaseRequest request = null;
				String packageName = intent.getStringExtra("_weibo_appPackage");
				if (packageName != null) {
					request = new BaseRequest();
					request.packageName = packageName;
					request.transaction = intent.getStringExtra("_weibo_transaction");
				}
				handler.onRequest(request);
				return request != null;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return SUPPORT_API;
			}

			@Override
			public boolean sendResponse(BaseResponse response) {
				lastResponse = response;
				return true;
			}
		};
	}
}
