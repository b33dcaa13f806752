package com.qt49.android.qt49;

import android.widget.TextView;

import com.qt49.android.qt49.vo.HappyInfo;

/**
 * 段子视频播放基类: 与 BVideoViewBaseActivity 相同的播放器, 视频控件使用界面给定的 id。
 */
public class BDVideoViewBaseActivity extends BVideoViewBaseActivity {

	/**
	 * videoViewId becomes the id of the VideoView, so the screen can find it with findViewById.
	 */
	protected void initBDVideoView(String url, int videoViewId) {
		initBViewoView(url);
		mVideoView.setId(videoViewId);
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
}
