package com.qt49.android.qt49.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.ServerTestBase;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account tests: toasts, the codes the SMS stand-in sent, the stored user file. */
public abstract class AccountTestBase extends ServerTestBase {

	/** Logs the catalogue user in and forgets the screens the login opened. */
	protected static void loggedIn() throws Exception {
		logInDemoUser();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Clicks a dialog's button and lets its listener run. */
	protected static void clickButton(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until the toast shows. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	/** Runs the main looper until the activity starts another screen (still to follow), and checks which. */
	protected static void waitForNext(final Activity a, Class<?> expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		assertEquals(expected.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
	}

	/** The last code the SMS stand-in sent to the number, or null. */
	protected String smsCode(String mobile) {
		for (JSONObject r : server.store.table("sms")) {
			if (mobile.equals(r.getString("mobile"))) {
				return r.getString("code");
			}
		}
		return null;
	}

	/** A six-digit code other than the one sent. */
	protected static String wrongCode(String code) {
		return "111111".equals(code) ? "222222" : "111111";
	}

	/** The user file the screens store after logging in, or null. */
	protected static JSONObject userFile() throws Exception {
		File f = RuntimeEnvironment.getApplication().getFileStreamPath("qt49_user_info_json");
		if (!f.exists()) {
			return null;
		}
		try (FileInputStream in = new FileInputStream(f)) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The stand-in's user row of a mobile number, or null. */
	protected JSONObject userOfMobile(String mobile) {
		for (JSONObject r : server.store.table("user")) {
			if (mobile.equals(r.getString("mobile"))) {
				return r;
			}
		}
		return null;
	}
}
