/*
 * A thin wrapper that parses JSON text into a fastjson JSONObject through JSON.parseObject.
 */
package com.qt49.android.qt49.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * fastjson 的工具类
 */
public class JsonUtil {

	public static JSONObject parseJsonObject(String json) {
		return JSON.parseObject(json);
	}
}
