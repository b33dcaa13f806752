/*
 * Walks the topic publish form opened from the know area. It covers choosing a tag, picking
 * pictures through the Gallery provider, the form's checks and their messages, an anonymous vote
 * topic, a refused publish, and switching from pictures to words. Each publish is checked against
 * the last zhi row the test server stored; the first test also finds the topic in the all-topics
 * list and its pictures in the detail. pickPicture answers the form's picker with a fresh JPEG
 * whose path Gallery hands back. waitForKnowArea only peeks at the started intent, so a later
 * follow can still take it.
 */
package com.qt49.android.qt49.know;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.ImageShower;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.TagListActivity;
import com.qt49.android.qt49.TagSettingsActivity;
import com.qt49.android.qt49.utils.HttpUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import qt49.server.Fail;

/** Publishing a topic with tags and pictures; it then shows in the lists with its pictures. */
public class KnowPublishTest extends KnowTestBase {

	/** The gallery as the picker answers it: content://qt49.test.pictures/?path=FILE gives that file's path. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Any query gives one row with a single _data column holding the URI's path parameter, so
		 * the form can read the picked file from disk. Columns, selection and order are ignored.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { uri.getQueryParameter("path") });
			return c;
		}

		/**
		 * Every URI reports a JPEG type, whatever the file.
		 */
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes do nothing, because the picker only reads.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void gallery() {
		// Registers the provider, before each test, under the authority that pickPicture's URIs
		// use, so the form's query reaches it.
		Robolectric.setupContentProvider(Gallery.class, "qt49.test.pictures");
	}

	@Test
	public void publishWithTagAndPicturesThenFindIt() throws Exception {
		logInDemoUser();
		KnowActivity know = openKnow();
		click(know, R.id.bt_know_index_publish);
		PublishTopicActivity form = follow(know, PublishTopicActivity.class);
		type(form, R.id.et_know_publish_topic_title, "图书馆几点开门？");
		type(form, R.id.et_know_publish_topic_description, "考试周想早点去占座");
		click(form, R.id.bt_add_vote_options); // left empty: no vote is asked for after all
		click(form, R.id.rb_know_publish_topic_enabled_vote_false);

		click(form, R.id.iv_choose_tag); // the form is kept while the user picks a tag
		TagSettingsActivity settings = follow(form, TagSettingsActivity.class);
		// The tag screen opens on its groups. Tapping the first group lists its tags, and apply
		// returns to a settings screen with the tag chosen.
		clickGroup(settings);
		TagListActivity tags = follow(settings, TagListActivity.class);
		ListView tagList = (ListView) tags.findViewById(R.id.lv_tag_list);
		waitForRows(tagList, 1);
		clickRow(tagList, 0);
		click(tags, R.id.bt_tag_apply);
		TagSettingsActivity chosen = follow(tags, TagSettingsActivity.class);
		clickGroupsLoaded(chosen);
		click(chosen, R.id.bt_setting_tag_back);
		// Back from settings starts the form again. The title typed earlier and a count of one
		// chosen tag show that the form kept its state.
		form = follow(chosen, PublishTopicActivity.class);
		assertEquals("图书馆几点开门？", text(form, R.id.et_know_publish_topic_title));
		assertEquals("1", text(form, R.id.tv_know_publish_selected_tag_num));

		// Two picture slots are filled, so the saved topic must carry two resources.
		pickPicture(form, R.id.iv_upload_image_1, "shelf.jpg");
		pickPicture(form, R.id.iv_upload_image_2, "hall.jpg");
		click(form, R.id.bt_know_publish_topic_apply);
		waitForKnowArea(form);
		JSONObject saved = last("zhi");
		assertEquals("qt49", saved.getString("creator"));
		assertEquals("考试周想早点去占座", saved.getString("discript"));
		// The chosen tag is the first of the first group, saved with both its id and its name.
		assertEquals("[{\"tag_id\":\"corep1\",\"tag_name\":\"摄影\"}]", saved.getJSONArray("tags").toJSONString());
		assertEquals(2, saved.getJSONArray("resources").size());

		// follow takes the KnowActivity intent that waitForKnowArea only peeked at.
		AllTopicActivity all = page(follow(form, KnowActivity.class), AllTopicActivity.class);
		ListView list = (ListView) all.findViewById(R.id.lv_know_all_topic_list);
		// The three stored topics plus the new one. Being the newest, the new topic comes first.
		waitForRows(list, 4);
		assertEquals("图书馆几点开门？", texts(list, R.id.tv_know_item_title).get(0));
		clickRow(list, 0);
		KnowDetailActivity detail = follow(all, KnowDetailActivity.class);
		final LinearLayout pictures = (LinearLayout) detail.findViewById(R.id.image_resource);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pictures.getChildCount() == 2;
			}
		});
		pictures.getChildAt(1).performClick();
		Intent shower = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageShower.class.getName(), shower.getComponent().getClassName());
		// The viewer's URL is fetched from the server to prove the upload was stored and is
		// served.
		byte[] served = HttpUtils.get(shower.getStringExtra("image_url"));
		// 0xFF 0xD8 is the JPEG start marker. Each byte is masked with 0xff because Java bytes are
		// signed.
		assertTrue(served.length > 0 && (served[0] & 0xff) == 0xff && (served[1] & 0xff) == 0xd8); // a JPEG
	}

	@Test
	public void formRulesThenAnAnonymousVoteTopic() throws Exception {
		logInDemoUser();
		KnowActivity know = openKnow();
		click(know, R.id.bt_know_index_publish);
		PublishTopicActivity form = follow(know, PublishTopicActivity.class);
		LinearLayout options = (LinearLayout) form.findViewById(R.id.ll_vote_options);

		// With the form's defaults, each apply shows the next failing check in turn: vote content,
		// fewer than two options, an empty second option, no picture, no title, no description.
		click(form, R.id.bt_know_publish_topic_apply);
		waitForToast("投票内容不能为空");
		click(form, R.id.bt_add_vote_options);
		((EditText) options.getChildAt(0)).setText("八点");
		click(form, R.id.bt_know_publish_topic_apply);
		waitForToast("投票选项至少两个");
		click(form, R.id.bt_add_vote_options);
		click(form, R.id.bt_know_publish_topic_apply);
		waitForToast("投票选项2内容不能为空");
		((EditText) options.getChildAt(1)).setText("九点");
		click(form, R.id.bt_know_publish_topic_apply);
		waitForToast("必须上传一个图片文件");
		// Switching to words drops the picture requirement.
		click(form, R.id.rb_upload_type_words);
		click(form, R.id.bt_know_publish_topic_apply);
		waitForToast("话题标题不能为空");
		type(form, R.id.et_know_publish_topic_title, "食堂早餐几点开始？");
		click(form, R.id.bt_know_publish_topic_apply);
		waitForToast("话题描述不能为空");
		// None of the refused tries reached the store, which still holds only its three topics.
		assertEquals(3, server.store.table("zhi").size());

		// Leading spaces do not make the description count as empty.
		type(form, R.id.et_know_publish_topic_description, "   早起的同学说说");
		// Anonymous publishing saves an empty creator.
		click(form, R.id.cb_anonymous_publish_topic);
		click(form, R.id.bt_know_publish_topic_apply);
		waitForKnowArea(form);
		JSONObject saved = last("zhi");
		// The values expected here are is_select 1 with the vote left on, and jt_type 0 with the
		// words type.
		assertEquals(Arrays.asList("食堂早餐几点开始？", "", "1", "0"), Arrays.asList(saved.getString("title"),
				saved.getString("creator"), saved.getString("is_select"), saved.getString("jt_type")));
		JSONArray votes = saved.getJSONArray("vote");
		// The two options are saved in the order they were typed.
		assertEquals(Arrays.asList("八点", "九点"), Arrays.asList(votes.getJSONObject(0).getString("vote"), votes.getJSONObject(1).getString("vote")));
	}

	@Test
	public void refusedPublishKeepsTheFormForAnotherTry() throws Exception {
		// The server's zhi.addcq handler throws a Fail with a code and a message instead of
		// storing the topic.
		server.on("zhi.addcq", f -> {
			throw new Fail("490500", "服务器繁忙");
		});
		logInDemoUser();
		KnowActivity know = openKnow();
		click(know, R.id.bt_know_index_publish);
		PublishTopicActivity form = follow(know, PublishTopicActivity.class);
		click(form, R.id.rb_know_publish_topic_enabled_vote_false);
		type(form, R.id.et_know_publish_topic_title, "操场晚上开放吗？");
		pickPicture(form, R.id.iv_upload_image_1, "field.jpg");
		click(form, R.id.bt_know_publish_topic_apply);
		// After the failure the form must stay open with its typed title and an enabled apply
		// button, so the user can try again.
		waitForToast("发布失败");
		assertEquals("操场晚上开放吗？", text(form, R.id.et_know_publish_topic_title));
		assertTrue(form.findViewById(R.id.bt_know_publish_topic_apply).isEnabled());
		assertTrue(!form.isFinishing() && server.store.table("zhi").size() == 3);
	}

	@Test
	public void aPictureThenTheWordsTypePublishesNoPicture() throws Exception {
		logInDemoUser();
		KnowActivity know = openKnow();
		click(know, R.id.bt_know_index_publish);
		PublishTopicActivity form = follow(know, PublishTopicActivity.class);
		click(form, R.id.rb_know_publish_topic_enabled_vote_false);
		type(form, R.id.et_know_publish_topic_title, "操场晚上开放吗？");
		type(form, R.id.et_know_publish_topic_description, "想去夜跑");
		pickPicture(form, R.id.iv_upload_image_1, "field.jpg");
		// A picture was picked first and then the words type was chosen, so the saved topic must
		// carry no resources.
		click(form, R.id.rb_upload_type_words);
		click(form, R.id.bt_know_publish_topic_apply);
		waitForKnowArea(form);
		assertEquals(0, last("zhi").getJSONArray("resources").size());
	}

	/** Taps a picture slot, chooses 相册 and answers the picker with a new JPEG file. */
	private static void pickPicture(Activity form, int slot, String name) throws Exception {
		// The slot opens a dialog whose first item is the gallery. Choosing it starts a
		// GET_CONTENT request for a result.
		click(form, slot);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A new temp directory on each call keeps same-named files apart. The file is a 64 by 48
		// all-black JPEG written with ImageIO.
		File file = new File(Files.createTempDirectory("qt49-pictures").toFile(), name);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// The result URI carries the file's absolute path as its path parameter, which
		// Gallery.query returns in _data.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://qt49.test.pictures/?path=" + file.getAbsolutePath())));
	}

	/** Waits for the tag groups of the tag screen, then taps the first (兴趣爱好). */
	private static void clickGroup(TagSettingsActivity settings) throws Exception {
		// The groups load from the server, so a tap made before they show would find no child.
		clickGroupsLoaded(settings);
		((LinearLayout) settings.findViewById(R.id.ll_tag_Libraries)).getChildAt(0).performClick();
	}

	private static void clickGroupsLoaded(final TagSettingsActivity settings) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((LinearLayout) settings.findViewById(R.id.ll_tag_Libraries)).getChildCount() > 0;
			}
		});
	}

	/** Waits until the form, published, starts the know area. */
	private static void waitForKnowArea(final Activity form) throws Exception {
		// The form starts the know area once the server answers, which happens off the test
		// thread. peekNextStartedActivity leaves the intent in place for follow, and an intent
		// with no component is not the one being waited for.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(form).peekNextStartedActivity();
				return next != null && next.getComponent() != null
						&& KnowActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
	}
}
