/*
 * Helps with image file paths: it takes the file name from a path, picks a new jpg path in the
 * external storage myImage folder, and copies a content Uri into such a path.
 */
package com.qt49.android.qt49.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
		// With no '/', lastIndexOf gives -1 and the whole path is returned; a path ending in '/'
		// gives an empty string.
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
		// Only the folder is created here; the jpg file itself is created by whoever writes to the
		// path.
		return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	/**
	 * 把 uri 的内容复制到 getSaveFileName() 的文件中，返回该文件路径，失败时返回 null
	 * （用于相册返回的 uri 没有 DATA 路径的情况）
	 */
	public static String copyToSaveFile(Context context, Uri uri) {
		File file = new File(getSaveFileName());
		try {
			// The whole content is read into memory first, and toByteArray closes the input
			// stream; an IOException from opening or reading gives null.
			byte[] data = IOUtils.toByteArray(context.getContentResolver().openInputStream(uri));
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(data);
			} finally {
				// Closed even when the write throws.
				fos.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
