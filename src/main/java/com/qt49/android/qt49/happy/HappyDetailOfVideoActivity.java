/*
 * Shows one video topic's detail screen: its title, counters, the video from its first resource,
 * and a paged comment list, with recommend, favorite, praise, share and comment actions. Each
 * network call runs in a Runnable on a new Thread that posts to the server through HttpUtils and
 * reports back through a Message whose what code picks the UI branch in SimpleHandler. Only the
 * handler touches views; the workers share happyTopicId, mPageIndex and mFinished with it.
 * Successful recommend, favorite, share and comment replies re-run the detail fetch so the
 * counters refresh.
 */
package com.qt49.android.qt49.happy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BVideoViewBaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.CommentListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.view.InnerListView;
import com.qt49.android.qt49.vo.CommentInfo;
import com.qt49.android.qt49.vo.HappyInfo;
import com.qt49.android.qt49.vo.HappyResourceInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as its own click listener for all action views and as the comment list's scroll listener,
 * which drives comment paging.
 */
public class HappyDetailOfVideoActivity extends BVideoViewBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private static final String TAG = "HappyDetailActivity";
    private String videoPath;
    private ImageView happyPublish;
    private ImageView happySearch;

    /**
     * Paging gate: true lets onScroll start the next comment-page request. onScroll sets it false
     * before starting one, and the handler sets it again from the page that comes back.
     */
    private Boolean mFinished = true;
    /**
     * Zero-based page number sent as "cup" with each comment-list request. It goes up by one after
     * each page message and is reset to 0 after a new comment is saved.
     */
    private int mPageIndex = 0;
    private TextView mTopicTitle;
    private TextView mSeeCount;
    private TextView mRecommendationCount;
    private TextView mFavoriteCount;
    private TextView mSharedCount;
    private TextView mCommentCount;
    private EditText mCommentContent;
    private TextView mInputCharacterLength;

    private Button mCommentApply;
    private LinearLayout mRecommendation;
    private LinearLayout mFavorite;
    private LinearLayout mShare;
    /** 加载进度框 */
    private Dialog mProgressDialog;
    /** 存储关于健康详情的信息 */
    private String happyTopicId;

    private InnerListView commentList;
    private ScrollView scrollView;
    /** 关于健康 获取详情信息 */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The request carries only the common parameters for the method name plus the topic id
            // read from the launching intent.
            Map<String, String> params = HttpUtils.getCommonMap("le.findById");
            params.put("id", happyTopicId);
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    String gxylList = j.getString("gxylList");
                    String gxylResourceList = j.getString("gxylResourceList");
                    HappyInfo item = null;
                    // Only this respCode is treated as success; any other sets -1, which
                    // SimpleHandler has no case for.
                    if (StringUtils.equals("490200", respCode)) {
                        if (StringUtils.isNotBlank(gxylList)) {
                            List<HappyInfo> infos = JSON.parseArray(gxylList, HappyInfo.class);
                            if (infos != null && infos.size() > 0) {
                                item = infos.get(0);
                            }
                        }
                        if (StringUtils.isNotBlank(gxylResourceList)) {
                            List<HappyResourceInfo> resources = JSON.parseArray(gxylResourceList, HappyResourceInfo.class);
                            // Resources are attached only when a topic was parsed, so a reply with
                            // resources but an empty gxylList still ends with no item.
                            if (item != null && resources != null && resources.size() > 0) {
                                item.setResources(resources);
                            }
                        }
                        // Result codes for the handler: 74 with the first HappyInfo (0 when there
                        // is none), -1 for a non-success respCode, -2 for a parse error, and -3 for
                        // a blank response.
                        if (item != null) {
                            msg.what = 74;
                            msg.obj = item;
                        }
                    } else {
                        msg.what = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg.what = -2;
                }
            } else {
                msg.what = -3;
            }
            mHandler.sendMessage(msg);
        }
    };
    /** 关于健康 提交评论 */
    private Runnable mRunnable4CommentApply = new Runnable() {
        @Override
        public void run() {
            // Each click starts a new Thread, so prepare runs once per thread and does not throw
            // for a Looper already being present.
            Looper.prepare();
            // 评论申请
            Map<String, String> params = HttpUtils.getCommonMap("comment.save");
            params.put("id", happyTopicId);
            params.put("mt", "003");
            params.put("ru", getUserInfo().getUsername());
            // The comment text is encoded with the platform default charset and Base64.DEFAULT,
            // which appends a line break to the encoded value.
            params.put("rc", Base64.encodeToString(mCommentContent.getText().toString().getBytes(), Base64.DEFAULT));
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    int respData = j.getIntValue("respData");
                    if (StringUtils.equals("490200", respCode)) {
                        // 评论没有成功
                        if (1 != respData) {
                            showToast("添加评论失败");
                            return;
                        }
                        showToast("添加评论成功");
                        // Reaching here means respData was 1; SimpleHandler checks that value
                        // again before resetting the list.
                        msg.what = 75;
                        msg.obj = respData;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg.what = -2;
                }
            } else {
                msg.what = -3;
            }
            mHandler.sendMessage(msg);
            // quit is called before loop, so loop returns at once and the thread can end.
            Looper.myLooper().quit();
            Looper.loop();
        }
    };
    /** 关于健康 获取评论列表 */
    private Runnable mRunnable4CommentList = new Runnable() {
        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("comment.list");
            params.put("id", happyTopicId);
            params.put("mt", "003");
            // With mPageIndex 2 the server is asked for "cup" = "2".
            params.put("cup", String.valueOf(mPageIndex));
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    String respData = j.getString("respData");
                    int totalcount =  j.getIntValue("totalcount");
                    // The threshold is the reported totalcount plus 10; with totalcount 25,
                    // requests continue until mPageIndex exceeds 35.
                    int pageSize = 0;
                    pageSize = pageSize + 10;
                    totalcount = totalcount + pageSize;
                    // Past the threshold, paging is switched off and the method returns without
                    // sending any message.
                    if (mPageIndex > totalcount){
                        System.out.println("ffffff");
                        mFinished = false;
                        return;
                    }
                    if (StringUtils.equals("490200", respCode)) {
                        if (!StringUtils.isNotBlank(respData)) {
                            msg.what = 0;
                            return;
                        }
                        // The parsed list may be empty; SimpleHandler then leaves mFinished false,
                        // which ends paging.
                        List<CommentInfo> commentList = JSON.parseArray(respData, CommentInfo.class);
                        msg.what = 76;
                        msg.obj = commentList;
                    } else {
                        msg.what = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg.what = -2;
                }
            } else {
                msg.what = -3;
            }
            mHandler.sendMessage(msg);
            // The index moves on only after a message is sent, so the early returns above leave it
            // unchanged.
            mPageIndex ++;
        }
    };
    /** 关于健康 推荐 */
    Runnable mRunnable4Recommendation = new Runnable() {
        @Override
        public void run() {
            // 推荐
            Map<String, String> params = HttpUtils.getCommonMap("recommend.add");
            params.put("id", happyTopicId);
            params.put("mt", "003");
            // onClick checks getUserInfo for null before starting this thread, so the username
            // lookup runs only for a logged-in user.
            params.put("uid", getUserInfo().getUsername());
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    if (StringUtils.equals("490200", respCode)) {
                        // On 105 the handler shows a toast and re-runs the detail fetch so the
                        // recommendation count is refreshed.
                        msg.what = 105;
                    } else {
                        msg.what = -4;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "error:" + ex.getMessage(), ex);
                    msg.what = -2;
                }
            } else {
                msg.what = -3;
            }
            mHandler.sendMessage(msg);
        }
    };
    /** 关于健康 添加收藏 */
    Runnable mRunnable4Favorite = new Runnable() {
        @Override
        public void run() {
            // 收藏
            Map<String, String> params = HttpUtils.getCommonMap("store.add");
            params.put("id", happyTopicId);
            params.put("uid", getUserInfo().getUsername());
            params.put("mt", "003");
            String resp = HttpUtils.post(params);
            System.out.println("接口请求参数：" + JSONObject.toJSONString(params));
            System.out.println("返回数据：" + resp);
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    if (StringUtils.equals("490200", respCode)) {
                        // On 106 the handler also re-runs the detail fetch to refresh the favorite
                        // count.
                        msg.what = 106;
                    } else {
                        msg.what = -5;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "error:" + ex.getMessage(), ex);
                    msg.what = -2;
                }
            } else {
                msg.what = -3;
            }
            mHandler.sendMessage(msg);
        }
    };

    /** 关于健康 分享 */
    Runnable mRunnable4Share = new Runnable() {
        @Override
        public void run() {
            // 分享
            Map<String, String> params = HttpUtils.getCommonMap("reword.add");
            params.put("id", happyTopicId);
            params.put("mt", "003");
            params.put("un", getUserInfo().getUsername());
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    if (StringUtils.equals("490200", respCode)) {
                        // On 107 the detail fetch is re-run to refresh the shared count.
                        msg.what = 107;
                    } else {
                        msg.what = -6;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "error:" + ex.getMessage(), ex);
                    msg.what = -2;
                }
            } else {
                msg.what = -3;
            }
            mHandler.sendMessage(msg);
        }
    };

    /** 评论点赞 */
    private Runnable commentPraiseRunnable = new Runnable() {
        @Override
        public void run() {
            // The praise is sent for the topic id, not for a single comment.
            Map<String, String> params = HttpUtils.getCommonMap("praise.save");
            params.put("id", happyTopicId);
            params.put("uid", getUserInfo().getUsername());
            params.put("mt", "003");
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    if (StringUtils.equals("490200", respCode)) {
                        // Any other respCode, or a parse error, leaves what at 0, which
                        // SimpleHandler handles as its no-more-data toast.
                        msg.what = 77;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                msg.what = -1;
            }
            mHandler.sendMessage(msg);
        }
    };

    /** 处理子线程返回的数据 */
    Handler mHandler = new SimpleHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.happy_detail_of_video_layout);
        // The topic id comes from the "happy_details_id" extra; each request below sends it as
        // "id".
        if (getIntent() != null) {
            happyTopicId = getIntent().getStringExtra("happy_details_id");
        }

        initilization();
    }

    private void initilization(){
        commentList = (InnerListView) findViewById(R.id.lv_know_detail_comment);

        scrollView = (ScrollView) findViewById(R.id.sv_happy_detail);
        happyPublish = (ImageView)this.findViewById(R.id.bt_happy_publish);
        happySearch = (ImageView)this.findViewById(R.id.bt_happy_search);

        mTopicTitle = (TextView)findViewById(R.id.tv_share_category_child_detail_title);
        mSeeCount = (TextView)findViewById(R.id.v_category_child_detail_play_count);
        mRecommendationCount = (TextView)findViewById(R.id.tv_category_child_detail_recommendation_count);
        mFavoriteCount = (TextView)findViewById(R.id.tv_category_child_detail_favorite);
        mSharedCount = (TextView)findViewById(R.id.tv_category_child_detail_forward);
        mCommentCount = (TextView)findViewById(R.id.tv_category_child_detail_comment);

        mCommentContent = (EditText)findViewById(R.id.et_category_child_detail_comment);
        mInputCharacterLength = (TextView)findViewById(R.id.tv_happy_character_num);
        mCommentApply = (Button)findViewById(R.id.bt_category_child_category_comment_submit);
        mRecommendation = (LinearLayout)findViewById(R.id.iv_recommendation);
        mFavorite = (LinearLayout)findViewById(R.id.iv_favorite);
        mShare = (LinearLayout)findViewById(R.id.iv_share);

        // The dialog is shown before the first detail fetch and dismissed by SimpleHandler on any
        // message.
        mProgressDialog = createProgressDialog(this);

        initTopReturn(this, null);
        initTopMenu(this, "le");

        // Gives the inner list the outer ScrollView it sits in.
        commentList.setParentScrollView(scrollView);
        commentList.setDividerHeight(0);
        // AbsListView reports a scroll as soon as the listener is set; with 0 + 0 == 0 items and
        // mFinished true, this starts the first comment-page request.
        commentList.setOnScrollListener(this);

        happyPublish.setOnClickListener(this);
        happySearch.setOnClickListener(this);
        mCommentApply.setOnClickListener(this);
        mRecommendation.setOnClickListener(this);
        mFavorite.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mSeeCount.setOnClickListener(this);
        // Limits what can be typed into the comment box through the filter field.
        mCommentContent.setFilters(new InputFilter[]{filter});

        mCommentContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, so a user who is not logged in is sent to login as soon
                // as they start typing.
                if(getUserInfo()==null){
                    login(getApplication());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // With 12 characters typed the counter reads "12/300".
                mInputCharacterLength.setText(new StringBuilder(String.valueOf(length)).append("/300").toString());
            }
        });

        // The dialog stays up until SimpleHandler receives the detail result.
        showProgressDialog(mProgressDialog);
        Thread t = new Thread(mRunnable);
        t.start();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: items 5 to 9 visible gives 5 + 5 = 10; with 10 items loaded the last row is on
        // screen and the next page loads if mFinished allows it.
        int totalCount = firstVisibleItem + visibleItemCount;
        // Clearing mFinished before starting the thread keeps further scroll callbacks from
        // starting a second request for the same page.
        if (totalCount == totalItemCount && (mFinished)) {
            mFinished = false;
            Thread t = new Thread(mRunnable4CommentList);
            t.start();
        }
    }

    @Override
    public void onClick(View v) {
        Intent mIntent = null;
        switch (v.getId()) {
            case R.id.iv_recommendation:
                // Each action that posts for the user stops here and opens login when no user is
                // logged in.
                if(getUserInfo()==null){
                    login(getApplication());
                    return;
                }
                Thread t = new Thread(mRunnable4Recommendation);
                t.start();
                break;
            case R.id.iv_favorite:
                if(getUserInfo()==null){
                    login(getApplication());
                    return;
                }
                new Thread(mRunnable4Favorite).start();
                break;
            case R.id.v_category_child_detail_play_count:
                if(getUserInfo()==null){
                    login(getApplication());
                    return;
                }
                new Thread(commentPraiseRunnable).start();
                break;
            case R.id.iv_share:
                if(getUserInfo()==null){
                    login(getApplication());
                    return;
                }

                // Opens the system chooser with a plain-text subject and body.
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_topic_title));
                startActivity(Intent.createChooser(intent, getTitle()));

                // The share is recorded on the server as soon as the chooser opens, whatever the
                // user picks in it.
                new Thread(mRunnable4Share).start();
                break;
            case R.id.bt_category_child_category_comment_submit:
                // Empty text is rejected before the login check, so an empty submit shows the
                // toast even for a user who is not logged in.
                if (TextUtils.isEmpty(mCommentContent.getText())) {
                    showToast("论评内容不能为空");
                    return;
                }
                if(getUserInfo()==null){
                    login(getApplication());
                    return;
                }
                new Thread(mRunnable4CommentApply).start();
                break;
            case R.id.bt_happy_search:
                mIntent = new Intent(this, HappySearchActivity.class);
                break;
            case R.id.bt_happy_publish:
                mIntent = new Intent(this, HappyPublishActivity.class);
                break;
            default:break;
        }
        // Only the search and publish buttons set mIntent; the other branches start a thread or
        // return.
        if (mIntent != null) {
            startActivity(mIntent);
        }
    }
    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a finished
     * activity alive.
     */
    private static class SimpleHandler extends Handler {
        WeakReference<HappyDetailOfVideoActivity> mActivity;

        SimpleHandler(HappyDetailOfVideoActivity activity) {
            mActivity = new WeakReference<HappyDetailOfVideoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, results that arrive later are dropped.
            HappyDetailOfVideoActivity curr = mActivity.get();
            if (curr == null) {
                return;
            }
            // Every message, success or failure, dismisses the progress dialog.
            curr.destoryProgressDialog(curr.mProgressDialog);
            switch (msg.what) {
                case -6:
                    curr.showToast(curr.getString(R.string.share_failure));
                    break;
                case -5:
                    curr.showToast(curr.getString(R.string.favorite_failure));
                    break;
                case -4:
                    curr.showToast(curr.getString(R.string.recommendation_failure));
                    break;
                case -3:
                    curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
                    break;
                case -2:
                    curr.showToast(curr.getString(R.string.server_error));
                    break;
                case 0:
                    curr.showToast(curr.getString(R.string.no_more_datas));
                    break;
                case 74:
                    HappyInfo item = (HappyInfo) msg.obj;
                    // Null counts from the server are shown as "0". The praise total goes into
                    // mSeeCount, the same view that sends a praise when tapped.
                    curr.mTopicTitle.setText(StringUtils.isNotBlank(item.getGxyl_name()) ? item.getGxyl_name() : "");
                    curr.mSeeCount.setText(item.getPraisesum() == null ? "0" : String.valueOf(item.getPraisesum()));
                    curr.mRecommendationCount.setText(item.getRecommend_count() == null ? "0" : String.valueOf(item.getRecommend_count()));
                    curr.mFavoriteCount.setText(item.getFavorites_count() == null ? "0" : String.valueOf(item.getFavorites_count()));
                    curr.mSharedCount.setText(item.getReword_count() == null ? "0" : String.valueOf(item.getReword_count()));
                    curr.mCommentCount.setText(item.getCommentsum() == null ? "0" : String.valueOf(item.getCommentsum()));
                    List<HappyResourceInfo> resources = item.getResources();
                    // Only the first resource is used; a blank absolute URL leaves the video
                    // unset.
                    if (resources != null && resources.size() > 0) {
                        HappyResourceInfo res = resources.get(0);
                        if (StringUtils.isNotBlank(res.getAbsolute_url())) {
                            curr.initBViewoView(ImageUtils.getImageUrl(res.getAbsolute_url()));
                            // onResume is invoked directly once the video view has been set up
                            // with the resource URL.
                            curr.onResume();
                        }
                    }
                    // Scrolls the outer ScrollView back to its top after the detail is filled in.
                    curr.scrollView.pageScroll(ScrollView.FOCUS_UP);
                    break;
                case 75:
                    // msg.obj is the boxed respData integer from the comment-save thread.
                    int count = Integer.valueOf(msg.obj.toString());
                    if(1 == count){
                        curr.mCommentContent.setText("");
                        // Reset paging and clear the adapter, so the list, laid out again, reloads
                        // comments from page 0, including the new one (also when no page had come).
                        curr.mPageIndex = 0;
                        curr.mFinished = true;
                        if (curr.commentList.getAdapter() != null) {
                            CommentListAdapter adapter = (CommentListAdapter) curr.commentList.getAdapter();
                            adapter.removeAll();
                        }
                        curr.commentList.requestLayout();

                        // Re-fetching the detail refreshes the comment count along with the other
                        // counters.
                        Thread t = new Thread(curr.mRunnable);
                        t.start();
                    }
                    break;
                case 76:
                    List<CommentInfo> commentList = (List<CommentInfo>) msg.obj;
                    // The first page creates the adapter; later pages are appended to it.
                    if(curr.commentList.getAdapter()==null){
                        CommentListAdapter adapter = new CommentListAdapter(curr, commentList, "003");
                        curr.commentList.setAdapter(adapter);
                    }else{
                        CommentListAdapter adapter = (CommentListAdapter) curr.commentList.getAdapter();
                        adapter.addData(commentList);
                    }
                    // An empty page leaves mFinished false, so no later page is requested.
                    curr.mFinished = null != commentList && commentList.size() > 0;
                    // Every page load scrolls the outer ScrollView back to the top.
                    curr.scrollView.pageScroll(ScrollView.FOCUS_UP);
                    break;
                case 77:
                    curr.showToast("点赞成功");
                    break;
                case 105:
                    curr.showToast(curr.getString(R.string.recommendation_success));
                    // Recommend, favorite and share successes each start a new detail fetch so the
                    // counters reflect the change.
                    Thread t = new Thread(curr.mRunnable);
                    t.start();
                    break;
                case 106:
                    curr.showToast(curr.getString(R.string.favorite_success));
                    new Thread(curr.mRunnable).start();
                    break;
                case 107:
                    curr.showToast(curr.getString(R.string.share_success));
                    new Thread(curr.mRunnable).start();
                    break;
                default:
                    break;
            }
            // The base Handler's handleMessage runs after every case.
            super.handleMessage(msg);
        }

    }
}
