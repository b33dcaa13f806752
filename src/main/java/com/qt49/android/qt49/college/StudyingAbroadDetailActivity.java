/*
 * Shows one country's study-abroad details together with its college list. onCreate reads the
 * country name and code from the intent. initilization then sets up both expandable lists and
 * starts two background threads: one posts a country-info request and the other a college-list
 * request. Each thread hands its reply to SimpleHandler on the main thread, which tells them apart
 * by what: 49 fills the header and detail list, 50 fills the college list, and -1 marks a blank
 * reply. The threads run independently, so the two replies can arrive in either order.
 */
package com.qt49.android.qt49.college;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.StudyAbroadCollegeAdapter;
import com.qt49.android.qt49.adapter.StudyAbroadDetailAdapter;
import com.qt49.android.qt49.cache.ImageLoader;
import com.qt49.android.qt49.config.AppConfig;
import com.qt49.android.qt49.config.ProductType;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.view.SimpleExpandableListView;
import com.qt49.android.qt49.vo.StudyingAbroad;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 留学国家信息
 * 并且附带该国家的学校列表
 * */
public class StudyingAbroadDetailActivity extends BaseActivity {
	/**
	 * Filled by the handler from the first record of the country-info reply (what 49); the list
	 * below gets every record of the college-list reply (what 50).
	 */
	private SimpleExpandableListView studyingAbroadDetail;
	private SimpleExpandableListView studyingAbroadColleges;
	/***国家名称*/
	private String countryName;
	/***国家代码*/
	private String countryCode;
	
	private ImageView mCountryLogo;
	private TextView mCountryName;
	
	/**
	 * Sent as the "cup" parameter of the college-list request; it starts at 0.
	 */
	private int pageIndex = 0;
	
	private ImageView mBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studying_abroad_detail_layout);
		// Both extras stay null if absent, but the country-info thread calls
		// countryName.getBytes(), so country_name must be present when it runs.
		if (getIntent() != null) {
			countryName = getIntent().getStringExtra("country_name");
			countryCode = getIntent().getStringExtra("country_code");
		}
		initilization();
		initTopReturn(this, null);
		initTopMenu(this,"xuexi");
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent mIntent = null;
			boolean isJump = false;
			if (v == mBack) {
				finish();
			}
			if (isJump) {
				startActivity(mIntent);
				finish();
			}
		}
	};
	
	private void initilization() {
		studyingAbroadDetail = (SimpleExpandableListView) findViewById(R.id.elv_studying_abroad_detail);
		studyingAbroadColleges = (SimpleExpandableListView) findViewById(R.id.elv_studying_abroad_college);
		
		mCountryLogo = (ImageView) findViewById(R.id.iv_studying_abroad_detail_country_logo);
		mCountryName = (TextView) findViewById(R.id.tv_studying_abroad_detail_country_name);
	
		studyingAbroadDetail.setGroupIndicator(null);
		studyingAbroadDetail.setCacheColorHint(Color.TRANSPARENT);
		studyingAbroadDetail.setDividerHeight(0);
		studyingAbroadDetail.setEnabled(true);
		
		studyingAbroadColleges.setGroupIndicator(null);
		studyingAbroadColleges.setCacheColorHint(Color.TRANSPARENT);
		studyingAbroadColleges.setDividerHeight(0);
		studyingAbroadColleges.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				
			}
		});
		
		// The threads start only after the views above are looked up, so the handler finds the
		// list and header fields already assigned.
		Thread thread = new Thread(mRunnable);
		Thread thread4GetUniversityList = new Thread(mRunnable4GetUniversityList);
		thread.start();
		thread4GetUniversityList.start();
	}
	
	/**	获取留学信息 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// The country name goes in key b as Base64 of its bytes in the platform default
			// charset.
			Map<String, String> map = HttpUtils.getCommonMap(
					"cglx.getCountryInfo");
			
			// 国家名称
			map.put("b", Base64.encodeToString(countryName.getBytes(),
					Base64.DEFAULT));
			
			// This blocking call runs on the worker thread; its result reaches the UI only through
			// mHandler.
			String result = HttpUtils.post(map);

			// On a blank reply, what is -1, for which the handler only shows the toast and no list
			// changes.
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(result)) {
				msg.what = 49;
				msg.obj = result;
			} else {
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/**	获取留学学校列表 */
	private Runnable mRunnable4GetUniversityList = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = HttpUtils.getCommonMap(
					"cglx.getCollegeList");

			// The college list is looked up by country code, sent as is, unlike the Base64 name in
			// the other request.
			map.put("id", countryCode);
			map.put("cup", String.valueOf(pageIndex));
			
			String result = HttpUtils.post(map);

			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(result)) {
				msg.what = 50;
				msg.obj = result;
			} else {
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Created during activity construction on the main thread, so both workers' messages are
	 * handled there; the runnables read this field only when run, after it is assigned.
	 */
	private Handler mHandler = new SimpleHandler(this);

	/**
	 * Static and holding the activity weakly, so queued replies do not keep a finished activity in
	 * memory; once it is collected, handleMessage returns at once.
	 */
	private static class SimpleHandler extends Handler {
		
		WeakReference<StudyingAbroadDetailActivity> mActivity;
	
		SimpleHandler(StudyingAbroadDetailActivity activity) {
			mActivity = new WeakReference<StudyingAbroadDetailActivity>(activity);
		}
		
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			StudyingAbroadDetailActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			
			List<StudyingAbroad> list = null;
			JSONObject json = null;
			JSONArray jsonArray = null;
			switch (msg.what) {
			case 49:
				try {
					// Malformed JSON shows a toast and ends this case without touching any view.
					json = JSONObject.parseObject(msg.obj.toString());
				} catch (JSONException e) {
					activity.showToast("获取数据失败");
					break;
				}
				String respCode = json.getString("respCode");
	    		// Only on success is respData read, and only its first record is used; any other
	    		// code shows the server's respInfo text.
	    		if (StringUtils.equals("490200", respCode)) {
	    			jsonArray = json.getJSONArray("respData");
	    			if (jsonArray != null && jsonArray.size() > 0) {
	    				list = JSON.parseArray(jsonArray.toString(), StudyingAbroad.class);
	    				if (list != null && list.size() > 0) {
	    					StudyingAbroad studyingAbroad = list.get(0);
	    					
	    					mActivity.get().mCountryName.setText(studyingAbroad.getCountryName());
	    					String image = studyingAbroad.getFlag();
	    					// The logo and the detail adapter are both set inside this check, so a
	    					// record with a blank flag fills only the country name.
	    					if (StringUtils.isNotBlank(image)) {
	    						// A flag value not starting with "http" is taken as a server path
	    						// and gets the server address, joined as AppConfig.MODE chooses.
	    						// Developer and test joins add "/"; the release join does not.
	    						if (!StringUtils.startsWith(image, "http")) {
	    							// For example, a flag "img/cn.png" becomes serverUrl +
	    							// "/img/cn.png" in developer or test mode and serverUrl +
	    							// "img/cn.png" in release; a flag already starting with "http"
	    							// is used unchanged.
	    							if (ProductType.DEVELOPER == AppConfig.MODE) {
	    								image = AppConfig.getServerUrl() + "/" + image;
	    							} else if (ProductType.TEST == AppConfig.MODE) {
	    								image = AppConfig.getServerUrl() + "/" + image;
	    							} else if (ProductType.RELEASE == AppConfig.MODE) {
	    								image = AppConfig.getServerUrl() + image;
	    							}
	    						}
	    						ImageLoader loader = new ImageLoader(mActivity.get());
	    						loader.DisplayImage(image, mActivity.get().mCountryLogo);
	    						StudyAbroadDetailAdapter adapter = new StudyAbroadDetailAdapter(mActivity.get(), studyingAbroad);
	    						mActivity.get().studyingAbroadDetail.setAdapter(adapter);
	    					}
	    				}
	    			}
	    		} else {
	    			mActivity.get().showToast(json.getString("respInfo"));
	    		}
				break;
			case 50:
				try {
					json = JSONObject.parseObject(msg.obj.toString());
				} catch (JSONException e) {
					activity.showToast("获取数据失败");
					break;
				}
				// Unlike case 49, respCode is not checked. A blank respData does nothing, while an
				// empty array shows the failure toast.
				String respData = json.getString("respData");
				if (StringUtils.isNotBlank(respData)) {
					jsonArray = json.getJSONArray("respData");
					if (jsonArray != null && jsonArray.size() > 0) {
						list = JSON.parseArray(jsonArray.toString(), StudyingAbroad.class);
						
						// Every parsed college record goes to the adapter, which replaces any
						// adapter set before.
						StudyAbroadCollegeAdapter collegeAdapter = new StudyAbroadCollegeAdapter(mActivity.get(), list);
						mActivity.get().studyingAbroadColleges.setAdapter(collegeAdapter);
					} else {
						mActivity.get().showToast("获取数据失败");
					}
				}
				break;
			// Both requests send -1 on a blank reply.
			case -1:
				mActivity.get().showToast("获取数据失败");
				break;
			}
			super.handleMessage(msg);
		}
	}
}
