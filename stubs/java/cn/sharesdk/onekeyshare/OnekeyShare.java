// A plain stand-in for ShareSDK's one-key share dialog (cn.sharesdk.onekeyshare.OnekeyShare), with only the
// members the app calls. show() keeps the requested share (getLastShown()) and tells the user with a Toast
// that the share was requested; nothing is sent anywhere.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {

	/** The share that show() was last asked for, or null. */
	private static volatile OnekeyShare lastShown;

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private boolean ssoDisabled;

	public static OnekeyShare getLastShown() {
		return lastShown;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void disableSSOWhenAuthorize() {
		this.ssoDisabled = true;
	}

	public void show(Context context) {
		lastShown = this;
		Toast.makeText(context, "已请求分享：" + (title == null ? "" : title), Toast.LENGTH_SHORT).show();
	}

	public String getTitle() {
		return title;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public String getText() {
		return text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public boolean isSsoDisabled() {
		return ssoDisabled;
	}
}
