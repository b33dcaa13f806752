/*
 * Sends form-encoded POST requests to the configured server's /api endpoint and plain GET
 * requests, returning the body, or null on failure. getCommonMap starts a parameter map holding
 * the method name; callers add their parameters and pass the map to post, which encodes it, sends
 * it and reads the reply through read. Both requests use the same timeouts and disconnect in
 * finally.
 */
package com.qt49.android.qt49.utils;

import com.qt49.android.qt49.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 访问服务器接口的工具类
 */
public class HttpUtils {

	/**
	 * Timeouts in milliseconds: 15 s to connect and 30 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * 生成请求参数，"method" 为接口名
	 */
	public static Map<String, String> getCommonMap(String method) {
		// A new HashMap each call, so the parameter order in the body is not fixed; a caller key
		// named method would overwrite the name.
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		return params;
	}

	/**
	 * 以 UTF-8 表单方式 POST 到 服务器地址 + "/api"，返回响应内容；失败时返回 null。
	 * 值为 null 的参数按空串发送。
	 */
	public static String post(Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// An '&' goes before every pair except the first, so {method=a, m=1} becomes
				// method=a&m=1, in either order.
				if (form.length() > 0) {
					form.append('&');
				}
				// Keys and values are percent-encoded as UTF-8, with spaces becoming '+'.
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				if (entry.getValue() != null) {
					form.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			// Encoded once up front, so the exact byte length is known before connecting.
			byte[] body = form.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(AppConfig.getServerUrl() + "/api").openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length mode sends Content-Length and streams the body without buffering it
			// again.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			// Any status other than 200 gives null, the same result as a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(read(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early returns.
				conn.disconnect();
			}
		}
	}

	/**
	 * GET 指定地址，返回内容；失败时返回 null
	 */
	public static byte[] get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection(); // non-ASCII characters (a user's name) encoded
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return read(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads the stream to its end in 4 KB chunks and closes it, even when a read throws.
	 */
	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}
