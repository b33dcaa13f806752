/*
 * Exercises the fake-college area reached from the college screen. It covers a name check with
 * three outcomes, the list of fake colleges with one entry's detail, and filing a complaint with a
 * picture. open, college, waitForText, waitForRows and photo come from CollegeTestBase. Checks
 * that are refused without waiting read the toast at once, while screen text filled from the
 * server is awaited.
 */
package com.qt49.android.qt49.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Check a college by name, the list of fake colleges and its detail, and a complaint. */
public class CollegeFakeTest extends CollegeTestBase {

	@Test
	public void checkTellsFakeListedAndUnknownNamesAndTheListOpensTheDetail() throws Exception {
		CollegeFakeActivity fake = open(college(), R.id.bt_foke_university_college, CollegeFakeActivity.class);
		// Empty and non-Chinese names are refused in that order, and their toasts are read at
		// once.
		click(fake, R.id.bt_college_fake_apply);
		assertEquals("大学名称不能为空", ShadowToast.getTextOfLatestToast());
		type(fake, R.id.et_college_fake_name, "abc");
		click(fake, R.id.bt_college_fake_apply);
		assertEquals("虚假大学名称查询目前仅支持中文,请重新输入", ShadowToast.getTextOfLatestToast());

		type(fake, R.id.et_college_fake_name, "上海国际商务学院");
		// The three names cover the three outcomes: listed as fake, on record, and unknown. The
		// result screen accepts new names itself, and after the unknown name its complaint button
		// is visible.
		CollegeFakeResultActivity result = open(fake, R.id.bt_college_fake_apply, CollegeFakeResultActivity.class);
		waitForText(result, R.id.tv_fake_search_result, "为虚假大学,请勿报名!");
		assertEquals("上海国际商务学院", text(result, R.id.tv_fake_result_college_name));
		type(result, R.id.et_college_fake_name, "北京大学");
		click(result, R.id.bt_college_fake_apply);
		waitForText(result, R.id.tv_fake_search_result, "在中国教育网有备案,是正规大学，可放心报名!");
		type(result, R.id.et_college_fake_name, "北京某某学院");
		click(result, R.id.bt_college_fake_apply);
		waitForText(result, R.id.tv_fake_search_result, "在中国教育网无备案，请谨慎报名!");
		assertEquals(View.VISIBLE, result.findViewById(R.id.bt_college_fake_result_complaints).getVisibility());

		CollegeFakeLisActivity list = open(fake, R.id.bt_college_fake_list, CollegeFakeLisActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_college_fake_list);
		// Three rows are expected, with 广州华南科技大学 at position 0. Its detail link opens the detail
		// screen, whose fields are awaited and then compared one by one.
		waitForRows(rows, 3);
		View newest = rows.getAdapter().getView(0, null, rows);
		assertEquals("广州华南科技大学", ((TextView) newest.findViewById(R.id.tv_college_fake_list_item_college_name)).getText().toString());
		newest.findViewById(R.id.tv_college_fake_list_item_go_detail).performClick();
		CollegeFakeDetailActivity detail = follow(list, CollegeFakeDetailActivity.class);
		waitForText(detail, R.id.tv_fake_university_name, "广州华南科技大学");
		assertEquals("广州市天河区某大厦", text(detail, R.id.tv_fake_university_location));
		assertEquals("http://www.gzhnkj", text(detail, R.id.tv_fake_university_url));
		assertEquals("13800000003", text(detail, R.id.tv_fake_university_tel));
		assertEquals("无办学许可，网络虚假宣传。", text(detail, R.id.tv_fake_university_desc));
	}

	@Test
	public void complaintWithAPictureIsStoredAndListed() throws Exception {
		// Complaints are filed by the logged-in user, and qt49 is later checked as the stored
		// creator.
		logInDemoUser();
		CollegeFakeActivity fake = open(college(), R.id.bt_foke_university_college, CollegeFakeActivity.class);
		final CollegeFakeComplaintsActivity complaint = open(fake, R.id.bt_college_fake_complaints, CollegeFakeComplaintsActivity.class);
		final Spinner areas = (Spinner) complaint.findViewById(R.id.Spinner02);
		// The area spinner fills asynchronously with 海淀区 selected. Choosing the second city
		// changes it, so the test waits until 浦东新区 is selected.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return areas.getAdapter() != null && "海淀区".equals(areas.getSelectedItem());
			}
		});
		((Spinner) complaint.findViewById(R.id.Spinner01)).setSelection(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "浦东新区".equals(areas.getSelectedItem());
			}
		});
		type(complaint, R.id.xjdx_college_fake_name, "上海某某进修学院");
		type(complaint, R.id.xjdx_college_fake_descript, "收费后不发毕业证。");
		type(complaint, R.id.xjdx_college_fake_phone, "13900000009");
		click(complaint, R.id.bt_publish_xjdx_apply);
		// Without any picture the complaint is refused. photo then supplies one for the first
		// image slot.
		assertEquals("请至少上传一个附件", ShadowToast.getTextOfLatestToast());

		photo(complaint, R.id.iv_upload_xjdx_image_1);
		click(complaint, R.id.bt_publish_xjdx_apply);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return complaint.isFinishing();
			}
		});
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		follow(complaint, CollegeFakeActivity.class);
		// The new complaint is read at index 3 of the xjdx table. Its area joins the city and
		// district names, its creator is the logged-in user, and its single resource has a path
		// under upload/.
		JSONObject stored = server.store.table("xjdx").get(3);
		assertEquals("上海某某进修学院", stored.getString("name"));
		assertEquals("上海浦东新区", stored.getString("area"));
		assertEquals("13900000009", stored.getString("phone"));
		assertEquals("qt49", stored.getString("creator"));
		assertEquals(1, stored.getJSONArray("resources").size());
		assertTrue(stored.getJSONArray("resources").getJSONObject(0).getString("absolute_url").startsWith("upload/"));
	}
}
