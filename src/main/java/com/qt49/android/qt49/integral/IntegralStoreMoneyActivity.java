/*
 * Presents a paged list of store goods for list id "1005" and requests the next page when the last
 * row comes into view. A worker thread running mRunnable sends the request and passes the reply to
 * SimpleHandler as message 55, or as message 56 when the reply is blank. The handler dismisses the
 * progress dialog in both cases and re-enables loading through mFinish. Rows open
 * IntegralDetailForMoneyActivity with the tapped item's goods id.
 */
package com.qt49.android.qt49.integral;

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
import com.qt49.android.qt49.adapter.IntegralStoreListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.IntegralStoreList;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class IntegralStoreMoneyActivity extends BaseActivity {
	private ListView interalStoreHotList;
	private int mPageIndex = 0;
	private Dialog mProgressDialog;
	/**
	 * Set false while a fetch is pending. A reply whose code is not 490200, or whose list is
	 * empty, leaves it false and stops later fetches.
	 */
	private boolean mFinish = true;
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Triggers when first + visible equals total, e.g. 5 + 7 == 12. With no items, 0 + 0
			// == 0 also holds, so the first page loads at once.
			if (firstVisibleItem + visibleItemCount == totalItemCount && mFinish) {
				mFinish = false;
				Thread t = new Thread(mRunnable);
				t.start();
			}
		}
	};
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("integral.getlist");
			params.put("id", "1005");
			// cup starts at 0 and rises by one per non-blank reply, so pages are requested as 0,
			// 1, 2 and so on.
			params.put("cup", String.valueOf(mPageIndex));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				// Advances only when a reply came, so a failed request is retried with the same
				// cup. The first call sends cup "0", the next sends "1".
				mPageIndex++;
				msg.what = 55;
				msg.obj = resp;
			} else {
				msg.what = 56;
				// The toast is posted to the UI thread because this code runs on the worker
				// thread.
				runOnUiThread(() -> showToast("查询失败"));
			}
			// A blank response is sent as what 56, so the handler closes the dialog and allows
			// another fetch.
			mHandler.sendMessage(msg);
		}
	};
	private Handler mHandler = new SimpleHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interal_store_hot_layout);
		initlization();
	}

	private void initlization() {
		this.interalStoreHotList = (ListView) this
				.findViewById(R.id.lv_integral_store_hot_result);
		this.interalStoreHotList.setDividerHeight(0);
		mProgressDialog = createProgressDialog(this);
		mProgressDialog.show();
		interalStoreHotList.setOnScrollListener(scrollListener);
		this.interalStoreHotList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The goods id is read from the tag of the row's title view.
						LinearLayout ll = (LinearLayout) view;
						TextView title = (TextView) ll.findViewById(R.id.tv_integral_store_item_title);
						Intent intent = new Intent(IntegralStoreMoneyActivity.this, IntegralDetailForMoneyActivity.class);
						intent.putExtra("good_id", title.getTag().toString());
						startActivity(intent);
					}
				});

	}
	
	/**
	 * Holds the activity weakly so that pending messages do not keep it in memory. A collected
	 * activity makes the message a no-op.
	 */
	static class SimpleHandler extends Handler {
		WeakReference<IntegralStoreMoneyActivity> mActivity;

		SimpleHandler(IntegralStoreMoneyActivity activity) {
			mActivity = new WeakReference<IntegralStoreMoneyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			IntegralStoreMoneyActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			switch (msg.what) {
				case 55:
					JSONObject j = JSONObject.parseObject(msg.obj.toString());
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					// Dismissed for every non-blank reply, before its code is checked.
					curr.mProgressDialog.dismiss();
					if (StringUtils.equals("490200",
							respCode)) {
						if (StringUtils.isNotBlank(respData)) {
							List<IntegralStoreList> list = JSON.parseArray(respData, IntegralStoreList.class);
							if (list != null && list.size() > 0) {
								// The first non-empty page sets a new adapter, and each later page
								// is appended with addData.
								if (curr.interalStoreHotList.getAdapter() == null) {
									IntegralStoreListAdapter adapter = new IntegralStoreListAdapter(curr,
											list);
									curr.interalStoreHotList.setAdapter(adapter);
								} else {
									IntegralStoreListAdapter adapter = (IntegralStoreListAdapter) curr.interalStoreHotList
											.getAdapter();
									adapter.addData(list);
								}
								curr.mFinish = true;
							}
						} else {
							curr.showToast("没有更多的数据可供加载");
						}
					}
					break;

				// Reached only from a blank reply. It resets mFinish without parsing anything, so
				// the next scroll to the end retries with the same cup.
				case 56:
					curr.mProgressDialog.dismiss();
					curr.mFinish = true;
					break;

				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

}
