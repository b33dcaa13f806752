/*
 * Shows the user's balance history as an endless list that loads one page at a time as the user
 * scrolls. The scroll listener starts mRunnable on a new thread when the last row is visible and
 * no load is running. mRunnable posts the page request and sends the parsed rows or a status code
 * to SimpleHandler. SimpleHandler, on the main thread, creates or extends the adapter and re-arms
 * loading. mFinished and mPageIndex are the state shared between these steps.
 */
package com.qt49.android.qt49.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.BalanceDetailListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.BalanceDetailInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * @ClassName: UserBalanceDetailActivity
 * @Description: 用户余额明细
 * 
 */
public class UserBalanceDetailActivity extends BaseActivity implements
		View.OnClickListener {
  private ImageView mBack;
  private ListView balanceDetailList;
  /**
   * Guard allowing only one page request at a time. It is cleared before each load and set again
   * only after a non-empty page arrives, so any other outcome stops further loading.
   */
  private boolean mFinished = true;
  /**
   * Sent as "cup" and incremented after every request, whatever its outcome. Pages therefore go 0,
   * 1, 2 and so on.
   */
  private int mPageIndex = 0;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_balance_detail_layout);
		initilization();
		initTopReturn(this, null);
		initTopMenu(this, "user");
	}
	
	private void initilization(){
	  //初始化列表
	  balanceDetailList = (ListView)findViewById(R.id.lv_balance_detail_result);
	  balanceDetailList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With an empty list, 0 + 0 equals 0 on the first layout pass, so the first page
				// loads without any scrolling. Later, 10 rows shown from row 40 of 50 gives 50 ==
				// 50, which triggers the next page.
				int totalCount = firstVisibleItem + visibleItemCount;
				if (totalCount == totalItemCount && mFinished) {
					mFinished = false;
					Thread t = new Thread(mRunnable);
					t.start();
				}
			}
		});
   }
	
	private Handler mHandler = new SimpleHandler(this);
	 Runnable mRunnable = new Runnable() {
			
			@Override
			public void run() {
				// Runs on a worker thread. Its outcome is encoded in msg.what: 68 for rows, 0 for
				// no more, -1 for no response, -2 for a parse failure.
				Map<String, String> params = HttpUtils.getCommonMap("balance.detail");
				params.put("d", getUserInfo().getUsername());
				params.put("cup", String.valueOf(mPageIndex));
				String resp = HttpUtils.post(params);
				mPageIndex++;
				// A freshly obtained message has what 0. A respCode other than "490200" therefore
				// ends the same way as "no more data".
				Message msg = mHandler.obtainMessage();
				if (StringUtils.isNotBlank(resp)) {
					try {
						JSONObject j = JSONObject.parseObject(resp);
						String respCode = j.getString("respCode");
						String respData = j.getString("respData");
						// respCode 为490200 为接口返回成功
						// respData 为余额明细数据
						if (StringUtils.equals("490200", respCode)) {
							if (StringUtils.isNotBlank(respData)) {
								List<BalanceDetailInfo> list = JSON.parseArray(respData,BalanceDetailInfo.class);
								msg.what = 68;
								msg.obj = list;
							} else {
								msg.what = 0;//没有更多
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// 服务器错误
						msg.what = -2;
					}
				} else {
					// 网络连接错误
					msg.what = -1;
				}
				mHandler.sendMessage(msg);
			}
		};
	
	/**
	 * Holds the activity weakly so a queued message does not keep a closed screen alive. Messages
	 * arriving after the activity is gone are dropped.
	 */
	private static class SimpleHandler extends Handler {
		WeakReference<UserBalanceDetailActivity> mActivity;

		SimpleHandler(UserBalanceDetailActivity activity) {
			mActivity = new WeakReference<UserBalanceDetailActivity>(activity);
		}

		public void handleMessage(Message msg) {
			UserBalanceDetailActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			switch (msg.what) {
			case -1:
			case -2:
				// 服务器或网络错误
				curr.showToast(curr.getString(R.string.server_error));
				break;
			case 68:
				List<BalanceDetailInfo> list = (List<BalanceDetailInfo>)msg.obj;
				if(list!=null&& list.size()>0) {
					// The first page creates the adapter; later pages are appended to it.
					if(curr.balanceDetailList.getAdapter()==null) {
						BalanceDetailListAdapter adapter = new BalanceDetailListAdapter(curr,list);
						curr.balanceDetailList.setAdapter(adapter);
					} else {
						BalanceDetailListAdapter adapter = (BalanceDetailListAdapter)curr.balanceDetailList.getAdapter();
						adapter.addData(list);
					}
					curr.mFinished=true;
				}
				break;
			// No more data: mFinished stays false, so scrolling triggers no further requests.
			case 0:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {

	}

}
