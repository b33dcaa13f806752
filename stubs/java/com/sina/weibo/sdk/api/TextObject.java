// A plain stand-in for the Weibo share SDK's text message object (com.sina.weibo.sdk.api.TextObject).
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String text;
}
