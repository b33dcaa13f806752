// A plain stand-in for the Weibo share SDK's handler interfaces (com.sina.weibo.sdk.api.share.IWeiboHandler),
// with only the one the app implements.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Request {
		void onRequest(BaseRequest request);
	}
}
