/*
 * Shows the user's system messages, loading them one page at a time as the list is scrolled to the
 * end. onScroll starts a thread with mRunnable, which posts "redis.getmsg" with the username, a
 * fixed "superadmin" sender value and the page number. It parses the "msglist" field and sends the
 * result to SimpleHandler on the main thread. The handler closes the progress dialog and fills or
 * extends the adapter. The finish flag allows one request at a time and is turned back on only by
 * a non-empty page.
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
import com.qt49.android.qt49.vo.MessageInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 系统消息
 */
public class SystemMessageActivity extends BaseActivity implements AbsListView.OnScrollListener {
    private final static String TAG = "SystemMessageActivity";

    private ListView messageList;
    private Dialog mProgressDialog;

    /**
     * Zero-based page number. It advances on any successfully parsed non-blank msglist, even an
     * empty one.
     */
    private int pageIndex = 0;
    /**
     * Set false in onScroll before each request. Only a non-empty page sets it true again.
     */
    private boolean finish = true;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.message_manager_layout );
        initilization();
    }

    private void initilization() {
        messageList = (ListView) findViewById(R.id.lv_message_manage_result);
        mProgressDialog = createProgressDialog(this);
        // Dividers are hidden, so rows are drawn without separators.
        messageList.setDividerHeight(0);
        messageList.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged( AbsListView view , int scrollState )
    {

    }

    @Override
    public void onScroll( AbsListView view , int firstVisibleItem , int visibleItemCount , int totalItemCount )
    {
        // For example, with 20 rows loaded and rows 12 to 19 visible, 12 + 8 = 20 equals the
        // total, so the next page is requested.
        int totalCount = firstVisibleItem + visibleItemCount;
        if (totalCount == totalItemCount && finish) {
            finish = false;
            // Uses the base class helper, while closing goes through destoryProgressDialog in the
            // handler.
            showProgressDialog(mProgressDialog);
            Thread t = new Thread(mRunnable);
            t.start();
        }
    }

    /**
     * Bound to the main looper, so the views are updated on the UI thread.
     */
    Handler mHandler = new SimpleHandler(this);

    private static class SimpleHandler extends Handler {
        WeakReference<SystemMessageActivity> mActivity;

        SimpleHandler(SystemMessageActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SystemMessageActivity curr = mActivity.get();
            // A reply that arrives after the activity is collected is ignored.
            if (curr == null) {
                return;
            }
            curr.destoryProgressDialog(curr.mProgressDialog);
            switch (msg.what) {
                // Unlike the other cases, -3 and -2 leave finish unchanged. It is still false from
                // onScroll, so paging stops after an error too.
                case -3:
                    curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
                    break;
                case -2:
                    curr.showToast(curr.getString(R.string.system_inner_error));
                    break;
                // 135 may carry an empty list, because the worker does not check size, so the
                // empty check here is what ends paging.
                case 135:
                    if (msg.obj == null) {
                        curr.finish = false;
                        break;
                    }
                    List<MessageInfo> list = (List<MessageInfo>) msg.obj;
                    if(list == null || list.size() <= 0) {
                        curr.finish = false;
                        break;
                    }

                    // a non-empty page allows loading the next one on scroll
                    curr.finish = true;
                    if (curr.messageList.getAdapter() == null) {
                        MessageManageAdapter adapter = new MessageManageAdapter(curr, list);
                        curr.messageList.setAdapter(adapter);
                    } else {
                        MessageManageAdapter adapter = (MessageManageAdapter) curr.messageList.getAdapter();
                        adapter.addData(list);
                    }
                    break;
                // Reached with what = 0 when msglist is blank.
                default:
                    curr.finish = false;
                    break;
            }
            // Called after the switch, so the base Handler runs after the views are updated.
            super.handleMessage(msg);
        }
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The user is sent as "au", the fixed value "superadmin" as "su", and the page as
            // "cup".
            Map<String,String> params = HttpUtils.getCommonMap("redis.getmsg");
            params.put("au",getUserInfo().getUsername());
            params.put("su","superadmin");
            params.put("cup",String.valueOf(pageIndex));
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if(StringUtils.isNotBlank(resp)){
                try{
                    JSONObject j = JSONObject.parseObject(resp);
                    String msglist = j.getString("msglist");
                    // No response code is checked. A non-blank "msglist" alone counts as success.
                    if(StringUtils.isNotBlank(msglist)){
                        List<MessageInfo> messages = JSON.parseArray(msglist,MessageInfo.class);
                        msg.what = 135;
                        msg.obj = messages;
                        pageIndex++;
                    }
                }catch(Exception ex){
                    // Logs the full exception and reports -2, which shows the internal error
                    // toast.
                    Log.e(TAG,"error:"+ex.getMessage(),ex);
                    msg.what = -2;
                }

            }else{
                // A blank response is shown as a network problem.
                msg.what = -3;
            }
            mHandler.sendMessage(msg);
        }
    };
}
