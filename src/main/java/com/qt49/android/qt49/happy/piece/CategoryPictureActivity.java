/*
 * Shows a picture list that keeps fetching pages from the server as the user scrolls. When the
 * last row is visible and the finish flag allows it, onScroll starts a background Thread running
 * mRunnable. mRunnable posts the request for the current pageIndex, turns the reply into a message
 * code and sends it to MyHandler on the UI thread. MyHandler closes the progress dialog, appends
 * pages to mData and sets finish. Because onScroll clears finish before starting a thread and only
 * the handler sets it again, at most one request runs at a time.
 */
package com.qt49.android.qt49.happy.piece;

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
import com.qt49.android.qt49.adapter.PictureListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.HappyInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CategoryPictureActivity extends BaseActivity implements OnScrollListener {

	private static final String TAG = CategoryPictureActivity.class.getSimpleName();
	private int pageIndex = 0;
	/**
	 * true means the next page may be requested; onScroll clears it before starting a request, and
	 * only a non-empty page or an unparseable reply sets it again.
	 */
	private boolean finish = true;
	private ListView mList;
	/**
	 * Grows with every page; the adapter is built over it when the first page arrives.
	 */
	private List<HappyInfo> mData = new ArrayList<HappyInfo>();
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_picture_layout);
		init();
	}

	private void init() {
		mList = (ListView) findViewById(R.id.lv_picture_data);
		mProgressDialog = createProgressDialog(this);
		mList.setOnScrollListener(this);
	}

	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("le.videoandpicture");
			// cup is the zero-based page number; pageIndex only advances after a non-empty page,
			// so a failed request asks for the same page again.
			params.put("cup", String.valueOf(pageIndex));
			params.put("d", "1");
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			// Codes: 150 carries a page in obj, 151 means nothing more (no data or a non-success
			// respCode), -3 a blank reply, -2 a parse failure.
			if (StringUtils.isBlank(resp)) {
				msg.what = -3;
			} else {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					if (StringUtils.equals("490200", respCode)) {
						if (StringUtils.isBlank(respData)) {// 没有数据
							msg.what = 151;
						} else {
							List<HappyInfo> list = JSON.parseArray(respData, HappyInfo.class);
							if (list != null && list.size() > 0) {
								pageIndex++;
								msg.what = 150;
								msg.obj = list;
							} else {
								msg.what = 151;
							}
						}
					} else {
						msg.what = 151;
					}
				} catch (Exception ex) {
					msg.what = -2;
					Log.e(TAG, " error : " + ex.getMessage());
					ex.printStackTrace();
				}
			}
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there, where the views can be touched.
	 */
	private Handler mHandler = new MyHandler(this);

	/**
	 * Static with a weak reference, so a queued message does not keep the activity alive; once the
	 * activity is gone the message is dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<CategoryPictureActivity> mActivity;

		MyHandler(CategoryPictureActivity activity) {
			mActivity = new WeakReference<CategoryPictureActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CategoryPictureActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			// Runs for every code, so the dialog shown in onScroll is handed back before any
			// branch.
			curr.destoryProgressDialog(curr.mProgressDialog);
			switch (msg.what) {
			case 150:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<HappyInfo> list = (List<HappyInfo>) msg.obj;
					if (list != null && list.size() > 0) {
						curr.finish = true;
						curr.mData.addAll(list);
						if (curr.mList.getAdapter() == null) {
							PictureListAdapter adapter = new PictureListAdapter(curr, curr.mData);
							curr.mList.setAdapter(adapter);
						} else {
							((PictureListAdapter) curr.mList.getAdapter()).notifyDataSetChanged();
						}
					} else {
						curr.finish = false;
					}
				}
				break;
			case 151:
				curr.finish = false;
				break;
			// finish is left false here, so after a network failure scrolling no longer starts new
			// requests, while -2 below re-enables loading.
			case -3:
				curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
				break;
			case -2:
				curr.finish = true;
				curr.showToast(curr.getString(R.string.system_inner_error));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int totalCount = firstVisibleItem + visibleItemCount;
		// True when the last row is on screen, e.g. first 17 + visible 3 == total 20; an empty
		// list also matches (0 + 0 == 0), which is how the first page gets loaded.
		if (totalCount == totalItemCount) {
			if (finish) {
				finish = false;
				mProgressDialog.show();
				new Thread(mRunnable).start();
			}
		}
	}

}
