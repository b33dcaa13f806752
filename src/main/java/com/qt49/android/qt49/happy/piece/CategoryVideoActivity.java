/*
 * Shows a list of videos that loads more pages as the user scrolls, and opens the detail screen
 * for a tapped row. When the last row is visible and finish is true, onScroll clears finish and
 * starts mRunnable on a new Thread, so only one request runs at a time. mRunnable posts the page
 * request and sends MyHandler a message code. MyHandler closes the progress dialog, creates the
 * VideoListAdapter on the first page or adds later pages to it, and sets finish again.
 */
package com.qt49.android.qt49.happy.piece;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.VideoListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.HappyInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 获取娱乐视频的结果展示
 */
public class CategoryVideoActivity extends BaseActivity implements OnItemClickListener, OnScrollListener {
	private static final String TAG = CategoryVideoActivity.class.getSimpleName();
	private ListView mVideoList;
	private Dialog mProgressDialog;
	private int pageIndex = 0;
	private boolean finish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_video_layout);
		init();
	}

	private void init() {
		mVideoList = (ListView) findViewById(R.id.lv_video_list);
		mProgressDialog = createProgressDialog(this);
		mVideoList.setOnScrollListener(this);
		mVideoList.setOnItemClickListener(this);
	}

	/**
	 * 点击播放视频
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The detail screen opens even without a row item; the happyInfo extra is left out when
		// the adapter is not a VideoListAdapter or the item is null.
		Intent mIntent = new Intent(this, VideoDetailActivity.class);
		if (arg0.getAdapter() != null && arg0.getAdapter() instanceof VideoListAdapter) {
			HappyInfo item = (HappyInfo) arg0.getAdapter().getItem(arg2);
			if (item != null) {
				mIntent.putExtra("happyInfo", item);
			}
		}
		startActivity(mIntent);
	}

	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("le.videoandpicture");
			params.put("d", "2");
			// cup is the zero-based page number; pageIndex grows only on a non-empty page, so
			// failed loads repeat the same page.
			params.put("cup", String.valueOf(pageIndex));
			// what stays 0 unless set below. A success code with an empty parsed list leaves it 0,
			// so the handler only closes the dialog and finish stays false.
			Message msg = mHandler.obtainMessage();
			String resp = HttpUtils.post(params);
			if (StringUtils.isBlank(resp)) {
				msg.what = -3;
			} else {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					if (StringUtils.equals("490200", respCode)) {
						if (StringUtils.isNotBlank(respData)) {
							List<HappyInfo> list = JSON.parseArray(respData, HappyInfo.class);
							if (list != null && list.size() > 0) {
								pageIndex++;
								msg.what = 152;
								msg.obj = list;
							}
						} else {
							// 153 has no case in the handler, so it falls to default and finish
							// stays false, which ends further loads.
							msg.what = 153;
						}
					} else {
						msg.what = 153;
					}
				} catch (Exception ex) {
					Log.e(TAG, " error: " + ex.getMessage());
					ex.printStackTrace();
					msg.what = -2;
				}
			}

			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Created on the main thread during construction, so handleMessage runs on the UI thread; the
	 * weak reference in MyHandler lets the activity be collected while a message is queued.
	 */
	private Handler mHandler = new MyHandler(this);

	private static class MyHandler extends Handler {
		WeakReference<CategoryVideoActivity> mActivity;

		public MyHandler(CategoryVideoActivity activity) {
			mActivity = new WeakReference<CategoryVideoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CategoryVideoActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			curr.destoryProgressDialog(curr.mProgressDialog);
			switch (msg.what) {
			case 152:
				// 152 is only sent with a non-empty list, so this guard and the size check below
				// are not reached by mRunnable's own messages.
				if (msg.obj == null) {
					curr.finish = false;
					return;
				}

				@SuppressWarnings("unchecked")
				List<HappyInfo> list = (List<HappyInfo>) msg.obj;
				if (list != null && list.size() > 0) {
					curr.finish = true;
					if (curr.mVideoList.getAdapter() == null) {
						VideoListAdapter adapter = new VideoListAdapter(curr, list);
						curr.mVideoList.setAdapter(adapter);
					} else {
						VideoListAdapter adapter = (VideoListAdapter) curr.mVideoList.getAdapter();
						adapter.addData(list);
					}
				} else {
					curr.finish = false;
				}

				break;
			// -3 leaves finish false, so scrolling does not retry after a network failure; -2
			// below sets it true and lets the next scroll retry.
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
		// The last row is visible, e.g. 12 + 4 == 16; an empty list also matches with 0 + 0 == 0,
		// which starts the first page.
		if (totalCount == totalItemCount) {
			if (finish) {
				finish = false;
				mProgressDialog.show();
				new Thread(mRunnable).start();
			}
		}
	}
}
