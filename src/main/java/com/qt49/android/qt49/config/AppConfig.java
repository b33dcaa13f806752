package com.qt49.android.qt49.config;

/**
 * 应用配置
 */
public class AppConfig {

	/** 当前运行环境，见 ProductType */
	public static int MODE = ProductType.DEVELOPER;

	/**
	 * 服务器地址（不以 "/" 结尾），由系统属性 "qt49.server" 设置，默认 http://127.0.0.1:8080
	 */
	public static String getServerUrl() {
		return System.getProperty("qt49.server", "http://127.0.0.1:8080");
	}
}
