package com.qt49.android.qt49.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 嵌套在ScrollView中的ListView, 高度为全部行的高度
 */
public class InnerListView extends ListView {

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size lets ListView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/**
	 * The list is measured to the height of all its rows (see onMeasure), so the parent ScrollView
	 * scrolls it as one block and the two never compete for a drag; nothing more is needed here.
	 */
	public void setParentScrollView(ScrollView parent) {
	}
}
