/*
 * Shows the image named by the "image_url" intent extra full screen with no title bar, scaled to
 * fit, and closes the screen when the image is tapped.
 */
package com.qt49.android.qt49;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.apache.commons.lang.StringUtils;

/**
 * 全屏显示一张图片 (extra "image_url"), 点击关闭
 */
public class ImageShower extends BaseActivity {

	private ImageView mImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_shower_layout);

		mImage = (ImageView) findViewById(R.id.iv_image_shower);
		String imageUrl = getIntent().getStringExtra("image_url");
		// A missing or blank url skips loading, and the view keeps whatever the layout gives it. A
		// tap still closes the screen.
		if (StringUtils.isNotBlank(imageUrl)) {
			Glide.with(this).load(imageUrl).fitCenter().diskCacheStrategy(DiskCacheStrategy.RESULT)
					.placeholder(R.drawable.image_place_background).crossFade().into(mImage);
		}
		mImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
