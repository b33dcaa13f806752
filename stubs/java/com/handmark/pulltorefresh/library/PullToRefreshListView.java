// A plain stand-in for PullToRefresh's list view (com.handmark.pulltorefresh.library.PullToRefreshListView):
// a ListView with the constructors that code and layouts use; the app calls only ListView's own members.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
