/*
 * Loads one page of text pieces in a background thread as soon as the screen opens and shows it in
 * a pull-to-refresh list. init shows the progress dialog and starts mRunnable, which posts the
 * request and sends MyHandler a message code. The handler closes the dialog and, when data
 * arrives, sets a new PieceListAdapter holding that page.
 */
package com.qt49.android.qt49.happy.piece;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.PieceListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.vo.HappyInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 分类段子的结果处理
 */
public class CategoryPieceActivity extends BaseActivity {

	private static final String TAG = CategoryPieceActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_piece_layout);
		init();
	}

	private PullToRefreshListView mListView;
	private Dialog mProgressDialog;
	// 请求参数
	private int pageIndex = 0;
	/*-----------------------------------------------------------*/
	/* true: 可以正常加载下一页面的数据 ; false: 已经没有数据 , 不需要加载下一页面的数据 .*/

	private boolean finish = true;

	/*-----------------------------------------------------------*/

	private void init() {

		mListView = (PullToRefreshListView) findViewById(R.id.lv_data);

		mProgressDialog = createProgressDialog(this);
		mProgressDialog.show();
		Thread t = new Thread(mRunnable);
		t.start();
	}

	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("le.piece");
			params.put("cup", String.valueOf(pageIndex));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isBlank(resp)) {
				msg.what = -3;
			} else {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					if (StringUtils.equals("490200", respCode) && StringUtils.isNotBlank(respData)) {
						// pageIndex is raised before parsing, so it advances even when parseArray
						// throws and -2 is sent.
						pageIndex++;
						// 处理数据
						List<HappyInfo> list = JSON.parseArray(respData, HappyInfo.class);
						// 148 is sent even for an empty parsed list, and the handler then only
						// clears finish; 149 covers non-success codes and blank data, -3 a blank
						// reply, -2 any parse error.
						msg.what = 148;
						msg.obj = list;
					}
					else {
						msg.what = 149;
					}
				} catch (Exception ex) {
					Log.e(TAG, "获取段子失败：" + ex.getMessage());
					msg.what = -2;
				}
			}
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Bound to the main thread at construction; the static MyHandler holds the activity weakly, so
	 * queued messages do not keep it alive.
	 */
	private Handler mHandler = new MyHandler(this);

	private static class MyHandler extends Handler {
		WeakReference<CategoryPieceActivity> mActivity;

		MyHandler(CategoryPieceActivity activity) {
			mActivity = new WeakReference<CategoryPieceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CategoryPieceActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			curr.destoryProgressDialog(curr.mProgressDialog);
			// 处理收到的消息
			switch (msg.what) {
			case -3:
				curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
				break;
			case -2:
				curr.showToast(curr.getString(R.string.system_inner_error));
				break;
			case 148:
				if (msg.obj == null) {
					curr.finish = false;
				}
				@SuppressWarnings("unchecked")
				List<HappyInfo> list = (List<HappyInfo>) msg.obj;
				if (list == null || list.isEmpty()) {
					curr.finish = false;
				} else {
					curr.finish = true;
					// Each page replaces the adapter instead of adding to the rows already shown.
					PieceListAdapter adapter = new PieceListAdapter(curr, list);
					curr.mListView.setAdapter(adapter);
				}
				break;
			case 149:
				curr.finish = false;
				break;
			default:
				break;
			}
		}
	}
}
