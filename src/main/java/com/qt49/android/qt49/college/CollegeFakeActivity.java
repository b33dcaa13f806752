/*
 * Hosts the search screen for fake universities, where one shared click listener routes every tap.
 * The apply view checks the typed name and opens CollegeFakeResultActivity with it. The complaint
 * and list buttons each open their own activity. onCreate inflates the layout first, and only then
 * does initilization look up the views and attach the listener.
 */
package com.qt49.android.qt49.college;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.ChineseProcessor;

import org.apache.commons.lang.StringUtils;

public class CollegeFakeActivity extends BaseActivity {

	private ImageView mBack;

	private EditText mFakeUniversityName;
	
	private LinearLayout fakeApply;
	
	private Button fakeComplaint;
	
	private Button fakeList;
	
	/**
	 * Each branch may set intent, and the last non-null value is started at the end. A failed name
	 * check returns early, so no activity is started.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = null;

			if (v == mBack) {
				finish();
			}
			
			if (v == fakeApply) {
				
				// TextUtils.isEmpty only catches zero-length text. The isBlank check below also
				// rejects input that is only whitespace, such as "   ".
				if (TextUtils.isEmpty(mFakeUniversityName.getText())) {
					showToast("大学名称不能为空");
					return;
				}

				if (StringUtils.isBlank(mFakeUniversityName.getText().toString())) {
					showToast("大学名称不能为空");
					return;
				}

				
				// A name containing no Chinese character, for example one typed only in Latin
				// letters, is rejected with a toast and nothing is opened.
				if(!ChineseProcessor.isHasChinese(mFakeUniversityName.getText().toString())) {
					showToast("虚假大学名称查询目前仅支持中文,请重新输入");
					return;
				}
				
				intent = new Intent(getApplication(),CollegeFakeResultActivity.class);
				// This extra key must match the one CollegeFakeResultActivity reads in onCreate,
				// or the result screen receives null.
				intent.putExtra("fake_university_name", mFakeUniversityName.getText().toString());

			}
			
			if (v == fakeComplaint) {
				intent = new Intent(getApplication(),CollegeFakeComplaintsActivity.class);
			}
			
			if (v == fakeList) {
				intent = new Intent(getApplication(),CollegeFakeLisActivity.class);
			}
			
			if(intent != null){
				startActivity(intent);
			}

		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.college_fake_layout);
		
		initilization();
		
		initTopReturn(this, null);
		initTopMenu(this, "xuexi");
	
	}
	
	private void initilization(){
		
		fakeApply = (LinearLayout) findViewById(R.id.bt_college_fake_apply);
		
		fakeComplaint = (Button) findViewById(R.id.bt_college_fake_complaints);
		
		
		fakeList = (Button) findViewById(R.id.bt_college_fake_list);
		
		mFakeUniversityName = (EditText) findViewById(R.id.et_college_fake_name);
		
		fakeApply.setOnClickListener(listener);
		fakeComplaint.setOnClickListener(listener);
		fakeList.setOnClickListener(listener);
		
	
	}
}
