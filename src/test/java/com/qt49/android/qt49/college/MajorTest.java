/*
 * Drives the majors screens over the test server: the all-majors list, the search by name, and
 * paging as the list is scrolled to its end. The second test adds its own college to the server
 * store before the screens open, so its rows are there on the first request.
 */
package com.qt49.android.qt49.college;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The majors of every university, and the search by a major's name. */
public class MajorTest extends CollegeTestBase {

	@Test
	public void majorsListAndSearchShowTheAverageScoresByProvince() throws Exception {
		MajorListActivity majors = open(college(), R.id.bt_foreign_university, MajorListActivity.class);
		UniversityMajorActivity all = open(majors, R.id.bt_major_list_university_major, UniversityMajorActivity.class);
		ListView list = (ListView) all.findViewById(R.id.lv_university_major_list);
		// Nine rows is the full list for the stored data, so the later search can be compared
		// against it.
		waitForRows(list, 9);
		assertEquals(9, list.getAdapter().getCount());

		UniversityMajorSearchActivity search = open(all, R.id.iv_university_major_search, UniversityMajorSearchActivity.class);
		ListView found = (ListView) search.findViewById(R.id.lv_university_major_search_list);
		waitForRows(found, 9);
		// Latin letters are refused before any request: the toast says major names are
		// Chinese-only for now, and the list keeps its nine rows.
		type(search, R.id.et_college_name, "abc");
		click(search, R.id.bt_university_major_search);
		assertEquals("专业名称暂仅支持中文", ShadowToast.getTextOfLatestToast());
		assertEquals(9, found.getAdapter().getCount());

		type(search, R.id.et_college_name, "电子");
		click(search, R.id.bt_university_major_search);
		waitForRows(found, 1);
		assertEquals(1, found.getAdapter().getCount());
		// The row is built from the adapter with no view to recycle, so its texts come from the
		// current data.
		View row = found.getAdapter().getView(0, null, found);
		assertEquals("电子信息工程", ((TextView) row.findViewById(R.id.tv_university_major_item_name)).getText().toString());
		// The scores line shows each province with its average score, one per line, with two
		// spaces after the province name.
		assertEquals("上海  平均分：678\n广东  平均分：676",
				((TextView) row.findViewById(R.id.tv_university_major_item_scores)).getText().toString());
	}

	@Test
	public void scrollingToTheEndOfAllMajorsAddsTheNextPage() throws Exception {
		// This adds a college with three majors, which together with the nine majors of the stored
		// data makes twelve.
		JSONObject college = new JSONObject();
		college.put("_id", "bkdx6");
		college.put("college_name", "四川农业大学");
		JSONArray enrolls = new JSONArray();
		for (String name : new String[] { "农学", "园艺", "林学" }) {
			enrolls.add(JSONObject.parseObject("{'major_name':'" + name + "','subject_type':'1','province_name':'四川','avg_score':'550'}"));
		}
		college.put("majors", enrolls);
		server.store.add("bkdx", college);
		MajorListActivity majors = open(college(), R.id.bt_foreign_university, MajorListActivity.class);
		UniversityMajorActivity all = open(majors, R.id.bt_major_list_university_major, UniversityMajorActivity.class);
		ListView list = (ListView) all.findViewById(R.id.lv_university_major_list);
		// The first page holds ten rows; selecting the last one, index 9, scrolls to the end and
		// asks for the next page, which brings the last two.
		waitForRows(list, 10);
		list.setSelection(9);
		waitForRows(list, 12);
		assertEquals(12, list.getAdapter().getCount());
	}
}
