package com.qt49.android.qt49.integral;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qt49.android.qt49.MainActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.ServerTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The integral store as the program opens it: the home screen's 积分商城 entry, its pages and their rows. */
public abstract class IntegralTestBase extends ServerTestBase {

	/** Every activity created in the test, the store's pages among them. */
	private final List<Activity> created = new ArrayList<Activity>();

	@Before
	public void trackActivities() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				created.add(a);
			}
			public void onActivityStarted(Activity a) {
			}
			public void onActivityResumed(Activity a) {
			}
			public void onActivityPaused(Activity a) {
			}
			public void onActivityStopped(Activity a) {
			}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}
			public void onActivityDestroyed(Activity a) {
			}
		});
	}

	/** Opens the store from the home screen, as a user does. */
	protected void openStore() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.bt_main_jifen);
		follow(main, IntegralStoreActivity.class);
	}

	/** The store's page of the given class, once its list is filled. */
	protected <T extends Activity> T page(Class<T> page, final int listId) throws Exception {
		final T p = created(page);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) p.findViewById(listId)).getAdapter() != null;
			}
		});
		return p;
	}

	/** The activity of the given class created last. */
	protected <T extends Activity> T created(Class<T> c) {
		Activity found = null;
		for (Activity a : created) {
			if (a.getClass() == c) {
				found = a;
			}
		}
		return c.cast(found);
	}

	/** Waits until the activity has started a screen of the given class from its own thread, then starts that screen. */
	protected static <T extends Activity> T followLater(final Activity from, final Class<T> expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(from).peekNextStartedActivity();
				return next != null && expected.getName().equals(next.getComponent().getClassName());
			}
		});
		return follow(from, expected);
	}

	/** The rows' titles, in order. */
	protected static List<String> titles(Activity page, int listId, int titleId) {
		ListView list = (ListView) page.findViewById(listId);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) row(list, i).findViewById(titleId)).getText().toString());
		}
		return titles;
	}

	protected static void clickRow(Activity page, int listId, int position) {
		ListView list = (ListView) page.findViewById(listId);
		list.performItemClick(row(list, position), position, position);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
