/*
 * Loads the user's messages one page at a time as the list is scrolled to its end. onScroll starts
 * a background thread running mRunnable, which posts a "redis.getallmsg" request for the current
 * page and sends the parsed list to SimpleHandler. The handler then adds the list to the adapter
 * on the main thread. The finish flag controls loading: onScroll clears it before each fetch, and
 * only a non-empty page sets it again, so failures and empty pages stop further loading.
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
import com.qt49.android.qt49.adapter.MessageManageAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.vo.MessageInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class AllMessageActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private final static String TAG = "AllMessageActivity";
	private ListView messageList;//消息管理listview
	/**
	 * Sent as the "cup" parameter, starting at page 0, and advanced only after a page parses with
	 * a non-blank msglist.
	 */
	private int pageIndex = 0;//每次加载成功后该参数加1
	private boolean finish = true;//listview是否可以加载，true表示可以
	private Dialog mProgressDialog;//载入动画
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_manager_layout);
		
		initilization();
	}
	
	private void initilization(){
		messageList = (ListView) this.findViewById(R.id.lv_message_manage_result);
		mProgressDialog = createProgressDialog(this);
		messageList.setOnScrollListener(this);
		messageList.setDividerHeight(0);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int totalCount = firstVisibleItem + visibleItemCount;
		// The end of the list is reached when first visible plus visible count equals the total;
		// with an empty list, 0 + 0 equals 0, so the first scroll callback fetches page 0.
		if (totalCount == totalItemCount && finish) {
			// Cleared before the thread starts so later scroll callbacks do not start a second
			// request.
			finish = false;
			showProgressDialog(mProgressDialog);
			Thread t = new Thread(mRunnable);
			t.start();
		}
	}
	
	Handler mHandler = new SimpleHandler(this);
	/**
	 * Holds the activity weakly, so a reply that arrives after the activity has been collected is
	 * dropped.
	 */
	private static class SimpleHandler extends Handler {

        WeakReference<AllMessageActivity> mActivity;

        SimpleHandler(AllMessageActivity activity) {
        	mActivity = new WeakReference<AllMessageActivity>(activity);
        }

        public void handleMessage(Message msg) {
            AllMessageActivity curr = mActivity.get();

            if (curr == null) {
                return;
            }
            
            // The dialog is dismissed for every reply code, including errors.
            curr.destoryProgressDialog(curr.mProgressDialog);
            switch (msg.what) {
            case -2:
            	curr.showToast(curr.getString(R.string.system_inner_error));
            	break;
            case -3:
            	curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
            	break;
            case 134:
            	if (msg.obj != null) {
            		List<MessageInfo> list = (List<MessageInfo>) msg.obj;
            		if (list != null && list.size() > 0) {
            			// The first page creates the adapter; later pages are appended with
            			// addData.
            			if (curr.messageList.getAdapter() == null) {
		            		MessageManageAdapter adapter = new MessageManageAdapter(curr, list);
		            		curr.messageList.setAdapter(adapter);
            			} else {
            				MessageManageAdapter adapter = (MessageManageAdapter) curr.messageList.getAdapter();
            				adapter.addData(list);
            			}
            			// Only a non-empty page turns loading back on.
            			curr.finish = true;
            		}
            	} else {
            		curr.finish = false;
            	}
            	break;
            // Also catches code 0, which is what the message carries when msglist is blank,
            // because what is never set on that path.
            default:
            	curr.finish = false;
            	break;
            }
            super.handleMessage(msg);
        }
    }

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("redis.getallmsg");
			params.put("au", getUserInfo().getUsername());
			params.put("cup", String.valueOf(pageIndex));
			
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			System.out.println("接口请求参数：" + JSONObject.toJSONString(params));
			System.out.println("返回数据：" + resp);
			if (StringUtils.isNotBlank(resp)) {
				try {
					com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject
							.parseObject(resp);
					
					String msglist = jo.getString("msglist");
					if (StringUtils.isNotBlank(msglist)) {
						List<MessageInfo> list = JSON.parseArray(msglist, MessageInfo.class);
						msg.what = 134;
						msg.obj = list;
						pageIndex++;
					} else {
						//没有更多数据了
						finish = false;
					}
					
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					// -2 marks a parse failure and -3 a blank response; both leave finish false.
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
	};
}
