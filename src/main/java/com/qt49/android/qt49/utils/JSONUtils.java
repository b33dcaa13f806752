/*
 * org.json helpers that accept null: a parsing failure, an absent key or a null value gives null
 * instead of an exception.
 */
package com.qt49.android.qt49.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json 的工具类：解析失败或没有该项时返回 null
 */
public class JSONUtils {

	public static JSONObject fromJsonStirng2JsonObject(String json) {
		try {
			// Text that is not a JSON object, such as an array, throws JSONException and gives
			// null.
			return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getString(JSONObject json, String key) {
		// isNull is true for a missing key and for a JSON null, so both give null rather than the
		// text "null".
		if (json == null || json.isNull(key)) {
			return null;
		}
		try {
			return json.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		if (json == null) {
			return null;
		}
		// optJSONObject gives null for a missing key or for a value that is not an object.
		return json.optJSONObject(key);
	}
}
