/*
 * Builds full image URLs from the server address and loads local images scaled down to at most 800
 * pixels on the long side. getCompressedImage builds on getImage and also recompresses the image
 * as JPEG toward 100 KB.
 */
package com.qt49.android.qt49.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qt49.android.qt49.config.AppConfig;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具类
 */
public class ImageUtils {

	/** 读取本地图片时长边的最大像素 */
	private static final int MAX_SIDE = 800;

	/** 压缩后图片的最大字节数 */
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * 图片的完整地址：空白或以 "http" 开头的原样返回，否则加上服务器地址
	 */
	public static String getImageUrl(String path) {
		if (path == null || path.trim().isEmpty() || path.startsWith("http")) {
			return path;
		}
		// A '/' is added only when missing, so "img/a.jpg" becomes the server address plus
		// "/img/a.jpg".
		return AppConfig.getServerUrl() + (path.startsWith("/") ? "" : "/") + path;
	}

	/**
	 * 按比例缩小读取本地图片（长边不超过 800 像素）；无法读取时返回 null
	 */
	public static Bitmap getImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only width and height and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// For an unreadable file the bounds are not positive, sampleSize stays 1, and the second
		// decode returns null.
		int side = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Power-of-two sampling: a 3000 px long side gives 3000, then 1500, then 750, so
		// sampleSize is 4 and the result is about 750 px.
		while (side / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 缩小读取本地图片，再按 JPEG 质量压缩到 100KB 以内；无法读取时返回 null
	 */
	public static Bitmap getCompressedImage(String path) {
		Bitmap bitmap = getImage(path);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		// Quality steps down by 10 until the output fits in 100 KB or reaches 10; at 10 it stops
		// even if the output is still larger.
		while (bos.size() > MAX_BYTES && quality > 10) {
			bos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		}
		byte[] data = bos.toByteArray();
		// The compressed bytes are decoded into a new Bitmap with the same pixel size as
		// getImage's, and only the JPEG detail is reduced.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
