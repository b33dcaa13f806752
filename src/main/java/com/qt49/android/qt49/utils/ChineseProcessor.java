/*
 * Tests whether a string contains at least one character in the CJK ideograph range U+4E00 to
 * U+9FA5.
 */
package com.qt49.android.qt49.utils;

import java.util.regex.Pattern;

/**
 * 中文处理
 */
public class ChineseProcessor {

	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

	/**
	 * 是否含有汉字
	 */
	public static boolean isHasChinese(String str) {
		// find() succeeds on a single match anywhere, so "abc中" gives true; null gives false.
		return str != null && CHINESE.matcher(str).find();
	}
}
