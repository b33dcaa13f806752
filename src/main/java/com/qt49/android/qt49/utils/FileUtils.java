package com.qt49.android.qt49.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 路径中的文件名（最后一个 "/" 之后的部分）
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 拍照图片的保存路径：SD 卡 myImage 目录下，以当前毫秒数命名的 jpg 文件（目录不存在时创建）
	 */
	public static String getSaveFileName() {
		File dir = new File(Environment.getExternalStorageDirectory(), "myImage");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}
}
