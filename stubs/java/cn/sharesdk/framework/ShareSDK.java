// A plain stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK), with only the member the
// app calls. It connects to no share service.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * The real SDK reads its app key and platform settings here; the stand-in has nothing to set up.
	 */
	public static void initSDK(Context context) {
	}
}
