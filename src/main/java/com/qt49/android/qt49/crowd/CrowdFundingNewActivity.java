/*
 * Shows a paged list of crowd funding projects for list id "1". Scrolling to the last row starts
 * mRunnable on a fresh thread, but only when no load is pending. mRunnable requests the current
 * page, advances the index and hands the raw response to SimpleHandler on the main thread.
 * SimpleHandler builds or extends the adapter and then clears the pending flag. Tapping a row
 * opens CrowdFundingDetails for that row's id.
 */
package com.qt49.android.qt49.crowd;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.CrowdFundingAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.CrowdFundingInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 助力new 列表 Activity
 */
public class CrowdFundingNewActivity extends BaseActivity {

    private Dialog mProgressDialog;
    private ListView crowdFundingNewList;
    /**
     * Posted as "cup" and advanced after every request, whether or not it succeeded.
     */
    private int mPageIndex = 0;
    /**
     * Guards against overlapping loads: false from the start of a request until a non-empty page
     * is added.
     */
    private boolean mFinish = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crowd_funding_new_layout);
        initlization();
    }

    private void initlization() {
        crowdFundingNewList = (ListView) findViewById(R.id.lv_crowd_funding_new_result);
        crowdFundingNewList.setDividerHeight(0);

        mProgressDialog = createProgressDialog(this);
        mProgressDialog.show();
        // The first onScroll call with an empty list has all counts at 0, so it matches and loads
        // page 0.
        crowdFundingNewList .setOnScrollListener(scrollListener);
        crowdFundingNewList .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The project id comes from the title view's tag.
                TextView title = (TextView) ((LinearLayout)view).findViewById(R.id.tv_crowd_funding_item_title);
                Intent intent = new Intent(CrowdFundingNewActivity.this, CrowdFundingDetails.class);
                intent.putExtra("crowd_id", title.getTag().toString());
                startActivity(intent);
            }
        });

    }

    /**
     * simple handler impl to get message
     *
     */
    static class SimpleHandler extends Handler {
        /**
         * Weak so that queued messages do not keep a finished activity alive.
         */
        WeakReference<CrowdFundingNewActivity> mActivity;

        SimpleHandler(CrowdFundingNewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CrowdFundingNewActivity curr = mActivity.get();
            if (curr == null) {
                return;
            }
            // Only what 55 carries data; the message sent for a blank response has what 0 and is
            // ignored.
            switch (msg.what) {
                case 55: {
                    JSONObject j = JSONObject.parseObject(msg.obj.toString());
                    String respCode = j.getString("respCode");
                    String respData = j.getString("respData");
                    // Dismissed for every parsed response, whatever its code.
                    curr.mProgressDialog.dismiss();
                    if (StringUtils.equals("490200", respCode)) {
                        if (StringUtils.isNotBlank(respData)) {
                            List<CrowdFundingInfo> list = JSON.parseArray(respData, CrowdFundingInfo.class);
                            if (list != null && list.size() > 0) {
                                if (curr.crowdFundingNewList.getAdapter() == null) {
                                    CrowdFundingAdapter adapter = new CrowdFundingAdapter(curr, list);
                                    curr.crowdFundingNewList.setAdapter(adapter);
                                } else {
                                    CrowdFundingAdapter adapter = (CrowdFundingAdapter) curr.crowdFundingNewList
                                            .getAdapter();
                                    adapter.addData(list);
                                }
                                // Reset only when a non-empty page arrives; after an empty or
                                // failed page, paging stops for the life of the activity.
                                curr.mFinish = true;
                            }
                        } else {
                            curr.showToast("没有更多的数据可供加载");
                        }

                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Built on the main thread when the activity is constructed, so messages are handled there.
     */
    private Handler mHandler = new SimpleHandler(this);

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // to do nothing
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: rows 10 to 14 visible gives 10 + 5 = 15; with 15 items total, the next page
            // is requested.
            int totalCount = firstVisibleItem + visibleItemCount;
            if (totalCount == totalItemCount && mFinish) {
                mFinish = false;
                Thread t = new Thread(mRunnable);
                t.start();
            }
        }
    };

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("crowd.getlist");
            params.put("id", "1");
            params.put("cup", String.valueOf(mPageIndex));
            String resp = HttpUtils.post(params);
            mPageIndex ++;
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                msg.what = 55;
                msg.obj = resp;
            } else {
                // Called from the worker thread, so UI changes are posted to the main thread.
                runOnUiThread(() -> {
                    mProgressDialog.dismiss();
                    showToast("查询失败");
                });
            }
            mHandler.sendMessage(msg);
        }
    };
}
