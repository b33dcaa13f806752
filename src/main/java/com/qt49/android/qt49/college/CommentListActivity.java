/*
 * Shows the comments for the college whose id is stored in SimpleCache under "currentCollegeId",
 * loads them page by page, and lets a logged-in user post a new one. When the list reaches its
 * end, mRunnable runs on a new thread. It posts a "comment.list" request with the page number in
 * "cup" and passes the parsed page to MyHandler on the main thread. MyHandler appends the page to
 * the adapter, advances mPageIndex and reopens the mfinish gate. AddCommentTask posts
 * "comment.save". On success it resets the page number, raises mCommentGeneration so pages still
 * in flight are dropped, and empties the list so it reloads from page 0.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.CommentListAdapter;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.CommentInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CommentListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    // 当前页
    private int mPageIndex = 0;

    // 评论列表代次（发表评论后加1，早先发出的分页请求的结果不再使用）
    private int mCommentGeneration = 0;

    /**
     * Shows how many characters mComment holds, through the comment_content_limit format string.
     * It starts at 0.
     */
    private TextView mCommentLimit;

    private EditText mComment;

    private Button mCommentApply;

    // 评论列表
    private ListView mCommentList;

    /**
     * Shared by page loads and posting. It is shown before each request and closed by MyHandler or
     * onPostExecute.
     */
    private Dialog mProgressDialog;

    /**
     * Load gate: true lets the next scroll event start one page request. It is cleared while a
     * request runs and set again after a non-empty page arrives, a request fails, or a comment is
     * posted.
     */
    private boolean mfinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.college_comment_list_activity);
        initTopReturn(this, null);
        initTopMenu(this, "xuexi");
        init();
    }

    private void init(){
        mCommentLimit = (TextView) findViewById(R.id.character_num);
        mComment = (EditText) findViewById(R.id.comment);
        mCommentApply = (Button) findViewById(R.id.comment_submit);
        mCommentLimit.setText(String.format( getString(R.string.comment_content_limit),0));
        mProgressDialog = createProgressDialog(this);
        mCommentList = (ListView) findViewById(R.id.lv_comment_list);
        // Registering the listener makes the list report a scroll at once. With no rows, 0 + 0
        // equals 0, so the first page loads without any user input.
        mCommentList.setOnScrollListener(this);
        mCommentApply.setOnClickListener(this);
        mComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, so a guest is sent to login on each keystroke until
                // getUserInfo returns a user.
                if(CommentListActivity.this.getUserInfo() == null){
                    login(CommentListActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter follows the current length; for example, typing 12 characters fills
                // the format with 12.
                mCommentLimit.setText(String.format(getString(R.string.comment_content_limit),s.length()));
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_submit:  //提交评论
                // Empty or whitespace-only text is refused with a toast before the login check, so
                // no request is sent.
                if(TextUtils.isEmpty(mComment.getText()) || StringUtils.isBlank(mComment.getText().toString().trim())){
                    showToast("评论内容不能为空");
                }else if(getUserInfo() == null){
                    login(this);
                }else{
                    AddCommentTask task = new AddCommentTask();
                    // From API 11, execute runs tasks one after another, so the thread pool
                    // executor lets the post run beside other AsyncTasks. executeOnExecutor does
                    // not exist below API 11.
                    if(Build.VERSION.SDK_INT >= 11){
                        task.executeOnExecutor(AddCommentTask.THREAD_POOL_EXECUTOR);
                    } else{
                        task.execute();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first visible index plus the visible count equals the row count only at the end of
        // the list. For example, rows 8 to 17 visible out of 18 gives 8 + 10 == 18.
        int totalCount = firstVisibleItem + visibleItemCount;
        if(totalCount == totalItemCount ){
            // The gate is cleared on the main thread before the thread starts, so the many scroll
            // events at the bottom launch only one request.
            if(mfinish){
                mfinish = false;
                mProgressDialog.show();
                Thread t = new Thread(mRunnable);
                t.start();
            }
        }
    }

    //异步任务加载资源
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The generation is captured before the request. If a comment is posted while this
            // runs, MyHandler can then see that this page belongs to the list that was cleared.
            final int generation = mCommentGeneration;
            Map<String,String> pParams = HttpUtils.getCommonMap("comment.list");
            pParams.put("id", SimpleCache.get("currentCollegeId").toString());
            pParams.put("mt", "015");
            // Only MyHandler changes mPageIndex, and only for an accepted page, so after a failure
            // the same page is requested again.
            pParams.put("cup",String.valueOf(mPageIndex));
            String resp = HttpUtils.post(pParams);
            Message msg = mHandler.obtainMessage();
            msg.arg1 = generation;
            if(StringUtils.isBlank(resp)){
                msg.what = -3; //网络不通或者加载失败
            }else{
                JSONObject j = JSONObject.parseObject(resp);
                String respCode = j.getString("respCode");
                String respData = j.getString("respData");
                // A page counts only with code "490200" and non-blank data. Anything else is sent
                // as -2, which reopens the gate like a failed request.
                if(StringUtils.equals("490200",respCode) && StringUtils.isNotBlank(respData)){
                    List<CommentInfo> comments = JSON.parseArray(respData,CommentInfo.class);
                    msg.what = 110;
                    msg.obj = comments;
                }else{
                    msg.what = -2; //没有更多评论
                }
            }
            mHandler.sendMessage(msg);
        }
    };

    Handler mHandler = new MyHandler(this);

    /**
     * onPreExecute and onPostExecute run on the main thread and bracket the request. They dim the
     * window and disable the button, then undo both.
     */
    private class AddCommentTask extends AsyncTask<Void,Void,JSONObject>{

        @Override
        protected JSONObject doInBackground(Void... params) {
            Map<String,String> pParams = HttpUtils.getCommonMap("comment.save");
            pParams.put("id", SimpleCache.get("currentCollegeId").toString());
            pParams.put("mt", "015");
            pParams.put("ru",CommentListActivity.this.getUserInfo().getUsername());
            // The text is sent as Base64 of its bytes in the platform default charset.
            pParams.put("rc", Base64.encodeToString(mComment.getText().toString().getBytes(),Base64.DEFAULT));
            String resp = HttpUtils.post(pParams);
            // Stays null when the response is blank; onPostExecute then only restores the window
            // and the button.
            JSONObject object = null;
            if(StringUtils.isBlank(resp)){
                showToast(getString(R.string.network_not_connect_or_busy));
            }else{
                object = JSONObject.parseObject(resp);
            }
            return object;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
            mCommentApply.setEnabled(false);
            WindowManager.LayoutParams lp = CommentListActivity.this.getWindow().getAttributes();
            lp.alpha = 0.5f;
            CommentListActivity.this.getWindow().setAttributes(lp);

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            WindowManager.LayoutParams lp = CommentListActivity.this.getWindow().getAttributes();
            lp.alpha = 1f;
            CommentListActivity.this.getWindow().setAttributes(lp);
            mCommentApply.setEnabled(true);
            if(result != null){
                String respCode = result.getString("respCode");
                String respData = result.getString("respData");
                // Success needs code "490200" together with data "1". Any other pair shows the
                // failure toast and keeps the typed text.
                if(StringUtils.equals("490200",respCode)){
                    if(StringUtils.equals("1", respData)){
                        showToast("评论成功");
                        mComment.setText("");
                        // Together, these four steps restart the list from page 0 so that the new
                        // comment appears. A page request still running carries the old
                        // generation, and MyHandler discards it.
                        mPageIndex = 0;
                        mCommentGeneration++;
                        mfinish = true;
                        if(mCommentList.getAdapter() != null){
                            CommentListAdapter adapter = (CommentListAdapter)mCommentList.getAdapter();
                            // The old adapter is emptied and detached, so MyHandler builds a fresh
                            // adapter for the next page.
                            adapter.removeAll();
                            mCommentList.setAdapter(null);
                        }
                        // Re-registering the listener makes the now-empty list report a scroll,
                        // which starts loading page 0.
                        mCommentList.setOnScrollListener(CommentListActivity.this);
                    }else{
                        showToast("评论失败");
                    }
                }else{
                    showToast("评论失败");
                }
            }
        }
    }

    /**
     * Holds the activity through a weak reference so that queued messages do not keep a closed
     * activity alive. Messages that arrive after it is gone are ignored.
     */
    private static class MyHandler extends Handler {
        WeakReference<CommentListActivity> mContext;

        MyHandler(CommentListActivity activity){
            mContext = new WeakReference<CommentListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CommentListActivity curr = mContext.get();
            if(curr == null){
                return;
            }
            // The dialog is closed for every message, stale pages included.
            curr.destoryProgressDialog(curr.mProgressDialog);
            switch(msg.what){
                case 110:
                    // A page requested before the last new comment is dropped.
                    if(msg.arg1 != curr.mCommentGeneration){
                        break;
                    }
                    // The counter also rises for a null or empty page. In that case mfinish stays
                    // false and no further page is requested.
                    curr.mPageIndex++;
                    if(msg.obj == null){
                        curr.mfinish = false;
                        break;
                    }
                    List<CommentInfo> comments =(List<CommentInfo>)msg.obj;
                    if(comments == null || comments.size() ==0 ){
                        curr.mfinish = false;
                        break;
                    }
                    if(curr.mCommentList.getAdapter() == null){
                        // The first accepted page creates the adapter, passing "015", the same
                        // value sent as "mt". Later pages are appended to it.
                        CommentListAdapter adapter = new CommentListAdapter(curr,comments,"015");
                        curr.mCommentList.setAdapter(adapter);
                    }else{
                        CommentListAdapter adapter = (CommentListAdapter) curr.mCommentList.getAdapter();
                        adapter.addData(comments);
                    }
                    curr.mfinish = true;
                    break;
                // For -2 and -3 mPageIndex is unchanged, so the next scroll to the end asks for
                // the same page again.
                case -2:
                    curr.mfinish = true;
                    break;
                case -3:
                    curr.mfinish = true;
                    curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
                    break;
                default:
                    break;
            }
        }
    }
}
