// A plain stand-in for the Weibo share SDK's API interface (com.sina.weibo.sdk.api.share.IWeiboShareAPI),
// with only the members the app calls.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

	boolean handleWeiboRequest(Intent intent, IWeiboHandler.Request handler);

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	boolean sendResponse(BaseResponse response);
}
