/*
 * Checks a string against the mainland China mobile number format with a precompiled pattern.
 */
package com.qt49.android.qt49.utils;

import java.util.regex.Pattern;

/**
 * 手机号码工具类
 */
public class MobileUtils {

	/** 中国大陆手机号：11 位数字，以 13-19 开头 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为中国大陆手机号码
	 */
	public static boolean isMobile(String mobile) {
		// matches() needs the whole string: 11 digits starting 13 pass, while a leading 12, a
		// space or a 12th digit fails; null gives false.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
