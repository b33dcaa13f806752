/*
 * Shows a paged list of items requested with d set to 2, fetching the next page on a background
 * thread whenever the list is scrolled to its end. onScroll starts mRunnable, which posts the
 * current mPageIndex, parses the JSON reply and hands a result code to SimpleHandler on the main
 * thread. The handler closes the progress dialog, shows a toast for the error and no-data codes,
 * and for code 71 creates or extends the HappyListAdapter. mFinished keeps a second request from
 * starting while one is running, and row taps open one of three detail screens.
 */
package com.qt49.android.qt49.happy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.HappyListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.HappyInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * @Description 所有精彩视频列表
 * @Class AllVideoActivity
 */
public class AllVideoActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private ListView mList;
	
	private Dialog mProgressDialog;
	
	/**
	 * True while no page request is running; onScroll sets it to false before starting a thread,
	 * so repeated scroll callbacks at the bottom start no further requests until the handler sets
	 * it back.
	 */
	private Boolean mFinished = true;
	
	/**
	 * Zero-based page number sent as cup; the runnable increments it after every post, whatever
	 * the reply turns out to be.
	 */
	private Integer mPageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happy_all_video_layout);
		initilization();
	}
	
	private void initilization() {
		mList = (ListView) findViewById(R.id.lv_happy_all_video_list);
		
		// 进度条对话框
		mProgressDialog = createProgressDialog(this);
		// The dialog is shown before any data exists and is dismissed by SimpleHandler when the
		// first result message arrives.
		showProgressDialog(mProgressDialog);
		
		mList.setDividerHeight(0);
		mList.setOnScrollListener(this);
		mList.setOnItemClickListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last row is visible when the first visible position plus the visible count reaches
		// the total: for example, 12 + 8 == 20 with 20 items; with an empty list, 0 + 0 == 0 also
		// matches.
		int totalCount = firstVisibleItem + visibleItemCount;
		if(totalCount == totalItemCount && mFinished) {
			mFinished = false;
			
			showProgressDialog(mProgressDialog);
			
			// The request runs off the main thread, and its result comes back only as a message to
			// mHandler.
			Thread thread = new Thread(mRunnable);
			thread.start();
		}
	}
	
	/**
	 * @Description 列表项点击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The type and id come from tags on the row's child views, not from the adapter data at
		// position.
		String jtType = view.findViewById(R.id.item_play_count).getTag().toString();
		String happyId = view.findViewById(R.id.tv_category_child_list_view_item_title).getTag().toString();
		
		Intent intent = null;
		
		// A tag of "2" opens the video detail page, "0" the words detail page; any other value opens
		// the general (pictures) detail page.
		if(StringUtils.equals("2", jtType)) {
			intent = new Intent(this, HappyDetailOfVideoActivity.class);
		} else if(StringUtils.equals("0", jtType)) {
			intent = new Intent(this, HappyDetailWenziActivity.class);
		} else {
			intent = new Intent(this, HappyDetailActivity.class);
		}
		
		// The detail screen receives the item id under the key happy_details_id.
		intent.putExtra("happy_details_id", happyId);
		startActivity(intent);
		
	}
	
	/**
	 * Static and holding only a WeakReference, so messages still in the queue do not keep a closed
	 * activity alive; once it has been collected, handleMessage returns at curr == null.
	 */
	private static class SimpleHandler extends Handler {
		WeakReference<AllVideoActivity> mActivity;
		
		SimpleHandler(AllVideoActivity activity) {
			mActivity = new WeakReference<AllVideoActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AllVideoActivity curr = mActivity.get();
			if(curr == null) {
				return;
			}
			
			// 关闭进度条对话框
			curr.destoryProgressDialog(curr.mProgressDialog);
			
			switch (msg.what) {
				case 0: // 没有更多数据
					curr.showToast(curr.getString(R.string.no_more_datas));
					break;
				case -1: // 内部错误
					curr.showToast(curr.getString(R.string.system_inner_error));
					break;
				case -2: // 请求出错
					curr.showToast(curr.getString(R.string.server_error));
					break;
				case -3: // 网络不通或者繁忙
					curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
					break;
				case 71: // 更新列表
					@SuppressWarnings("unchecked")
					List<HappyInfo> list = (List<HappyInfo>) msg.obj;

					if (list == null || list.size() <= 0) {
						break;
					}
					// The first page creates the adapter, and later pages are appended to the same
					// adapter.
					if (curr.mList.getAdapter() == null) { // 首次加载
						HappyListAdapter adapter = new HappyListAdapter(curr, list);
						curr.mList.setAdapter(adapter);
					} else { // 后续加载
						HappyListAdapter adapter = (HappyListAdapter) curr.mList.getAdapter();
						adapter.addData(list);
					}
					// Scroll loading is re-enabled only here, after a non-empty page has been
					// added.
					curr.mFinished = true;
					break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * @Description 异步消息处理
	 */
	Handler mHandler = new SimpleHandler(this);
	
	/**
	 * @Description 异步线程
	 */
	Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Common request parameters for le.all are built first, then the query filters are
			// added; t is sent empty.
			Map<String, String> params = HttpUtils.getCommonMap("le.all");
			// 查询条件
			params.put("t", ""); // 标题
			params.put("d", "2"); // 精彩分类 1 图文，2 视频
			params.put("cup", String.valueOf(mPageIndex)); // 当前页码
			
			String resp = HttpUtils.post(params);
			mPageIndex++;
			
			// 消息实体
			Message msg = mHandler.obtainMessage();
			
			// Outcomes map to codes as follows: blank reply -3, exception while parsing -2,
			// respCode other than 490200 -1, blank respData 0, parsed list 71.
			if(StringUtils.isNotBlank(resp)){
				try {
					JSONObject json = JSONObject.parseObject(resp);
					// 响应码
					String respCode = json.getString("respCode");
					// 响应数据
					String respData = json.getString("respData");
					
					if(StringUtils.equals("490200", respCode)) {
						if(StringUtils.isNotBlank(respData)) {
							List<HappyInfo> list = JSON.parseArray(respData, HappyInfo.class);
							msg.what = 71;
							msg.obj = list;
						} else {
							msg.what = 0;
						}
					} else {
						msg.what = -1;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			// The message goes to mHandler, which was created with the activity on the main
			// thread, so the UI is touched only there.
			mHandler.sendMessage(msg);
		}
		
	};
	
}
