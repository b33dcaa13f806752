/*
 * Downloads the bytes at imageUrl on whatever thread runs it and reports the result to the
 * handler. The message carries code 18 with the byte array when data arrived, or -1 when the
 * result is null or empty.
 */
package com.qt49.android.qt49.task;

import android.os.Handler;
import android.os.Message;

import com.qt49.android.qt49.utils.HttpUtils;

/**
 * 下载用户头像信息
 */
public class GetUserLogo implements Runnable {
	private String imageUrl;
	private Handler mHandler;
	
	public GetUserLogo(String imageUrl, Handler mHandler) {
		this.imageUrl = imageUrl;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		byte[] data = HttpUtils.get(imageUrl);
		Message msg = mHandler.obtainMessage();
		if (data != null && data.length > 0) {
			msg.what = 18;
			msg.obj = data;
		} else {
			msg.what = -1;
		}
		mHandler.sendMessage(msg);
	}

}
