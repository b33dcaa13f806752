/*
 * Keeps the signed-in user's record as UTF-8 JSON. Parsing goes through fastjson into UserInfo,
 * and writing turns it back into JSON in a stream that the caller opens. Clearing wipes the file,
 * the preferences and the cached entry together. The stream reader reads every byte and passes
 * them to the byte parser, so both return null for empty or unparsable content.
 */
package com.qt49.android.qt49.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.vo.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地保存的用户信息（应用私有文件 "qt49_user_info_json"，内容为用户信息 JSON）
 */
public class UserInfoUtils {

	/** 保存用户信息 JSON 的文件 */
	private static final String USER_INFO_FILE = "qt49_user_info_json";

	/** 保存用户配置的 SharedPreferences */
	private static final String USER_INFO_PREFERENCES = "qt49_user_info";

	/**
	 * 读取流中的用户信息 JSON（读完后关闭流）；内容为空或无法解析时返回 null
	 */
	public static UserInfo toUserInfo(InputStream input) {
		try {
			// A read failure is printed and becomes null, the same result as empty or unparsable
			// bytes.
			return toUserInfo(IOUtils.toByteArray(input));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析用户信息 JSON；内容为空或无法解析时返回 null
	 */
	public static UserInfo toUserInfo(byte[] data) {
		// Zero bytes, as in a freshly created empty file, mean no stored user rather than a parse
		// error.
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			return JSON.parseObject(new String(data, "UTF-8"), UserInfo.class);
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把用户信息以 JSON 写入输出流（一般为 "qt49_user_info_json" 文件），写完后关闭流
	 */
	public static void updateUserInfo(OutputStream out, UserInfo userInfo) {
		try {
			out.write(JSON.toJSONString(userInfo).getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed even when the write failed, so the caller must not use it
				// afterwards.
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清除本地保存的用户信息：删除 "qt49_user_info_json" 文件，清空 "qt49_user_info" 配置，
	 * 并移除缓存中的 "user_info"
	 */
	public static void destroyUserInfoConfig(Context context) {
		context.deleteFile(USER_INFO_FILE);
		context.getSharedPreferences(USER_INFO_PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
		SimpleCache.put("user_info", null);
	}
}
