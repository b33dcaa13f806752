package com.qt49.android.qt49.share;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qt49.android.qt49.MainActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.ServerTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Helpers of the share tests: the share area as the home screen opens it, and the rows of its lists. */
public abstract class ShareTestBase extends ServerTestBase {

	/** The share area, opened from the home screen. */
	protected static ShareActivity openShare() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.bt_main_share);
		return follow(main, ShareActivity.class);
	}

	/** The texts each row of the list shows, once it shows at least one row. */
	protected static List<String> rows(final ListView list) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder b = new StringBuilder();
			texts(list.getChildAt(i), b);
			rows.add(b.toString());
		}
		return rows;
	}

	/** Clicks the row of the list that shows the text. */
	protected static void clickRow(ListView list, String text) throws Exception {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getAdapter().getItemId(position));
				return;
			}
		}
		fail("no row shows " + text + ": " + rows);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView) {
			out.append('[').append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
