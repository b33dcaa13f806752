/*
 * Lists universities page by page as the user scrolls. When the last item becomes visible and
 * mFinish allows it, a thread posts the current page index under key cup. SimpleHandler then
 * appends the parsed page to a CollegeFakeListAdapter on the main thread. mPageIndex and mFinish
 * are shared by the scroll listener, the worker thread and the handler.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.CollegeFakeListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.vo.FakeUniversity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class CollegeFakeLisActivity extends BaseActivity {
	
	private ListView fakeList;
	
	private ImageView mBack;
	
	/**
	 * Zero-based page number sent with each request. The worker thread advances it only after a
	 * non-empty response.
	 */
	private int mPageIndex = 0;
		
	private Dialog mProgressDialog;
	
	/**
	 * Allows one request in flight. It is cleared when a load starts and set again only after a
	 * non-empty page is appended, or after a request that got no response. After an empty page or
	 * a server error, no further pages load.
	 */
	private boolean mFinish = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.college_fake_list_layout);
		initilization();
	}
	
	private void initilization(){
		fakeList = (ListView) findViewById(R.id.lv_college_fake_list);
		// This dialog is dismissed by the first message the handler receives, whether a page or a
		// failure.
		mProgressDialog = createProgressDialog(this);
		mProgressDialog.show();
		fakeList.setDividerHeight(0);
		fakeList.setOnScrollListener(scrollListener);	
		initTopReturn(this, null);
		initTopMenu(this, "xuexi");
	}
	
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// load the next page once the end of the list is visible
			int totalCount = firstVisibleItem + visibleItemCount;
			// Example: with firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15, 10 + 5
			// equals 15, so the next page is requested. While the list is still empty, 0 + 0
			// equals 0, which is how the first page gets requested.
			if (totalCount == totalItemCount) {

				if (mFinish) {
					// The flag is cleared before the thread starts. Further onScroll calls during
					// the same scroll then find it false and start no duplicate request.
					mFinish = false;
					Thread t = new Thread(mRunnable);
					t.start();
				}
			}
		}
	};
	
	
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			Map<String, String> params = HttpUtils
					.getCommonMap("xjdx.getList");
			params.put("cup", String.valueOf(mPageIndex));

			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				// The index advances only when the post returned a response.
				mPageIndex++;
				msg.what = 52;
				msg.obj = resp;
			} else {
				// An empty response maps to code 53. The handler then shows a failure toast and
				// re-arms mFinish.
				msg.what = 53;
			}
			mHandler.sendMessage(msg);

		}
	};

	private Handler mHandler = new SimpleHandler(this);

	static class SimpleHandler extends Handler {

		WeakReference<CollegeFakeLisActivity> mActivity;

		SimpleHandler(CollegeFakeLisActivity activity) {
			mActivity = new WeakReference<CollegeFakeLisActivity>(activity);
		}

		public void handleMessage(Message msg) {

			CollegeFakeLisActivity current = mActivity.get();
			if (current == null) {
				return;
			}

			switch (msg.what) {
			case 52:

				JSONObject json = JSONObject.parseObject(msg.obj.toString());

				String respCode = json.getString("respCode");

				String respData = json.getString("respData");
				
				// The dialog is dismissed for every parsed response, whatever its respCode.
				current.mProgressDialog.dismiss();


				if (StringUtils.equals("490200", respCode)) {

					if (StringUtils.isNotBlank(respData)) {

						List<FakeUniversity> list = JSON.parseArray(respData,
								FakeUniversity.class);

						if (list != null && list.size() > 0) {

							
							// The first non-empty page creates the adapter, and later pages go to
							// addData on that same adapter. The cast relies on no other adapter
							// ever being set on this list.
							if (current.fakeList.getAdapter() == null) {
								CollegeFakeListAdapter adapter = new CollegeFakeListAdapter(current, list);
								current.fakeList.setAdapter(adapter);
							} else {
								CollegeFakeListAdapter mAdapter = (CollegeFakeListAdapter) current.fakeList
										.getAdapter();
								mAdapter.addData(list);
							}
							
							current.mFinish = true;
							
							
						} else {
							current.showToast("没有更多数据,可供加载");
						}
					} else {
						current.showToast("没有更多数据,可供加载");
					}

				} else {
					// For any other code, the server's respInfo text is shown as the toast.
					current.showToast(json.getString("respInfo"));
				}

				break;
			case 53:
				// mPageIndex was not advanced on this path. Re-arming mFinish therefore lets the
				// next scroll to the end retry the same page.
				current.mProgressDialog.dismiss();
				current.showToast("查询失败");
				current.mFinish = true;
				break;
			}
			super.handleMessage(msg);
		}
	}

	

}
