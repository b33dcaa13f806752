// A plain stand-in for the Weibo share SDK's multi-object message (com.sina.weibo.sdk.api.WeiboMultiMessage),
// with only the member the app uses.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
}
