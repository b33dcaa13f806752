/*
 * Lists score detail records page by page, loading the next page when the list is scrolled to its
 * end. onScroll starts mRunnable on a new thread; it posts the current page index, increments it,
 * parses the reply and sends a coded message to SimpleHandler. The handler creates the adapter or
 * adds to it. mFinished lets only one fetch run at a time: it is cleared before each fetch and set
 * again only when a non-empty page arrives.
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
import com.qt49.android.qt49.adapter.ScoreDetailListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.ScoreDetailInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UserIntegralDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private ListView integralDetailList;
    /**
     * True means another page may be requested. After an empty page or an error it stays false, so
     * scrolling loads nothing more.
     */
    private boolean mFinished = true;
    /**
     * Zero-based page sent as "cup". It is incremented on the worker thread after every request,
     * whatever the outcome.
     */
    private int mPageIndex = 0;

    private Handler mHandler = new SimpleHandler(this);

    private static class SimpleHandler extends Handler {

        WeakReference<UserIntegralDetailActivity> mActivity;

        SimpleHandler(UserIntegralDetailActivity activity) {
            mActivity = new WeakReference<UserIntegralDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserIntegralDetailActivity curr = mActivity.get();
            if (curr == null) {
                return;
            }
            switch (msg.what) {
                // 68 carries the parsed list; the first non-empty page creates the adapter and
                // later pages are appended to it.
                case 68:
                    List<ScoreDetailInfo> list = (List<ScoreDetailInfo>) msg.obj;
                    if(list != null && list.size() > 0){
                        if(curr.integralDetailList.getAdapter() == null){
                            ScoreDetailListAdapter adapter = new ScoreDetailListAdapter(curr, list);
                            curr.integralDetailList.setAdapter(adapter);
                        }else{
                            ScoreDetailListAdapter adapter = (ScoreDetailListAdapter) curr.integralDetailList.getAdapter();
                            adapter.addData(list);
                        }
                        curr.mFinished = true;
                    }
                    break;
                // -2 is a parse failure and -1 a blank reply; both show the server error toast and
                // leave mFinished false.
                case -2:
                    curr.showToast(curr.getString(R.string.server_error));
                    break;
                case -1:
                    curr.showToast(curr.getString(R.string.server_error));
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_integral_detail_layout);
        initilization();
        initTopReturn(this, null);
        initTopMenu(this, "user");
    }

    private void initilization() {
        integralDetailList = (ListView) findViewById(R.id.lv_integral_detail_result);
        integralDetailList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fetches when the last visible row is the last row, e.g. first 10 + visible 5 ==
                // total 15. On an empty list 0 + 0 == 0, so the first scroll callback loads page
                // 0.
                int totalCount = firstVisibleItem + visibleItemCount;
                if (totalCount == totalItemCount && mFinished) {
                    mFinished = false;
                    Thread t = new Thread(mRunnable);
                    t.start();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // A "490200" reply with blank respData, or any other respCode, leaves msg.what at the
            // obtained default 0, which the handler ignores.
            Map<String, String> params = HttpUtils.getCommonMap("score.detail");
            params.put("d", getUserInfo().getUsername());
            params.put("cup", String.valueOf(mPageIndex));
            String resp = HttpUtils.post(params);

            mPageIndex++;
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    String respData = j.getString("respData");
                    if (StringUtils.equals("490200", respCode)) {
                        if (StringUtils.isNotBlank(respData)) {
                            List<ScoreDetailInfo> list = JSON.parseArray(respData, ScoreDetailInfo.class);
                            msg.what = 68;
                            msg.obj = list;
                        } else {
                            msg.what = 0;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg.what = -2;
                }
            } else {
                msg.what = -1;
            }
            mHandler.sendMessage(msg);
        }
    };
}
