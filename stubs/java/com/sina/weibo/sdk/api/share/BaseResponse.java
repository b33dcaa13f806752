// A plain stand-in for the Weibo share SDK's response base class (com.sina.weibo.sdk.api.share.BaseResponse).
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
	public String transaction;
	public String reqPackageName;
}
