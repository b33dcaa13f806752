/*
 * Searches one university's majors by a name typed in Chinese and shows the matches as a paged
 * list. The search button resets paging and starts mRunnable on a new thread; reaching the bottom
 * of the list starts it again for the next page. The runnable posts the Base64 text, pageIndex and
 * university id, and builds an ordered map from major name to per-province rows. It sends that map
 * to mHandler with the search number in arg1. The handler ignores messages from older searches,
 * then fills or extends the adapter and reopens paging through finish.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.UniversityMajorListAdapter;
import com.qt49.android.qt49.utils.ChineseProcessor;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.UniversityMajor;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UniversityMajorSearchActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	
	private static final String TAG="UniversityMajorSearchActivity";
	private ListView majorSearchList;
	private Button majorSearch;
	private int pageIndex = 0;
	private EditText mCollegeName;
	private Dialog mProgressDialog;
	private String universityId;
	/**
	 * True when reaching the bottom may start a load; because it starts true, a bottom-of-list
	 * report can load page 0 before any search.
	 */
	private boolean finish = true;
	private ImageView mBack;
	/**
	 * Number of the current search; each load copies it, and a newer search makes that copy stale.
	 */
	private int searchId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.university_major_search_layout);
		if (getIntent() != null) {
			universityId = getIntent().getStringExtra("university_id");
		}
		initilization();
	}

	private void initilization() {
		majorSearchList = (ListView) findViewById(R.id.lv_university_major_search_list);
		majorSearch = (Button) findViewById(R.id.bt_university_major_search);
		mCollegeName = (EditText) findViewById(R.id.et_college_name);
		mProgressDialog = this.createProgressDialog(this);
		majorSearchList.setDividerHeight(0);
		majorSearch.setOnClickListener(this);
		majorSearchList.setOnScrollListener(this);
		initTopReturn(this, null);
		initTopMenu(this, "xuexi");
	}

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Read before the request, so the result stays tied to the search that started it even
			// if the button is pressed meanwhile.
			int id = searchId;
			Map<String, String> params = HttpUtils
					.getCommonMap("bkdx.getMajorEnroll");
			if (TextUtils.isEmpty(mCollegeName.getText())) {
				params.put("t", "");
			} else {
				// getBytes uses the default charset, and Base64.DEFAULT wraps long output and ends
				// it with a newline; that exact text is sent as "t".
				byte[] b = mCollegeName.getText().toString().getBytes();
				String encode = Base64.encodeToString(b, Base64.DEFAULT);
				params.put("t", encode);
			}
			params.put("cup", String.valueOf(pageIndex));
			params.put("id", universityId);
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			msg.arg1 = id;
			// Locked together with the button's reset. Suppose search 1's page 2 returns after
			// searchId became 2 and pageIndex 0: the stale load leaves pageIndex at 0 rather than
			// raising it to 1, so the new search still starts at page 0.
			synchronized (UniversityMajorSearchActivity.this) {
				if (id == searchId) {
					++pageIndex;
				}
			}
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					JSONArray arr = j.getJSONArray("respData");
					if (StringUtils.equals("490200", respCode)) {
						if (arr == null || arr.size() == 0) {
							showToast(getString(R.string.not_data_for_result));
						} else {
							
							// LinkedHashMap keeps the server's order of majors; for a repeated
							// name, both branches keep only the first row.
							Map<String,List<UniversityMajor>> maps= new LinkedHashMap<String,List<UniversityMajor>>();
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
									if(StringUtils.indexOf(majorenroll, ",") > 0) {
										// For example, "x$$$$$Hebei$$$$$612,y$$$$$Henan$$$$$598"
										// gives two entries of three tokens each, since every "$"
										// is a separator and runs merge; entries of other sizes
										// are skipped.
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
										if(!maps.containsKey(major_name)){
											maps.put(major_name,majors);
										}
									}else if(StringUtils.indexOf(majorenroll, "$$$$$")>0){
										// No length check here, so fewer than three tokens throws
										// and the catch marks the page as failed.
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
							if(maps!=null && !maps.isEmpty()){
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
	
	private Handler mHandler=new SimpleHandler(this);
	
	private static class SimpleHandler extends Handler {
		WeakReference<UniversityMajorSearchActivity> mActivity;
		SimpleHandler(UniversityMajorSearchActivity activity) {
			mActivity = new WeakReference<UniversityMajorSearchActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			UniversityMajorSearchActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			// Results of an older search carry an older arg1 and are dropped, leaving the dialog
			// and the list to the current search.
			if (msg.arg1 != curr.searchId) {
				return;
			}
			curr.mProgressDialog.dismiss();
			// A message with what 0, meaning no usable rows, matches no case, so finish stays
			// false and this search loads no further page.
			switch (msg.what) {
			case -1:
				curr.showToast("查询失败,专业名称不存在或暂未录入!");
				break;
			case 0x41:

				@SuppressWarnings("unchecked")
				Map<String,List<UniversityMajor>> maps= (Map<String, List<UniversityMajor>>) msg.obj;
				if(maps!=null && maps.size() >0 ){
					if (curr.majorSearchList.getAdapter() == null) {
						UniversityMajorListAdapter adapter = new UniversityMajorListAdapter(
								curr, maps);
						curr.majorSearchList.setAdapter(adapter);
					} else {
						UniversityMajorListAdapter adapter = (UniversityMajorListAdapter) curr.majorSearchList
								.getAdapter();
						adapter.addData(maps);
					}
					// Reopens paging, so reaching the bottom loads the next page of this search.
					curr.finish = true;
				}else{
					curr.finish = false;
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_university_major_search:
			// Empty text passes and searches without a name filter; non-empty text must contain
			// Chinese.
			if (!TextUtils.isEmpty(mCollegeName.getText())
					&& !ChineseProcessor.isHasChinese(mCollegeName.getText().toString())) {
				showToast("专业名称暂仅支持中文");
			} else {
				// A new search restarts at page 0 and clears old rows, so results are not appended
				// to the previous search; the search's own load is the one in flight, so the scroll
				// report of the emptied list starts no second load of page 0.
				synchronized (this) {
					searchId++;
					pageIndex = 0;
				}
				finish = false;
				if (majorSearchList.getAdapter() != null) {
					UniversityMajorListAdapter adapter = (UniversityMajorListAdapter) majorSearchList
							.getAdapter();
					adapter.removeAll();
				}
				startSearch();
			}
			break;
		default:
			break;
		}
	}

	private void startSearch() {
		// Only button searches show the dialog; loads started by scrolling run without it.
		mProgressDialog.show();
		Thread t = new Thread(mRunnable);
		t.start();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int totalCount = firstVisibleItem + visibleItemCount;
		// The last row is visible when the first visible index plus the visible count reaches the
		// total, for example 15 + 5 = 20 of 20.
		if (totalCount == totalItemCount) {
			if (finish) {
				// Cleared before the thread starts, so repeated scroll events at the bottom start
				// one load only.
				finish = false;
				Thread t = new Thread(mRunnable);
				t.start();
			}
		}
	}

}
