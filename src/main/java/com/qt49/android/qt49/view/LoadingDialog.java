/*
 * Builds a titleless loading dialog in code, with a spinner followed by the loading text.
 */
package com.qt49.android.qt49.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	/**
	 * Fills this dialog with a spinner and the loading text and returns it, not yet shown.
	 */
	public Dialog createDialog(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(30, 30, 30, 30);

		ProgressBar progress = new ProgressBar(context);
		layout.addView(progress);

		TextView text = new TextView(context);
		text.setText("正在加载中...");
		text.setPadding(20, 0, 0, 0);
		layout.addView(text);

		// The feature must be requested before setContentView, or Android throws, so these two
		// calls must stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		// A touch outside does not dismiss the dialog, but Back still can, because setCancelable
		// keeps its default.
		setCanceledOnTouchOutside(false);
		return this;
	}
}
