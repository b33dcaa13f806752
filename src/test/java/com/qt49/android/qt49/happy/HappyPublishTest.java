/*
 * Drives the publish screen from the happy screen as a user would, then checks the toast and the
 * row the test server stored in its le table. Each test logs in first, and the stored row's
 * creator is expected to be the demo user's qt49. The words test goes back to the happy screen to
 * find the new title at the top of the newest list. The picture test fetches the uploaded file
 * back over HTTP. The validation test checks the refusals in the order the form raises them.
 */
package com.qt49.android.qt49.happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Publishing an item (le.addGxyl with its uploads), which then shows in the lists. */
public class HappyPublishTest extends HappyTestBase {

	@Test
	public void publishedWordsShowFirstInTheNewestList() throws Exception {
		logInDemoUser();
		HappyActivity happy = openHappy();
		click(happy, R.id.bt_happy_publish);
		final HappyPublishActivity publish = follow(happy, HappyPublishActivity.class);
		type(publish, R.id.et_publish_topic_title, "食堂新菜");
		click(publish, R.id.rb_upload_type_words);
		type(publish, R.id.et_publish_topic_description, "今天食堂的红烧肉不错。");
		click(publish, R.id.bt_publish_topic_apply);
		// The screen closing is the sign the apply has gone through, so the toast and the store
		// are read only after it.
		waitFor(() -> publish.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		List<JSONObject> le = server.store.table("le");
		// The table's last row is taken as the one just published.
		JSONObject item = le.get(le.size() - 1);
		assertEquals("食堂新菜", item.getString("gxyl_name"));
		assertEquals("今天食堂的红烧肉不错。", item.getString("descript"));
		// A words item is stored with jt_type 0; the picture test below expects 1 for a picture
		// item.
		assertEquals("0", item.getString("jt_type"));
		assertEquals("qt49", item.getString("creator"));
		happy = follow(publish, HappyActivity.class);
		ListView newest = onPage(happy, R.id.vp_happy, R.id.lv_happy_newest_video_list);
		// rows waits for at least 5 rows; the new title must be the first of them, so the newest
		// list puts it on top.
		assertEquals("食堂新菜", rows(newest, 5, R.id.tv_category_child_list_view_item_title).get(0));
	}

	@Test
	public void picturesAreUploadedWithTheItem() throws Exception {
		logInDemoUser();
		final HappyPublishActivity publish = openPublish();
		type(publish, R.id.et_publish_topic_title, "操场的晚霞");
		// Tapping the first image slot opens the picker dialog that takePhoto answers.
		click(publish, R.id.iv_upload_image_1);
		takePhoto(publish);
		click(publish, R.id.bt_publish_topic_apply);
		waitFor(() -> publish.isFinishing());

		List<JSONObject> le = server.store.table("le");
		JSONObject item = le.get(le.size() - 1);
		assertEquals("1", item.getString("jt_type"));
		JSONObject picture = item.getJSONArray("resources").getJSONObject(0);
		// The first resource of the item is the picture, stored with file_app_kinds 8.
		assertEquals("8", picture.getString("file_app_kinds"));
		// The file is fetched through the resource's absolute_url, joined to the server's root, so
		// a non-empty body shows the upload reached the server and is served back.
		byte[] served = com.qt49.android.qt49.utils.HttpUtils.get(server.getUrl() + "/" + picture.getString("absolute_url"));
		assertTrue(served.length > 0);
	}

	@Test
	public void aTitleAndTheContentOfTheChosenKindAreNeeded() throws Exception {
		logInDemoUser();
		HappyPublishActivity publish = openPublish();
		click(publish, R.id.bt_publish_topic_apply);
		// The title is checked first, before anything else on the form.
		assertEquals("娱乐标题不能为空", ShadowToast.getTextOfLatestToast());
		type(publish, R.id.et_publish_topic_title, "操场的晚霞");
		click(publish, R.id.bt_publish_topic_apply);
		// With a title but nothing uploaded, the attachment check answers next.
		assertEquals("请至少上传一个附件", ShadowToast.getTextOfLatestToast());
		click(publish, R.id.rb_upload_type_words);
		click(publish, R.id.bt_publish_topic_apply);
		// Once words is chosen, the empty description is what gets refused.
		assertEquals("娱乐内容不能为空", ShadowToast.getTextOfLatestToast());
		// The table still holds 4 rows after three refused applies, so none of them stored an
		// item.
		assertEquals(4, server.store.table("le").size());
	}

	private static HappyPublishActivity openPublish() {
		HappyActivity happy = openHappy();
		click(happy, R.id.bt_happy_publish);
		return follow(happy, HappyPublishActivity.class);
	}

	/** Chooses "拍照" in the picker dialog and hands back a camera picture (the phone has an SD card). */
	private static void takePhoto(Activity publish) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the dialog's second entry; the IMAGE_CAPTURE check below confirms it is the
		// camera.
		shadowOf(dialog).clickOnItem(1);
		Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A small bitmap in the data extra is how a camera returns a thumbnail when no output file
		// was asked for.
		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		// Delivers RESULT_OK to the screen's onActivityResult, matched to the camera intent it
		// started.
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, result);
	}
}
