/*
 * Downloads images on a shared pool of three threads, decodes them there and sets them on the main
 * thread, but only after checking REQUESTS.
 */
package com.qt49.android.qt49.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.qt49.android.qt49.utils.HttpUtils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：在后台线程下载图片，在主线程设置到 ImageView
 */
public class ImageLoader {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/** 每个 ImageView 最近一次要显示的地址，列表行被复用时旧图片不再设置上去 */
	private static final Map<ImageView, String> REQUESTS = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// The URL is recorded before the download starts, so a later call for the same view
		// replaces it. If the view asks for A and then B, and A finishes last, A is dropped
		// because B is stored.
		REQUESTS.put(imageView, url);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = HttpUtils.get(url);
				final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				// On a failed download or undecodable data, the view keeps whatever it already
				// showed.
				if (bitmap == null) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(REQUESTS.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
