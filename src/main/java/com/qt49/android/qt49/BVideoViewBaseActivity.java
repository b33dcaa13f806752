package com.qt49.android.qt49;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import org.apache.commons.lang.StringUtils;

/**
 * 视频播放基类: 视频放在界面的 ll_video 容器中, 没有该容器时放在界面内容的上方。
 * initBViewoView 设置视频源, onResume 开始播放, onPause 暂停。
 */
public class BVideoViewBaseActivity extends BaseActivity {

	protected VideoView mVideoView;
	// 视频地址
	protected String mVideoSource;

	/**
	 * Screens call this again each time their detail reloads: the one VideoView is kept, and only a
	 * different url changes its source.
	 */
	protected void initBViewoView(String url) {
		// 详情刷新时再次传入同一视频, 不重新开始播放
		if (mVideoView != null && StringUtils.equals(url, mVideoSource)) {
			return;
		}
		mVideoSource = url;
		if (mVideoView == null) {
			mVideoView = new VideoView(this);
			mVideoView.setMediaController(new MediaController(this));
			addVideoView();
		}
		mVideoView.setVideoURI(Uri.parse(url));
	}

	private void addVideoView() {
		View container = findViewById(R.id.ll_video);
		if (container instanceof ViewGroup) {
			container.setVisibility(View.VISIBLE);
			((ViewGroup) container).addView(mVideoView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return;
		}
		// 没有视频容器: 视频放在界面上方 (高 200dp), 原界面在下方
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		View screen = content.getChildCount() > 0 ? content.getChildAt(0) : null;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (screen == null) {
			layout.addView(mVideoView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			int height = (int) (200 * getResources().getDisplayMetrics().density);
			layout.addView(mVideoView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height));
			content.removeView(screen);
			layout.addView(screen, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mVideoView != null) {
			mVideoView.start();
		}
	}

	@Override
	protected void onPause() {
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		super.onPause();
	}
}
