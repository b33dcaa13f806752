/*
 * Shows a paged list of supported crowd-funding projects, fetching each page on a background
 * thread when the list is scrolled to its end. The scroll listener starts mRunnable, which posts
 * the request and passes the raw response to SimpleHandler in a message with what 55. The handler
 * parses the reply on the main thread and either creates the adapter or appends rows to it.
 * mFinish and mPageIndex are shared between the UI thread and the worker, and mFinish keeps at
 * most one request running at a time.
 */
package com.qt49.android.qt49.crowd;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.CrowdFundingAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.CrowdFundingInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CrowdFundingSupportActivity extends BaseActivity {
	
	private ListView crowdFundingSupportList;
	
	private Dialog mProgressDialog;
	
	private int mPageIndex = 0;
	
	/**
	 * Blocks a second page request while one is running. It goes false when a request starts and
	 * true again after a non-empty page has been added or when no response came back.
	 */
	private boolean mFinish = true;
	
	/**
	 * 滚动事件监听器
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// This fires when the last visible row is the last row of the list. With an empty list
			// 0 + 0 equals 0, so the first page is also requested through this path.
			int lastItem = firstVisibleItem + visibleItemCount;
			if (lastItem == totalItemCount) { // 滚动到底部，如果mFinish为true
				if (mFinish) {
					// The flag is cleared before the thread starts, so scroll callbacks that
					// arrive during the request start no second one.
					mFinish = false;
					Thread thread = new Thread(mRunnable);
					thread.start();
				}
			}

		}

	};
	
	/**
	 * 查询支持项目的群众筹资列表
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> parm = HttpUtils.getCommonMap("crowd.getlist");
			parm.put("id", "2");
			// "cup" carries the zero-based page counter, so the first request sends 0 and the next
			// sends 1.
			parm.put("cup", String.valueOf(mPageIndex));
			String response = HttpUtils.post(parm);
			Message msg = mHandler.obtainMessage();
			if(StringUtils.isNotBlank(response)) {
				// The page index moves on only when a response came back, so a failed request
				// retries the same page.
				mPageIndex = mPageIndex + 1;
				msg.what = 55;
				msg.obj = response;
			} else {
				runOnUiThread(() -> {
					showToast("查询失败");
					mProgressDialog.dismiss();
					mFinish = true;
				});
			}
			// On failure the message is still sent, with its default what of 0, which the
			// handler's switch ignores.
			mHandler.sendMessage(msg);
		}
		
	};
	
	private Handler mHandler = new SimpleHandler(this);

	static class SimpleHandler extends Handler {
		WeakReference<CrowdFundingSupportActivity> mActivity;

		SimpleHandler(CrowdFundingSupportActivity activity) {
			mActivity = new WeakReference<CrowdFundingSupportActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The handler holds the activity only weakly, so a message that arrives after the
			// activity is gone is dropped.
			CrowdFundingSupportActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			switch (msg.what) {
				/**
				 * 处理查询的支持项目列表 
				 */
				case 55: {
					
					JSONObject j = JSONObject.parseObject(msg.obj.toString());
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					// The progress dialog shown during initialization is dismissed on any parsed
					// reply, whatever its code.
					curr.mProgressDialog.dismiss();
					if(StringUtils.equals("490200", respCode)) {
						if(StringUtils.isNotBlank(respData)) {
							List<CrowdFundingInfo> list = JSON.parseArray(respData, CrowdFundingInfo.class);
							if(list != null && list.size() > 0) {
								// The first non-empty page creates the adapter, and every later
								// page is appended to it, so rows build up in request order.
								if(curr.crowdFundingSupportList.getAdapter() == null) {
									CrowdFundingAdapter adapter = new CrowdFundingAdapter(curr, list);
									curr.crowdFundingSupportList.setAdapter(adapter);
								} else {
									CrowdFundingAdapter adapter = (CrowdFundingAdapter)curr.crowdFundingSupportList.getAdapter();
									adapter.addData(list);
								}
								
								curr.mFinish = true;
							}
						} else {
							// mFinish stays false here, and also when respCode is not "490200", so
							// no further page is requested after the list runs out.
							curr.showToast("没有更多的数据可供加载");
						}
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crowd_funding_new_layout);
		
		initlization();
	}
	
	private void initlization() {
		crowdFundingSupportList = (ListView)findViewById(R.id.lv_crowd_funding_new_result);
		crowdFundingSupportList.setDividerHeight(0);
		
		mProgressDialog = createProgressDialog(this);
		mProgressDialog.show();
		
		crowdFundingSupportList.setOnScrollListener(scrollListener);
		crowdFundingSupportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LinearLayout layout = (LinearLayout)view;
				TextView title = (TextView)layout.findViewById(R.id.tv_crowd_funding_item_title);
				
				Intent intent = new Intent(CrowdFundingSupportActivity.this, CrowdFundingDetails.class);
				// The project id travels as the tag on the item's title view and is passed on
				// under "crowd_id".
				intent.putExtra("crowd_id", title.getTag().toString());
				startActivity(intent);
			}
			
		});
	}
}
