package com.qt49.android.qt49;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric on SDK 35 can't start a page activity through LocalActivityManager (the screens with pages use
 * it): this test shadow creates the page as its own activity and hands back its window.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(page, intent).create().start().resume().get().getWindow();
	}
}
