/*
 * Shows the comments of the crowdfunding project cached under "crowdFundingDetails", loads them
 * page by page and posts new ones. Each network call runs on its own Thread and reports back
 * through mHandler with a Message whose what code selects the UI update; page-fetch replies also
 * carry FETCH_REPLY in arg1. loadData shows the project title and fetches the header image, while
 * list pages are requested from onScroll, guarded by finish and loading. A successful post clears
 * the input and resets the list through reloadComments, deferred by reloadPending while a page
 * fetch is still in flight.
 */
package com.qt49.android.qt49.crowd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.CommentListAdapter;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.utils.BitmapUtils;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.vo.CommentInfo;
import com.qt49.android.qt49.vo.CrowdFundingInfo;

import java.util.List;
import java.util.Map;

public class CrowdFundingCommentActivity extends BaseCrowdFundingActivity implements View.OnClickListener ,AbsListView.OnScrollListener{
    private EditText mComment;
    private TextView mCommentLimit;
    private ListView mCommentList;
    private Button mApply;
    private Dialog mProgressDialog;
    private TextView mCrowdFundingName ;
    private LinearLayout mHead;
    /**
     * Sent as "cup"; raised by one after each parsed page on the worker thread and set back to 0
     * by reloadComments.
     */
    private int pageIndex = 0;
    /**
     * True while another page may be requested; onScroll clears it, and the handler sets it again
     * on a non-empty page or a -3 fetch reply.
     */
    private boolean finish = true ;
    /**
     * True from a scroll-triggered request until the handler receives that request's FETCH_REPLY
     * message.
     */
    private boolean loading = false;
    /**
     * Records a successful post that arrived during a page fetch, so the handler resets the list
     * once that fetch has replied.
     */
    private boolean reloadPending = false;
    /**
     * Marker in arg1: messages from the other runnables come from obtainMessage with arg1 left at
     * 0, so the handler can tell page replies apart.
     */
    private static final int FETCH_REPLY = 1;


    /**
     * Read once when the instance is built, so the cache must hold a CrowdFundingInfo before the
     * activity is created; loadData and every runnable use this copy.
     */
    CrowdFundingInfo info = (CrowdFundingInfo) SimpleCache.get("crowdFundingDetails");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crowd_funding_comment_layout);
        // init must run first because it creates mProgressDialog, which loadData shows.
        init();
        initBottomBtn(this, CrowdFundingDetails.class);
        initTopMenu(this, "zhuli");
        initPublish();
        loadData();
    }

    private void loadData() {
        // Any message reaching mHandler dismisses this dialog, so it closes on whichever
        // background reply arrives first.
        mProgressDialog.show();
        mCrowdFundingName.setText(info.getTitle());
        Thread t = new Thread(mRunnable);
        t.start();
    }

    private void init() {
        mCommentLimit = (TextView) findViewById(R.id.character_num);
        mComment = (EditText) findViewById(R.id.comment);
        mCommentList = (ListView) findViewById(R.id.lv_comment_list);
        mApply = (Button) findViewById(R.id.comment_submit);
        mCrowdFundingName = (TextView)findViewById(R.id.crowdFundingName);
        mHead = (LinearLayout)findViewById(R.id.crowdFundingHead);
        // The counter starts at 0 and is updated with the full text length on every edit.
        mCommentLimit.setText(String.format(getString(R.string.comment_content_limit), 0));
        mProgressDialog = createProgressDialog(this);
        // Registering the listener lets onScroll fire on the still-empty list, which is how the
        // first comment page is requested.
        mCommentList.setOnScrollListener(this);

        mComment.addTextChangedListener(new TextWatcher() {
            //第一个在文本改变前被呼叫
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //判断是否已经登录
                if (getUserInfo() == null) {
                    // Runs before every edit, so a logged-out user is sent to login on each
                    // keystroke.
                    login(CrowdFundingCommentActivity.this);
                }

            }

            //第二个在文本改变时被呼叫
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mCommentLimit.setText(String.format(getString(R.string.comment_content_limit), s.length()));

            }

            //第三个在文本改变后被呼叫
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mApply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_submit:
                if (getUserInfo() == null) {
                    login(CrowdFundingCommentActivity.this);
                } else {//发表评论
                    // Blocks both empty and whitespace-only input, e.g. "   " trims to blank and
                    // shows the toast.
                    if (TextUtils.isEmpty(mComment.getText()) || StringUtils.isBlank(mComment.getText().toString().trim())) {
                        showToast("评论内容不能为空");
                    } else {
                        mProgressDialog.show();
                        // Runs with the dialog already shown; the handler dismisses it on the
                        // reply.
                        Thread t = new Thread(mRunnable4Add);
                        t.start();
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
        // Reaching the bottom requests the next page; finish blocks another request until the
        // current one returns a non-empty page or fails.
        int pageCount = firstVisibleItem+visibleItemCount;
        //滑动到列表底部
        if (pageCount == totalItemCount&&finish) {
        //开始请求
            finish = false ;
            loading = true;
            mProgressDialog.show();
            Thread t = new Thread(mRunnable4FindComments);
            t.start();
         }
    }

    /******************新增评论******************************************************/
    Runnable mRunnable4Add = new Runnable() {
        @Override
        public void run() {
            // The type "007" matches the one given to CommentListAdapter; "rc" holds the comment
            // text encoded with Base64.DEFAULT, which wraps lines and ends with a newline.
            Map<String, String> params = HttpUtils.getCommonMap("comment.save");
            params.put("id",info.getId());
            params.put("mt","007");
            params.put("ru", getUserInfo().getUsername());
            params.put("rc",Base64.encodeToString(mComment.getText().toString().getBytes(),Base64.DEFAULT));
            String resp = HttpUtils.post(params);
            // Reply codes: -3 for a blank response, 108 for a saved comment, -7 for a server
            // refusal carrying respInfo, and -2 when the response cannot be parsed.
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isBlank(resp)) {
                msg.what = -3;
            } else {// respCode 490200 为成功, respData 为 1 时评论成功
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    String respData = j.getString("respData");
                    String respInfo = j.getString("respInfo");
                    if (StringUtils.equals("490200", respCode)) {
                        if(StringUtils.equals("1",respData)){
                            msg.what = 108;
                        }else{
                            msg.what = -7;
                            msg.obj = respInfo;
                        }
                    } else {// respCode 非成功的情况
                        msg.what = -7;
                        msg.obj = respInfo;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg.what = -2;
                }
            }
            mHandler.sendMessage(msg);
        }
    };
    /*********************获取图像路径**************************************************/
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // If the cache entry is gone, no message is sent, so the dialog from loadData stays up
            // until another reply arrives.
            if (SimpleCache.get("crowdFundingDetails") != null) {
                Message msg = mHandler.obtainMessage();
                // With a blank picture path the message still goes out with what 0, which only
                // dismisses the dialog.
                if (StringUtils.isNotBlank(info.getFront_pic_path())) {
                    String imageUrl = ImageUtils.getImageUrl(info.getFront_pic_path());
                    byte[] data = HttpUtils.get(imageUrl);
                    // decodeByteArray returns null for bytes it cannot decode; case 21 checks for
                    // that.
                    Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    msg.what = 21;
                    msg.obj = bm;
                }
                mHandler.sendMessage(msg);
            }
        }
    };
    /***************************查询项目评论*************************************************************/
    Runnable mRunnable4FindComments = new Runnable() {
        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("comment.list");
            params.put("id", info.getId());
            // The first request after creation or reloadComments asks for page 0.
            params.put("cup", String.valueOf(pageIndex));
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            msg.arg1 = FETCH_REPLY;
            if (StringUtils.isBlank(resp)) {
                msg.what = -3;
            } else {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    String respData = j.getString("respData");
                    // Another respCode is sent as -3, so a later scroll retries; on blank respData
                    // msg.what stays 0, finish stays false and scrolling requests no more pages.
                    if (StringUtils.equals("490200", respCode)) {
                        if (StringUtils.isNotBlank(respData)) {
                            // A respData of "[]" is not blank, so it parses to an empty list,
                            // pageIndex still rises, and the handler then sets finish to false.
                            List<CommentInfo> list = JSON.parseArray(respData, CommentInfo.class);
                            pageIndex += 1 ;
                            msg.what = 110;
                            msg.obj = list ;
                        }
                   } else {
                        msg.what = -3;
                   }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg.what = -3;
                }
            }
            mHandler.sendMessage(msg);
        }
    };
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissal happens for every message, whichever runnable sent it.
            mProgressDialog.dismiss();
            if (msg.arg1 == FETCH_REPLY) {
                loading = false;
            }
            switch (msg.what) {
                case -2:
                    showToast(getString(R.string.system_inner_error));
                    break;
                case -3:
                    // Only a failed page fetch re-enables paging; a failed post leaves finish as
                    // it is.
                    if (msg.arg1 == FETCH_REPLY) {
                        finish = true;
                    }
                    showToast(getString(R.string.network_not_connect_or_busy));
                    break;
                case -7:
                    showToast(getString(R.string.add_comment_failure));
                    break;
                case 108:
                    //此时说明已经评论成功了
                    //清空评论 ，重新加载数据
                    showToast(getString(R.string.add_comment_success));
                    mComment.setText("");
                    // While a fetch is in flight, the reset waits so it runs after that fetch's
                    // reply has been handled rather than before it.
                    if (loading) {
                        reloadPending = true;
                    } else {
                        reloadComments();
                    }
                    break;
                case 110:
                    //如果为空 的话 ,就没有更多的内容了
                    if(msg.obj == null) {
                        finish = false ;
                        break;
                     };
                    List<CommentInfo> list = (List<CommentInfo>) msg.obj;
                    if(list!=null&&list.size()!=0){
                        finish = true ;
                        // The first page creates the adapter; later pages are appended to it.
                        if(mCommentList.getAdapter()==null){
                            CommentListAdapter adapter = new CommentListAdapter(CrowdFundingCommentActivity.this, list,"007");
                            mCommentList.setAdapter(adapter);
                        }else {
                            CommentListAdapter adapter = (CommentListAdapter) mCommentList.getAdapter();
                            adapter.addData(list);
                         }
                     }else{
                        finish = false ;
                    }
                    break;
                case 21:
                    if (msg.obj != null) {
                        Bitmap bm = (Bitmap) msg.obj;
                        Drawable drawable = BitmapUtils.bitmapToDrawable(bm);
                        mHead.setBackground(drawable);
                    }
                    break;
                default:
                    break;
            }
            // Checked after the switch so a deferred reset runs only once the pending page reply
            // has been applied.
            if (reloadPending && !loading) {
                reloadComments();
            }
        }
    };

    private void reloadComments() {
        // Cleared first so the handler does not trigger a second reset.
        reloadPending = false;
        if(mCommentList.getAdapter()!=null){
            CommentListAdapter adapter = (CommentListAdapter)mCommentList.getAdapter();
            adapter.removeAll();
        }
        // Emptying the adapter and re-registering the scroll listener fires
        // onScroll on an empty list, which reloads from page 0 so the new comment
        // appears.
        mCommentList.setAdapter(null);
        // Page 0 and finish true let the onScroll fired by re-registering the listener send a
        // fresh request.
        pageIndex = 0 ;
        finish = true ;
        mCommentList.setOnScrollListener(CrowdFundingCommentActivity.this);
    }
}
