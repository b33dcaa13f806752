/*
 * Lists the signed-in user's questions page by page as the list is scrolled to its end. When the
 * last row shows and finish allows it, onScroll runs mRunnable on a new thread. The runnable posts
 * "user.qu" with the username and page, and checks respCode. It sends the parsed Question list to
 * SimpleHandler, which runs on the main thread. The handler hides the progress dialog, fills or
 * extends the adapter, and sets finish to decide whether scrolling may load again.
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
import com.qt49.android.qt49.adapter.MyQuestionAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.Question;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MyQuestionFragment extends BaseActivity implements
		OnScrollListener {

	private static final String TAG = "MyQuestionFragment";

	private ListView mQuestions;

	private Dialog mProgressDialog;

	/**
	 * Page number sent as "cp". It starts at 1 and advances only after a successful, non-blank
	 * page.
	 */
	private int pageIndex = 1;

	/**
	 * Loading gate, cleared by onScroll before each request and reset to true by the handler only
	 * after a non-empty page.
	 */
	private boolean finish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_my_question_item_layout);
		mQuestions = (ListView) findViewById(R.id.lv_question_list);
		mProgressDialog = createProgressDialog(this);
		mQuestions.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index just past the last visible row. It equals totalItemCount at the end of the list;
		// an empty list gives 0 + 0 == 0.
		int totalCount = firstVisibleItem + visibleItemCount;
		if (totalCount == totalItemCount) {
			// Clearing the gate first keeps repeated scroll events from starting parallel
			// requests.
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
			Map<String, String> params = HttpUtils.getCommonMap("user.qu");
			params.put("m", getUserInfo().getUsername());
			params.put("cp", String.valueOf(pageIndex));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					// Only response code "490200" with non-blank respData yields a page, tagged
					// 38.
					if (StringUtils.equals("490200", respCode)) {
						if (StringUtils.isNotBlank(respData)) {
							List<Question> list = (List<Question>) JSON
									.parseArray(respData, Question.class);
							msg.what = 38;
							// Advanced on the worker thread only alongside a successful page, so a
							// failed request retries the same page.
							pageIndex += 1;
							msg.obj = list;
						}
					}
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			// Each branch reaches this send, so the handler gets a chance to close the progress
			// dialog.
			mHandler.sendMessage(msg);
		}
	};

	Handler mHandler = new SimpleHandler(this);

	/**
	 * Static handler holding the activity weakly; messages that arrive after the activity is
	 * collected are ignored.
	 */
	private static class SimpleHandler extends Handler {

		WeakReference<MyQuestionFragment> mActiReference;

		SimpleHandler(MyQuestionFragment activity) {
			mActiReference = new WeakReference<MyQuestionFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyQuestionFragment curr = mActiReference.get();
			if (curr == null) {
				return;
			}
			// Closing the dialog first covers every result code, including ones the switch does
			// not handle.
			curr.destoryProgressDialog(curr.mProgressDialog);
			switch (msg.what) {
			case 38:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<Question> list = (List<Question>) msg.obj;
					if (list != null && list.size() > 0) {
						// The adapter is created on the first page and extended with addData after
						// that, keeping earlier questions.
						if (curr.mQuestions.getAdapter() == null) {
							MyQuestionAdapter adapter = new MyQuestionAdapter(
									curr, list);
							curr.mQuestions.setAdapter(adapter);
						} else {
							MyQuestionAdapter adapter = (MyQuestionAdapter) curr.mQuestions
									.getAdapter();
							adapter.addData(list);
						}
						curr.finish = true;
					} else {
						curr.finish = false;
					}
				} else {
					// A null or empty result sets finish to false, which stops further loads from
					// scrolling.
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
