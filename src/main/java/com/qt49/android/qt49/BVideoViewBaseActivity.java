package com.qt49.android.qt49;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import org.apache.commons.lang.StringUtils;

/**
 * 视频播放基类: 视频放在界面的 ll_video 容器中。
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
		ViewGroup container = (ViewGroup) findViewById(R.id.ll_video);
		container.setVisibility(View.VISIBLE);
		container.addView(mVideoView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
