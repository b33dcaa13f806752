// A plain stand-in for the Weibo share SDK's multi-message response
// (com.sina.weibo.sdk.api.share.ProvideMultiMessageForWeiboResponse).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class ProvideMultiMessageForWeiboResponse extends BaseResponse {
	public WeiboMultiMessage multiMessage;
}
