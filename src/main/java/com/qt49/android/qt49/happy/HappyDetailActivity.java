/*
 * Shows the detail screen for one topic and the comments below it. The topic id comes from the
 * launching intent, and every server call runs on a new thread as a Runnable. Each Runnable
 * reports its result by sending a Message whose what code the static SimpleHandler handles on the
 * main thread. The handler fills in the counters and images, appends comment pages to the list
 * adapter, and starts the detail fetch again after a successful recommend, favorite, share or
 * saved comment so the counts refresh. Comment paging runs from onScroll and is controlled by the
 * shared mFinished flag and mPageIndex counter.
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.ImageShower;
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
 * Serves as the click listener for the toolbar, action and submit views and as the scroll listener
 * of the comment list, so taps are handled in onClick and paging is started in onScroll.
 */
public class HappyDetailActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener {
    private static final String TAG = "HappyDetailActivity";

    private InnerListView commentList;
    private ImageView happyPublish, happySearch;
    private TextView mTopicTitle, mSeeCount, mRecommendationCount, mFavoriteCount, mSharedCount, mCommentCount,
            mInputCharacterLength;
    private LinearLayout mResources,mRecommendation, mFavorite, mShare;
    private EditText mCommentContent;
    private Button mCommentApply;
    private ScrollView scrollView;
    /**
     * Controls loading of the next comment page: true lets onScroll start a fetch, onScroll sets
     * it to false before starting one, and case 76 sets it back to true only when the page held
     * comments.
     */
    private Boolean mFinished = true;
    /**
     * Page number sent as cup in the comment list request; it starts at 0, the worker increments
     * it after sending a page message, and case 75 resets it to 0.
     */
    private int mPageIndex = 0;
    /**
     * Sent as id in every request; it stays null when the activity has no intent.
     */
    private String happyTopicId;
    /**
     * Shown once during initilization and closed at the start of every handled message, whatever
     * its code.
     */
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.happy_detail_layout);
        // Reads the topic id before initilization, because the detail thread started there sends
        // it at once.
        if (getIntent() != null) {
            happyTopicId = getIntent().getStringExtra("happy_details_id");
        }
        initilization();
    }

    /**
     * Must run after setContentView, because every findViewById here resolves against
     * happy_detail_layout; it ends by showing the progress dialog and starting the detail thread,
     * so the first handled message closes that dialog.
     */
    private void initilization() {
        // 获取ListView和ScrollView组件
        commentList = (InnerListView) findViewById(R.id.lv_know_detail_comment);
        scrollView = (ScrollView) findViewById(R.id.sv_happy_detail);
        // 获取ImageView组件
        happyPublish = (ImageView) findViewById(R.id.bt_happy_publish);
        happySearch = (ImageView) findViewById(R.id.bt_happy_search);
        //获取TextView组件
        mTopicTitle = (TextView) findViewById(R.id.tv_share_category_child_detail_title);
        mSeeCount = (TextView) findViewById(R.id.v_category_child_detail_play_count);
        mRecommendationCount = (TextView) findViewById(R.id.tv_category_child_detail_recommendation_count);
        mFavoriteCount = (TextView) findViewById(R.id.tv_category_child_detail_favorite);
        mSharedCount = (TextView) findViewById(R.id.tv_category_child_detail_forward);
        mCommentCount = (TextView) findViewById(R.id.tv_category_child_detail_comment);
        // 资源
        mResources = (LinearLayout) findViewById(R.id.ll_resources);
        mCommentContent = (EditText) findViewById(R.id.et_category_child_detail_comment);
        mInputCharacterLength = (TextView) findViewById(R.id.tv_happy_character_num);
        mCommentApply = (Button) findViewById(R.id.bt_category_child_category_comment_submit);
        mRecommendation = (LinearLayout) findViewById(R.id.iv_recommendation);
        mFavorite = (LinearLayout) findViewById(R.id.iv_favorite);
        mShare = (LinearLayout) findViewById(R.id.iv_share);
        // 进度条对话框
        mProgressDialog = createProgressDialog(this);
        // 顶部栏初始化，设置返回按钮监听
        initTopReturn(this, null);
        initTopMenu(this, "le");
        // 设置ListView的滚动冲突
        commentList.setParentScrollView(scrollView);
        commentList.setDividerHeight(0);
        // The list reports onScroll when it is laid out, so with no rows (0 + 0 == 0) and
        // mFinished true the first comment page is requested without the user scrolling.
        commentList.setOnScrollListener(this);
        // 设置监听
        happyPublish.setOnClickListener(this);
        happySearch.setOnClickListener(this);
        mCommentApply.setOnClickListener(this);
        mRecommendation.setOnClickListener(this);
        mFavorite.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mCommentContent.setFilters(new InputFilter[]{filter});
        mCommentContent.addTextChangedListener(new TextWatcher() {
            // Runs before each edit, so a user who is not logged in and starts typing is sent to
            // login; the edit itself still goes ahead.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 检查用户是否登录
                if (null == getUserInfo()) {
                    login(getApplication());
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 300; for example, 42 characters displays
                // 42/300. The limit is not checked here.
                int length = s.length();
                mInputCharacterLength.setText(new StringBuilder(String.valueOf(length)).append("/300").toString());
            }
        });
        // 显示进度对话框
        showProgressDialog(mProgressDialog);
        // 下载开心一乐的详情
        Thread t = new Thread(mRunnable);
        // The detail result comes back as 74, or as 0, -1, -2 or -3 when the topic cannot be
        // shown.
        t.start();
    }

    @Override
    public void onClick(View v) {
        // Only the search and publish cases set mIntent; the other cases start their own work and
        // leave it null, so nothing is started at the end.
        Intent mIntent = null;
        switch (v.getId()) {
            // Recommend, favorite and share each check login before starting their thread, because
            // their Runnables call getUserInfo().getUsername() and need a logged-in user.
            case R.id.iv_recommendation:
                // 检查用户是否登录
                if (null == getUserInfo()) {
                    login(getApplication());
                    return;
                }
                // 开启线程加入推荐
                Thread t = new Thread(mRunnable4Recommendation);
                t.start();
                break;
            case R.id.iv_favorite:
                // 检查用户是否登录
                if (null == getUserInfo()) {
                    login(getApplication());
                    return;
                }
                // 开启线程
                new Thread(mRunnable4Favorite).start();
                break;
            case R.id.iv_share:
                // 检查用户是否登录
                if (null == getUserInfo()) {
                    login(getApplication());
                    return;
                }
                // 分享功能，默认分享sharetopic
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_topic_title));
                startActivity(Intent.createChooser(intent, getTitle()));

                // 开启线程
                new Thread(mRunnable4Share).start();
                break;
            case R.id.bt_category_child_category_comment_submit:
                // The empty check comes before the login check, so empty input gives a toast even
                // for a user who is not logged in.
                if (TextUtils.isEmpty(mCommentContent.getText())) {
                    showToast("论评内容不能为空");
                    return;
                }
                // 检查用户是否登录
                if (null == getUserInfo()) {
                    login(getApplication());
                    return;
                }
                // 开启线程
                new Thread(mRunnable4CommentApply).start();
                break;
            case R.id.bt_happy_search:
                mIntent = new Intent(this, HappySearchActivity.class);
                break;
            case R.id.bt_happy_publish:
                mIntent = new Intent(this, HappyPublishActivity.class);
                break;
        }
        if (mIntent != null) {
            startActivity(mIntent);
        }
    }

    /**
     * Posts recommend.add for this topic with the user name as uid. Response code 490200 gives
     * 105, any other code gives -4, a parse exception gives -2 and a blank response gives -3.
     */
    Runnable mRunnable4Recommendation = new Runnable() {

        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("recommend.add");
            params.put("id", happyTopicId);
            params.put("mt", "003");
            params.put("uid", getUserInfo().getUsername());// 用户名
            String resp = HttpUtils.post(params);
            // Obtaining the message from mHandler targets it at that handler, so sendMessage
            // delivers it on the main thread where the views can be touched.
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    if (StringUtils.equals("490200", respCode)) {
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
            // 消息通知
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Posts store.add with the same id, uid and mt fields as recommend. 490200 gives 106, any
     * other code gives -5, and parse and blank failures give -2 and -3.
     */
    Runnable mRunnable4Favorite = new Runnable() {

        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("store.add");
            params.put("id", happyTopicId);
            params.put("uid", getUserInfo().getUsername());// 用户名
            params.put("mt", "003");
            String resp = HttpUtils.post(params);
            // Writes the request fields and raw response to standard output.
            System.out.println("接口请求参数：" + JSONObject.toJSONString(params));
            System.out.println("返回数据：" + resp);
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    if (StringUtils.equals("490200", respCode)) {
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
            // 消息通知
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Posts reword.add after the chooser opens; here the user name goes in the un field rather
     * than uid. 490200 gives 107, any other code gives -6.
     */
    Runnable mRunnable4Share = new Runnable() {

        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("reword.add");
            params.put("id", happyTopicId);
            params.put("mt", "003");
            params.put("un", getUserInfo().getUsername());// 用户名
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    if (StringUtils.equals("490200", respCode)) {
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
            // 消息通知
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Saves the comment typed in mCommentContent, read on this worker thread. On success the
     * handler clears the input and reloads comments from page 0.
     */
    private Runnable mRunnable4CommentApply = new Runnable() {

        @Override
        public void run() {
            // Gives this worker thread a Looper, because showToast is called on it below.
            Looper.prepare();
            Map<String, String> params = HttpUtils.getCommonMap("comment.save");
            params.put("id", happyTopicId);
            params.put("mt", "003");
            params.put("ru", getUserInfo().getUsername());
            // The text is sent Base64-encoded as rc, using the platform default charset and the
            // DEFAULT flag, which ends the output with a line break; for example, "hi" becomes
            // "aGk=" plus a newline.
            params.put("rc",
                    Base64.encodeToString(mCommentContent.getText().toString().getBytes(), Base64.DEFAULT));
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    // With code 490200, respData must equal 1: then 75 is sent carrying 1. Any
                    // other value only shows a failure toast and returns before a message is sent.
                    int respData = j.getIntValue("respData");
                    if (StringUtils.equals("490200", respCode)) {
                        if (1 != respData) {
                            showToast("添加评论失败");
                            return;
                        }
                        showToast("添加评论成功");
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
            // 消息通知
            mHandler.sendMessage(msg);
            // The Looper is quit first, so Looper.loop returns at once and the thread ends.
            Looper.myLooper().quit();
            Looper.loop();
        }
    };
    /**
     * Requests page mPageIndex of this topic's comments as comment.list. When the code is 490200
     * and respData is not blank, respData is parsed into CommentInfo objects and sent as 76.
     */
    private Runnable mRunnable4CommentList = new Runnable() {
        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("comment.list");
            params.put("id", happyTopicId);
            params.put("mt", "003");// 评论类型
            params.put("cup", String.valueOf(mPageIndex));
            String resp = HttpUtils.post(params);

            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    String respData = j.getString("respData");
                    int totalcount = j.getIntValue("totalcount");
                    totalcount += 10;
                    if (mPageIndex > totalcount) {
                        mFinished = false;
                        return;
                    }
                    if (StringUtils.equals("490200", respCode)) {
                        if (!StringUtils.isNotBlank(respData)) {
                            msg.what = 0;
                            return;
                        }
                        // The local list shadows the activity's commentList view; this one is only
                        // the parsed data.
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
            // 消息通知
            mHandler.sendMessage(msg);
            // Advances the page only after a message was sent; the early returns above leave the
            // page number unchanged.
            mPageIndex++;
        }
    };
    /**
     * Fetches the topic with le.findById and takes the first entry of gxylList as the topic. It is
     * also started again by the handler after each successful action to refresh the counters.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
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
                    if (StringUtils.equals("490200", respCode)) {
                        if (StringUtils.isNotBlank(gxylList)) {
                            List<HappyInfo> infos = JSON.parseArray(gxylList, HappyInfo.class);
                            if (null != infos && infos.size() > 0) {
                                item = infos.get(0);
                            }
                        }
                        if (StringUtils.isNotBlank(gxylResourceList)) {
                            List<HappyResourceInfo> resources = JSON.parseArray(gxylResourceList,
                                    HappyResourceInfo.class);
                            // Resources are attached only when a topic was found and the resource
                            // list is not empty, so a reply with resources but no topic sends
                            // nothing to show.
                            if (null != item && null != resources && resources.size() > 0) {
                                item.setResources(resources);
                            }
                        }
                        // A blank topic list leaves what 0, told as no data.
                        if (null != item) {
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
            // 消息通知
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Created as a field initializer while the activity is constructed on the main thread, so it
     * is bound to the main Looper and runs every worker result there.
     */
    Handler mHandler = new SimpleHandler(this);

    /**
     * Static, holding the activity only through a WeakReference, so queued messages do not keep a
     * finished activity alive; once it has been collected, messages are dropped.
     */
    static class SimpleHandler extends Handler {
        WeakReference<HappyDetailActivity> mActivity;

        SimpleHandler(HappyDetailActivity activity) {
            mActivity = new WeakReference<HappyDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final HappyDetailActivity curr = mActivity.get();
            if (curr == null) {
                return;
            }
            // Closes the dialog for every message, including the ones from actions that never
            // showed it.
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
                case 76:
                    List<CommentInfo> commentList = (List<CommentInfo>) msg.obj;
                    // The first page creates the adapter with type "003"; later pages are appended
                    // to the same adapter.
                    if (null == curr.commentList.getAdapter()) {
                        CommentListAdapter adapter = new CommentListAdapter(curr, commentList, "003");
                        curr.commentList.setAdapter(adapter);
                    } else {
                        ((CommentListAdapter) curr.commentList.getAdapter()).addData(commentList);
                    }
                    // An empty page leaves mFinished false, so scrolling requests no more pages
                    // until a saved comment (case 75) reloads page 0.
                    curr.mFinished = null != commentList && commentList.size() > 0;
                    // Scrolls the outer ScrollView up by one page after each comment page is
                    // added.
                    curr.scrollView.pageScroll(ScrollView.FOCUS_UP);
                    break;
                case 74:
                    HappyInfo item = (HappyInfo) msg.obj;
                    // A missing title shows as empty text, and each missing counter shows as "0";
                    // mSeeCount takes its value from getPraisesum.
                    curr.mTopicTitle.setText(StringUtils.isNotBlank(item.getGxyl_name()) ? item.getGxyl_name() : "");
                    curr.mSeeCount.setText(null == item.getPraisesum() ? "0" : String.valueOf(item.getPraisesum()));
                    curr.mRecommendationCount.setText(
                            null == item.getRecommend_count() ? "0" : String.valueOf(item.getRecommend_count()));
                    curr.mFavoriteCount.setText(
                            null == item.getFavorites_count() ? "0" : String.valueOf(item.getFavorites_count()));
                    curr.mSharedCount.setText(
                            null == item.getReword_count() ? "0" : String.valueOf(item.getReword_count()));
                    curr.mCommentCount
                            .setText(null == item.getCommentsum() ? "0" : String.valueOf(item.getCommentsum()));
                    // 加载资源
                    List<HappyResourceInfo> resources = item.getResources();
                    if (null != resources && resources.size() > 0) {
                    	// Clears mResources, then builds a new vertical layout with 60-pixel side
                    	// margins to hold the images.
                    	curr.mResources.removeAllViews();
                        LinearLayout imageLayout = new LinearLayout(curr);
                        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        imageLayout.setOrientation(LinearLayout.VERTICAL);
                        imageLp.setMargins(60, 0, 60, 0);
                        imageLayout.setLayoutParams(imageLp);
                        for (HappyResourceInfo res : resources) {
                            // Only resources whose kind is not 10, 15 or 16 and that have a URL
                            // produce a view.
                            if (StringUtils.equals("10", res.getFile_app_kinds())
                                    || StringUtils.equals("15", res.getFile_app_kinds())) {
                                if (StringUtils.isNotBlank(res.getAbsolute_url())) {
                                }
                            } else if (StringUtils.equals("16", res.getFile_app_kinds())) {
                                if (StringUtils.isNotBlank(res.getAbsolute_url())) {
                                }
                            } else {
                                if (StringUtils.isNotBlank(res.getAbsolute_url())) {
                                    // Each image slot is 1000 pixels tall and stretched with
                                    // FIT_XY. It is added before the image URL is checked, so a
                                    // blank URL leaves an empty slot.
                                    ImageView view = new ImageView(curr);
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.FILL_PARENT, 1000);
                                    view.setLayoutParams(lp);
                                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                                    imageLayout.addView(view);
                                    final String absolute_url = res.getAbsolute_url();
                                    // 获取图片地址
                                    final String imageUrl = ImageUtils.getImageUrl(absolute_url);
                                    if (StringUtils.isNotBlank(imageUrl)) {
                                    	// Glide requests an 800 by 600 fitCenter image, caches the
                                    	// transformed result on disk, shows the placeholder until
                                    	// it loads, and cross-fades it in.
                                    	Glide.with(curr)
                                    			.load(imageUrl)
                                    			.fitCenter()
                                    			.override(800,600)
                                    			.diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    			.placeholder(R.drawable.image_place_background)
                                    			.crossFade()
                                    			.into(view);
                                    	// Tapping an image opens ImageShower with its URL in the
                                    	// image_url extra.
                                    	view.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent mIntent = new Intent(curr, ImageShower.class);
				                                mIntent.putExtra("image_url", imageUrl);
				                                curr.startActivity(mIntent);
				                            }
                                    	});
                                    }
                                }
                            }
                        }
                        // When at least one image view was built, mResources is hidden and its
                        // place in its parent is taken by the new layout at index 2, which needs
                        // at least two other children in that parent. On a later refetch
                        // mResources is already detached, its parent is null, and the layout from
                        // the first load stays.
                        if (imageLayout.getChildCount() > 0) {
                            curr.mResources.setVisibility(View.GONE);
                            if (curr.mResources.getParent() instanceof LinearLayout) {
                                LinearLayout layout = (LinearLayout) curr.mResources.getParent();
                                layout.removeView(curr.mResources);
                                layout.addView(imageLayout, 2);
                            }
                        }
                    }
                    curr.scrollView.pageScroll(ScrollView.FOCUS_UP);
                    break;
                case 75:
                    // msg.obj holds the respData value 1 boxed by the comment save thread.
                    int count = Integer.valueOf(msg.obj.toString());
                    // A saved comment clears the input, resets paging to page 0 and empties the
                    // adapter, then refetches the detail; the list, laid out again, refills from
                    // page 0 (also when no page had come yet).
                    if (1 == count) {
                        curr.mCommentContent.setText("");
                        curr.mPageIndex = 0;
                        curr.mFinished = true;
                        if (null != curr.commentList.getAdapter()) {
                            ((CommentListAdapter) curr.commentList.getAdapter()).removeAll();
                        }
                        curr.commentList.requestLayout();
                        // 重新获取详情
                        new Thread(curr.mRunnable).start();
                    }
                    break;
                case 77:
                    curr.showToast("点赞成功");
                    break;
                // Each action success shows its toast and fetches the detail again so the counters
                // update; that fetch's message closes the dialog once more.
                case 105:
                    curr.showToast(curr.getString(R.string.recommendation_success));
                    // 重新获取详情
                    new Thread(curr.mRunnable).start();
                    break;
                case 106:
                    curr.showToast(curr.getString(R.string.favorite_success));
                    // 重新获取详情
                    new Thread(curr.mRunnable).start();
                    break;
                case 107:
                    curr.showToast(curr.getString(R.string.share_success));
                    // 重新获取详情
                    new Thread(curr.mRunnable).start();
                    break;
            }

            // Handler's own handleMessage does nothing, so this call has no effect beyond the
            // switch.
            super.handleMessage(msg);
        }
    }

    /**
     * Required by OnScrollListener; paging depends only on onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Called repeatedly while scrolling and on layout. The bottom is reached when the first
     * visible row plus the visible count equals the total; for example, 5 + 5 == 10. Setting
     * mFinished to false before starting the thread stops repeated callbacks from starting
     * duplicate fetches while a page loads.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // ListView滑动到底部
        if ((firstVisibleItem + visibleItemCount) == totalItemCount && mFinished) {
            mFinished = false;
            Thread t = new Thread(mRunnable4CommentList);
            t.start();
        }
    }

}
