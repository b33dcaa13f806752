/*
 * Shows the details of one item, whose id comes from the intent extra "university_black_shot_id",
 * and lets a logged-in user recommend, favorite, share and comment on it while paging through its
 * comments. Each network call runs on a new worker thread through one of the Runnable fields: it
 * posts with HttpUtils and turns the JSON reply into a Message code. SimpleHandler handles that
 * code on the main thread, where all views are touched. Loading starts in initialization with the
 * detail request, and comment pages are requested from onScroll. mPageIndex, mFinished and
 * mCommentGeneration together keep comment paging in order, and a newly added comment restarts it
 * from page 0.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.CommentListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.view.InnerListView;
import com.qt49.android.qt49.vo.CommentInfo;
import com.qt49.android.qt49.vo.ResourceInfo;
import com.qt49.android.qt49.vo.UniversityBlackShotInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Implements OnScrollListener only so that onScroll can trigger loading the next comment page.
 */
public class CharacterOfUniversityBlackShotActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * Static so the static SimpleHandler can log with it without holding the activity.
     */
    private static final String TAG = "CharacterOfUniversityBlackShotActivity";

    private ImageView mBack;
    private TextView mTitle;
    private TextView mContent;
    private TextView mRecommendCount;
    private TextView mFavoriteCount;
    private TextView mShareCount;
    private TextView mCommentCount;
    private TextView mPlayCount;
    private InnerListView mCommentList;
    private ScrollView mScroll;
    private TextView mCommentContentInputLength;
    private EditText mCommentContent;
    private Button mCommentApply;
    private LinearLayout mRecommendation;
    private LinearLayout mFavorite;
    private LinearLayout mShare;
    private LinearLayout mResources;
    private Dialog mProgressDialog;

    private String blackShotDetailsId;

    /**
     * Page number sent as "cup" with each comment request. It starts at 0, is bumped on the main
     * thread after every request of the current generation, and is reset to 0 when a comment is
     * added.
     */
    private int mPageIndex = 0;
    /**
     * 评论列表代次（发表评论后加1，早先发出的分页请求的结果不再使用）
     */
    private int mCommentGeneration = 0;
    /**
     * True while another comment page may be requested. onScroll clears it before starting a
     * request, and only a non-empty page or a newly added comment sets it again.
     */
    private boolean mFinished = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.character_of_university_black_shot_layout);
        // The id stays null without the extra, and every request then sends a null id.
        if (getIntent() != null) {
            blackShotDetailsId = getIntent().getStringExtra("university_black_shot_id");
        }
        // Must run after setContentView, because it looks up views from that layout and starts the
        // first detail request.
        initialization();
        initTopReturn(this, null);
        initTopMenu(this, "xuexi");
    }

    private void initialization() {
        mTitle = (TextView) findViewById(R.id.tv_share_category_child_detail_title);
        mContent = (TextView) findViewById(R.id.tv_character_university_black_shot_content);
        mRecommendCount = (TextView) findViewById(R.id.tv_category_child_detail_recommendation_count);
        mFavoriteCount = (TextView) findViewById(R.id.tv_category_child_detail_favorite);
        mShareCount = (TextView) findViewById(R.id.tv_category_child_detail_forward);
        mCommentCount = (TextView) findViewById(R.id.tv_category_child_detail_comment);
        mPlayCount = (TextView) findViewById(R.id.v_category_child_detail_play_count);
        mCommentList = (InnerListView) findViewById(R.id.lv_know_detail_comment);
        mScroll = (ScrollView) findViewById(R.id.sv_scroll);
        mCommentContentInputLength = (TextView) findViewById(R.id.tv_comment_content_input_length);
        mCommentContent = (EditText) findViewById(R.id.et_category_child_detail_comment);
        mCommentApply = (Button) findViewById(R.id.bt_category_child_category_comment_submit);
        mRecommendation = (LinearLayout) findViewById(R.id.iv_recommendation);
        mFavorite = (LinearLayout) findViewById(R.id.iv_favorite);
        mShare = (LinearLayout) findViewById(R.id.iv_share);
        mResources = (LinearLayout) findViewById(R.id.ll_resources);

        // Lets the list, nested in the ScrollView, receive the scroll events that drive onScroll
        // paging.
        mCommentList.setDividerHeight(0);
        mCommentList.setParentScrollView(mScroll);
        mCommentList.setOnScrollListener(this);
        mRecommendation.setOnClickListener(listener);
        mFavorite.setOnClickListener(listener);
        mShare.setOnClickListener(listener);
        // The dialog is shown once here. SimpleHandler dismisses it on every message it handles,
        // whatever the result.
        mProgressDialog = createProgressDialog(this);
        showProgressDialog(mProgressDialog);

        mCommentApply.setOnClickListener(listener);
        // The filter object is used as given here; its limit is not set in this method.
        mCommentContent.setFilters(new InputFilter[]{filter});
        mCommentContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Asks for login as soon as a not-logged-in user starts typing. The edit itself is
                // not blocked here.
                if (getUserInfo() == null) {
                    login(CharacterOfUniversityBlackShotActivity.this);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 300. For example, 12 typed characters show
                // "12/300".
                mCommentContentInputLength.setText(new StringBuilder(String.valueOf(s.length())).append("/300").toString());
            }
        });
        // The detail request runs off the main thread; its result arrives at SimpleHandler as code
        // 67.
        Thread t = new Thread(mRunnable);
        t.start();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last visible position reaches the item count when the end of the list is on screen.
        // With an empty list, 0 + 0 equals 0, so this also fires before any comment is shown.
        int totalCount = firstVisibleItem + visibleItemCount;
        if (totalCount == totalItemCount && mFinished) {
            // Cleared before the thread starts, so further scroll callbacks start no second
            // request until SimpleHandler sets the flag again.
            mFinished = false;
            Thread t = new Thread(mRunnable4FindCommentList);
            t.start();
        }
    }

    /**
     * Holds the activity weakly, so a message arriving after the activity is gone is ignored
     * instead of keeping it alive or touching dead views.
     */
    private static class SimpleHandler extends Handler {
        WeakReference<CharacterOfUniversityBlackShotActivity> mActivity;

        SimpleHandler(CharacterOfUniversityBlackShotActivity activity) {
            mActivity = new WeakReference<CharacterOfUniversityBlackShotActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CharacterOfUniversityBlackShotActivity curr = mActivity.get();
            if (curr == null) {
                return;
            }
            // Runs before the switch, so error codes and unknown codes also end the progress
            // dialog.
            curr.destoryProgressDialog(curr.mProgressDialog);
            switch (msg.what) {
                // Fills the detail views from the parsed item. Each missing count shows "0"
                // instead of leaving the old text.
                case 67:
                    UniversityBlackShotInfo info = (UniversityBlackShotInfo) msg.obj;
                    Log.d(TAG, info.toString());
                    if (StringUtils.isNotBlank(info.getTitle())) {
                        curr.mTitle.setText(info.getTitle());
                    }

                    if (info.getPreview_counts() != null) {
                        curr.mPlayCount.setText(String.valueOf(info.getPreview_counts()));
                    } else {
                        curr.mPlayCount.setText("0");
                    }

                    if (info.getRecommend_counts() != null) {
                        curr.mRecommendCount.setText(String.valueOf(info.getRecommend_counts()));
                    } else {
                        curr.mRecommendCount.setText("0");
                    }
                    if (info.getStore_counts() != null) {
                        curr.mFavoriteCount.setText(String.valueOf(info.getStore_counts()));
                    } else {
                        curr.mFavoriteCount.setText("0");
                    }
                    if (info.getShare_counts() != null) {
                        curr.mShareCount.setText(String.valueOf(info.getShare_counts()));
                    } else {
                        curr.mShareCount.setText("0");
                    }
                    if (info.getRemark_counts() != null) {
                        curr.mCommentCount.setText(String.valueOf(info.getRemark_counts()));
                    } else {
                        curr.mCommentCount.setText("0");
                    }
                    // A blank description clears the text rather than keeping earlier content.
                    curr.mContent.setText(StringUtils.isNotBlank(info.getDescription()) ? info.getDescription() : "");
                    String url = info.getPic_url();
                    // Kept in a field so that the share case (107) can pass the image to the share
                    // dialog later.
                    curr.imageUrl = ImageUtils.getImageUrl(url);
                    List<ResourceInfo> resources = info.getResources();
                    // This case also runs again after recommend, favorite, share and comment, so
                    // the old resource views are removed first to avoid duplicates.
                    curr.mResources.removeAllViews();
                    if (resources != null && resources.size() > 0) {
                        for (int i = 0; i < resources.size(); i++) {
                            ResourceInfo res = resources.get(i);
                            String fileUrl = res.getAbsolute_url();
                            // Resources with a blank URL get no view at all.
                            if (StringUtils.isNotBlank(fileUrl)) {
                                fileUrl = ImageUtils.getImageUrl(fileUrl);

                                String fileType = res.getFile_app_kinds();
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // File kinds "16", "10" and "15" are skipped and add nothing. Of
                                // the rest, "14", "12" and "9" become a link, and any other kind
                                // becomes an image.
                                if (!StringUtils.equals("16", fileType) &&
                                        !StringUtils.equals("10", fileType) &&
                                        !StringUtils.equals("15", fileType)) {

                                    if (StringUtils.equals("14", fileType) ||
                                            StringUtils.equals("12", fileType) ||
                                            StringUtils.equals("9", fileType)) {

                                        TextView mText = new TextView(curr);

                                        lp.setMargins(10, 60, 10, 60);
                                        lp.gravity = Gravity.CENTER;
                                        mText.setLayoutParams(lp);
                                        mText.setTextSize(20);
                                        mText.setGravity(Gravity.CENTER);
                                        // Builds an anchor with the resolved URL as target and the
                                        // original file name as label. LinkMovementMethod below
                                        // makes it clickable.
                                        String text = new StringBuilder("<a href='").append(fileUrl).append("'>").append(res.getOriginal_filename()).append("</a>").toString();
                                        mText.setText(Html.fromHtml(text));
                                        mText.setMovementMethod(LinkMovementMethod.getInstance());
                                        curr.mResources.addView(mText);
                                    } else {
                                        ImageView mImage = new ImageView(curr);
                                        mImage.setLayoutParams(lp);
                                        mImage.setScaleType(ImageView.ScaleType.MATRIX);
                                        // Glide loads the image asynchronously, caches the
                                        // transformed result on disk and shows the placeholder
                                        // drawable until it arrives.
                                        Glide.with(curr).load(fileUrl).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().placeholder(R.drawable.image_place_background).crossFade().into(mImage);
                                        curr.mResources.addView(mImage);
                                    }
                                }

                            }
                        }
                    }
                    break;
                // After a successful recommendation the details are reloaded, which refreshes the
                // shown counts.
                case 105:
                    curr.showToast(curr.getString(R.string.recommendation_success));
                    new Thread(curr.mRunnable).start();
                    break;

                case 106:
                    curr.showToast(curr.getString(R.string.favorite_success));
                    new Thread(curr.mRunnable).start();
                    break;
                // Opens the share dialog only after the server accepted the share, using the
                // current title, content text and the image URL saved by case 67.
                case 107:
                    ShareSDK.initSDK(curr);
                    OnekeyShare oks = new OnekeyShare();
                    //关闭sso授权
                    oks.disableSSOWhenAuthorize();

                    // title标题
                    oks.setTitle(curr.mTitle.getText().toString());
                    // text是分享文本
                    oks.setText(curr.mContent.getText().toString());
                    oks.setImageUrl(curr.imageUrl);
                    // Both link fields are set to empty strings, so the share carries no page
                    // link.
                    oks.setUrl("");
                    oks.setTitleUrl("");

                    // 启动分享GUI
                    oks.show(curr);
                    // Reloads the details so the share count shown is refreshed.
                    new Thread(curr.mRunnable).start();
                    break;
                case 108:
                    curr.showToast(curr.getString(R.string.add_comment_success));
                    // Clears the input. The text watcher then resets the counter to "0/300".
                    curr.mCommentContent.setText("");
                    // Starts paging again from page 0 so the new comment shows up, also when no
                    // page had come yet. Dropping the adapter makes the next page build a fresh one.
                    if (curr.mCommentList.getAdapter() != null) {
                        CommentListAdapter adapter = (CommentListAdapter) curr.mCommentList.getAdapter();
                        adapter.removeAll();
                    }
                    curr.mPageIndex = 0;
                    // Incrementing the generation makes any page request still in flight stale.
                    // Its page is dropped below, and its page index bump is skipped.
                    curr.mCommentGeneration++;
                    curr.mFinished = true;
                    curr.mCommentList.setAdapter(null);
                    // Reloads the details, which refreshes the comment count.
                    new Thread(curr.mRunnable).start();
                    break;
                // arg1 carries the generation captured when the page request started.
                case 110:
                    // A page requested before the last new comment is dropped.
                    if (msg.arg1 != curr.mCommentGeneration) {
                        break;
                    }
                    List<CommentInfo> comments = (List<CommentInfo>) msg.obj;
                    // The first page after start or after a reset creates the adapter, and later
                    // pages are appended to it.
                    if (curr.mCommentList.getAdapter() == null) {
                        CommentListAdapter adapter = new CommentListAdapter(curr, comments, "004");
                        curr.mCommentList.setAdapter(adapter);
                    } else {
                        CommentListAdapter adapter = (CommentListAdapter) curr.mCommentList.getAdapter();
                        adapter.addData(comments);
                    }
                    // An empty page leaves mFinished false, so onScroll stops requesting pages.
                    // For example, after pages 0 and 1 hold comments and page 2 is empty, no page
                    // 3 is requested.
                    if (comments != null && comments.size() > 0) {
                        curr.mFinished = true;
                    } else {
                        curr.mFinished = false;
                    }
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
                case -7:
                    curr.showToast(curr.getString(R.string.add_comment_failure));
                    break;
                // Codes -1, -2 and -3, and 0 from a reply that set no code, end here. Apart from
                // the dialog dismissal above, nothing changes on screen.
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Each of the four buttons first requires a logged-in user; without one it only opens login
     * and starts no request.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_recommendation:
                    if (getUserInfo() == null) {
                        login(CharacterOfUniversityBlackShotActivity.this);
                    } else {
                        Thread t = new Thread(mRunnable4Recommendation);
                        t.start();
                    }
                    break;
                case R.id.iv_favorite:
                    if (getUserInfo() == null) {
                        login(CharacterOfUniversityBlackShotActivity.this);
                    } else {
                        Thread t = new Thread(mRunnable4Favorite);
                        t.start();
                    }
                    break;
                case R.id.iv_share:
                    if (getUserInfo() == null) {
                        login(CharacterOfUniversityBlackShotActivity.this);
                    } else {
                        Thread t = new Thread(mRunnable4Share);
                        t.start();
                    }
                    break;
                case R.id.bt_category_child_category_comment_submit:
                    if (getUserInfo() == null) {
                        login(CharacterOfUniversityBlackShotActivity.this);
                    } else {

                        // Rejects both empty input and input made only of whitespace. The text
                        // sent later is untrimmed; the trim serves only this check.
                        if (TextUtils.isEmpty(mCommentContent.getText())) {
                            showToast(getString(R.string.comment_null_or_empty));
                            return;
                        } else {
                            String content = mCommentContent.getText().toString().trim();
                            if (StringUtils.isBlank(content)) {
                                showToast(getString(R.string.comment_null_or_empty));
                                return;
                            }
                        }
                        Thread t = new Thread(mRunnable4AddComment);
                        t.start();
                    }
                    break;
            }
        }
    };

    /**
     * Loads the item details. A blank reply leaves the message code at 0, and a reply without an
     * item, or one that fails to parse, gives -1.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("dxhjt.getDxhjtInfo");
            params.put("b", blackShotDetailsId);
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    // The reply carries two JSON array strings. Only the first entry of
                    // "dxhjtList" is used as the item.
                    String resourceList = j.getString("resourceList");
                    String dxhjtList = j.getString("dxhjtList");
                    UniversityBlackShotInfo info = null;
                    if (StringUtils.isNotBlank(dxhjtList)) {
                        List<UniversityBlackShotInfo> shots = JSON.parseArray(dxhjtList, UniversityBlackShotInfo.class);
                        if (shots != null && shots.size() > 0) {
                            info = shots.get(0);
                        }
                    }

                    if (StringUtils.isNotBlank(resourceList)) {
                        List<ResourceInfo> resources = JSON.parseArray(resourceList, ResourceInfo.class);
                        // Resources are attached only when an item was parsed and the list is
                        // non-empty. Otherwise info.getResources() stays as parsed.
                        if (resources != null && resources.size() > 0 && info != null) {
                            info.setResources(resources);
                        }
                    }

                    if (info != null) {
                        msg.what = 67;
                        msg.obj = info;
                    } else {
                        msg.what = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg.what = -1;
                }
            }
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Fetches one page of comments for the current mPageIndex and reports it as code 110, with
     * arg1 holding the generation.
     */
    Runnable mRunnable4FindCommentList = new Runnable() {
        @Override
        public void run() {
            // Captured before the request, so the handler can tell whether a new comment reset
            // paging while this request was running.
            final int generation = mCommentGeneration;
            Map<String, String> params = HttpUtils.getCommonMap("comment.list");
            params.put("id", blackShotDetailsId);
            params.put("mt", "001");
            // Read on the worker thread. onScroll's mFinished guard keeps a second request from
            // starting until this page is handled.
            params.put("cup", String.valueOf(mPageIndex));
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            msg.arg1 = generation;
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    String respData = j.getString("respData");
                    // Only respCode "490200" with non-blank data counts as a page. Any other code
                    // leaves the message code at 0, which the handler ignores, and mFinished stays
                    // false.
                    if (StringUtils.equals("490200", respCode) && StringUtils.isNotBlank(respData)) {
                        List<CommentInfo> comments = JSON.parseArray(respData, CommentInfo.class);
                        msg.what = 110;
                        msg.obj = comments;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "error:" + ex.getMessage(), ex);
                    msg.what = -2;
                }
            } else {
                msg.what = -3;
            }
            // Posted before the message is sent, to the same handler queue, so the index is bumped
            // before the page is handled. The bump also happens when the request failed, and it is
            // skipped if the generation changed meanwhile.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (generation == mCommentGeneration) {
                        mPageIndex = mPageIndex + 1;
                    }
                }
            });
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Saves the typed comment. Success gives 108, which resets paging; a rejected reply gives -7.
     */
    Runnable mRunnable4AddComment = new Runnable() {

        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("comment.save");
            params.put("id", blackShotDetailsId);
            params.put("mt", "001");
            // getUserInfo() is not checked here; the submit click starts this thread only when a
            // user exists.
            params.put("ru", getUserInfo().getUsername());
            // Sends the untrimmed input as Base64 of its default-charset bytes. DEFAULT flags add
            // line breaks to long output.
            params.put("rc", Base64.encodeToString(mCommentContent.getText().toString().getBytes(), Base64.DEFAULT));
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    if (StringUtils.equals("490200", respCode)) {
                        msg.what = 108;
                    } else {
                        msg.what = -7;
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

    /**
     * Adds a recommendation for this item as the current user. Success (105) reloads the details,
     * and a rejected reply gives -4.
     */
    Runnable mRunnable4Recommendation = new Runnable() {

        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("recommend.add");
            params.put("id", blackShotDetailsId);
            params.put("mt", "001");
            params.put("uid", getUserInfo().getUsername());
            String resp = HttpUtils.post(params);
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
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Adds this item to the user's favorites. Success (106) reloads the details, and a rejected
     * reply gives -5.
     */
    Runnable mRunnable4Favorite = new Runnable() {

        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("store.add");
            params.put("id", blackShotDetailsId);
            params.put("uid", getUserInfo().getUsername());
            params.put("mt", "001");
            String resp = HttpUtils.post(params);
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
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Registers the share with the server before any dialog appears; only success (107) opens the
     * share dialog, and a rejected reply gives -6.
     */
    Runnable mRunnable4Share = new Runnable() {
        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("reword.add");
            params.put("id", blackShotDetailsId);
            params.put("mt", "001");
            params.put("un", getUserInfo().getUsername());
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
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Resolved URL of the item's picture, set by case 67 and read by case 107. It stays null until
     * the details arrive.
     */
    private String imageUrl;
    /**
     * Initialized after the Runnable fields, but they read it only inside run(), which happens
     * after construction.
     */
    private Handler mHandler = new SimpleHandler(this);

}
