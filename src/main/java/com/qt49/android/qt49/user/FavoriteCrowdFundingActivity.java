/*
 * Lists the user's favorite crowd-funding items a page at a time. Each time the list is scrolled
 * to its last row, a background thread posts a request for the next page. MyHandler then turns the
 * reply into adapter rows on the main thread. The finish flag lets only one fetch run at a time.
 * Only a non-empty page sets it back to true. Any other outcome, including network or parse
 * errors, leaves it false, so no further page is requested after that.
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
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.MyFavoriteCrowdFundingAdapter;
import com.qt49.android.qt49.crowd.BaseCrowdFundingActivity;
import com.qt49.android.qt49.utils.HttpUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.vo.CrowdFundingInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class FavoriteCrowdFundingActivity extends BaseCrowdFundingActivity implements AbsListView.OnScrollListener {

    private static final String TAG = "FavoriteCrowdFundingActivity";

    private ListView crowdFundingList;
    private Dialog mProgressDialog;
    /**
     * Page number sent as "cup", starting at 0. It is incremented on the worker thread only when a
     * reply carries the success code and data.
     */
    private int pageIndex = 0;
    /**
     * True means another page may be requested. onScroll clears it before starting a fetch.
     */
    private boolean finish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_crowd_funding_layout);
        init();
    }

    private void init() {
        crowdFundingList = (ListView) findViewById(R.id.lv_my_favorite_crowd_funding);
        mProgressDialog = createProgressDialog(this);
        crowdFundingList.setOnScrollListener(this);
    }

    /**
     * Runs off the UI thread and reports exactly one outcome code to mHandler: -3 for a blank
     * reply, -2 if parsing throws, 143 with the parsed list, and 144 for any other respCode or
     * blank respData.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("crowd.getstore");
            params.put("id", getUserInfo().getUsername());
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
                    // Both the 490200 code and non-blank respData are needed. A success code with
                    // empty data is routed to 144, which ends paging.
                    if (StringUtils.equals("490200", respCode) && StringUtils.isNotBlank(respData)) {
                        pageIndex++;
                        List<CrowdFundingInfo> list = JSON.parseArray(respData, CrowdFundingInfo.class);
                        msg.what = 143;
                        msg.obj = list;
                    } else {
                        msg.what = 144;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(TAG, String.valueOf(ex.getMessage()));
                    msg.what = -2;
                }
            }

            mHandler.sendMessage(msg);
        }
    };

    /**
     * Static, holding only a weak reference, so a pending message does not keep a destroyed
     * activity alive. If the activity has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {

        WeakReference<FavoriteCrowdFundingActivity> mActivity;

        MyHandler(FavoriteCrowdFundingActivity activity) {
            mActivity = new WeakReference<FavoriteCrowdFundingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FavoriteCrowdFundingActivity curr = mActivity.get();
            if (curr == null) {
                return;
            }

            // The progress dialog is dismissed for every outcome before the result is handled.
            curr.destoryProgressDialog(curr.mProgressDialog);

            switch (msg.what) {
                case -3:
                    curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
                    break;
                case -2:
                    curr.showToast(curr.getString(R.string.system_inner_error));
                    break;
                case 143:
                    if (msg.obj == null) {
                        curr.finish = false;
                    } else {
                        @SuppressWarnings("unchecked")
                        List<CrowdFundingInfo> list = (List<CrowdFundingInfo>) msg.obj;
                        if (list == null || list.size() == 0) {
                            curr.finish = false;
                        } else {
                            curr.finish = true;
                            // The first page creates the adapter and later pages append to it, so
                            // rows accumulate in the order the pages were fetched.
                            if (curr.crowdFundingList.getAdapter() == null) {
                                MyFavoriteCrowdFundingAdapter adapter = new MyFavoriteCrowdFundingAdapter(curr, list);
                                curr.crowdFundingList.setAdapter(adapter);
                            } else {
                                MyFavoriteCrowdFundingAdapter adapter = (MyFavoriteCrowdFundingAdapter) curr.crowdFundingList
                                        .getAdapter();
                                adapter.addData(list);
                            }
                        }
                    }
                    break;
                case 144:
                    curr.finish = false;
                    break;
            }
        }
    }

    Handler mHandler = new MyHandler(this);


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 5 plus 10 visible equals 15 total rows, so the last row is on
        // screen and a fetch starts if none is running. With no rows yet, 0 + 0 equals 0, so any
        // onScroll call on the empty list fetches the first page.
        int totalCount = firstVisibleItem + visibleItemCount;
        if (totalCount == totalItemCount && finish) {
            // Cleared before the thread starts, so further onScroll callbacks during the request
            // cannot start a second one.
            finish = false;
            mProgressDialog.show();
            Thread t = new Thread(mRunnable);
            t.start();
        }
    }
}
