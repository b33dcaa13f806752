/*
 * Shows the sharing home screen with the base class's top return bar and "xiang" menu, and opens
 * one of three topic activities when its image is tapped. Each target gets a string resource id as
 * its topic title extra.
 */
package com.qt49.android.qt49.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;

/**
 * 知识分享
 */
public class ShareActivity extends BaseActivity {

	private ImageView shareHobby;
	private ImageView shareMajor;
	private ImageView shareResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_index_layout);
		// Views are bound only after setContentView, because findViewById needs the inflated
		// layout.
		initilization();
		initTopReturn(this, null);
		initTopMenu(this, "xiang");
	}

	private void initilization() {
		shareHobby = (ImageView) findViewById(R.id.iv_share_hobby);
		shareMajor = (ImageView) findViewById(R.id.iv_share_major);
		shareResult = (ImageView) findViewById(R.id.iv_share_result);

		shareHobby.setOnClickListener(listener);
		shareMajor.setOnClickListener(listener);
		shareResult.setOnClickListener(listener);
	}

	/**
	 * One listener serves all three images and picks the target from the view id. Each branch
	 * stores the string resource id itself under "topic_title", so the extra is an int, not text.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.iv_share_hobby: {
				intent = new Intent(ShareActivity.this,
						ShareHobbyActivity.class);
				// 专题抬头.
				intent.putExtra("topic_title", R.string.share_hobby_hint);
				break;
			}
			case R.id.iv_share_major: {
				intent = new Intent(ShareActivity.this,
						MajorTechnologyActivity.class);
				intent.putExtra("topic_title", R.string.major_title_name);
				break;
			}
			case R.id.iv_share_result: {
				intent = new Intent(ShareActivity.this,
						ResultShareActivity.class);
				intent.putExtra("topic_title", R.string.result_share_activity_title);
				break;
			}
			}
			// A view id outside the three cases leaves intent null, so a tap on any other view
			// starts nothing.
			if (intent != null) {
				startActivity(intent);
			}
		}
	};
}
