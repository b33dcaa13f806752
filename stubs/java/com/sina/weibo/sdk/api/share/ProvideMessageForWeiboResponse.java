// A plain stand-in for the Weibo share SDK's single-message response
// (com.sina.weibo.sdk.api.share.ProvideMessageForWeiboResponse).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class ProvideMessageForWeiboResponse extends BaseResponse {
	public WeiboMessage message;
}
