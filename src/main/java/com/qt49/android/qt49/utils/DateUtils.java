/*
 * Parses and formats dates with a pattern given by the caller; null or unparseable input gives
 * null, and a null date formats as an empty string.
 */
package com.qt49.android.qt49.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

	/**
	 * 按格式解析日期；为空或无法解析时返回 null
	 */
	public static Date parseData(String date, String pattern) {
		if (date == null) {
			return null;
		}
		try {
			// A new formatter on each call means no SimpleDateFormat is shared between threads;
			// parse reads from the start of the text and ignores trailing characters.
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按格式输出日期；日期为 null 时返回空串
	 */
	public static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}
}
