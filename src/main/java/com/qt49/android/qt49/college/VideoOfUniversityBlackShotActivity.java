/*
 * Shows one detail record with its video, counters and a paged comment list, and lets a logged-in
 * user recommend, favorite, share or comment on it. Each network call is a Runnable started on its
 * own plain thread; it posts through HttpUtils and reports back with a Message whose what code
 * picks a branch in SimpleHandler on the main thread. onCreate reads the record id from the
 * intent, binds the views and starts the detail fetch, whose code 67 fills the counters and starts
 * the video. Successful actions fetch the detail again to refresh the counters. Comment paging
 * depends on mPageIndex, mFinished and mCommentGeneration, which onScroll and the handler share.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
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

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BVideoViewBaseActivity;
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

public class VideoOfUniversityBlackShotActivity extends BVideoViewBaseActivity
		implements AbsListView.OnScrollListener {

	private static final String TAG = "VideoOfUniversityBlackShotActivity";

	private ScrollView mScroll;

	private InnerListView mCommentList;

	private TextView mTitle;

	private TextView mPlayTimes;

	private TextView mRecommendCount;

	private TextView mFavoriteCount;

	private TextView mSharedCount;

	private TextView mCommentCount;

	private EditText mCommentContent;

	private TextView mCommentContentInputLength;

	private LinearLayout mRecommendation;

	private LinearLayout mFavorite;

	private LinearLayout mShare;

	private LinearLayout mResources;

	private Button mCommentApply;

	private ImageView mBack;

	private String detailId;

	private String videoUrl;

	private String imageUrl;

	/**
	 * Zero-based page number sent as "cup"; only handler case 110 advances it, and case 108 sets
	 * it back to 0.
	 */
	private int mPageIndex = 0;

	/**
	 * 评论列表代次（发表评论后加1，早先发出的分页请求的结果不再使用）
	 */
	private int mCommentGeneration = 0;

	/**
	 * Starts true, so the first time onScroll sees the last row visible it requests page 0.
	 */
	private boolean mFinished = true;

	private Dialog mProgressDialog;

	/**
	 * Every action first needs a logged-in user; without one it calls login and starts no thread.
	 * The background runnables call getUserInfo().getUsername() directly, so this check is what
	 * keeps them from running without a user.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stays null on every path that should not hit the network, such as a missing login or
			// an empty comment, so the check at the end starts at most one thread per click.
			Thread t = null;
			switch (v.getId()) {
			case R.id.iv_recommendation:
				// 推荐
				if (getUserInfo() == null) {
					login(getApplication());
				} else {
					t = new Thread(mRunnable4Recommendation);
				}
				break;
			case R.id.iv_favorite:
				// 收藏
				if (getUserInfo() == null) {
					login(getApplication());
				} else {
					t = new Thread(mRunnable4Favorite);
				}
				break;
			case R.id.iv_share:
				// 分享
				if (getUserInfo() == null) {
					login(getApplication());
				} else {
					t = new Thread(mRunnable4Share);
				}
				break;
			case R.id.bt_category_child_category_comment_submit:
				if (getUserInfo() == null) {
					login(getApplication());
				} else {
					// 检测评论不为空
					if (TextUtils.isEmpty(mCommentContent.getText())) {// 如果输入框内容为空
						showToast(getString(R.string.comment_null_or_empty));
					} else {
						// 发布评论
						t = new Thread(mRunnable4AddComment);
					}
				}
				break;
			}
			if (t != null) {
				t.start();
			}
		}
	};

	/**
	 * Fetches the record detail. It is started from initilization and again after each successful
	 * recommend, favorite, share or comment, so the counters on screen reflect the server.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			// The record id goes in parameter "b", unlike the other calls, which use "id".
			Map<String, String> params = HttpUtils
					.getCommonMap("dxhjt.getDxhjtInfo");
			params.put("b", detailId);
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject json = JSONObject.parseObject(resp);
					String resourceList = json
							.getString("resourceList");
					String dxhjtList = json
							.getString("dxhjtList");
					// Only the first entry of dxhjtList is used; an empty or missing list leaves
					// info null and reports -1.
					UniversityBlackShotInfo info = null;
					if (StringUtils.isNotBlank(dxhjtList)) {
						List<UniversityBlackShotInfo> shots = JSON.parseArray(
								dxhjtList, UniversityBlackShotInfo.class);
						if (shots != null && shots.size() > 0) {
							info = shots.get(0);
						}
					}
					// Resources are attached only when a record was parsed. Case 67 later plays
					// the first resource's URL.
					if (StringUtils.isNotBlank(resourceList)) {
						List<ResourceInfo> resources = JSON.parseArray(
								resourceList, ResourceInfo.class);
						if (resources != null && resources.size() > 0
								&& info != null) {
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
			// A blank response leaves what at 0, which matches no case, so the handler only closes
			// the progress dialog.
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Loads one comment page for the current record. Only onScroll starts it, and only while
	 * mFinished is true.
	 */
	Runnable mRunnable4FindCommentList = new Runnable() {

		@Override
		public void run() {
			// Captured before the request so the handler can tell whether a comment was posted
			// while this page was in flight.
			final int generation = mCommentGeneration;
			Map<String, String> params = HttpUtils
					.getCommonMap("comment.list");
			params.put("id", detailId);
			params.put("mt", "001");
			params.put("cup", String.valueOf(mPageIndex));

			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject json = JSONObject.parseObject(resp);
					String respCode = json.getString("respCode");
					String respData = json.getString("respData");
					// A reply whose respCode differs, or whose respData is blank, leaves what at
					// 0. Such a reply matches no case, so it only re-enables loading, and the same
					// page is asked for again.
					if (StringUtils
							.equals("490200",
									respCode)
							&& StringUtils.isNotBlank(respData)) {
						List<CommentInfo> comments = JSON.parseArray(respData,
								CommentInfo.class);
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
			// arg1 = 1 marks a comment page reply. Every other runnable leaves arg1 at 0, so only
			// this reply reaches the mFinished reset in the handler.
			msg.arg1 = 1;
			msg.arg2 = generation;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Adds a recommendation. Code 105 means success and -4 means the server refused; -2 and -3 are
	 * the shared parse and network failures.
	 */
	Runnable mRunnable4Recommendation = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("recommend.add");
			params.put("id", detailId);
			params.put("mt", "001");
			params.put("uid", getUserInfo().getUsername());
			Message msg = mHandler.obtainMessage();
			String resp = HttpUtils.post(params);
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject json = JSONObject.parseObject(resp);
					String respCode = json.getString("respCode");
					if (StringUtils.equals("490200",
							respCode)) {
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
	 * Adds the record to the user's favorites. It follows the same pattern with 106 and -5.
	 */
	Runnable mRunnable4Favorite = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("store.add");
			params.put("id", detailId);
			params.put("uid", getUserInfo().getUsername());
			params.put("mt", "001");

			Message msg = mHandler.obtainMessage();
			String resp = HttpUtils.post(params);
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject json = JSONObject.parseObject(resp);
					String respCode = json.getString("respCode");
					if (StringUtils.equals("490200",
							respCode)) {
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
	 * Records a share on the server. The share sheet opens only after success, code 107, so a
	 * refused share (-6) never shows it.
	 */
	Runnable mRunnable4Share = new Runnable() {

		@Override
		public void run() {

			Map<String, String> params = HttpUtils
					.getCommonMap("reword.add");
			params.put("id", detailId);
			params.put("mt", "001");
			params.put("un", getUserInfo().getUsername());
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject json = JSONObject.parseObject(resp);
					String respCode = json.getString("respCode");
					if (StringUtils.equals("490200",
							respCode)) {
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
	 * Posts the text currently in the input box, read on the background thread. Success (108)
	 * clears the box and restarts paging.
	 */
	Runnable mRunnable4AddComment = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("comment.save");

			params.put("id", detailId);
			params.put("mt", "001");
			params.put("ru", getUserInfo().getUsername());
			// The comment is sent Base64-encoded with Android's DEFAULT flag, which wraps the
			// output with line breaks. getBytes() uses the platform default charset.
			params.put(
					"rc",
					Base64.encodeToString(mCommentContent.getText().toString()
							.getBytes(), Base64.DEFAULT));

			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject json = JSONObject.parseObject(resp);
					String respCode = json.getString("respCode");
					if (StringUtils.equals("490200",
							respCode)) {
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
	 * Created with this activity so that all the runnables, whichever thread they run on, post to
	 * one handler tied to the main looper.
	 */
	private Handler mHandler = new SimpleHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_of_university_black_shot_layout);

		// Without the extra, detailId stays null and is sent as is in every request.
		if (getIntent() != null) {
			detailId = getIntent().getStringExtra(
					"university_black_shot_id");
		}

		initilization();

		initTopReturn(this, null);
		initTopMenu(this, "xuexi");
	}

	private void initilization() {
		mCommentList = (InnerListView) findViewById(R.id.lv_know_detail_comment);

		mTitle = (TextView) findViewById(R.id.tv_share_category_child_detail_title);
		mPlayTimes = (TextView) findViewById(R.id.v_category_child_detail_play_count);
		mRecommendCount = (TextView) findViewById(R.id.tv_category_child_detail_recommendation_count);
		mFavoriteCount = (TextView) findViewById(R.id.tv_category_child_detail_favorite);
		mSharedCount = (TextView) findViewById(R.id.tv_category_child_detail_forward);
		mCommentCount = (TextView) findViewById(R.id.tv_category_child_detail_comment);

		mCommentContent = (EditText) findViewById(R.id.et_category_child_detail_comment);
		mCommentContentInputLength = (TextView) findViewById(R.id.tv_comment_content_input_length);
		mRecommendation = (LinearLayout) findViewById(R.id.iv_recommendation);
		mFavorite = (LinearLayout) findViewById(R.id.iv_favorite);
		mShare = (LinearLayout) findViewById(R.id.iv_share);
		mCommentApply = (Button) findViewById(R.id.bt_category_child_category_comment_submit);

		mScroll = (ScrollView) findViewById(R.id.sv_video_university_black_shot);

		mResources = (LinearLayout) findViewById(R.id.ll_resources);

		// The dialog opened here is closed by the first message the handler receives, whatever its
		// code.
		mProgressDialog = createProgressDialog(this);
		showProgressDialog(mProgressDialog);

		mCommentList.setDividerHeight(0);
		mCommentList.setParentScrollView(mScroll);
		mCommentList.setOnScrollListener(this);

		mCommentApply.setOnClickListener(listener);
		mRecommendation.setOnClickListener(listener);
		mFavorite.setOnClickListener(listener);
		mShare.setOnClickListener(listener);

		// The length counter below shows "/300" against the current text length. For 42 characters
		// it reads "42/300".
		mCommentContent
				.setFilters(new InputFilter[] { filter });
		mCommentContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				// Any edit attempt by a user who is not logged in opens the login flow, before the
				// change is applied.
				if (getUserInfo() == null) {
					login(getApplication());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				int len = s.length();
				mCommentContentInputLength.setText(new StringBuilder().append(
						len).append("/300")
						.toString());
			}
		});
		// Starts the detail fetch last, after the views and listeners it fills are bound.
		Thread t = new Thread(mRunnable);
		t.start();

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible 3 and 5 visible rows give 8; with 8 rows in the list the last
		// row is visible and a page loads.
		int totalCount = firstVisibleItem + visibleItemCount;
		// Loads the next comment page when the last row is visible. mFinished is false while a
		// page request is running, and stays false when the handler receives an empty page,
		// which stops further loads until a new comment resets it.
		if (totalCount == totalItemCount && mFinished) {
			mFinished = false;
			Thread t = new Thread(mRunnable4FindCommentList);
			t.start();
		}
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity alive.
	 * Messages that arrive after it is collected are dropped.
	 */
	private static class SimpleHandler extends Handler {

		WeakReference<VideoOfUniversityBlackShotActivity> mActivity;

		SimpleHandler(VideoOfUniversityBlackShotActivity activity) {
			mActivity = new WeakReference<VideoOfUniversityBlackShotActivity>(
					activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			VideoOfUniversityBlackShotActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			// Runs for every message. The only dialog shown is the one from initilization, so the
			// first reply of any kind closes it.
			curr.destoryProgressDialog(curr.mProgressDialog);
			// A completed comment page request allows the next load, unless it was requested before
			// the last new comment; case 110 clears it again for an empty page.
			if (msg.arg1 == 1 && msg.arg2 == curr.mCommentGeneration) {
				curr.mFinished = true;
			}
			switch (msg.what) {
			case -2:
				// 未知错误
				break;
			case -3:
				// 网络错误
				break;
			// Recommend, favorite, share and comment success each start the detail fetch again so
			// the counters show the new totals.
			case 105:
				// 推荐成功
				curr.showToast(curr.getString(R.string.recommendation_success));
				new Thread(curr.mRunnable).start();
				break;
			case -4:
				// 推荐失败
				curr.showToast(curr.getString(R.string.recommendation_failure));
				break;
			case 106:
				// 收藏成功
				curr.showToast(curr.getString(R.string.favorite_success));
				Thread thread = new Thread(curr.mRunnable);
				thread.start();
				break;
			case -5:
				// 收藏失败
				curr.showToast(curr.getString(R.string.favorite_failure));
				break;
			// imageUrl and videoUrl come from case 67, and the title from the title view, so the
			// shared content follows the last detail that was displayed.
			case 107:
				// 分享
				ShareSDK.initSDK(curr);
				OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();

				// 分享标题
				oks.setTitle(curr.mTitle.getText().toString());
				oks.setText("");
				oks.setImageUrl(curr.imageUrl);
				oks.setUrl(curr.videoUrl);
				oks.setTitleUrl(curr.videoUrl);
				oks.show(curr);
				new Thread(curr.mRunnable).start();

				break;
			case -6:
				// 分享失败
				curr.showToast(curr.getString(R.string.share_failure));
				break;
			case 108:
				// 添加评论成功
				curr.showToast(curr.getString(R.string.add_comment_success));
				curr.mCommentContent.setText("");
				// Paging is reset only when a list adapter already exists. Bumping the generation
				// makes the handler ignore any page still in flight. Setting mFinished to true
				// lets the next scroll reload from page 0 into the emptied adapter.
				if (curr.mCommentList.getAdapter() != null) {
					CommentListAdapter adapter = (CommentListAdapter) curr.mCommentList
							.getAdapter();
					adapter.removeAll();
					// 从第一页重新开始加载
					curr.mPageIndex = 0;
					curr.mCommentGeneration++;
					curr.mFinished = true;
				}
				Thread currThread = new Thread(curr.mRunnable);
				currThread.start();
				break;
			case -7:
				// 添加评论失败
				curr.showToast(curr.getString(R.string.add_comment_failure));
				break;
			case 110:
				// A page requested before the last new comment is dropped.
				if (msg.arg2 != curr.mCommentGeneration) {
					break;
				}
				// The page index advances only after a page parsed, so a failed or unmatched
				// response asks for the same page again on the next scroll.
				curr.mPageIndex++;
				// The first page creates the adapter with type "004"; later pages are appended to
				// it.
				List<CommentInfo> comments = (List<CommentInfo>) msg.obj;

				if (curr.mCommentList.getAdapter() == null) {
					CommentListAdapter adapter = new CommentListAdapter(curr,
							comments, "004");
					curr.mCommentList.setAdapter(adapter);
				} else {
					CommentListAdapter adapter = (CommentListAdapter) curr.mCommentList
							.getAdapter();
					adapter.addData(comments);
				}
				// An empty page leaves mFinished false, so scrolling requests nothing more until a
				// new comment resets it.
				if (comments != null && comments.size() > 0) {
					curr.mFinished = true;
				} else {
					curr.mFinished = false;
				}

				break;
			// Fills the header from the parsed record; each missing counter is shown as 0.
			case 67:
				UniversityBlackShotInfo shotInfo = (UniversityBlackShotInfo) msg.obj;
				if (StringUtils.isNotBlank(shotInfo.getTitle())) {
					curr.mTitle.setText(shotInfo.getTitle());
				}

				if (shotInfo.getPreview_counts() != null) {
					curr.mPlayTimes.setText(String.valueOf(shotInfo
							.getPreview_counts()));
				} else {
					curr.mPlayTimes.setText(String.valueOf(0));
				}

				if (shotInfo.getRecommend_counts() != null) {
					curr.mRecommendCount.setText(String.valueOf(shotInfo
							.getRecommend_counts()));
				} else {
					curr.mRecommendCount.setText(String.valueOf(0));
				}

				if (shotInfo.getShare_counts() != null) {
					curr.mSharedCount.setText(String.valueOf(shotInfo
							.getShare_counts()));
				} else {
					curr.mSharedCount.setText(String.valueOf(0));
				}

				if (shotInfo.getStore_counts() != null) {
					curr.mFavoriteCount.setText(String.valueOf(shotInfo
							.getStore_counts()));
				} else {
					curr.mFavoriteCount.setText(String.valueOf(0));
				}

				if (shotInfo.getRemark_counts() != null) {
					curr.mCommentCount.setText(String.valueOf(shotInfo
							.getRemark_counts()));
				} else {
					curr.mCommentCount.setText(String.valueOf(0));
				}

				// The share image and the video address both pass through ImageUtils.getImageUrl,
				// the first from pic_url and the second from the first resource's absolute_url.
				curr.imageUrl = ImageUtils.getImageUrl(shotInfo.getPic_url());

				// Only the first resource is played, and only when its URL is not blank; otherwise
				// the video view is never set up.
				List<ResourceInfo> resources = shotInfo.getResources();
				if (resources != null && resources.size() > 0) {
					ResourceInfo res = resources.get(0);
					if (StringUtils.isNotBlank(res.getAbsolute_url())) {
						curr.initBViewoView(ImageUtils.getImageUrl(res.getAbsolute_url()));
						curr.videoUrl = ImageUtils.getImageUrl(res.getAbsolute_url());
						curr.onResume();
					}
				}

				break;
			case -1:
				// 获取详情失败
				break;
			}
			// Runs after every case, including the ignored codes 0, -1, -2 and -3 and a dropped
			// stale page.
			super.handleMessage(msg);
		}

	}

}
