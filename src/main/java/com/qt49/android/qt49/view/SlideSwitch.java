/*
 * A platform Switch whose setStatus only forwards to setChecked, so listeners fire only when the
 * state changes.
 */
package com.qt49.android.qt49.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关: 点击或滑动切换开/关, 状态随视图保存
 */
public class SlideSwitch extends Switch {

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * true = 开, false = 关.
	 */
	public void setStatus(boolean status) {
		setChecked(status);
	}
}
