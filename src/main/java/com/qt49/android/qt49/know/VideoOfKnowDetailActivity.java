/*
 * Declares a screen whose onCreate only runs the base class setup, adding no layout or behaviour
 * of its own.
 */
package com.qt49.android.qt49.know;

import android.os.Bundle;

import com.qt49.android.qt49.BVideoViewBaseActivity;

/**
 * 
* 类名称：VideoOfKnowDetailActivity
* 类描述：视频播放页面
 */
public class VideoOfKnowDetailActivity extends BVideoViewBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
