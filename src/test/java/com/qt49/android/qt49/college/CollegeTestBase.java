package com.qt49.android.qt49.college;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qt49.android.qt49.CollegeActivity;
import com.qt49.android.qt49.MainActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.ServerTestBase;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The college area: its screens are reached from the home screen's college entry. */
public abstract class CollegeTestBase extends ServerTestBase {

	/** The college screen, opened from the home screen. */
	protected static CollegeActivity college() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.bt_main_college);
		return follow(main, CollegeActivity.class);
	}

	/** Clicks the view and starts the screen it opened. */
	protected static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
		click(from, id);
		return follow(from, expected);
	}

	/** Waits until the list shows at least the given number of rows. */
	protected static void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= rows;
			}
		});
	}

	/** The page activity that the holder's pager shows after its tab is clicked. */
	protected static <T extends Activity> T page(Activity holder, int tab, int pagerId, Class<T> page) {
		click(holder, tab);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pager = (ViewGroup) holder.findViewById(pagerId);
		for (int i = 0; i < pager.getChildCount(); i++) {
			Context c = pager.getChildAt(i).findViewById(android.R.id.content).getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (page.isInstance(c)) {
				return page.cast(c);
			}
		}
		throw new AssertionError(page.getSimpleName() + " is not shown");
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void waitForText(final Activity a, final int id, final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(a, id));
			}
		});
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Takes a photo for the upload slot with the camera (the screens save it on the SD card first). */
	protected static void photo(Activity a, int slot) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(a, slot);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
	}
}
