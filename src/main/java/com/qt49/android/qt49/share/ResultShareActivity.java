/*
 * Shows a paged list of shared results, fetching each page on a background thread when the list is
 * scrolled to its end. The thread posts the current page number, moves the page counter on, and
 * sends the handler a code: 91 with the parsed items, -1 for a non-success response code, -2 for a
 * parse error, -3 for an empty reply. On the main thread the handler dismisses the progress
 * dialog, then appends the items or shows an empty view or a toast. The mFinish flag lets only one
 * load run at a time, and it stops loading once an empty page arrives.
 */
package com.qt49.android.qt49.share;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.ResultShareListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.ResultShareInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ResultShareActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/** 列表页码 */
	private int mPageIndex = 0;
	/** 主标题 */
	private String title = null;

	private ListView resultShareListView;
	
	private TextView mListZero;
	
	private ImageView mSearch;
	private ImageView mPublish;
	/** 更新进度条 */
	private Dialog mProgressDialog;
	
	/** 列表滚动拦截标志，防止多次重复触发相同事件 */
	private boolean mFinish = true;
	/** 取得结果列表调用线程 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			// Each request carries the page number as "cup", taken from the current value of
			// mPageIndex.
			Map<String, String> params = HttpUtils.getCommonMap("cgfx.getall");
			params.put("cup", String.valueOf(mPageIndex));
			params.put("d", "1");
			params.put("t", "");
			String resp = HttpUtils.post(params);
			// The counter advances whether or not the request succeeds, so a failed page is not
			// fetched again. If page 0 fails, the next load asks for page 1.
			mPageIndex++;
			Message msg = ResultShareActivity.this.mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					// Only "490200" counts as success. If it comes with blank respData, what stays
					// 0, and the handler only dismisses the dialog.
					if (StringUtils.equals("490200", respCode)) {
						if (StringUtils.isNotBlank(respData)) {
							List<ResultShareInfo> list = JSON.parseArray(respData, ResultShareInfo.class);
							msg.what = 91;
							msg.obj = list;
						}
					} else {
						msg.what = -1;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			ResultShareActivity.this.mHandler.sendMessage(msg);
		}
	};
	/** 回调函数 */
	private Handler mHandler = new SimpleHandler(ResultShareActivity.this);

	/**
	 * The handler is static and holds the activity weakly, so queued messages do not keep a closed
	 * screen alive. It ignores messages once the activity has been collected.
	 */
	static class SimpleHandler extends Handler {
		WeakReference<ResultShareActivity> mActivity;

		SimpleHandler(ResultShareActivity activity) {
			mActivity = new WeakReference<ResultShareActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ResultShareActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			// The dialog is dismissed for every message, whatever the outcome.
			curr.destoryProgressDialog(curr.mProgressDialog);
			switch (msg.what) {
			case 91:
				@SuppressWarnings("unchecked")
				List<ResultShareInfo> list = (List<ResultShareInfo>) msg.obj;
				ResultShareListAdapter adapter = null;
				// The first page creates the adapter, and later pages are appended to it.
				if (curr.resultShareListView.getAdapter() == null) {
					adapter = new ResultShareListAdapter(curr, list);
					curr.resultShareListView.setAdapter(adapter);
				} else {
					adapter = (ResultShareListAdapter) curr.resultShareListView.getAdapter();
					adapter.addData(list);
				}
				// An empty or null page leaves mFinish false, so scrolling starts no further
				// loads.
				if (list != null && list.size() > 0)
					curr.mFinish = true;
				else
					curr.mFinish = false;
				break;
			case -1:
				// A non-success response code swaps the list for the empty-state text.
				curr.mListZero.setVisibility(View.VISIBLE);
				curr.resultShareListView.setVisibility(View.GONE);
				break;
			case -3:
				curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
				break;
			case -2:
				curr.showToast(curr.getString(R.string.system_inner_error));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_share_activity);
		initilization();
		initTopReturn(this, null);
		initTopMenu(ResultShareActivity.this, "xiang");
	}

	/** 初始畵设定 */
	private void initilization() {
		resultShareListView = (ListView) this.findViewById(R.id.iv_result_share_data);
		resultShareListView.setDividerHeight(0);
		mListZero = (TextView) this.findViewById(R.id.list_for_cgfx_zero);
		mSearch = (ImageView) this.findViewById(R.id.bt_result_share_search);
		mPublish = (ImageView) this.findViewById(R.id.bt_result_share_publish);
		mProgressDialog = createProgressDialog(ResultShareActivity.this);
		// The dialog stays up until the handler receives the first result.
		showProgressDialog(mProgressDialog);
		resultShareListView.setOnScrollListener(scrollListener);
		resultShareListView.setOnItemClickListener(this);
		mSearch.setOnClickListener(this);
		mPublish.setOnClickListener(this);
	}
	
	//滚动事件处理
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The sum equals the total only when the last row is visible. With 10 + 5 of 15 items,
			// a load starts. With an empty list, 0 + 0 == 0, so the first scroll callback starts
			// loading page 0.
			int totalCount = firstVisibleItem + visibleItemCount;
			if ((totalCount == totalItemCount) && mFinish) {
				// The flag is cleared before the thread starts, so repeated scroll callbacks
				// during a load do not launch duplicate requests.
				mFinish = false;
				Thread t = new Thread(mRunnable);
				t.start();
			}
		}
	};
	
	/** 列表点击处理 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		// The detail id comes from the tag on the row's title view, not from position or itemId,
		// so every row must carry that tag.
		String id = view.findViewById(R.id.tv_category_child_list_view_item_title).getTag().toString();
		Intent mIntent = new Intent(ResultShareActivity.this, ResultShareDetailActivity.class);
		mIntent.putExtra("result_id", id);
		startActivity(mIntent);
	}

	@Override
	public void onClick(View v) {
		// Only the publish button opens another screen. Other clicks fall through to default.
		switch (v.getId()) {
		case R.id.bt_result_share_publish:
			Intent intent = new Intent(ResultShareActivity.this, ResultSharePublishActivity.class);
			ResultShareActivity.this.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
