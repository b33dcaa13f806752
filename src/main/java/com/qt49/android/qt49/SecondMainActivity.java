/*
 * Shows the second main layout and wires its top menu and share icons to one shared click
 * listener. The listener tells the icons apart by view id and only shows a toast for each.
 */
package com.qt49.android.qt49;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class SecondMainActivity extends BaseActivity {
	private static final String TAG="SecondMainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_main_layout);
		initTopBtns();
	}
	
	private void initTopBtns(){
		ImageView iv_menu = (ImageView) findViewById(R.id.second_main_menu);
		ImageView iv_share = (ImageView) findViewById(R.id.second_main_share);

		// One listener serves both icons; the default branch ignores any other id.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.second_main_menu:
					showToast("菜单功能待开发");
					break;
				case R.id.second_main_share:
					showToast("分享功能待开发");
					break;
				default:
					break;
				}
			}
		};
		iv_share.setOnClickListener(clickListener);
		iv_menu.setOnClickListener(clickListener);
	}
}
