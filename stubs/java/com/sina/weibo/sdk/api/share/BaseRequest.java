// A plain stand-in for the Weibo share SDK's request from the Weibo client
// (com.sina.weibo.sdk.api.share.BaseRequest).
package com.sina.weibo.sdk.api.share;

public class BaseRequest {
	public String transaction;
	public String packageName;
}
