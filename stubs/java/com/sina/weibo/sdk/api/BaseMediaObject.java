// A plain stand-in for the Weibo share SDK's media object base class (com.sina.weibo.sdk.api.BaseMediaObject),
// with only the members the app uses. It only holds what it is given.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public Bitmap thumbImage;

	public void setThumbImage(Bitmap bitmap) {
		this.thumbImage = bitmap;
	}
}
