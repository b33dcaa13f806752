/*
 * Smoke test of the launch path. It builds the home screen and prints the text of every visible
 * TextView in its window. It then clicks each of the seven home entries in turn and follows the
 * screen that entry should open.
 */
package com.qt49.android.qt49;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qt49.android.qt49.happy.HappyActivity;
import com.qt49.android.qt49.integral.IntegralStoreActivity;
import com.qt49.android.qt49.know.KnowActivity;
import com.qt49.android.qt49.share.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the launcher opens the home screen, whose entries open each area. Prints what the screen shows. */
public class StartTest extends ServerTestBase {

	@Test
	public void homeScreenReachesEveryArea() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StringBuilder shown = new StringBuilder();
		collectTexts(main.getWindow().getDecorView(), shown);
		System.out.println("home screen: " + shown);

		// entries and areas are parallel arrays, so the click on entries[i] must open areas[i].
		// The user entry expects the login screen because nothing has logged in here.
		int[] entries = { R.id.bt_main_know, R.id.bt_main_happy, R.id.bt_main_share, R.id.bt_main_college,
				R.id.bt_main_zhuli, R.id.bt_main_jifen, R.id.bt_main_user };
		Class<?>[] areas = { KnowActivity.class, HappyActivity.class, ShareActivity.class, CollegeActivity.class,
				CrowdFundingActivity.class, IntegralStoreActivity.class, LoginActivity.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			follow(main, areas[i]);
		}
	}

	/**
	 * Depth-first walk that appends each visible TextView's text in brackets. Buttons and
	 * EditTexts count, and children of a hidden group are still visited, because only the TextView
	 * check looks at visibility.
	 */
	private static void collectTexts(View v, StringBuilder out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.append('[').append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
