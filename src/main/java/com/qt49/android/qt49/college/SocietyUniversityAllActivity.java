/*
 * Shows a paged list of society university entries, loading more as the user scrolls to the end,
 * and opens a detail screen for a tapped entry. The scroll listener starts a worker thread only
 * while mFinish is true, and clears it first so that only one request runs at a time. The worker
 * posts the "shjy.getList" request with the current page index and passes the raw response to
 * mHandler. On the main thread, the handler parses the JSON, checks respCode, and creates or
 * extends the adapter. It then advances the page and re-enables loading.
 */
package com.qt49.android.qt49.college;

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
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.SocietyUniversityAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.SocietyUniversityInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SocietyUniversityAllActivity extends BaseActivity{
    private ListView societyUniversityAllList;
    private Dialog mProgressDialog;
    /**
     * Zero-based page number, sent as "cup"; only the handler advances it, after a non-empty page
     * arrives.
     */
    private int mPageIndex = 0;
    /**
     * True when no request is in flight; onScroll clears it before starting a thread, so repeated
     * scroll callbacks while a page loads do not start duplicate requests.
     */
    private boolean mFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.socity_university_all_layout);
        initlization();

    }

    private void initlization() {
        societyUniversityAllList = (ListView) findViewById(R.id.lv_society_university_all_result);
        societyUniversityAllList.setDividerHeight(0);
        // The dialog is shown once here and dismissed by the handler when a response or failure
        // message arrives.
        mProgressDialog = createProgressDialog(this);
        mProgressDialog.show();
        //添加滚动事件，实现自动加载
        societyUniversityAllList.setOnScrollListener(scrollListener);
        //ListView列表每个项添加点击触发事件
        societyUniversityAllList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                // Each row is cast to a LinearLayout and the entry id is read from the title
                // TextView's tag, so the adapter must set that tag for this cast and lookup to
                // work.
                LinearLayout layout = (LinearLayout) view;
                TextView title = (TextView) layout.findViewById(R.id.tv_society_unversity_item_title);
                Intent intent = new Intent(SocietyUniversityAllActivity.this,SocietyUniversityDetailActivity.class);
                intent.putExtra("society_university_id",title.getTag().toString());
                startActivity(intent);
            }
        });
    }


    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Example: firstVisibleItem 10 with 8 visible rows gives 18, which equals a
            // totalItemCount of 18 when the last row is on screen. An empty list gives 0 + 0 == 0,
            // which requests the first page.
            int lastId = firstVisibleItem + visibleItemCount;
           if(lastId == totalItemCount && mFinish){
               mFinish = false;
               // The HTTP call runs off the main thread, and its result returns to the UI only
               // through mHandler.
               Thread t = new Thread(mRunnable);
               t.start();
           }
        }
    };

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // "t" and "d" are sent with fixed values; only "cup" changes between requests.
            Map<String, String> params = HttpUtils.getCommonMap("shjy.getList");
            params.put("t", "");
            params.put("d", "1");
            params.put("cup", String.valueOf(mPageIndex));
            String result = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if(StringUtils.isNotBlank(result)){
                // 55 marks a non-blank response for the handler; it is parsed there, on the main
                // thread.
                msg.what = 55;
                msg.obj = result;
            }
            // On a blank result the message keeps what 0 and the handler shows the failure and
            // closes the progress dialog so loading can be tried again.
            mHandler.sendMessage(msg);
        }
    };
    private Handler mHandler = new SimpleHandler(this);

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive;
     * messages arriving after it is collected are dropped.
     */
    static class SimpleHandler extends Handler{
        WeakReference<SocietyUniversityAllActivity> mActivity;

        SimpleHandler(SocietyUniversityAllActivity activity) {
            mActivity = new WeakReference<SocietyUniversityAllActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            SocietyUniversityAllActivity curr = mActivity.get();
            if (curr == null) {
                return;
            }
            switch (msg.what) {
                case 55:
                    JSONObject j;
                    try {
                        j = JSONObject.parseObject(msg.obj.toString());
                    } catch (JSONException e) {
                        curr.mProgressDialog.dismiss();
                        break;
                    }
                    String respCode = j.getString("respCode");
                    String respData = j.getString("respData");
                    //对话框消掉
                    curr.mProgressDialog.dismiss();
                    // "490200" is the success code, and respData is then parsed as a JSON array of
                    // SocietyUniversityInfo.
                    if (StringUtils.equals("490200", respCode)) {
                        if(StringUtils.isNotBlank(respData)) {
                            List<SocietyUniversityInfo> list = JSON.parseArray(respData, SocietyUniversityInfo.class);
                            if(list != null && list.size() > 0) {
                                // The first page creates the adapter; later pages are appended to
                                // the existing one with addData.
                                if(curr.societyUniversityAllList.getAdapter() == null){
                                    final SocietyUniversityAdapter adapter = new SocietyUniversityAdapter(curr, list);
                                    curr.societyUniversityAllList.setAdapter(adapter);
                                }else{
                                    SocietyUniversityAdapter adapter = (SocietyUniversityAdapter) curr.societyUniversityAllList.getAdapter();
                                    adapter.addData(list);
                                }
                                // The page index advances only when a non-empty page arrives, so
                                // a failed request is retried with the same page. mFinish is reset
                                // here too, so an empty page or a blank respData leaves loading
                                // stopped.
                                curr.mPageIndex += 1;
                                curr.mFinish = true;
                            }
                        }else{
                            //没有更多的数据可供加载
                            curr.showToast("没有更多的数据可供加载");
                        }
                    } else {
                        // Any other respCode re-enables loading, so the next scroll to the end
                        // retries the same page.
                        curr.showToast("查询失败");
                        curr.mFinish = true;
                    }
                    break;
                // Failure message from the worker when the HTTP result was blank.
                case 0:
                    curr.mProgressDialog.dismiss();
                    curr.showToast("查询失败");
                    curr.mFinish = true;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
