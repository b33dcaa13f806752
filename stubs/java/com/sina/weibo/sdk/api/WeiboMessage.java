// A plain stand-in for the Weibo share SDK's single-object message (com.sina.weibo.sdk.api.WeiboMessage).
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
