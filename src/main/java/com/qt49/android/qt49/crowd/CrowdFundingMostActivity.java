/*
 * Shows a paged list of crowd funding projects, requesting list id "3" from the server. The scroll
 * listener starts mRunnable on a new thread when the last row is visible and no load is pending.
 * mRunnable posts the page index, advances it and sends the raw response to SimpleHandler.
 * SimpleHandler runs on the main thread: it either creates the adapter or appends rows, then
 * clears the pending flag. Tapping a row opens CrowdFundingDetails with the id stored in the title
 * view's tag.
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
 * 助力 most 列表 Activity
 */
public class CrowdFundingMostActivity extends BaseActivity {

    private Dialog mProgressDialog;
    private ListView crowdFundingMostList;
    /**
     * Sent as "cup"; incremented after every request, including failed ones, so a failure skips
     * that page index.
     */
    private int mPageIndex = 0;
    /**
     * Only true while no load is in flight; onScroll sets it false and the handler sets it true
     * again only after a non-empty page.
     */
    private boolean mFinish = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crowd_funding_new_layout);
        initlization();
    }

    private void initlization() {
        crowdFundingMostList = (ListView) findViewById(R.id.lv_crowd_funding_new_result);
        crowdFundingMostList.setDividerHeight(0);

        mProgressDialog = createProgressDialog(this);
        mProgressDialog.show();
        // With an empty list, all three scroll counts are 0, so the first onScroll call starts
        // loading page 0.
        crowdFundingMostList .setOnScrollListener(scrollListener);
        crowdFundingMostList .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's title view carries the project id in its tag, which is passed to the
                // details screen as "crowd_id".
                TextView title = (TextView) ((LinearLayout)view).findViewById(R.id.tv_crowd_funding_item_title);
                Intent intent = new Intent(CrowdFundingMostActivity.this, CrowdFundingDetails.class);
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
         * A weak reference keeps pending messages from holding the activity; messages that arrive
         * after it is collected are dropped.
         */
        WeakReference<CrowdFundingMostActivity> mActivity;

        SimpleHandler(CrowdFundingMostActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CrowdFundingMostActivity curr = mActivity.get();
            if (curr == null) {
                return;
            }
            // Only what 55 is handled; a blank response sends a message with what 0, which falls
            // through unhandled.
            switch (msg.what) {
                case 55: {
                    JSONObject j = JSONObject.parseObject(msg.obj.toString());
                    String respCode = j.getString("respCode");
                    String respData = j.getString("respData");
                    // Dismissed for any parsed response, not only on success.
                    curr.mProgressDialog.dismiss();
                    if (StringUtils.equals("490200", respCode)) {
                        if (StringUtils.isNotBlank(respData)) {
                            List<CrowdFundingInfo> list = JSON.parseArray(respData, CrowdFundingInfo.class);
                            if (list != null && list.size() > 0) {
                                if (curr.crowdFundingMostList.getAdapter() == null) {
                                    CrowdFundingAdapter adapter = new CrowdFundingAdapter(curr, list);
                                    curr.crowdFundingMostList.setAdapter(adapter);
                                } else {
                                    CrowdFundingAdapter adapter = (CrowdFundingAdapter) curr.crowdFundingMostList
                                            .getAdapter();
                                    adapter.addData(list);
                                }
                                // Reached only for a non-empty page. An empty respData, a failed
                                // code or a blank response leaves mFinish false, so scrolling
                                // loads nothing more.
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
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * views.
     */
    private Handler mHandler = new SimpleHandler(this);

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // to do nothing
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: first visible 5 plus 6 visible gives 11; with 11 items total, the bottom is
            // reached and a load starts.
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
            // The list id is the only difference from the request in CrowdFundingNewActivity,
            // which sends "1".
            params.put("id", "3");
            params.put("cup", String.valueOf(mPageIndex));
            String resp = HttpUtils.post(params);
            mPageIndex ++;
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                msg.what = 55;
                msg.obj = resp;
            } else {
                // Runs on a background thread, so the dialog and toast must go through
                // runOnUiThread.
                runOnUiThread(() -> {
                    mProgressDialog.dismiss();
                    showToast("查询失败");
                });
            }
            mHandler.sendMessage(msg);
        }
    };
}
