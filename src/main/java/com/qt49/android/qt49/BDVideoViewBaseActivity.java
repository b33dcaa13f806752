package com.qt49.android.qt49;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.qt49.android.qt49.vo.HappyInfo;

/**
 * 段子视频播放基类: 视频放在界面的 ll_video 容器中, 没有该容器时放在界面内容的上方。
 * initBDVideoView 设置视频源, onResume 开始播放, onPause 暂停。
 */
public class BDVideoViewBaseActivity extends BaseActivity {

	protected VideoView mVideoView;
	// 视频地址
	protected String mVideoSource;

	/**
	 * videoViewId becomes the id of the VideoView, so the screen can find it with findViewById.
	 */
	protected void initBDVideoView(String url, int videoViewId) {
		mVideoSource = url;
		if (mVideoView == null) {
			mVideoView = new VideoView(this);
			mVideoView.setId(videoViewId);
			mVideoView.setMediaController(new MediaController(this));
			addVideoView();
		}
		mVideoView.setVideoURI(Uri.parse(url));
	}

	/**
	 * 显示视频的发布时间和评论数 (界面中有 item_publish_time / item_zai_count 时)
	 */
	protected void fillData(HappyInfo info) {
		TextView publishTime = (TextView) findViewById(R.id.item_publish_time);
		if (publishTime != null) {
			publishTime.setText(info.getCreate_date() == null ? "" : info.getCreate_date());
		}
		TextView commentCount = (TextView) findViewById(R.id.item_zai_count);
		if (commentCount != null) {
			commentCount.setText(info.getCommentsum() == null ? "0" : String.valueOf(info.getCommentsum()));
		}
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
