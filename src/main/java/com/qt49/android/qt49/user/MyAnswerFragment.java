/*
 * Shows the user's answers in a list that loads one page at a time as it is scrolled to its end.
 * onScroll starts mRunnable on a worker thread when the last row is visible and no load is
 * pending. The worker requests page pageIndex, parses respData into Answer objects and posts them
 * to SimpleHandler. The handler closes the progress dialog and then creates or extends the
 * MyAnswerAdapter. The finish flag, cleared in onScroll and set again by the handler, keeps at
 * most one page request running.
 */
package com.qt49.android.qt49.user;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.MyAnswerAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.Answer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MyAnswerFragment extends BaseActivity implements AbsListView.OnScrollListener{
	private static final String TAG = "MyAnswerFragment";
	private ListView mAnswers;

	private Dialog mProgressDialog ;
	/**
	 * Sent as cp. It starts at 1 and advances on the worker thread only after a page parses.
	 */
	private int pageIndex = 1;

	/**
	 * True while no page loads and more may exist. Cleared while a page loads; it stays cleared after an empty or failed page.
	 */
	private boolean finish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.user_my_answer_item_layout);
		mAnswers = (ListView) super.findViewById(R.id.lv_answer_list);
		mProgressDialog = createProgressDialog(this);
		mAnswers.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Example: the first visible row is 0, 10 rows are visible and there are 10 in total, so
		// 0+10 equals 10 and a load starts. With an empty list, 0+0 equals 0, which loads the
		// first page.
		int totalCount  = firstVisibleItem+visibleItemCount ;
		
		if(totalCount ==  totalItemCount && finish){
			// Cleared before the thread starts, so further onScroll calls during the load do not
			// start a second request.
			finish = false;
			showProgressDialog(mProgressDialog);
			Thread t = new Thread(mRunnable);
		    t.start();
		}
	}
	
    Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("user.as");
			params.put("m", getUserInfo().getMobile());
			params.put("cp", String.valueOf(pageIndex));
			String resp = HttpUtils.post(params);
			// The message is taken before parsing. If respCode is not 490200 or respData is blank,
			// what stays 0, which matches no handler case.
			Message msg = mHandler.obtainMessage();
			if(StringUtils.isNotBlank(resp)){
	        try {
	        	JSONObject j = JSONObject.parseObject(resp);
				if(j != null){
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					if(StringUtils.equals("490200", respCode)){
						if(StringUtils.isNotBlank(respData)){
							List<Answer> list = JSON.parseArray(respData, Answer.class);
							msg.what = 37;
							msg.obj = list;
							pageIndex++;
						}
					}
				}
			} catch (Exception e) { 
				Log.e(TAG, "error:" + e.getMessage(), e);
				// A parse failure posts -2, and a blank response posts -3.
				msg.what = -2;
			}
			}else{
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
		
	};
	
	Handler mHandler = new SimpleHandler(this);
	
	private static class SimpleHandler extends Handler {

		WeakReference<MyAnswerFragment> mActivity;

		SimpleHandler(MyAnswerFragment activity) {
			mActivity = new WeakReference<MyAnswerFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyAnswerFragment curr = mActivity.get();

			if (curr == null)
				return;

			// The dialog is closed for every message, whatever its code, before the switch runs.
			curr.destoryProgressDialog(curr.mProgressDialog);
			System.out.println("---11111111");

			switch (msg.what) {
			
			    case -3:
					curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
					break;
				case -2:
					curr.showToast(curr.getString(R.string.system_inner_error));
					break;
				case 37:
						if (msg.obj == null) {
							curr.finish = false;
							break;
						}
						@SuppressWarnings("unchecked")
						List<Answer> list = (List<Answer>) msg.obj;
						if (list == null || list.size() < 1) {
							curr.finish = false;
							break;
						}
						// The first page creates the adapter; later pages are appended through
						// addData.
						if (null == curr.mAnswers.getAdapter()) {
							MyAnswerAdapter 	adapter = new MyAnswerAdapter(
									curr, list);
							 curr.mAnswers.setAdapter(adapter);
						} else {
							MyAnswerAdapter adapter = (MyAnswerAdapter) curr.mAnswers
									.getAdapter();
							adapter.addData(list);
						}
						// Set again only after rows were added, so the next scroll to the end can
						// fetch the following page.
						curr.finish = true;
					break;
				}
			super.handleMessage(msg);
		}
	}
}
