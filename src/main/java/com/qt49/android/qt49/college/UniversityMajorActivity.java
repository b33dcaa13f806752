/*
 * Shows the majors of one college, taken from the "college_id" extra, as a paged list filled by
 * background loads. Reaching the bottom of the list makes the scroll listener start mRunnable on a
 * new thread. The runnable posts pageIndex, turns the response into a map from major name to
 * per-province rows, and sends the map to mHandler. The handler runs on the main thread, dismisses
 * the progress dialog, and creates or extends the adapter. isFinished allows one load at a time:
 * the listener clears it before a load, and the handler sets it again after a page that has rows.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.UniversityMajorListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.UniversityMajor;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 高校专业页面逻辑
 */
public class UniversityMajorActivity extends BaseActivity {
 
	private static final String TAG="UniversityMajorActivity";
	
	private ListView universityMajorList;
	private ImageView universityMajorSearch;
	private Dialog mProgressDialog;
	private String collegeId;
	private ImageView mBack;

	/**
	 * True while no load is running; only the scroll listener and the handler, both on the main
	 * thread, change it.
	 */
	private boolean isFinished = true;
	/**
	 * Zero-based page sent as "cup"; the worker raises it after every request, successful or not.
	 */
	private int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.university_major_layout);
		if(getIntent()!=null){
			collegeId=getIntent().getStringExtra("college_id");
		}
		initilization();
		
		initTopReturn(this, null);
		initTopMenu(this, "xuexi");
	}

	private void initilization() {
		universityMajorList = (ListView) findViewById(R.id.lv_university_major_list);
		universityMajorSearch = (ImageView) findViewById(R.id.iv_university_major_search);
		// Shown here for the first page and dismissed by the handler whatever message comes back.
		mProgressDialog = createProgressDialog(this);
		mProgressDialog.show();
		universityMajorSearch.setOnClickListener(listener);
		// the empty list reports 0 of 0 rows at once, so the first page loads through the listener too
		universityMajorList.setOnScrollListener(scrollListener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent mIntent = null;
			switch (v.getId()) {
			case R.id.iv_university_major_search:
				mIntent = new Intent(UniversityMajorActivity.this,
						UniversityMajorSearchActivity.class);
				// The college id is passed on under "university_id", the key the search screen
				// reads.
				mIntent.putExtra("university_id", collegeId);
				break;

			default:
				break;
			}
			if (mIntent != null) {
				startActivity(mIntent);
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// This sum equals totalItemCount once the last row is on screen; for example, rows 10
			// to 19 visible of 20 gives 10 + 10 = 20.
			int totalCount = firstVisibleItem + visibleItemCount;
			if (totalCount == totalItemCount) {
				if (isFinished) {
					// Cleared before the thread starts, so the scroll events that keep arriving at
					// the bottom start no second load.
					isFinished = false;
					Thread t = new Thread(mRunnable);
					t.start();
				}
			}
		}
	};

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("bkdx.getMajorEnroll");
			params.put("t", "");
			params.put("cup", String.valueOf(pageIndex));
			params.put("id", collegeId);
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			++pageIndex;
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					JSONArray arr = j.getJSONArray("respData");
					if (StringUtils.equals("490200", respCode)) {
						if (arr == null || arr.size() == 0) {
							showToast(getString(R.string.not_data_for_result));
						} else {
							// Keyed by major name; a comma-list row replaces an earlier entry of
							// the same name, while a single-entry row is dropped if the name is
							// present.
							Map<String,List<UniversityMajor>> maps=new ConcurrentHashMap<String,List<UniversityMajor>>();
							for (int i = 0; i < arr.size(); i++) {
								JSONObject node=arr.getJSONObject(i);
								if(node != null){
									String major_name = node.getString("major_name");
									String majorenroll = node.getString("majorenroll");
									if(StringUtils.isBlank(major_name) && StringUtils.isBlank(majorenroll)){
										continue;
									}
									// entries are comma separated; fields within an entry are separated by "$$$$$"
									// (index 1: province, index 2: average score)
									if(StringUtils.indexOf(majorenroll, ",")>0) {
										// For example, "x$$$$$Hebei$$$$$612,y$$$$$Henan$$$$$598"
										// gives two entries, and splitting on the "$" characters
										// (runs merged) gives three tokens each, so the major gets
										// two rows; entries of any other size are skipped.
										String[] s=StringUtils.split(majorenroll, ",");
										List<UniversityMajor> majors=new LinkedList<UniversityMajor>();
										for (int k = 0; k < s.length; k++) {
											String[] data=StringUtils.split(s[k], "$$$$$");
											if(data!=null && 3==data.length){
												UniversityMajor major=new UniversityMajor();
												major.setMajor_name(major_name);
												major.setProvince_name(data[1]);
												major.setAvg_score(data[2]);
												majors.add(major);
											}
										}
										maps.put(major_name,majors);
									}else if(StringUtils.indexOf(majorenroll, "$$$$$")>0){
										String[] data=StringUtils.split(majorenroll, "$$$$$");
										List<UniversityMajor> majors=new LinkedList<UniversityMajor>();
										UniversityMajor major=new UniversityMajor();
										major.setMajor_name(major_name);
										major.setProvince_name(data[1]);
										major.setAvg_score(data[2]);
										if(!maps.containsKey(major_name)){
											majors.add(major);
											maps.put(major_name,majors);
										}
									}
								}
							}
							// If every row was skipped, msg.what keeps its default 0, and the
							// handler only dismisses the dialog.
							if (maps!=null && !maps.isEmpty()) {
								msg.what = 0x41;
								msg.obj = maps;
							}
						}
					} else {
						msg.what = -1;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					msg.what = -1;
				}
			} else {
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
		}
	};

	Handler mHandler = new SimpleHandler(this);
	/**
	 * Holds the activity weakly, so a queued message does not keep a closed activity alive; once
	 * it is collected, messages are dropped.
	 */
	private static class SimpleHandler extends Handler {
		WeakReference<UniversityMajorActivity> mActivity;
		SimpleHandler(UniversityMajorActivity activity) {
			mActivity = new WeakReference<UniversityMajorActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			UniversityMajorActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			curr.mProgressDialog.dismiss();
			switch (msg.what) {
			// 65 equals the 0x41 the worker sets for a page with rows.
			case 65:
				@SuppressWarnings("unchecked")
				Map<String,List<UniversityMajor>> maps=(Map<String,List<UniversityMajor>>) msg.obj;
				if(maps!=null && maps!=null && maps.size() >0 ){
					// The first page creates the adapter; later pages are appended through
					// addData.
					if (curr.universityMajorList.getAdapter() == null) {
						UniversityMajorListAdapter adapter = new UniversityMajorListAdapter(curr, maps);
						curr.universityMajorList
								.setAdapter(adapter);
					} else {
						UniversityMajorListAdapter adapter = (UniversityMajorListAdapter) curr.universityMajorList
								.getAdapter();
						adapter.addData(maps);
					}
					
					if (maps == null) {
						curr.isFinished = false;
					}else {
						curr.isFinished = true;
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
