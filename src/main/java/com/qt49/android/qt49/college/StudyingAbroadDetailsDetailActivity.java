/*
 * Shows one university's details. The name and logo passed in the intent appear at once, while a
 * background thread fetches the rest with a cglx.getCollegeInfo request. The thread posts the
 * reply to SimpleHandler on the main thread. The handler closes the progress dialog, fills the
 * expandable list from the first returned record, and shows a failure toast when no record could
 * be read. The extras are read under the country_name, country_code and country_logo_image keys.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.StudyAbroadDetailAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.view.SimpleExpandableListView;
import com.qt49.android.qt49.vo.StudyingAbroad;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class StudyingAbroadDetailsDetailActivity extends BaseActivity {
	private String universityName;
	
	private String universityCode;
	
	/**
	 * Bitmap taken from the intent as a parcelable extra and shown as is; the reply does not
	 * replace it.
	 */
	private Bitmap universityLogo;
	
	private ImageView mUniversityLogo;
	
	private TextView mUniversityName;
	
	private TextView mCostFee;
	
	private TextView mSuccessRate;
	
	private Dialog mProgressDialog;
	
	private ImageView mBack;
	
	private SimpleExpandableListView collegeInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studying_abroad_detail_detail_layout);
		if (getIntent() != null) {
			universityName = getIntent().getStringExtra("country_name");
			universityCode = getIntent().getStringExtra("country_code");
			universityLogo = getIntent().getParcelableExtra("country_logo_image");
		}
		initilization();
		initTopReturn(this, null);
		initTopMenu(this,"xuexi");
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.getId();
		}
	};

	private void initilization() {
		collegeInfo = (SimpleExpandableListView) findViewById(R.id.elv_studying_abroad_college_info);
		mUniversityLogo = (ImageView) findViewById(R.id.iv_studying_abroad_detail_detail_country_logo);
		mUniversityName = (TextView) findViewById(R.id.tv_studying_abroad_detail_detail_country_name);
		
		// The dialog is shown before the request and is dismissed when the handler receives the
		// reply.
		mProgressDialog = createProgressDialog(this);
		mProgressDialog.show();
		
		// Name and logo come from the intent, so they show before the request finishes, even if it
		// later fails.
		mUniversityLogo.setImageBitmap(universityLogo);
		mUniversityName.setText(universityName);
		
		// 移除 Google Style Expansion Icon
		collegeInfo.setGroupIndicator(null);
		collegeInfo.setCacheColorHint(Color.TRANSPARENT);
		collegeInfo.setDividerHeight(0);
		
		Thread thread = new Thread(mRunnable);
		thread.start();
	}
	
	/**	获取学校信息 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// The university code goes in key b as is, with no Base64 step.
			Map<String, String> map = HttpUtils
					.getCommonMap("cglx.getCollegeInfo");
			
			// 学校代码
			map.put("b", universityCode);
			
			String result = HttpUtils.post(map);

			// A blank reply leaves what at 0; the handler then closes the progress dialog and shows
			// the failure.
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(result)) {
				// 51 is the only what this handler acts on; any other value skips straight to the
				// toast check at the end.
				msg.what = 51;
				msg.obj = result;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	private Handler mHandler = new SimpleHandler(this);
	
	/**
	 * Holds the activity weakly so a pending reply does not keep a closed screen alive; if the
	 * activity is gone, nothing is done, not even closing the dialog.
	 */
	static class SimpleHandler extends Handler {
		
		WeakReference<StudyingAbroadDetailsDetailActivity> mActivity;
		
		SimpleHandler(StudyingAbroadDetailsDetailActivity activity) {
			mActivity = new WeakReference<StudyingAbroadDetailsDetailActivity>(activity);
		}

		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			StudyingAbroadDetailsDetailActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			JSONObject json = null;
			List<StudyingAbroad> list = null;
			// Closed before the what check, so the dialog goes away for a failed request as well
			// as a good one.
			activity.mProgressDialog.dismiss();
			switch (msg.what) {
			case 51:
				try {
					json = JSONObject.parseObject(msg.obj.toString());
				} catch (JSONException e) {
					// A parse failure leaves json null, which makes respCode null and leads to the
					// toast below instead of an exception.
					json = null;
				}
        		String respCode = json == null ? null : json.getString("respCode");
        		// Only respCode "490200" is handled; any other code shows an error message.
        		if (StringUtils.equals("490200", respCode)) {
        			String respData =  json.getString("respData");
        			if (StringUtils.isNotBlank(respData)) {
        				// respData is parsed from its string form, and only the first record
        				// reaches the adapter.
        				list = JSON.parseArray(respData, StudyingAbroad.class);
        				if (list != null && list.size() > 0) {
        					StudyingAbroad studyingAbroad = list.get(0);
        					mActivity.get().mProgressDialog.dismiss();
        					StudyAbroadDetailAdapter mAdapter = new StudyAbroadDetailAdapter(mActivity.get(), studyingAbroad);
        					mActivity.get().collegeInfo.setAdapter(mAdapter);
        				}
        			}
        		}
				break;
			}
			// One check covers every failure path: a blank reply, bad JSON, a code other than
			// 490200, a blank respData or an empty array such as "[]" all leave list null or
			// empty. Unlike the country screen, the server's respInfo is not shown.
			if (list == null || list.isEmpty()) {
				activity.showToast("数据获取失败");
			}
			super.handleMessage(msg);
		}
		
	}
	
}
