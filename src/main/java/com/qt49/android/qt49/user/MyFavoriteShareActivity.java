/*
 * Loads the signed-in user's favorite shares one page at a time as the list is scrolled to its
 * end. When the last row is visible and no load is pending, onScroll starts mRunnable on a new
 * thread. The runnable posts the request, parses the JSON reply and sends the result to
 * SimpleHandler. The handler is created during construction, so it runs on the main thread. It
 * hides the progress dialog, creates or extends the adapter, and reopens the finish gate.
 * pageIndex and finish are shared between the worker thread and the handler.
 */
package com.qt49.android.qt49.user;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.MyFavoriteShareAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.vo.ShareInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class MyFavoriteShareActivity extends BaseActivity implements
		OnScrollListener {

	private static final String TAG = "MyFavoriteShareActivity";

	private ListView myFavoriteShareList;

	private List<ShareInfo> shareList;

	private Dialog mProgressDialog;

	/**
	 * Page number sent as "cup". It starts at 0 and advances only after a non-blank store list
	 * arrives.
	 */
	private int pageIndex = 0;

	/**
	 * Loading gate: true means no request is running and more pages may follow. onScroll clears it
	 * before starting a thread, and the handler sets it back only when a non-empty page arrives.
	 */
	private boolean finish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favorite_share_layout);
		initlization();
	}

	private void initlization() {
		myFavoriteShareList = (ListView) findViewById(R.id.lv_my_favorite_share_result);
		mProgressDialog = createProgressDialog(this);
		myFavoriteShareList.setDividerHeight(0);
		myFavoriteShareList.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index just past the last visible row. It equals totalItemCount when the list is at its
		// end; with no rows, 0 + 0 == 0 also matches.
		int totalCount = firstVisibleItem + visibleItemCount;
		if (totalCount == totalItemCount) {
			// Clearing finish before the thread starts stops the stream of scroll callbacks from
			// launching a second request for the same page.
			if (finish) {
				finish = false;
				showProgressDialog(mProgressDialog);
				Thread t = new Thread(mRunnable);
				t.start();
			}
		}
	}

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("find.store");
			params.put("t", getUserInfo().getUsername());
			params.put("id", "005");
			// The page number is sent before it is advanced, so the first request asks for page 0.
			params.put("cup", String.valueOf(pageIndex));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String storelist = j.getString("storelist");
					if (StringUtils.isNotBlank(storelist)) {
						// Advanced on the worker thread before the handler sees the page, so the
						// next scroll asks for the following page.
						pageIndex += 1;
						List<ShareInfo> list = (List<ShareInfo>) JSON
								.parseArray(storelist, ShareInfo.class);
						shareList = list;
						msg.what = 133;
						msg.obj = list;
					}
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			// Each branch ends at this send. Code 133 carries a parsed page, -2 marks a parse
			// failure and -3 marks a blank response.
			mHandler.sendMessage(msg);
		}
	};

	Handler mHandler = new SimpleHandler(this);

	/**
	 * Static, so it holds no implicit reference to the activity. Through the weak reference, a
	 * collected activity makes handleMessage drop the message.
	 */
	private static class SimpleHandler extends Handler {

		WeakReference<MyFavoriteShareActivity> mActivity;

		SimpleHandler(MyFavoriteShareActivity activity) {
			mActivity = new WeakReference<MyFavoriteShareActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyFavoriteShareActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			// Dismissed before the switch so the dialog closes whatever the result code.
			curr.destoryProgressDialog(curr.mProgressDialog);
			switch (msg.what) {
			case 133:
				@SuppressWarnings("unchecked")
				List<ShareInfo> list = (List<ShareInfo>) msg.obj;
				if (list != null && list.size() > 0) {
					// The first page creates the adapter. Later pages go through addData, so
					// earlier rows stay in the list.
					if (curr.myFavoriteShareList.getAdapter() == null) {
						MyFavoriteShareAdapter adapter = new MyFavoriteShareAdapter(
								curr,
								list);
						curr.myFavoriteShareList.setAdapter(adapter);
					} else {
						MyFavoriteShareAdapter adapter = (MyFavoriteShareAdapter) curr.myFavoriteShareList
								.getAdapter();
						adapter.addData(list);
					}
					curr.finish = true;
				} else {
					// An empty page leaves finish false, so further scrolling starts no new
					// request.
					curr.finish = false;
				}
				break;
			case -2:
				curr.showToast(curr.getString(R.string.system_inner_error));
				break;
			case -3:
				curr.showToast(curr
						.getString(R.string.network_not_connect_or_busy));
				break;
			}
			super.handleMessage(msg);
		}

	}
}
