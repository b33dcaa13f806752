package com.qt49.android.qt49.know;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.MainActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.ServerTestBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the know (zhi) tests: the area opened from the start screen, its pages and list rows. */
abstract class KnowTestBase extends ServerTestBase {

	/** Adds a topic to the stand-in's store, as if published earlier. */
	protected JSONObject addTopic(String id, String title, String isSelect, String jtType) {
		JSONObject r = new JSONObject(true);
		r.put("_id", id);
		r.put("title", title);
		r.put("is_select", isSelect);
		r.put("jt_type", jtType);
		r.put("cre_date", "2015-04-01 08:00:00");
		return server.store.add("zhi", r);
	}

	/** The start screen's 知 entry opens the know area. */
	protected static KnowActivity openKnow() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bt_main_know).performClick();
		return follow(main, KnowActivity.class);
	}

	/** The page activity of the given type in the holder's pager (each page's window is a pager child). */
	protected static <T extends Activity> T page(Activity holder, final Class<T> type) throws Exception {
		final ViewGroup pager = (ViewGroup) holder.findViewById(R.id.vp_know);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(pager, type) != null;
			}
		});
		return find(pager, type);
	}

	private static <T extends Activity> T find(ViewGroup pager, Class<T> type) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup content = (ViewGroup) pager.getChildAt(i).findViewById(android.R.id.content);
			if (content != null && content.getChildCount() > 0 && type.isInstance(content.getChildAt(0).getContext())) {
				return type.cast(content.getChildAt(0).getContext());
			}
		}
		return null;
	}

	/**
	 * Like waitFor, but the main looper's clock moves on a frame at each turn, so the screen lays itself out
	 * again as a device does (a list then reports its scroll position to its listener).
	 */
	protected static void waitWithFrames(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Waits until the list shows at least n rows. */
	protected static void waitForRows(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= n;
			}
		});
	}

	/** The row views of a list, as its adapter makes them. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The text each row shows in the view textId. */
	protected static List<String> texts(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** Taps a row as the user does. */
	protected static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static void waitForText(final Activity a, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	/** The row the stand-in stored last in a table. */
	protected JSONObject last(String table) {
		List<JSONObject> rows = server.store.table(table);
		return rows.get(rows.size() - 1);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
