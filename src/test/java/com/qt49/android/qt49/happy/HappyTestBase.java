package com.qt49.android.qt49.happy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qt49.android.qt49.MainActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.ServerTestBase;
import com.qt49.android.qt49.cache.SimpleCache;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the happy (le) tests: the happy screen from the start, its pages, list rows. */
public abstract class HappyTestBase extends ServerTestBase {

	@Before
	public void loggedOut() {
		SimpleCache.clear();
	}

	/** The happy screen, opened from the home screen as a user does. */
	protected static HappyActivity openHappy() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.bt_main_happy);
		return follow(main, HappyActivity.class);
	}

	/** A view of one of the pager's pages (each page is the window of its own activity). */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T onPage(Activity holder, int pagerId, int viewId) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ViewGroup pager = (ViewGroup) holder.findViewById(pagerId);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(viewId);
			if (v != null) {
				return (T) v;
			}
		}
		throw new AssertionError("no page shows " + viewId);
	}

	/** Waits for the list to show at least n rows, then answers the text of each row (its first view of textIds). */
	protected static List<String> rows(final ListView list, int n, int... textIds) throws Exception {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : textIds) {
				if (row.findViewById(id) != null) {
					out.add(((TextView) row.findViewById(id)).getText().toString());
					break;
				}
			}
		}
		return out;
	}

	/** Clicks the list row at position, as a user's tap does; answers the activity that shows the list. */
	protected static Activity tapRow(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return (Activity) list.getContext();
	}

	/** The row view shown at position (its buttons are the row actions). */
	protected static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void waitForText(final Activity a, final int id, final String text) throws Exception {
		waitFor(() -> text.equals(((TextView) a.findViewById(id)).getText().toString()));
	}
}
