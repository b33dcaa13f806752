// A plain stand-in for the Weibo share SDK's video message object (com.sina.weibo.sdk.api.VideoObject).
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {
	public String dataUrl;
	public String dataHdUrl;
	public int duration;
	public String defaultText;
}
