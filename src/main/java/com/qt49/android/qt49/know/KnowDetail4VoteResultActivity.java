/*
 * Shows a vote-type topic's detail screen: it loads the topic, its media, its vote tallies and a
 * paged comment list from the server, and lets a logged-in user recommend, favorite, share or
 * comment. Each network call runs in a Runnable on a new background Thread, builds its parameters
 * with HttpUtils.getCommonMap, posts them, and sends a Message to mHandler whose what code picks
 * the UI update. SimpleHandle runs on the main thread, dismisses the progress dialog for every
 * message, and then either shows a failure toast for a negative code or refreshes views for a
 * positive one. Successful recommend, favorite, share and comment actions start mRunnable again so
 * the counts are reloaded. Comment pages are requested from onScroll when the list's end is
 * visible, gated by mFinished and numbered by mPageIndex.
 */
package com.qt49.android.qt49.know;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.BVideoViewBaseActivity;
import com.qt49.android.qt49.ImageShower;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.CommentListAdapter;
import com.qt49.android.qt49.adapter.VoteListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.view.CircleImageView;
import com.qt49.android.qt49.view.InnerListView;
import com.qt49.android.qt49.view.NestedListView;
import com.qt49.android.qt49.vo.CommentInfo;
import com.qt49.android.qt49.vo.CoreQuestion;
import com.qt49.android.qt49.vo.KnowDetailInfo;
import com.qt49.android.qt49.vo.ResourceInfo;
import com.qt49.android.qt49.vo.VoteInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 平台内话题投票详情
 */
public class KnowDetail4VoteResultActivity extends BVideoViewBaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Tag passed to Log.e when a worker thread catches a parsing or network exception.
	 */
	private static final String TAG = "KnowDetail4VoteResultActivity";

	// 头部返回按钮
	private ImageView mBack;
	// 放大镜图标
	private ImageView mSearch;
	// 笔
	private ImageView mPublish;
	// 发布的question编号
	private String topicId;
	// 来源页面标识，为1时返回会跳转到KnowActivity
	private int from;
	// 话题标题
	private TextView mTitle;
	// 话题发起人
	private TextView mTopicAuthor;
	// 话题发起人头像
	private CircleImageView mTopicAuthorLogo;
	// 话题浏览数
	private TextView mCount;

	// 投票话题内容
	private TextView mVoteTitle;

	// 推荐图标
	private LinearLayout mRecommendation;
	// 收藏图标
	private LinearLayout mFavorite;
	// 转帖图标
	private LinearLayout mShare;
	// 推荐人数
	private TextView mRecommendationCount;
	// 收藏人数
	private TextView mFavoriteCount;
	// 转帖人数
	private TextView mShareCount;
	// 评论人数
	private TextView mCommentCount;

	// 滑动面板
	private ScrollView mScroll;

	// 评论输入框
	private EditText mCommentContent;
	/**
	 * Shows the current comment length as "n/300", updated by the TextWatcher after each edit.
	 */
	private TextView mCommentContentInputLength;
	// 评论列表
	private InnerListView mCommentList;
	// 提交评论按钮
	private Button mCommentApply;

	// vote result list
	private NestedListView mVoteResult;

	private ImageView mDetailPic;

	// 自定义的等待窗
	private Dialog mProgressDialog;

	// resource list
	private LinearLayout mResources;

	/**
	 * Container that holds one generated ImageView per image resource; it is emptied and refilled
	 * on each detail reload.
	 */
	private LinearLayout mImageResource;

	/**
	 * Made visible when a resource of kind "16", "10" or "15" is loaded into the video player.
	 */
	private RelativeLayout mVideoLayout;

	/**
	 * URL of the last image resource added during a detail load; the share dialog uses it as its
	 * image, so it stays null when the topic has no image resource.
	 */
	private String imageUrl;

	// 分页开始的位置
	private int mPageIndex = 0;
	/**
	 * True means another comment page may be requested; onScroll clears it before starting a
	 * fetch, and the 110 branch sets it back only when the page held comments, so an empty page
	 * stops further paging.
	 */
	private boolean mFinished = true;

	/**
	 * Created when the activity is constructed on the main thread, so messages sent from the
	 * worker threads are handled on the UI thread.
	 */
	Handler mHandler = new SimpleHandle(this);

	/**
	 * Loads the topic detail; the username is sent as an empty string for guests, so this runner
	 * may start before login.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("zhi.findById");
			params.put("b", topicId);
			params.put("n", getUserInfo() == null ? "" : getUserInfo().getUsername());
			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					// A parse failure lands in the catch and becomes code -2; a blank response
					// becomes -3.
					KnowDetailInfo item = JSONObject.toJavaObject(j, KnowDetailInfo.class);
					msg.what = 111;
					msg.obj = item;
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
	 * Records a recommendation; getUserInfo is used without a null check, so it is only started
	 * from onClick after the login check.
	 */
	Runnable mRunnable4Recommendation = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("recommend.add");
			params.put("id", topicId);
			params.put("uid", getUserInfo().getUsername());
			params.put("mt", "002");
			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					String respCode = JSONObject.parseObject(resp).getString("respCode");

					// Only respCode "490200" counts as success here and in the other runners; any
					// other code maps to this action's own failure code.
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
	 * Fetches comment page mPageIndex for the topic under the same module type "002" used by the
	 * other calls.
	 */
	Runnable mRunnable4FindCommentList = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("comment.list");
			params.put("id", topicId);
			params.put("mt", "002");
			params.put("cup", String.valueOf(mPageIndex));
			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();
			System.out.println(resp);
			// The index advances right after the request, whatever the result, so a failed page is
			// skipped rather than retried.
			mPageIndex++;

			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");

					// When the code is not success or the data is blank, msg.what keeps its
					// default 0, which the handler only uses to dismiss the dialog; mFinished then
					// stays false and paging stops.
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

			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Adds the topic to the user's favorites; success is 106 and a rejected request -5.
	 */
	Runnable mRunnable4Favorite = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("store.add");
			params.put("id", topicId);
			params.put("uid", getUserInfo().getUsername());
			params.put("mt", "002");
			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					String respCode = JSONObject.parseObject(resp).getString("respCode");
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
	 * Records the share on the server first; the share sheet opens only after the handler receives
	 * 107.
	 */
	Runnable mRunnable4Share = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("reword.add");
			params.put("id", topicId);
			params.put("mt", "002");
			params.put("un", getUserInfo().getUsername());
			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					String respCode = JSONObject.parseObject(resp).getString("respCode");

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

	Runnable mRunnable4Comment = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("comment.save");
			params.put("id", topicId);
			params.put("mt", "002");
			params.put("ru", getUserInfo().getUsername());
			// The comment text is sent Base64-encoded from the platform default charset;
			// Base64.DEFAULT wraps long output with line breaks.
			params.put("rc", Base64.encodeToString(mCommentContent.getText().toString().getBytes(), Base64.DEFAULT));
			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					String respCode = JSONObject.parseObject(resp).getString("respCode");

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initialization, which looks up every view by id.
		setContentView(R.layout.know_topic_detail_vote_result_layout);
		if (null != getIntent()) {
			this.topicId = getIntent().getStringExtra("know_details_id");
		}
		// Defaults to -1 when the extra is absent, so back navigation then behaves normally.
		from = getIntent().getIntExtra("from", -1);
		initTopReturn(this, null);
		initTopMenu(this, "zhi");

		initialization();
	}

	@Override
	protected void onResume() {
		mScroll.smoothScrollBy(0, 0);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, an entry marked from == 1 also opens KnowActivity
		// before this activity finishes.
		super.onBackPressed();
		if (1 == from) {
			Intent mIntent = new Intent(this, KnowActivity.class);
			startActivity(mIntent);
			finish();
		}
	}

	/**
	 * Binds views and listeners, shows the waiting dialog, and starts the first detail load.
	 */
	private void initialization() {

		mTitle = (TextView) findViewById(R.id.tv_topic_title);
		mTopicAuthor = (TextView) findViewById(R.id.tv_current_user_name);
		mTopicAuthorLogo = (CircleImageView) findViewById(R.id.iv_current_user_logo);
		mCount = (TextView) findViewById(R.id.tv_topic_count);
		mResources = (LinearLayout) findViewById(R.id.ll_resources);

		mVideoLayout = (RelativeLayout) findViewById(R.id.ll_video);

		mRecommendationCount = (TextView) findViewById(R.id.tv_recommendation_count);
		mFavoriteCount = (TextView) findViewById(R.id.tv_favorite_count);
		mShareCount = (TextView) findViewById(R.id.tv_share_count);
		mCommentCount = (TextView) findViewById(R.id.tv_comment_count);

		mVoteTitle = (TextView) findViewById(R.id.tv_vote_title);

		mScroll = (ScrollView) findViewById(R.id.sv_scroll);
		mCommentList = (InnerListView) findViewById(R.id.lv_know_detail_comment);
		mCommentContent = (EditText) findViewById(R.id.et_comment_content);
		mCommentApply = (Button) findViewById(R.id.bt_comment_apply);
		mRecommendation = (LinearLayout) findViewById(R.id.iv_recommendation);
		mFavorite = (LinearLayout) findViewById(R.id.iv_favorite);
		mShare = (LinearLayout) findViewById(R.id.iv_share);
		mCommentContentInputLength = (TextView) findViewById(R.id.tv_comment_input_length);

		mVoteResult = (NestedListView) findViewById(R.id.lv_vote_result_list);

		mSearch = (ImageView) findViewById(R.id.iv_search);
		mPublish = (ImageView) findViewById(R.id.iv_publish);

		mImageResource = (LinearLayout) findViewById(R.id.image_resource);

		// 自定义的等待窗
		mProgressDialog = this.createProgressDialog(this);
		// The dialog stays up until the first handler message, whatever its code, dismisses it.
		this.showProgressDialog(mProgressDialog);

		mCommentList.setParentScrollView(mScroll);
		mCommentList.setDividerHeight(0);
		mVoteResult.setDividerHeight(0);
		// Registering the listener makes the list report an initial scroll; on the empty list 0 +
		// 0 equals a total of 0, so the first comment page is requested at once.
		mCommentList.setOnScrollListener(this);

		mRecommendation.setOnClickListener(this);
		mFavorite.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mCommentApply.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mPublish.setOnClickListener(this);

		mCommentContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A guest is sent to login as soon as they start typing a comment.
				if (getUserInfo() == null) {
					login(getApplication());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// For example 12 typed characters show "12/300"; the limit is displayed here, not
				// enforced.
				mCommentContentInputLength.setText(new StringBuilder(String.valueOf(s.length())).append("/300")
						.toString());
			}
		});

		// 填充内容数据
		Thread t = new Thread(mRunnable);
		// First detail load; the reply arrives as message 111.
		t.start();

	}

	@Override
	public void onClick(View v) {
		// Each action needing an account sends guests to login instead of starting its runner.
		switch (v.getId()) {

		case R.id.iv_recommendation:
			if (getUserInfo() == null) {
				login(this);
			} else {
				Thread t = new Thread(mRunnable4Recommendation);
				t.start();
			}
			break;
		case R.id.iv_favorite:
			if (getUserInfo() == null) {
				login(this);
			} else {
				Thread t = new Thread(mRunnable4Favorite);
				t.start();
			}
			break;
		case R.id.iv_share:
			if (getUserInfo() == null) {
				login(this);
			} else {
				Thread t = new Thread(mRunnable4Share);
				t.start();

			}
			break;
		case R.id.iv_search:
			Intent mIntent = new Intent(this, SearchActivity.class);
			startActivity(mIntent);

			break;
		case R.id.iv_publish:
			if (getUserInfo() == null) {
				login(this.getApplicationContext());
			} else {
				Intent m1Intent = new Intent(this, PublishTopicActivity.class);
				startActivity(m1Intent);
			}
			break;
		case R.id.bt_comment_apply:
			if (getUserInfo() == null) {
				login(this);
			} else {
				// TextUtils.isEmpty checks only length, so whitespace-only text is still
				// submitted.
				if (TextUtils.isEmpty(mCommentContent.getText())) {
					showToast(getString(R.string.comment_null_or_empty));
				} else {
					Thread t = new Thread(mRunnable4Comment);
					t.start();

				}
			}
			break;

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// For example first visible 3 plus 5 visible rows gives 8; with 8 items in total the end
		// is reached and a page is fetched.
		int totalCount = firstVisibleItem + visibleItemCount;

		if (totalCount == totalItemCount && mFinished) {

			mFinished = false;
			Thread t = new Thread(mRunnable4FindCommentList);
			t.start();
		}

	}

	/**
	 * Static and holding a WeakReference, so queued messages do not keep a finished activity
	 * alive; a cleared reference drops the message.
	 */
	static class SimpleHandle extends Handler {

		WeakReference<KnowDetail4VoteResultActivity> mActivity;

		SimpleHandle(KnowDetail4VoteResultActivity activity) {
			mActivity = new WeakReference<KnowDetail4VoteResultActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final KnowDetail4VoteResultActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}

			// Every message dismisses the dialog, including the what 0 sent for a rejected comment
			// page.
			curr.destoryProgressDialog(curr.mProgressDialog);

			switch (msg.what) {
			case -7:
				curr.showToast(curr.getString(R.string.add_comment_failure));
				break;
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
				curr.showToast(curr.getString(R.string.system_inner_error));
				break;

			// Re-running the detail load refreshes the displayed counts after the action.
			case 105:
				curr.showToast(curr.getString(R.string.recommendation_success));
				new Thread(curr.mRunnable).start();
				break;
			case 106:
				curr.showToast(curr.getString(R.string.favorite_success));
				new Thread(curr.mRunnable).start();
				break;
			case 107:
				// Builds the share sheet from the current title and the stored image URL.
				ShareSDK.initSDK(curr);
				OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();
				oks.setTitle(curr.mTitle.getText().toString());
				oks.setText(" http://www.share-portal.example");
				oks.setImageUrl(curr.imageUrl);
				oks.setUrl("http://www.share-portal.example");
				oks.setTitleUrl("http://www.share-portal.example");
				oks.show(curr);
				new Thread(curr.mRunnable).start();

				break;
			case 108:
				curr.showToast(curr.getString(R.string.add_comment_success));
				curr.mCommentContent.setText("");

				// Resets paging: mFinished is cleared so onScroll cannot start a second fetch
				// while page 0 loads, and the adapter is emptied so the reloaded comments replace
				// the old ones.
				curr.mFinished = false;
				curr.mPageIndex = 0;
				if (curr.mCommentList.getAdapter() != null) {
					((CommentListAdapter) curr.mCommentList.getAdapter()).removeAll();
				}

				Thread t = new Thread(curr.mRunnable);
				Thread t2 = new Thread(curr.mRunnable4FindCommentList);

				t.start();
				t2.start();

				break;
			case 110:

				@SuppressWarnings("unchecked")
				List<CommentInfo> comments = (List<CommentInfo>) msg.obj;

				if (curr.mCommentList.getAdapter() == null) {
					// The first page creates the adapter; later pages are appended to it.
					CommentListAdapter adapter = new CommentListAdapter(curr, comments, "002");
					curr.mCommentList.setAdapter(adapter);
				} else {
					((CommentListAdapter) curr.mCommentList.getAdapter()).addData(comments);
				}

				// A null or empty page keeps mFinished false, ending further fetches until a new
				// comment resets paging.
				if (null != comments && comments.size() > 0) {
					curr.mFinished = true;
				} else {
					curr.mFinished = false;
				}

				// Scrolls the outer view back to the top after the list grows.
				curr.mScroll.pageScroll(ScrollView.FOCUS_UP);
				break;
			case 111:
				KnowDetailInfo item = (KnowDetailInfo) msg.obj;

				// Cleared first so a reload after an action does not add the images twice.
				curr.mImageResource.removeAllViews();
				if (item.getCoreQuestion() != null && item.getCoreQuestion().size() > 0) {
					CoreQuestion cq = item.getCoreQuestion().get(0);
					curr.mTitle.setText(cq.getTitle());
					curr.mTopicAuthor.setText(StringUtils.isNotBlank(item.getCreator()) ? item.getCreator() : "");
					// A null count is shown as "0"; the other counts below follow the same rule.
					curr.mCount.setText(cq.getPreviews_count() == null ? "0" : String.valueOf(cq.getPreviews_count()));
					curr.mRecommendationCount.setText(cq.getRecommend_count() == null ? "0" : String.valueOf(cq
							.getRecommend_count()));
					curr.mFavoriteCount.setText(cq.getStores_count() == null ? "0" : String.valueOf(cq
							.getStores_count()));
					curr.mShareCount.setText(cq.getForward_count() == null ? "0" : String.valueOf(cq.getForward_count()
							.toString()));
					// The answer field is shown as the comment count, with "0" for a blank value.
					curr.mCommentCount.setText(StringUtils.isBlank(cq.getAnswer()) ? "0" : cq.getAnswer());
					curr.mVoteTitle.setText(cq.getTitle());

					if (item.getHdhtResources() != null && item.getHdhtResources().size() > 0) {

						for (int i = 0; i < item.getHdhtResources().size(); i++) {

							ResourceInfo res = item.getHdhtResources().get(i);

							// Kinds "16", "10" and "15" go to the video player; any other resource
							// with a non-blank URL is shown as an image.
							if (StringUtils.equals("16", res.getFile_app_kinds())) {
								curr.initBViewoView(ImageUtils.getImageUrl(res.getAbsolute_url()));
								curr.onResume();
								curr.mVideoLayout.setVisibility(View.VISIBLE);
							} else if (StringUtils.equals("10", res.getFile_app_kinds()) || StringUtils.equals("15", res.getFile_app_kinds())) {
								curr.initBViewoView(ImageUtils.getImageUrl(res.getAbsolute_url()));
								curr.onResume();
								curr.mVideoLayout.setVisibility(View.VISIBLE);

							} else {
								if (StringUtils.isNotBlank(res.getAbsolute_url())) {

									final String imageUrl = ImageUtils.getImageUrl(res.getAbsolute_url());
									curr.imageUrl = imageUrl;
									ImageView image = new ImageView(curr);
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT, 600);
									lp.setMargins(60, 0, 60, 0);
									image.setLayoutParams(lp);
									image.setScaleType(ImageView.ScaleType.FIT_XY);
									curr.mImageResource.addView(image);

									// Glide loads the image at 800 by 600 and caches the
									// transformed result on disk, with a placeholder until it
									// arrives.
									Glide.with(curr).load(imageUrl).fitCenter().override(800, 600)
											.diskCacheStrategy(DiskCacheStrategy.RESULT)
											.placeholder(R.drawable.image_place_background).crossFade().into(image);

									// Tapping an image opens ImageShower with that image's URL.
									image.setOnClickListener(new View.OnClickListener() {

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
				}

				// 投票结果
				if (null != item.getVote() && !item.getVote().isEmpty()) {

					List<VoteInfo> votes = item.getVote();
					// The total vote count is passed to the adapter with the vote list.
					int totalVote = item.getSumvote();
					VoteListAdapter adapter = new VoteListAdapter(curr, votes, totalVote);
					curr.mVoteResult.setAdapter(adapter);
				}

				// The author's avatar loads only when a photo path is present.
				if (StringUtils.isNotBlank(item.getPhotopath())) {
					String imageUrl = ImageUtils.getImageUrl(item.getPhotopath());
					Glide.with(curr).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade()
							.into(curr.mTopicAuthorLogo);
				}

				curr.mScroll.pageScroll(ScrollView.FOCUS_UP);
				break;

			default:
				break;
			}

			// Called after every branch, including the default for unknown codes.
			super.handleMessage(msg);
		}
	}
}
