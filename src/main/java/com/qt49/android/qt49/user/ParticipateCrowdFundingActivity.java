/*
 * Shows the crowdfunding projects the signed-in user took part in, paged on scroll. onScroll
 * starts a thread with mRunnable when the last row is visible. That thread posts
 * "crowd.getrewardByUsername" with the username and page number and passes the parsed list to
 * MyHandler on the main thread. The handler closes the progress dialog and fills or extends the
 * adapter. The finish flag, shared by onScroll and the handler, allows one request at a time and
 * stays false after an error or an empty page.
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
import com.qt49.android.qt49.adapter.ParticipateCrowdFundingAdapter;
import com.qt49.android.qt49.crowd.BaseCrowdFundingActivity;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.ParticipateCrowdFundingInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 我参与的众筹页面
 */
public class ParticipateCrowdFundingActivity extends BaseCrowdFundingActivity implements AbsListView.OnScrollListener {
    private final static String TAG = "ParticipateCrowdFundingActivity";

    private ListView mCrowdFundings; // 我的共筹列表
    private Dialog mProgressDialog;

    //与后端交互的分页参数
    private int pageIndex = 0;
    /**
     * Cleared while a request runs, and set again only when a non-empty page arrives.
     */
    private boolean finish = true;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.participate_crowd_funding_layout );
        init();
    }

    private void init() {
        mCrowdFundings = (ListView) findViewById(R.id.lv_my_favorite_crowd_funding);
        mProgressDialog = createProgressDialog(this);
        mCrowdFundings.setOnScrollListener(this);
    }

    /**
     * Bound to the main looper when the activity is built, so replies from the worker thread are
     * handled on the UI thread.
     */
    Handler mHandler = new MyHandler(this);

    private static class MyHandler extends Handler {
        /**
         * A weak reference, so pending messages do not keep a finished activity alive.
         */
        WeakReference<ParticipateCrowdFundingActivity> mActivity;

        MyHandler(ParticipateCrowdFundingActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ParticipateCrowdFundingActivity curr = mActivity.get();
            if (curr == null) {
                return;
            }
            // Dismissed first, since each request showed the dialog.
            curr.destoryProgressDialog(curr.mProgressDialog);
            switch (msg.what) {
                // Blank response from the server. Paging stops, because finish stays false.
                case -3:
                    curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
                    curr.finish = false;
                    break;
                case -2:
                    curr.showToast(curr.getString(R.string.system_inner_error));
                    curr.finish = false;
                    break;
                // Unlike the originated list, the worker sends 146 even for an empty parsed list,
                // so emptiness is checked here and ends paging.
                case 146:
                    if (msg.obj == null) {
                        curr.finish = false;
                        break;
                    }
                    List<ParticipateCrowdFundingInfo> list = (List<ParticipateCrowdFundingInfo>) msg.obj;
                    if(list==null||list.isEmpty()){
                        curr.finish = false;
                        break;
                    }
                    curr.finish = true;
                    // A null adapter means this is the first page, and later pages are appended
                    // through addData.
                    if(curr.mCrowdFundings.getAdapter()==null){
                        ParticipateCrowdFundingAdapter adapter = new ParticipateCrowdFundingAdapter(curr,list);
                        curr.mCrowdFundings.setAdapter(adapter);
                    }else{
                        ParticipateCrowdFundingAdapter adapter = (ParticipateCrowdFundingAdapter) curr.mCrowdFundings.getAdapter();
                        adapter.addData(list);
                    }
                    break;
                // Reached with what = 0 when respCode is not "490200" or respData is blank.
                default:
                    curr.finish = false;
                    break;
            }

        }
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The request carries the username as "id" and the page number as "cup".
            Map<String , String> params = HttpUtils.getCommonMap( "crowd.getrewardByUsername" );
            params.put( "id" , getUserInfo().getUsername() );
            params.put( "cup" , String.valueOf( pageIndex ) );
            String resp = HttpUtils.post( params );
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isBlank( resp )) {
                msg.what = -3;
            } else {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode =  j.getString("respCode");
                    String respData = j.getString( "respData" );
                    // On success, pageIndex advances even if the list is empty. Paging then stops
                    // through the handler's empty check, not here.
                    if (StringUtils.equals( "490200" , respCode ) && StringUtils.isNotBlank( respData )) {
                        List<ParticipateCrowdFundingInfo> list = JSON.parseArray( respData , ParticipateCrowdFundingInfo.class );
                        msg.what = 146;
                        msg.obj = list;
                        pageIndex++;
                    }
                } catch (Exception ex) {
                    Log.e(TAG,String.valueOf(ex.getMessage()));
                    ex.printStackTrace();
                    // Any parse failure is reported as -2 and shown as an internal error.
                    msg.what = -2;
                }
            }
            // Sent on every path, so the handler always runs and dismisses the dialog.
            mHandler.sendMessage(msg);
        }
    };

    @Override
    public void onScroll( AbsListView view , int firstVisibleItem , int visibleItemCount , int totalItemCount ) {
        // The end is reached when the first visible position plus the visible count equals the
        // total. With an empty list, 0 + 0 = 0, which loads the first page.
        int totalCount = firstVisibleItem + visibleItemCount;
        if (totalCount == totalItemCount && finish) {
            mProgressDialog.show();
            // Cleared before the thread starts, so further scroll callbacks do not queue duplicate
            // requests.
            finish = false;
            Thread t = new Thread(mRunnable);
            t.start();
        }
    }

    @Override
    public void onScrollStateChanged( AbsListView view , int scrollState ) {}

}
