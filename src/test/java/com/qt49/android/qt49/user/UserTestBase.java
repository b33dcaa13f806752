package com.qt49.android.qt49.user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qt49.android.qt49.MainActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.ServerTestBase;
import com.qt49.android.qt49.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

import com.alibaba.fastjson.JSONObject;

/** The user centre as the program reaches it: log in, then the home screen's 个人中心 entry. */
public abstract class UserTestBase extends ServerTestBase {

	/** Logs the catalogue user in and opens the user centre from the home screen. */
	protected UserActivity openUserCentre() throws Exception {
		logInDemoUser();
		return userCentre();
	}

	/** Opens the user centre from the home screen and waits for the score the stand-in holds. */
	protected UserActivity userCentre() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bt_main_user).performClick();
		final UserActivity user = follow(main, UserActivity.class);
		final String score = String.valueOf(server.store.table("user").get(0).getLongValue("score_balance"));
		waitFor(() -> score.equals(text(user, R.id.tv_user_center_user_integrral)));
		return user;
	}

	/** Clicks an entry of the user centre and starts the screen it opens. */
	protected static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
		from.findViewById(id).performClick();
		return follow(from, expected);
	}

	/** The page activity of the given class among the pages the pager now holds (tap its tab first if far). */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T page(Activity holder, int pagerId, Class<T> type, String favoriteKind) {
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) holder.findViewById(pagerId);
		for (int i = 0; i < pager.getChildCount(); i++) {
			Context c = pager.getChildAt(i).findViewById(android.R.id.content).getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (type.isInstance(c) && (favoriteKind == null
					|| favoriteKind.equals(((Activity) c).getIntent().getStringExtra("favorite_kind")))) {
				return (T) c;
			}
		}
		fail("no page " + type.getSimpleName());
		return null;
	}

	/** The texts of each row the list shows, one string per row. */
	protected static List<String> rows(Activity a, int listId) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(list.getChildAt(i), row);
			rows.add(row.toString());
		}
		return rows;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the list shows the given number of rows. */
	protected static void waitForRows(final Activity a, final int listId, final int count) throws Exception {
		waitFor(() -> rows(a, listId).size() == count);
	}

	/** Sends a server method as a screen does (to put what other users and screens do into the stand-in). */
	protected static JSONObject call(String method, String... keysAndValues) {
		Map<String, String> form = HttpUtils.getCommonMap(method);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return JSONObject.parseObject(HttpUtils.post(form));
	}

	/** Another registered user, kept by the stand-in. */
	protected void addUser(String name, String mobile) {
		JSONObject other = new JSONObject();
		other.put("username", name);
		other.put("mobile", mobile);
		other.put("password", "654321");
		server.store.add("user", other);
	}

	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.append('[').append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
