/*
 * Process-wide static key-value store, shared across threads through a ConcurrentHashMap.
 */
package com.qt49.android.qt49.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内的简单缓存
 */
public class SimpleCache {

	private static final Map<String, Object> CACHE = new ConcurrentHashMap<String, Object>();

	public static Object get(String key) {
		return CACHE.get(key);
	}

	/**
	 * 放入缓存；value 为 null 时移除该项
	 */
	public static void put(String key, Object value) {
		// ConcurrentHashMap rejects null values, so null here means remove. Keys must not be null
		// either.
		if (value == null) {
			CACHE.remove(key);
		} else {
			CACHE.put(key, value);
		}
	}

	public static void clear() {
		CACHE.clear();
	}
}
