package com.qt49.android.qt49;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.constants.Constants;

import qt49.server.Fail;
import qt49.server.StubServer;

/**
 * Starts the server stand-in on a free loopback port before each test and points the app's server setting at
 * it, and lets the app's background requests finish while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public abstract class ServerTestBase {

	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start(0);
		System.setProperty("qt49.server", server.getUrl());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("qt49.server");
		// the app keeps the user, the publish draft and the chosen tags in statics, which outlive a test
		SimpleCache.clear();
		Constants.HAS_FIRST_FOR_PUBLISH = true;
		Constants.UPLOADCONTENTMAP.clear();
		Constants.UPLOADFILENAMES.clear();
		Constants.USER_SELECTED_TAGS.clear();
		Constants.SELECTED_TAG.clear();
		Constants.SELECTED_LIST.clear();
		ReflectionHelpers.setStaticField(TagSettingsActivity.class, "mTags", null);
		ReflectionHelpers.setStaticField(TagSettingsActivity.class, "userDefinedTagCount", 0);
	}

	/** Runs the main looper until the condition holds (background requests run on real threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/**
	 * Waits for the page step that follows a screen's first (empty) comment page: a late one would make the reload
	 * after a new comment skip page 0.
	 */
	protected static void waitForFirstCommentPage(Activity screen, String pageIndexField) throws Exception {
		waitFor(() -> (int) ReflectionHelpers.getField(screen, pageIndexField) == 1);
	}

	/** Refuses every comment page from now on; the returned list gets the page that each request asks for. */
	protected List<String> refuseCommentPages() {
		final List<String> pages = new CopyOnWriteArrayList<String>();
		server.on("comment.list", f -> {
			pages.add(f.get("cup"));
			throw new Fail("490500", "服务器繁忙");
		});
		return pages;
	}

	/** After the screen's first comment page, a comment typed and submitted there asks for page 0 again. */
	protected static void aCommentAsksForTheFirstPageAgain(Activity screen, List<String> pages) throws Exception {
		waitForFirstCommentPage(screen, "mPageIndex");
		int asked = pages.size();
		type(screen, R.id.et_category_child_detail_comment, "说得对");
		click(screen, R.id.bt_category_child_category_comment_submit);
		waitFor(() -> pages.size() == asked + 1);
		assertEquals("0", pages.get(asked));
	}

	/** Waits until no worker of the app's screens still runs its Looper once its request is done. */
	protected static void waitForNoWorkerLooping() throws Exception {
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().startsWith("com.qt49.")) && Arrays.stream(stack)
				.anyMatch(f -> "android.os.Looper".equals(f.getClassName()) && "loop".equals(f.getMethodName()))));
	}

	/** Waits until no thread runs code of the screen (or of its inner classes) any more. */
	protected static void waitForNoWorkerOf(Class<?> screen) throws Exception {
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().startsWith(screen.getName()))));
	}

	/** Starts the screen that the given activity started last, with the intent it used. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<?> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		return Robolectric.buildActivity((Class<T>) expected, next).setup().get();
	}

	/** Logs a user in through the login screen, as a user does; the user file is then stored. */
	protected static void logIn(String mobile, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_user_id, mobile);
		type(login, R.id.et_password, password);
		click(login, R.id.bt_user_login_apply);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/** The catalogue user of the server stand-in. */
	protected static void logInDemoUser() throws Exception {
		logIn("13800000000", "123456");
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}
}
