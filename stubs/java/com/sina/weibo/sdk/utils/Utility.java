// A plain stand-in for the Weibo SDK's utility class (com.sina.weibo.sdk.utils.Utility), with only the member
// the app calls.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
