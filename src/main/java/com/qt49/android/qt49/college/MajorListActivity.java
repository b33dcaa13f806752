/*
 * Menu screen with two buttons, one opening the study-abroad page and one the university major
 * page, plus the shared top return bar and top menu.
 */
package com.qt49.android.qt49.college;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;

/**
 * 
 * @Description 专业查询：出国留学、高校专业
 * @Class MajorListActivity
 */
public class MajorListActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.major_list_layout);
		findViewById(R.id.bt_major_list_studying_abroad).setOnClickListener(this);
		findViewById(R.id.bt_major_list_university_major).setOnClickListener(this);
		// initTopMenu receives the key xuexi, the same key SocietyUniversityActivity passes.
		initTopReturn(this, null);
		initTopMenu(this, "xuexi");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_major_list_studying_abroad: // 出国留学
			startActivity(new Intent(this, StudyingAbroadActivity.class));
			break;
		case R.id.bt_major_list_university_major: // 高校专业，不指定高校时查询全部
			startActivity(new Intent(this, UniversityMajorActivity.class));
			break;
		}
	}
}
