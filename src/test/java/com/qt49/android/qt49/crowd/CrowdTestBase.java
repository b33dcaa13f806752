package com.qt49.android.qt49.crowd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qt49.android.qt49.CrowdFundingActivity;
import com.qt49.android.qt49.MainActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.ServerTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reaching the crowd-funding screens the way the program does. */
public abstract class CrowdTestBase extends ServerTestBase {

	/** Logs the catalogue user in and forgets the screens the login opened. */
	protected static void logIn() throws Exception {
		logInDemoUser();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** The start screen's 助力 entry. */
	protected static CrowdFundingActivity openCrowdFunding() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bt_main_zhuli).performClick();
		return follow(main, CrowdFundingActivity.class);
	}

	/** The page activity of a holder's ViewPager, once the pager shows it. */
	protected static <T extends Activity> T page(Activity holder, int pagerId, Class<T> page) {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pager = (ViewGroup) holder.findViewById(pagerId);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// a page's window is its own id namespace: its content view holds the page activity
			Object context = ((ViewGroup) pager.getChildAt(i)).getChildAt(0).getContext();
			if (page.isInstance(context)) {
				return page.cast(context);
			}
		}
		throw new AssertionError(page.getSimpleName() + " is not shown");
	}

	/** The list once its first page has arrived and been laid out. */
	protected static ListView loaded(Activity a, int listId) throws Exception {
		final ListView list = (ListView) a.findViewById(listId);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void waitForToast(final String toast) throws Exception {
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The detail screen of a project shown on the first screen of the 助力 list page that shows the most money. */
	protected static CrowdFundingDetails openProject(String title) throws Exception {
		CrowdFundingMostActivity most = page(openCrowdFunding(), R.id.vp_crowd_funding, CrowdFundingMostActivity.class);
		ListView list = loaded(most, R.id.lv_crowd_funding_new_result);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (title.equals(text(row, R.id.tv_crowd_funding_item_title))) {
				list.performItemClick(row, i, i);
				final CrowdFundingDetails details = follow(most, CrowdFundingDetails.class);
				final ListView rewards = (ListView) details.findViewById(R.id.payBackList);
				waitFor(() -> title.equals(text(details, R.id.crowd_funding_title)) && rewards.getChildCount() > 0);
				return details;
			}
		}
		throw new AssertionError(title + " is not listed");
	}
}
