/*
 * Covers the study-abroad screens: the country list with its ad banner, a country's information
 * and colleges, and one college's detail. Each screen fills its lists from the server on workers,
 * so the test waits for every adapter to be set before reading it. The second test blanks every
 * ad's wide image to check that the banner then shows no points while the countries still load.
 */
package com.qt49.android.qt49.college;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.view.GuideGallery;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The countries with the ad banner, a country's colleges, and a college's detail. */
public class StudyingAbroadTest extends CollegeTestBase {

	@Test
	public void countryShowsItsInformationAndCollegesAndACollegeItsDetail() throws Exception {
		// Gives the second ad a wide link, so the banner tap below can be matched to that ad.
		server.store.byId("ad", "ad2").put("wide_link", "http://abroad.qt49.test/ad2");
		MajorListActivity majors = open(college(), R.id.bt_foreign_university, MajorListActivity.class);
		final StudyingAbroadActivity abroad = open(majors, R.id.bt_major_list_studying_abroad, StudyingAbroadActivity.class);
		ListView countries = (ListView) abroad.findViewById(R.id.lv_studying_abroad_list);
		// The banner and the country list load separately; both are awaited before either is read.
		waitForRows(countries, 3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((GuideGallery) abroad.findViewById(R.id.image_wall_gallery)).getAdapter() != null;
			}
		});
		// Two indicator points are expected with the stored ads, against none at 345 when no ad
		// has a wide image.
		assertEquals(2, ((LinearLayout) abroad.findViewById(R.id.gallery_point_linear)).getChildCount());
		// the banner goes round: its sixth place shows the second ad, and a tap opens that ad's link
		GuideGallery banner = (GuideGallery) abroad.findViewById(R.id.image_wall_gallery);
		banner.performItemClick(null, 5, 5);
		assertEquals("http://abroad.qt49.test/ad2", shadowOf(abroad).getNextStartedActivity().getDataString());
		View us = countries.getAdapter().getView(0, null, countries);
		assertEquals("美国", text(us, R.id.tv_studying_abroad_list_item_country_name));
		// The first country's success rate shows as a percentage.
		assertEquals("82%", text(us, R.id.tv_study_abroad_list_item_success_rate));

		countries.performItemClick(us, 0, 0);
		final StudyingAbroadDetailActivity country = follow(abroad, StudyingAbroadDetailActivity.class);
		final ExpandableListView info = (ExpandableListView) country.findViewById(R.id.elv_studying_abroad_detail);
		final ExpandableListView colleges = (ExpandableListView) country.findViewById(R.id.elv_studying_abroad_college);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return info.getExpandableListAdapter() != null && colleges.getExpandableListAdapter() != null;
			}
		});
		assertEquals("美国", text(country, R.id.tv_studying_abroad_detail_country_name));
		// Each information group's first child, joined by spaces: the yearly cost, the success
		// rate and the description.
		assertEquals("35万/年 82% 院校数量多，专业选择广，申请需要语言成绩与推荐信。", children(info.getExpandableListAdapter()));
		ExpandableListAdapter list = colleges.getExpandableListAdapter();
		assertEquals(2, list.getGroupCount());
		// College group names are prefixed with an arrow sign.
		assertEquals("▶ 加州州立大学", text(list.getGroupView(0, false, null, colleges), R.id.tv_study_abroad_college_item_name));

		// Clicking the child of group 1 opens the second college, whose name the detail must show.
		list.getChildView(1, 0, true, null, colleges).performClick();
		StudyingAbroadDetailsDetailActivity detail = follow(country, StudyingAbroadDetailsDetailActivity.class);
		final ExpandableListView collegeInfo = (ExpandableListView) detail.findViewById(R.id.elv_studying_abroad_college_info);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return collegeInfo.getExpandableListAdapter() != null;
			}
		});
		assertEquals("纽约州立大学", text(detail, R.id.tv_studying_abroad_detail_detail_country_name));
		// The college detail uses the same layout as the country, first child of each group, here
		// cost, rate and description.
		assertEquals("26万/年 85% 校区众多，学费较低。", children(collegeInfo.getExpandableListAdapter()));
	}

	@Test
	public void adsWithoutAWideImageLeaveAnEmptyBannerAndTheCountries() throws Exception {
		// An empty wide image on every ad leaves the banner with nothing to show.
		for (JSONObject ad : server.store.table("ad")) {
			ad.put("wide_url", "");
		}
		MajorListActivity majors = open(college(), R.id.bt_foreign_university, MajorListActivity.class);
		final StudyingAbroadActivity abroad = open(majors, R.id.bt_major_list_studying_abroad, StudyingAbroadActivity.class);
		ListView countries = (ListView) abroad.findViewById(R.id.lv_studying_abroad_list);
		// The banner's adapter is set even when no ad is left, so it is awaited before the empty
		// point strip is checked.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((GuideGallery) abroad.findViewById(R.id.image_wall_gallery)).getAdapter() != null;
			}
		});
		waitForRows(countries, 3);
		assertEquals(0, ((LinearLayout) abroad.findViewById(R.id.gallery_point_linear)).getChildCount());
	}

	/**
	 * Only child 0 of each group is read, joined by single spaces; a group with no children would
	 * make getChild fail.
	 */
	private static String children(ExpandableListAdapter adapter) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			b.append(i > 0 ? " " : "").append(adapter.getChild(i, 0));
		}
		return b.toString();
	}

	/**
	 * Reads a text from a row view rather than an activity, unlike the base class's text.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
