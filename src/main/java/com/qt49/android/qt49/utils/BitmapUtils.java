/*
 * Converts a Bitmap to JPEG bytes or wraps it in a Drawable.
 */
package com.qt49.android.qt49.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap 工具类
 */
public class BitmapUtils {

	/**
	 * Bitmap 转为 JPEG（质量 100）字节
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality 100 compresses least, so the array can be large; bm must not be null.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		return bos.toByteArray();
	}

	public static Drawable bitmapToDrawable(Bitmap bm) {
		return new BitmapDrawable(bm);
	}
}
