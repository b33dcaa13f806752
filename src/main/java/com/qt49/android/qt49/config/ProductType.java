/*
 * Three int codes, 0 to 2, for developer, test and release builds.
 */
package com.qt49.android.qt49.config;

/**
 * 运行环境类型，AppConfig.MODE 取其中之一
 */
public class ProductType {
	public static final int DEVELOPER = 0, TEST = 1, RELEASE = 2;
}
