/*
 * Shows one item's detail screen: a video with its title and counters, a paged comment list, and
 * recommend, favorite, share and comment actions. Each network call runs as a Runnable on a new
 * thread, posts through HttpUtils and turns the reply into a Message whose what code picks a
 * branch in SimpleHandler, which updates the views on the main thread. onCreate reads the item id
 * from the intent, and initilization starts the detail fetch and the counter fetch together, so
 * their replies can arrive in either order. Comment pages load as the list scrolls to its end;
 * mFinished gates each load, mPageIndex counts pages, and mCommentGeneration makes in-flight pages
 * stale once a comment is posted.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BVideoViewBaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.CommentListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.view.InnerListView;
import com.qt49.android.qt49.vo.CommentInfo;
import com.qt49.android.qt49.vo.DetailTotalInfo;
import com.qt49.android.qt49.vo.ResourceInfo;
import com.qt49.android.qt49.vo.SocietyUniversityInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 大学介绍详情
 */
public class SocietyUniversityDetailActivity extends BVideoViewBaseActivity implements AbsListView.OnScrollListener,View.OnClickListener{

    private static final String TAG = "SocietyUniversityDetailActivity";

    private TextView mUniversityDetailPlayTimes;

    /**
     * Item id read from the intent extra "society_university_id"; every request sends it, and it
     * stays null if the extra is absent.
     */
    private String mSocietyUniversityId;

    private TextView mUniversityDetailTitle;

    private InnerListView detailCommentList;

    private EditText comment;

    private TextView currentInputCharacterLength;

    private Button commentApply;

    private Dialog mProgressDialog;

    private ImageView mBack;

    private ScrollView scroll;

    private LinearLayout mShare;

    /**
     * 推荐
     */
    private LinearLayout mRecommendation;

    /**
     * 收藏
     */
    private LinearLayout mFavorite;
    private TextView mRecommendCount;
    private TextView mFavoriteCount;

    private LinearLayout mResources;

    /**
     * Image URL from the last detail reply; the share sheet in case 107 uses it, so it is null
     * until case 56 has run.
     */
    private String imageUrl;

    /**
     * Video URL taken from the first resource of the detail reply; the share uses it as both link
     * and title link.
     */
    private String videoUrl;
    private TextView mForwardCount;
    private TextView mCommentCount;

    /**
     * 页码（每次加载评论后自动加1）
     */
    private int mPageIndex = 0;
    /**
     * 评论列表代次（发表评论后加1，早先发出的分页请求的结果不再使用）
     */
    private int mCommentGeneration = 0;
    /**
     * Gate for comment paging: when true, onScroll starts one load and clears it. A non-empty page
     * sets it back to true, while an empty page or a failed request leaves it false, so paging
     * stops until a posted comment resets it.
     */
    private boolean mFinished = true;
    private ImageView mUniversityDetailPic;

    /**
     * Fetches the detail record: the first object of dxhjtList becomes a SocietyUniversityInfo,
     * resourceList is parsed as ResourceInfo and attached, and code 56 is sent. A blank dxhjtList,
     * an empty array or a first element that is not an object leaves what at 0, which matches no
     * case but still closes the progress dialog. A parse error gives -2 and a blank reply gives
     * -3.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("shjy.getShjyInfo");
            params.put("b",mSocietyUniversityId);

            String resp = HttpUtils.post(params);
            Log.d(TAG,"获取评论列表：接口返回信息："+resp);
            Message msg = mHandler.obtainMessage();
            if(StringUtils.isNotBlank(resp)){
                try {

                    JSONObject j = JSONObject.parseObject(resp);

                    String dxhjtList = j.getString("dxhjtList");
                    String resourceList = j.getString("resourceList");
                    if(StringUtils.isNotBlank(dxhjtList)) {

                        JSONArray array = JSONArray.parseArray(dxhjtList);
                        if(array!=null && array.size()>0){
                            SocietyUniversityInfo info;
                            System.out.println(array.get(0) instanceof JSONObject);
                            if(array.get(0) instanceof JSONObject){
                                JSONObject obj = (JSONObject)array.get(0);
                                info = JSONObject.toJavaObject(obj,SocietyUniversityInfo.class);

                                if(info!=null) {
                                    if(StringUtils.isNotBlank(resourceList)){
                                        List<ResourceInfo> resources = JSON.parseArray(resourceList,ResourceInfo.class);
                                        info.setResources(resources);
                                    }
                                    msg.what = 56;
                                    msg.obj = info;
                                }
                            }
                        }


                    }
                } catch (Exception ex) {
                    Log.e(TAG, "error:" + ex.getMessage(), ex);
                    msg.what = -2;

                }
            }
            else{
                msg.what = -3;
            }
            mHandler.sendMessage(msg);
        }
    };

    //获取评论列表
    Runnable mRunnable4FindCommentList = new Runnable() {
        @Override
        public void run() {
            // Captured before the request, so the reply and the page increment can be checked
            // against comments posted meanwhile.
            final int generation = mCommentGeneration;
            Map<String, String> params = HttpUtils.getCommonMap("comment.list");
            params.put("id",mSocietyUniversityId);
            params.put("mt","004");
            // Page requested; it starts at 0 and only moves on the main thread after this reply.
            params.put("cup", String.valueOf(mPageIndex));
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            msg.arg1 = generation;
            if(StringUtils.isNotBlank(resp)){
                try {

                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    String respData = j.getString("respData");
                    // Only code "490200" with a non-blank respData counts as a page. Any other
                    // code or a parse error sends what 0, which no case handles, so mFinished
                    // stays false.
                    if(StringUtils.equals("490200",respCode) && StringUtils.isNotBlank(respData)) {

                        List<CommentInfo> comments = JSON.parseArray(respData, CommentInfo.class);
                        msg.what = 110;
                        msg.obj = comments;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "error:" + ex.getMessage(), ex);
                }
            }
            else{
                msg.what = -3;
            }
            mHandler.sendMessage(msg);
            // Posted after the reply message, so the handler applies the page before the counter
            // moves. Example: page 0 is in flight when a comment is posted, moving the generation
            // from 0 to 1 and resetting the index to 0. The old reply is dropped and this check
            // skips the increment, so the next load asks for page 0 again.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(generation == mCommentGeneration){
                        mPageIndex++;
                    }
                }
            });

        }
    };

    //发表评论
    Runnable mRunnable4AddComment = new Runnable() {
        @Override
        public void run() {
            // Needs a logged-in user; the submit button checks getUserInfo() before starting this
            // thread.
            Map<String, String> params = HttpUtils.getCommonMap("comment.save");
            params.put("id",mSocietyUniversityId);
            params.put("mt","004");
            params.put("ru",getUserInfo().getUsername());
            // The text is sent as Base64 of its bytes in the platform default charset, and
            // Base64.DEFAULT also wraps lines.
            params.put("rc", Base64.encodeToString(comment.getText().toString().getBytes(), Base64.DEFAULT));

            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if(StringUtils.isNotBlank(resp)){
                try {

                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    // Success gives 108, which clears the box and restarts the comment list; any
                    // other code gives -7.
                    if(StringUtils.equals("490200",respCode)) {
                        msg.what = 108;
                    }else{
                        msg.what = -7;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "error:" + ex.getMessage(), ex);
                    msg.what = -2;
                }
            }
            else{
                msg.what = -3;
            }
            mHandler.sendMessage(msg);

        }
    };

    //加强推荐
    Runnable mRunnable4Recommendation = new Runnable() {
        @Override
        public void run() {
            // Reply handling matches the other actions: "490200" gives 105, another code -4, a
            // parse error -2 and a blank reply -3. On success the handler refreshes the counters.
            Map<String, String> params = HttpUtils.getCommonMap("recommend.add");
            params.put("id",mSocietyUniversityId);
            params.put("uid",getUserInfo().getUsername());
            params.put("mt","004");
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if(StringUtils.isNotBlank(resp)){
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    if(StringUtils.equals("490200",respCode)) {
                        msg.what = 105;
                    }else{
                        msg.what = -4;
                    }
                } catch (Exception ex) {
                    try {
                        Log.e(TAG, "error:" + ex.getMessage());
                        msg.what = -2;
                    } catch (Exception ex1) {
                        Log.e(TAG, "error:" + ex1.getMessage(), ex1);
                        msg.what = -2;
                    }
                }
            }
            else{
                msg.what = -3;
            }
            mHandler.sendMessage(msg);

        }
    };

    //添加收藏
    Runnable mRunnable4Favorite = new Runnable() {
        @Override
        public void run() {
            // Success code 106 makes the handler refresh the counters; other codes map to -5.
            Map<String, String> params = HttpUtils.getCommonMap("store.add");
            params.put("id",mSocietyUniversityId);
            params.put("uid",getUserInfo().getUsername());
            params.put("mt","004");
            String resp = HttpUtils.post(params);

            Message msg = mHandler.obtainMessage();
            if(StringUtils.isNotBlank(resp)){
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    if(StringUtils.equals("490200",respCode)){
                        msg.what = 106;
                    }else{
                        msg.what = -5;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "error:" + ex.getMessage(), ex);
                    msg.what = -2;
                }
            }
            else{
                msg.what = -3;
            }
            mHandler.sendMessage(msg);

        }

    };

    //添加分享
    Runnable mRunnable4Share = new Runnable() {
        @Override
        public void run() {
            // The share is recorded on the server first; the handler opens the share sheet only on
            // success (107).
            Map<String, String> params = HttpUtils.getCommonMap("reword.add");
            params.put("id",mSocietyUniversityId);
            params.put("mt","004");
            params.put("un",getUserInfo().getUsername());
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if(StringUtils.isNotBlank(resp)){
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    if(StringUtils.equals("490200",respCode)) {
                        msg.what = 107;
                    }else{
                        msg.what = -6;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "error:" + ex.getMessage(), ex);
                    msg.what = -2;
                }
            }
            else{
                msg.what = -3;
            }
            mHandler.sendMessage(msg);

        }

    };

    //获取播放量，推荐人数，收藏数，评论数
    Runnable mRunnable4FindCount = new Runnable() {
        @Override
        public void run() {
            // Maps the whole reply onto DetailTotalInfo and sends 104. Its counters overwrite
            // those set by the detail reply, so whichever of the two arrives later decides what is
            // shown.
            Map<String, String> params = HttpUtils.getCommonMap("find.count");
            params.put("b",mSocietyUniversityId);

            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if(StringUtils.isNotBlank(resp)){
                try{
                    JSONObject j = JSONObject.parseObject(resp);
                    DetailTotalInfo dt = JSONObject.toJavaObject(j,DetailTotalInfo.class);
                    if(dt!=null){
                        msg.what = 104;
                        msg.obj = dt;
                    }

                }catch (Exception ex){
                    Log.e(TAG, "error:" + ex.getMessage(), ex);
                    msg.what = -2;
                }
            }
            else{
                msg.what = -3;
            }
            mHandler.sendMessage(msg);
        }

    };


    /**
     * Holds the activity weakly; once it has been collected, messages are dropped.
     */
    static class SimpleHandler extends Handler {
        WeakReference<SocietyUniversityDetailActivity> mActivity;

        SimpleHandler(SocietyUniversityDetailActivity activity) {
            mActivity = new WeakReference<SocietyUniversityDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SocietyUniversityDetailActivity curr = mActivity.get();
            if(curr == null){
                return;
            }
            // Every message closes the progress dialog first, including unmatched codes such as 0,
            // -2 and -3.
            curr.destoryProgressDialog(curr.mProgressDialog);

            switch (msg.what) {
                case 56:

                    SocietyUniversityInfo info = (SocietyUniversityInfo)msg.obj;
                    if(info == null){
                        curr.showToast("获取数据失败");
                        return;
                    }

                    curr.mUniversityDetailTitle.setText(StringUtils.isNotBlank(info.getGxyl_name())?info.getGxyl_name():"");


                    // Kept for the share sheet opened in case 107.
                    curr.imageUrl = ImageUtils.getImageUrl(info.getPic_url());

                    // Only the first resource is used, and the player is set up only when its
                    // absolute URL is non-blank.
                    if(info.getResources()!=null && info.getResources().size()>0){
                        ResourceInfo res = info.getResources().get(0);
                        if(StringUtils.isNotBlank(res.getAbsolute_url())){
                            curr.initBViewoView(ImageUtils.getImageUrl(res.getAbsolute_url()));
                            curr.videoUrl = ImageUtils.getImageUrl(res.getAbsolute_url());
                            curr.onResume();
                        }
                    }

                    // Null counters show as 0. The forward count is set only here; case 104 also
                    // sets the other four.
                    curr.mUniversityDetailPlayTimes.setText(info.getPreview_counts()==null?"0":String.valueOf(info.getPreview_counts()));
                    curr.mRecommendCount.setText(info.getRecommend_count()==null?"0":String.valueOf(info.getRecommend_count()));
                    curr.mFavoriteCount.setText(info.getPraisesum()==null?"0":String.valueOf(info.getPraisesum()));
                    curr.mForwardCount.setText(info.getShare_counts()==null?"0":String.valueOf(info.getShare_counts()));
                    curr.mCommentCount.setText(info.getCommentsum() == null ? "0" : String.valueOf(info.getCommentsum()));
                    break;
                case 104:
                    DetailTotalInfo dt = (DetailTotalInfo)msg.obj;
                    // store_count fills the favorite counter, and remark_count fills the comment
                    // counter.
                    curr.mRecommendCount.setText(String.valueOf(dt.getRecommend_count()));
                    curr.mFavoriteCount.setText(String.valueOf(dt.getStore_count()));
                    curr.mUniversityDetailPlayTimes.setText(String.valueOf(dt.getPreview_count()));
                    curr.mCommentCount.setText(String.valueOf(dt.getRemark_count()));
                    break;
                case 110:
                    // A page requested before the last new comment is dropped.
                    if(msg.arg1 != curr.mCommentGeneration){
                        break;
                    }
                    List<CommentInfo> comments = (List<CommentInfo>)msg.obj;
                    // The first page creates the adapter with type "004"; later pages are appended
                    // to it.
                    if(curr.detailCommentList.getAdapter() == null){
                        CommentListAdapter adapter = new CommentListAdapter(curr, comments, "004");
                        curr.detailCommentList.setAdapter(adapter);
                    }else{
                        CommentListAdapter adapter = (CommentListAdapter)curr.detailCommentList.getAdapter();
                        adapter.addData(comments);
                    }

                    // A non-empty page reopens paging. An empty or null page is taken as the end,
                    // and onScroll loads no more.
                    if(comments!=null && comments.size()>0){
                        curr.mFinished = true;
                    }else{
                        curr.mFinished = false;
                    }

                    break;
                case 108:
                    curr.showToast(curr.getString(R.string.add_comment_success));
                    curr.comment.setText("");
                    // The dialog shown here is closed when the counter refresh started below
                    // replies.
                    curr.showProgressDialog(curr.mProgressDialog);

                    // Resets paging: page 0, plus a new generation so in-flight pages are dropped,
                    // plus an emptied list. mFinished set to true lets the next scroll to the end
                    // reload from the first page.
                    curr.mPageIndex = 0;
                    curr.mCommentGeneration++;
                    curr.mFinished = true;
                    if(curr.detailCommentList.getAdapter()!=null){
                        CommentListAdapter adapter = (CommentListAdapter)curr.detailCommentList.getAdapter();
                        adapter.removeAll();
                    }

                    Thread t = new Thread(curr.mRunnable4FindCount);
                    t.start();
                    break;
                case -7:
                    curr.showToast(curr.getString(R.string.add_comment_failure));
                    break;
                case 105:
                    curr.showToast(curr.getString(R.string.recommendation_success));
                    // Refreshes the counters so the new recommendation shows.
                    new Thread(curr.mRunnable4FindCount).start();

                    break;
                case 106:
                    curr.showToast(curr.getString(R.string.favorite_success));
                    new Thread(curr.mRunnable4FindCount).start();
                    break;
                // Opens the share sheet, then fetches the detail again so the forward count
                // updates. That run of case 56 also sets up the video again.
                case 107:

                    // 初始化SDK
                    ShareSDK.initSDK(curr);
                    OnekeyShare oks = new OnekeyShare();
                    //关闭sso授权
                    oks.disableSSOWhenAuthorize();

                    // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
                    oks.setTitle(curr.mUniversityDetailTitle.getText().toString());
                    // text是分享文本，所有平台都需要这个字段
                    oks.setText("");
                    // Image and links come from the last detail reply, and the title comes from
                    // the title view.
                    oks.setImageUrl(curr.imageUrl);
                    oks.setUrl(curr.videoUrl);
                    oks.setTitleUrl(curr.videoUrl);

                    // 启动分享GUI
                    oks.show(curr);

                    //获取视频信息
                    new Thread(curr.mRunnable).start();

                    break;

                case -4:
                    curr.showToast(curr.getString(R.string.recommendation_failure));
                    break;
                case -5:
                    curr.showToast(curr.getString(R.string.favorite_failure));
                    break;
                case -6:
                    curr.showToast(curr.getString(R.string.share_failure));
                    break;

            }
            super.handleMessage(msg);
        }
    }

    /**
     * Created with the activity, so replies from every worker thread are handled on the thread
     * that built it.
     */
    private Handler mHandler = new SimpleHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.society_universion_detail_layout);

        if(getIntent()!=null){
            mSocietyUniversityId = getIntent().getStringExtra("society_university_id");
        }

        initilization();

        initTopReturn(this,null);
        initTopMenu(this,"xuexi");
    }

    private void initilization() {
        detailCommentList = (InnerListView)findViewById(R.id.lv_know_detail_comment);
        scroll = (ScrollView)findViewById(R.id.sv_society_university);
        comment = (EditText)findViewById(R.id.et_society_university_detail_comment);
        currentInputCharacterLength = (TextView)findViewById(R.id.tv_society_university_detail_comment_character_limit);
        commentApply = (Button)findViewById(R.id.bt_society_university_detail_comment_submit);
        mUniversityDetailTitle = (TextView)findViewById(R.id.tv_society_university_detail_title);
        mUniversityDetailPlayTimes = (TextView)findViewById(R.id.tv_society_university_detail_play_times);
        mRecommendCount = (TextView)findViewById(R.id.tv_recommend_count);
        mFavoriteCount = (TextView)findViewById(R.id.tv_favorite_count);
        mForwardCount = (TextView)findViewById(R.id.tv_forward_count);
        mCommentCount = (TextView)findViewById(R.id.tv_comment_count);
        mRecommendation = (LinearLayout)findViewById(R.id.iv_recommendation);
        mFavorite = (LinearLayout)findViewById(R.id.iv_favorite);
        mShare = (LinearLayout)findViewById(R.id.iv_share);
        mResources = (LinearLayout)findViewById(R.id.ll_resources);

        detailCommentList.setParentScrollView(scroll);
        detailCommentList.setDividerHeight(0);

        mProgressDialog = createProgressDialog(this);

        mRecommendation.setOnClickListener(this);
        mFavorite.setOnClickListener(this);
        mShare.setOnClickListener(this);

        // One dialog covers two fetches, so the first reply to arrive closes it.
        showProgressDialog(mProgressDialog);
        Thread t = new Thread(mRunnable);
        Thread t2 = new Thread(mRunnable4FindCount);
        t.start();
        t2.start();

        //绑定滚动事件
        detailCommentList.setOnScrollListener(this);

        //限制评论字符录入
        comment.setFilters(new InputFilter[]{filter});
        // Keeps the counter label equal to the text length; the submit button reads the length
        // back from this label.
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                currentInputCharacterLength.setText(String.valueOf(s.length()));
            }
        });
        commentApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A length over 300 blocks the post; for example, 301 shows the toast and sends
                // nothing.
                if(Integer.valueOf(currentInputCharacterLength.getText().toString())>300){
                    Toast.makeText(SocietyUniversityDetailActivity.this,"评论最多只能输入300",Toast.LENGTH_SHORT).show();
                }
                else {
                    // Without a logged-in user the login flow starts and nothing is sent.
                    if (getUserInfo() == null) {
                        login(SocietyUniversityDetailActivity.this);
                    } else {
                        showProgressDialog(mProgressDialog);
                        Thread t = new Thread(mRunnable4AddComment);
                        t.start();
                    }
                }

            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The last item is visible when the first visible index plus the visible count reaches the
        // total, for example 7 + 3 == 10. With an empty list 0 + 0 == 0, so the first page loads
        // as soon as the list reports a scroll.
        int totalCount = firstVisibleItem + visibleItemCount;

        if(totalCount == totalItemCount){
            // Clearing the flag here stops repeated onScroll calls from starting a second load
            // before the reply arrives.
            if(mFinished) {
                mFinished = false;
                Thread t = new Thread(mRunnable4FindCommentList);
                t.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the three buttons needs a logged-in user. Without one, login starts and no
        // thread is made, so t stays null and nothing is started.
        Thread t = null;
        switch (v.getId()){
            case R.id.iv_recommendation:
                if (getUserInfo() == null) {
                    login(this);
                } else {
                    t = new Thread(mRunnable4Recommendation);
                }
                break;
            case R.id.iv_favorite:
                if (getUserInfo() == null) {
                    login(this);
                } else {
                    t = new Thread(mRunnable4Favorite);
                }
                break;
            case R.id.iv_share:
                if (getUserInfo() == null) {
                    login(this);
                } else {
                    t = new Thread(mRunnable4Share);
                }
                break;
        }
        if(t!=null){
            t.start();
        }

    }
}
