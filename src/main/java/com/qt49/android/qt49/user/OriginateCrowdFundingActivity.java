/*
 * Lists the crowdfunding projects the signed-in user started, loading them one page at a time as
 * the user scrolls. When onScroll sees the last row, it starts a thread running mRunnable, which
 * posts the "crowd.getallbyname" request with the username and page number and turns the reply
 * into a Message for MyHandler. The handler runs on the main thread, closes the progress dialog
 * and either creates the list adapter or appends to it. The finish flag ties the parts together:
 * it is cleared before each request and set again only after a non-empty page, so any error or
 * empty page stops further loading.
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
import com.qt49.android.qt49.adapter.CrowdFundingListAdapter;
import com.qt49.android.qt49.crowd.BaseCrowdFundingActivity;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.CrowdFundingInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 我发起的众筹页面
 */
public class OriginateCrowdFundingActivity extends BaseCrowdFundingActivity implements AbsListView.OnScrollListener{
    private final static String TAG = "OriginateCrowdFundingActivity";

    private ListView mCrowdFundings; // 我的共筹列表
    private Dialog mProgressDialog;

    /**
     * Zero-based page number sent as "cup". Only the worker thread advances it, and only after a
     * non-empty page.
     */
    private int pageIndex = 0;
    /**
     * True only while another page may be requested. It blocks a second request while one is
     * running, and it stays false once a page comes back empty or fails.
     */
    private boolean finish = true;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.originate_crowd_funding_layout );
        init();
    }

    private void init() {
        mCrowdFundings = (ListView) findViewById(R.id.lv_my_favorite_crowd_funding);
        mProgressDialog = createProgressDialog(this);
        mCrowdFundings.setOnScrollListener(this);
    }

    /**
     * Created with the activity, so it is bound to the main thread's looper and handleMessage can
     * touch the views.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Holds the activity through a WeakReference, so a queued reply does not keep a closed screen
     * alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<OriginateCrowdFundingActivity> mActivity;

        MyHandler(OriginateCrowdFundingActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OriginateCrowdFundingActivity curr = mActivity.get();
            // The activity may already be collected when the reply arrives, and then the result is
            // dropped.
            if (curr == null) {
                return;
            }
            // Every reply closes the dialog that onScroll opened, whatever its outcome.
            curr.destoryProgressDialog(curr.mProgressDialog);
            switch (msg.what) {
                // -3 means the response was blank. Clearing finish means scrolling will not retry.
                case -3:
                    curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
                    curr.finish = false;
                    break;
                // -2 means parsing threw.
                case -2:
                    curr.showToast(curr.getString(R.string.system_inner_error));
                    curr.finish = false;
                    break;
                // 145 is sent only with a non-empty list, so the null check is a guard and a page
                // here always re-enables loading.
                case 145:
                    if (msg.obj == null) {
                        curr.finish = false;
                    }
                    if (msg.obj != null) {
                        List<CrowdFundingInfo> list = (List<CrowdFundingInfo>) msg.obj;
                        curr.finish = true;
                        // The first page creates the adapter, and later pages go through addData
                        // so existing rows stay.
                        if(curr.mCrowdFundings.getAdapter()==null){
                            CrowdFundingListAdapter adapter = new CrowdFundingListAdapter(curr,list);
                            curr.mCrowdFundings.setAdapter(adapter);
                        }else{
                            CrowdFundingListAdapter adapter = (CrowdFundingListAdapter) curr.mCrowdFundings.getAdapter();
                            adapter.addData(list);
                        }
                    }
                    break;
                // Also covers what = 0, which obtainMessage leaves when respCode is not "490200"
                // or the page is empty.
                default:
                    curr.finish = false;
                    break;
            }

        }
    }

    /**
     * Runs on the thread started in onScroll. It does blocking network I/O and reads pageIndex
     * there.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Map<String , String> params = HttpUtils.getCommonMap( "crowd.getallbyname" );
            params.put( "id" , getUserInfo().getUsername() );
            params.put( "cup" , String.valueOf( pageIndex ) );
            String resp = HttpUtils.post( params );
            Message msg = mHandler.obtainMessage();
            // A blank response is treated as no network or a busy server.
            if (StringUtils.isBlank( resp )) {
                msg.what = -3;
            } else {
                try {
                    JSONObject j = JSONObject.parseObject( resp );
                    String respCode =  j.getString( "respCode" );
                    String respData = j.getString( "respData" );
                    // Only respCode "490200" with non-blank respData counts as success. Other
                    // codes leave what at 0.
                    if (StringUtils.equals("490200", respCode) && StringUtils.isNotBlank( respData )) {
                       List<CrowdFundingInfo> list =  JSON.parseArray( respData ,CrowdFundingInfo.class );
                        // An empty page leaves pageIndex unchanged and sends what = 0, which ends
                        // paging.
                        if (list != null && list.size() > 0) {
                            pageIndex++;
                            msg.what = 145;
                            msg.obj = list;
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG,String.valueOf(ex.getMessage()));
                    ex.printStackTrace();
                    msg.what = -2;
                }
            }
            // A message is sent on every path, so the dialog is always dismissed.
            mHandler.sendMessage( msg );
        }
    };

    @Override
    public void onScroll( AbsListView view , int firstVisibleItem , int visibleItemCount , int totalItemCount ) {
        // For example, with 10 rows loaded and rows 3 to 9 visible, 3 + 7 = 10 equals
        // totalItemCount, so the end is reached. On an empty list, 0 + 0 = 0, so the first call
        // loads page 0.
        int totalCount = firstVisibleItem + visibleItemCount;
        if (totalCount == totalItemCount && finish) {
            // Cleared before the thread starts, so repeated scroll events do not start duplicate
            // requests.
            finish = false;
            mProgressDialog.show();
            Thread t = new Thread(mRunnable);
            t.start();
        }
    }

    @Override
    public void onScrollStateChanged( AbsListView view , int scrollState ) {}

}
