/*
 * Shows the user's orders in a list that loads another page when scrolled to the bottom. onScroll
 * starts mRunnable on a new thread. It posts "orders.findOrderList" with the username and
 * pageIndex, then sends a coded message to MyHandler, which dismisses the progress dialog and
 * fills or extends the adapter. finish is cleared before each request, and the handler sets it
 * true again only for a non-empty page.
 */
package com.qt49.android.qt49.user;

import android.app.Dialog;
import android.content.Intent;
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
import com.qt49.android.qt49.adapter.UserOrderAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.vo.OrderInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class UserOrderManageActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private final static String TAG = "UserOrderManageActivity";
    private static class MyHandler extends Handler{

        WeakReference<UserOrderManageActivity> mActivity;
        MyHandler(UserOrderManageActivity activity) {
            mActivity = new WeakReference<UserOrderManageActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets a finished activity be collected; messages arriving after
            // that are dropped.
            super.handleMessage(msg);
            UserOrderManageActivity curr = mActivity.get();
            if (curr == null) {
                return;
            }

            // Every message dismisses the dialog before its code is handled, including error
            // codes.
            curr.destoryProgressDialog(curr.mProgressDialog);
            switch (msg.what) {
                // 154 carries a non-empty page. A null or empty list keeps finish false, which
                // stops further paging.
                case 154:
                    if (msg.obj == null) {
                        curr.finish = false;
                        return;
                    }
                    List<OrderInfo> list = (List<OrderInfo>) msg.obj;
                    if (list != null && list.size() > 0) {

                        curr.finish = true;

                        if (curr.orderList.getAdapter() == null) {
                            UserOrderAdapter adapter = new UserOrderAdapter(curr, list);
                            curr.orderList.setAdapter(adapter);
                        } else {
                            UserOrderAdapter adapter = (UserOrderAdapter) curr.orderList.getAdapter();
                            adapter.addData(list);
                        }
                    } else {
                        curr.finish = false;
                    }
                    break;
                // 155, -2 and unknown codes all stop paging. -3 only shows the network toast, but
                // finish is already false from onScroll, so paging stops then too.
                case 155:
                    curr.finish = false;
                    break;
                case -2:
                    curr.finish = false;
                    break;
                case -3:
                    curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
                    break;
                default:
                    curr.finish = false;
            }
        }
    }

    private ListView orderList;

    private Dialog mProgressDialog;
    /**
     * Next page to request; advanced only after a non-empty page has been parsed.
     */
    private int pageIndex = 0;
    /**
     * Shares its name with Activity.finish(); Java keeps fields and methods apart, so finish() in
     * onBackPressed still ends the activity.
     */
    private boolean finish = true;
    private Handler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_order_manage_layout);
        initilization();
        initTopReturn(this, null);
        initTopMenu(this, "user");
    }

    @Override
    public void onBackPressed() {
        // After super ends the normal back handling, UserActivity is opened so back lands on the
        // user screen.
        super.onBackPressed();
        startActivity(new Intent(this,UserActivity.class));
        finish();
    }

    private void initilization(){
        orderList = (ListView) findViewById(R.id.lv_user_order_manage_result);
        mProgressDialog = createProgressDialog(this);
        orderList.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Requests when the last row is visible, e.g. first 20 + visible 8 == total 28. On an
        // empty list 0 + 0 == 0, so the first scroll callback loads page 0.
        int totalCount = firstVisibleItem + visibleItemCount;
        if (totalCount == totalItemCount && finish) {
            finish = false;
            new Thread(mRunnable).start();
        }
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("orders.findOrderList");
            params.put("userName", getUserInfo().getUsername());
            params.put("pageIndex", String.valueOf(pageIndex));
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            // A blank reply is reported as -3, the network toast.
            if (StringUtils.isBlank(resp)) {
                msg.what = -3;
            } else {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    String respData = j.getString("respData");
                    // Any respCode other than "490200" sends the message with what still 0, which
                    // the handler's default branch treats as the end of paging.
                    if (StringUtils.equals("490200", respCode)) {
                        if (StringUtils.isBlank(respData)) {
                            msg.what = 155;
                            // This return leaves run before sendMessage, so no message is sent for
                            // blank data. finish stays false from onScroll, so no further pages
                            // load.
                            return ;
                        }
                        List<OrderInfo> list = JSON.parseArray(respData, OrderInfo.class);
                        if(list == null || list.size() <= 0) {
                            msg.what = 155;
                            return;
                        }
                        pageIndex = pageIndex + 1;
                        msg.what = 154;
                        msg.obj = list;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, " error: " + ex.getMessage());
                    msg.what = -2;
                    ex.printStackTrace();
                }
            }
            mHandler.sendMessage(msg);
        }
    };

}
