/*
 * Reads whole streams into memory. fromFileName opens an app-private file, and toByteArray drains
 * and closes any stream; FileUtils also uses it for content Uris.
 */
package com.qt49.android.qt49.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * IO 工具类
 */
public class IOUtils {

	/**
	 * 读取应用私有文件的全部内容；文件不存在或读取失败时返回 null
	 */
	public static byte[] fromFileName(Context context, String fileName) {
		try {
			// For a missing file openFileInput throws FileNotFoundException, an IOException, so
			// that case also gives null.
			return toByteArray(context.openFileInput(fileName));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 读出流的全部内容并关闭流
	 */
	static byte[] toByteArray(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at end of stream, and only the len bytes actually read are copied.
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} finally {
			// The stream is closed here, so callers must not use it afterwards.
			in.close();
		}
	}
}
