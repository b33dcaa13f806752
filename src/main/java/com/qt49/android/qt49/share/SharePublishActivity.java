/*
 * Shows the share publishing screen by inflating its layout, and does nothing else.
 */
package com.qt49.android.qt49.share;

import android.app.Activity;
import android.os.Bundle;

import com.qt49.android.qt49.R;

public class SharePublishActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_publish_layout);
	}

}
