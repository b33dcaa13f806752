/*
 * Exercises the black-shot holder, its all, newest and most-viewed tabs, the keyword search,
 * publishing a shot with a photo, and the three detail screens for videos, pictures and words.
 * Most steps wait on server answers handled on workers, so the tests wait for texts, rows or
 * toasts instead of asserting at once. Some tests install their own server handlers: one holds the
 * first search's answer on the store's monitor until a second search has been shown, to check that
 * a late answer does not replace newer rows.
 */
package com.qt49.android.qt49.college;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The black shots' pages and search, publishing one with pictures, and the detail screens. */
public class UniversityBlackShotTest extends CollegeTestBase {

	@Test
	public void pagesAndSearchListTheShotsAndAPublishedShotIsShown() throws Exception {
		logInDemoUser();
		UniversityBlackShotActivity holder = open(college(), R.id.college_blank_video, UniversityBlackShotActivity.class);
		// The all and newest tabs list the three stored shots in the same order; the most-viewed
		// tab puts the library night view first.
		assertEquals("运动会开幕式 图书馆的夜景 食堂的红烧肉", titles(list(holder, R.id.tv_university_black_shot_all,
				AllUniversityBlackShotActivity.class, R.id.lv_all_university_black_shot_result, 3)));
		assertEquals("运动会开幕式 图书馆的夜景 食堂的红烧肉", titles(list(holder, R.id.tv_university_black_shot_newest,
				NewestUniversityBlackShotActivity.class, R.id.lv_newest_university_black_shot_result, 3)));
		assertEquals("图书馆的夜景 运动会开幕式 食堂的红烧肉", titles(list(holder, R.id.tv_university_black_shot_heat,
				HeatUniveristyBlackShotActivity.class, R.id.lv_heat_university_black_shot_result, 3)));
		// Waits for the pages' workers to settle before the search, so their results do not land
		// among the search's.
		waitForNoWorkerLooping();

		type(holder, R.id.et_university_black_shot_keyword, "红烧肉");
		click(holder, R.id.black_search_button);
		// The search results are shown in a list that is the first child of this layout, not in
		// the pager.
		ListView found = (ListView) ((LinearLayout) holder.findViewById(R.id.ll_university_black_shot_list)).getChildAt(0);
		waitForRows(found, 1);
		assertEquals("食堂的红烧肉", titles(found));
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		// The braised pork row is the words shot, so its detail opens with the id dxhjt1 in the
		// extra.
		assertEquals("dxhjt1", follow(holder, CharacterOfUniversityBlackShotActivity.class).getIntent().getStringExtra("university_black_shot_id"));
		// Points the server property at an unreachable local port, so the next search fails with
		// the network toast; the property is set back at 416 before the publish steps.
		System.setProperty("qt49.server", "http://127.0.0.1:1");
		click(holder, R.id.black_search_button);
		// the pages may toast too while the server is down: any toast with the text counts
		waitFor(() -> ShadowToast.showedToast(holder.getString(R.string.network_not_connect_or_busy)));
		System.setProperty("qt49.server", server.getUrl());

		final PublishUniversityBlackShotActivity publish = open(holder, R.id.iv_publish_university_black_shot, PublishUniversityBlackShotActivity.class);
		// An empty title is refused before anything is sent.
		click(publish, R.id.bt_publish_topic_apply);
		assertEquals("黑镜头标题不能为空", ShadowToast.getTextOfLatestToast());
		type(publish, R.id.et_publish_topic_title, "操场的晚霞");
		// A photo for the list icon alone is not an attachment: publishing is still refused until
		// an upload slot has one.
		photo(publish, R.id.iv_choose_list_icon);
		click(publish, R.id.bt_publish_topic_apply);
		assertEquals("请至少上传一个附件", ShadowToast.getTextOfLatestToast());
		photo(publish, R.id.iv_upload_image_1);
		click(publish, R.id.bt_publish_topic_apply);
		// The screen finishes only after the server has stored the shot, so its toast and the
		// stored row are checked after that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return publish.isFinishing();
			}
		});
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		List<JSONObject> shots = server.store.table("dxhjt");
		JSONObject stored = shots.get(shots.size() - 1);
		assertEquals("操场的晚霞", stored.getString("title"));
		// A shot published with a picture is stored with type 1, its creator is the demo user, and
		// only the upload-slot photo is stored as a resource.
		assertEquals("1", stored.getString("jt_type"));
		assertEquals("qt49", stored.getString("creator"));
		assertEquals(1, stored.getJSONArray("resources").size());

		// Publishing opens a new holder, where the new shot comes first among four rows.
		UniversityBlackShotActivity again = follow(publish, UniversityBlackShotActivity.class);
		ListView all = list(again, R.id.tv_university_black_shot_all, AllUniversityBlackShotActivity.class,
				R.id.lv_all_university_black_shot_result, 4);
		assertEquals("操场的晚霞", titles(all).split(" ")[0]);
		all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
		PictureOfUniversityBlackShotActivity picture = follow((Activity) all.getContext(), PictureOfUniversityBlackShotActivity.class);
		waitForText(picture, R.id.tv_share_category_child_detail_title, "操场的晚霞");
		// The picture detail shows one resource view for the one uploaded photo.
		assertEquals(1, ((LinearLayout) picture.findViewById(R.id.ll_resources)).getChildCount());
	}

	@Test
	public void detailCountsRecommendFavouriteShareAndComments() throws Exception {
		logInDemoUser();
		UniversityBlackShotActivity holder = open(college(), R.id.college_blank_video, UniversityBlackShotActivity.class);
		ListView all = list(holder, R.id.tv_university_black_shot_all, AllUniversityBlackShotActivity.class,
				R.id.lv_all_university_black_shot_result, 3);
		// Row 0 is a video shot, row 2 a words shot; each opens its own detail screen.
		all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
		VideoOfUniversityBlackShotActivity video = follow((Activity) all.getContext(), VideoOfUniversityBlackShotActivity.class);
		waitForText(video, R.id.tv_share_category_child_detail_title, "运动会开幕式");
		assertEquals("22", text(video, R.id.v_category_child_detail_play_count));

		all.performItemClick(all.getAdapter().getView(2, null, all), 2, 2);
		CharacterOfUniversityBlackShotActivity text = follow((Activity) all.getContext(), CharacterOfUniversityBlackShotActivity.class);
		waitForText(text, R.id.tv_share_category_child_detail_title, "食堂的红烧肉");
		assertEquals("食堂二楼的红烧肉每天十一点半开卖，去晚了就没有了。", text(text, R.id.tv_character_university_black_shot_content));
		click(text, R.id.iv_recommendation);
		waitForText(text, R.id.tv_category_child_detail_recommendation_count, "1");
		click(text, R.id.iv_favorite);
		waitForText(text, R.id.tv_category_child_detail_favorite, "1");
		// A second favourite by the same user is refused with the failure toast.
		click(text, R.id.iv_favorite);
		waitForToast(text.getString(R.string.favorite_failure));
		click(text, R.id.iv_share);
		waitForText(text, R.id.tv_category_child_detail_forward, "2");
		assertEquals("食堂的红烧肉", OnekeyShare.getLastShown().getTitle());

		waitForFirstCommentPage(text, "mPageIndex");
		// An empty comment is refused at once with a toast, with no request sent.
		click(text, R.id.bt_category_child_category_comment_submit);
		assertEquals(text.getString(R.string.comment_null_or_empty), ShadowToast.getTextOfLatestToast());
		type(text, R.id.et_category_child_detail_comment, "去晚了真的没有");
		click(text, R.id.bt_category_child_category_comment_submit);
		waitForText(text, R.id.tv_category_child_detail_comment, "1");
		waitForRows((ListView) text.findViewById(R.id.lv_know_detail_comment), 1);
	}

	@Test
	public void aRecommendReloadsTheTextShotsResourcesOnce() throws Exception {
		// Gives the words shot the second shot's resources, so its detail shows resource views.
		server.store.byId("dxhjt", "dxhjt1").put("resources", server.store.byId("dxhjt", "dxhjt2").getJSONArray("resources"));
		logInDemoUser();
		UniversityBlackShotActivity holder = open(college(), R.id.college_blank_video, UniversityBlackShotActivity.class);
		ListView all = list(holder, R.id.tv_university_black_shot_all, AllUniversityBlackShotActivity.class,
				R.id.lv_all_university_black_shot_result, 3);
		all.performItemClick(all.getAdapter().getView(2, null, all), 2, 2);
		CharacterOfUniversityBlackShotActivity text = follow((Activity) all.getContext(), CharacterOfUniversityBlackShotActivity.class);
		waitForText(text, R.id.tv_share_category_child_detail_title, "食堂的红烧肉");
		click(text, R.id.iv_recommendation);
		waitForText(text, R.id.tv_category_child_detail_recommendation_count, "1");
		// The recommend makes the screen reload the shot; two resource views means the copied
		// resources are shown once, not added again by the reload.
		assertEquals(2, ((LinearLayout) text.findViewById(R.id.ll_resources)).getChildCount());
	}

	@Test
	public void scrollingToTheEndAddsTheNextPage() throws Exception {
		// Adds eight words shots, dxhjt4 to dxhjt11, making eleven with the three stored ones: ten
		// on the first page and one on the next.
		for (int i = 4; i <= 11; i++) {
			JSONObject shot = new JSONObject();
			shot.put("_id", "dxhjt" + i);
			shot.put("title", "黑镜头" + i);
			shot.put("jt_type", "0");
			shot.put("create_date", "2026-10-01 08:00:00");
			server.store.add("dxhjt", shot);
		}
		UniversityBlackShotActivity holder = open(college(), R.id.college_blank_video, UniversityBlackShotActivity.class);
		final ListView all = list(holder, R.id.tv_university_black_shot_all, AllUniversityBlackShotActivity.class,
				R.id.lv_all_university_black_shot_result, 10);
		// Selecting index 9, the last row of the first page, scrolls to the end and asks for the
		// next page.
		all.setSelection(9);
		// the list itself, not only its adapter, holds the next page's row
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return all.getCount() == 11;
			}
		});
	}

	@Test
	public void aCommentAfterARefusedFirstCommentPageAsksForTheCommentsAgain() throws Exception {
		// The list from refuseCommentPages is handed to each detail's check at 533.
		List<String> pages = refuseCommentPages();
		logInDemoUser();
		UniversityBlackShotActivity holder = open(college(), R.id.college_blank_video, UniversityBlackShotActivity.class);
		ListView all = list(holder, R.id.tv_university_black_shot_all, AllUniversityBlackShotActivity.class,
				R.id.lv_all_university_black_shot_result, 3);
		// the rows 图书馆的夜景 (pictures) and 食堂的红烧肉 (words)
		for (Class<? extends Activity> screen : Arrays.asList(PictureOfUniversityBlackShotActivity.class,
				CharacterOfUniversityBlackShotActivity.class)) {
			int row = screen == PictureOfUniversityBlackShotActivity.class ? 1 : 2;
			all.performItemClick(all.getAdapter().getView(row, null, all), row, row);
			aCommentAsksForTheFirstPageAgain(follow((Activity) all.getContext(), screen), pages);
		}
	}

	@Test
	public void aSecondSearchShowsOnlyItsOwnShots() throws Exception {
		// The handler runs on the server's threads while the test reads these, so both are
		// thread-safe types.
		final AtomicBoolean firstSearchAnswers = new AtomicBoolean();
		final List<String> asked = new CopyOnWriteArrayList<String>();
		server.on("dxhjt.getList", f -> {
			// The keyword arrives Base64-encoded in the field t and is decoded as UTF-8.
			String keyword = new String(Base64.getMimeDecoder().decode(f.get("t")), StandardCharsets.UTF_8);
			asked.add(keyword);
			if ("红烧肉".equals(keyword)) {
				try {
					// Only the first search is held, and only until the flag is set or thirty
					// seconds pass; once set, later calls with the same keyword answer at once.
					if (!firstSearchAnswers.get()) {
						server.store.wait(30000); // lets the server answer other calls meanwhile
					}
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			JSONArray shots = new JSONArray();
			// Only a non-empty keyword with cup equal to 0 gets a row, whose id and title are the
			// keyword, so each search shows at most its own keyword.
			if (!keyword.isEmpty() && "0".equals(f.get("cup"))) {
				shots.add(new JSONObject().fluentPut("_id", keyword).fluentPut("title", keyword).fluentPut("jt_type", "0"));
			}
			return shots;
		});
		UniversityBlackShotActivity holder = open(college(), R.id.college_blank_video, UniversityBlackShotActivity.class);
		type(holder, R.id.et_university_black_shot_keyword, "红烧肉");
		click(holder, R.id.black_search_button);
		// The second search starts only after the server has received the first, so the first is
		// still held while the second is shown.
		waitFor(() -> asked.contains("红烧肉"));
		type(holder, R.id.et_university_black_shot_keyword, "夜景");
		click(holder, R.id.black_search_button);
		ListView found = (ListView) ((LinearLayout) holder.findViewById(R.id.ll_university_black_shot_list)).getChildAt(0);
		waitForRows(found, 1);
		// The flag is set under the store's monitor before notifyAll, so the held handler sees it
		// and returns its answer.
		synchronized (server.store) {
			firstSearchAnswers.set(true);
			server.store.notifyAll();
		}
		// After the holder's workers end, idling the main looper delivers the first search's late
		// answer before the check that the list still shows only the second search's row.
		waitForNoWorkerOf(UniversityBlackShotActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("夜景", titles(found));
	}

	/** Opens the page by its tab and waits for its rows. */
	private static ListView list(Activity holder, int tab, Class<? extends Activity> page, int list, int rows) throws Exception {
		// The tabs share the pager vp_university_black_shot; rows is what the caller expects on
		// the page.
		ListView shown = (ListView) page(holder, tab, R.id.vp_university_black_shot, page).findViewById(list);
		waitForRows(shown, rows);
		return shown;
	}

	/**
	 * Joins the titles of the adapter's rows with single spaces, each row built fresh without a
	 * view to recycle.
	 */
	private static String titles(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			b.append(i > 0 ? " " : "").append(((TextView) row.findViewById(R.id.tv_university_black_shot_item_title)).getText());
		}
		return b.toString();
	}
}
