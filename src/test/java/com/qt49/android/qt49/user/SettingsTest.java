/*
 * Covers the settings screen. The version check offers an update from the newest version row, and
 * tapping it downloads the APK and starts an install intent. A failed download shows the update
 * dialog again. With no newer row the check tells that the app is current. The tests also open
 * About and the protocol page, and check that logging out happens only after the confirm and
 * deletes the stored user file.
 */
package com.qt49.android.qt49.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.dialog.ApkUpdateDialog;
import com.qt49.android.qt49.utils.HttpUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: the update check and download, about, the user protocol, and logging out. */
public class SettingsTest extends UserTestBase {

	@Test
	public void aNewerVersionIsOfferedAndItsFileFetchedFromTheServer() throws Exception {
		final UserSettingsActivity settings = open(openUserCentre(), R.id.iv_user_center_settings, UserSettingsActivity.class);
		click(settings, R.id.iv_settings_version_check);
		// The version check answers from a background request, so the update dialog is polled for.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ApkUpdateDialog);
		Dialog update = ShadowDialog.getLatestDialog();
		// The dialog shows the update notes of the newer version row.
		assertEquals("1. 新增成果分享\n2. 修复已知问题", ((android.widget.TextView) update.findViewById(R.id.update_content)).getText().toString());

		// Clears earlier starts so that the next start found is the install intent.
		shadowOf(settings).clearNextStartedActivities();
		update.findViewById(R.id.update_just).performClick();
		// The download runs in the background and starts the install only once the file is
		// written.
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The APK lands in the app's external downloads dir, and its bytes are the body the server
		// returns for the download path.
		assertEquals(settings.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apk.getParentFile());
		assertEquals("qt49 stand-in apk /download/qt49-1.1.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void aFailedDownloadBringsTheUpdateBack() throws Exception {
		// Points the newer version's file at a path the server does not serve, so the download
		// fails.
		server.store.table("version").get(1).put("v_url", "download/missing");
		final UserSettingsActivity settings = open(openUserCentre(), R.id.iv_user_center_settings, UserSettingsActivity.class);
		click(settings, R.id.iv_settings_version_check);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ApkUpdateDialog);
		final Dialog update = ShadowDialog.getLatestDialog();
		update.findViewById(R.id.update_just).performClick();
		// The dialog closes on the tap and must show again once the download fails.
		assertFalse(update.isShowing());
		waitFor(() -> update.isShowing());
		// Every other dialog shown during the attempt must be closed by now, and only the update
		// dialog remains showing.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertTrue(shown == update || !shown.isShowing());
		}
	}

	@Test
	public void theNewestVersionIsToldAndAboutAndTheProtocolOpen() throws Exception {
		// Removing the newer version row leaves nothing newer, so the check reports the current
		// version as the newest.
		server.store.table("version").remove(1);
		final UserSettingsActivity settings = open(openUserCentre(), R.id.iv_user_center_settings, UserSettingsActivity.class);
		click(settings, R.id.iv_settings_version_check);
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		AboutActivity about = open(settings, R.id.iv_settings_about, AboutActivity.class);
		assertTrue(text(about, R.id.gywm_text_1).trim().startsWith("前途光明是一个面向大学生的学习与交流平台"));
		UserProtocolActivity protocol = open(settings, R.id.iv_settings_licence, UserProtocolActivity.class);
		String page = shadowOf((WebView) protocol.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(server.getUrl() + "/protocol.html", page);
		assertTrue(new String(HttpUtils.get(page), "UTF-8").contains("用户协议"));
	}

	@Test
	public void loggingOutForgetsTheUserAfterTheConfirm() throws Exception {
		UserSettingsActivity settings = open(openUserCentre(), R.id.iv_user_center_settings, UserSettingsActivity.class);
		click(settings, R.id.iv_settings_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs any work the negative button posted, and the screen must
		// still be open afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.isFinishing());
		click(settings, R.id.iv_settings_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming finishes settings and starts the login screen, and the stored user file is
		// gone.
		assertTrue(settings.isFinishing());
		follow(settings, LoginActivity.class);
		assertFalse(new File(settings.getFilesDir(), "qt49_user_info_json").exists());
	}
}
