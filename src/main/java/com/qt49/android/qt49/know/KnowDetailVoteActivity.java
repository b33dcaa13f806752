/*
 * Shows one vote-style topic and its comments, and sends the user's recommend, favorite, share,
 * comment and vote actions to the server. Each network call is a Runnable started on a new thread.
 * It posts a parameter map through HttpUtils and sends a Message whose what code SimpleHandler
 * switches on, on the main thread. The detail reply (111) fills the title, counters, creator,
 * avatar, vote radio buttons and media. Comment pages (110) are added to the list adapter. Some
 * replies trigger follow-up fetches: successful actions reload the detail, and a saved comment
 * also restarts the comment paging. The shared state that ties the threads to the handler is
 * mPageIndex, mCommentGeneration, mFinished, voteId and imageUrl.
 */
package com.qt49.android.qt49.know;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.BVideoViewBaseActivity;
import com.qt49.android.qt49.ImageShower;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.CommentListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.view.CircleImageView;
import com.qt49.android.qt49.view.InnerListView;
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
 * Also acts as its own click, list-scroll and radio-group listener, so all the user's actions come
 * back into this one object.
 */
public class KnowDetailVoteActivity extends BVideoViewBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "KnowDetailVoteActivity";

	private TextView mTitle;
	private TextView mCount;
	private ImageView mSearch;
	private ImageView mPublish;
	private ImageView mBack;

	private InnerListView mCommentList;
	private Button mCommentApply;
	private LinearLayout mRecommendation;
	private TextView mRecommendationCount;
	private LinearLayout mFavorite;
	private TextView mFavoriteCount;
	private LinearLayout mShare;
	private TextView mShareCount;
	private TextView mCommentCount;
	private TextView mCommentContentInputLength;
	private EditText mCommentContent;
	private ScrollView mScroll;

	private Dialog mProgressDialog;

	private String detailId;
	/**
	 * Holds the most recently loaded avatar or picture URL. The share sheet in case 107 uses it as
	 * its image.
	 */
	private String imageUrl;
	/**
	 * Page number sent as "cup" for the comment list. It starts at 0, and only the handler moves
	 * it on, once a reply for exactly this page and generation has been added to the list.
	 */
	private int mPageIndex = 0;
	/**
	 * Gate for onScroll: a new page fetch may start only while this is true. It is set to false
	 * when a fetch starts and back to true only in case 110 with a non-empty page. An empty page
	 * or any error reply therefore stops further automatic loads.
	 */
	private boolean mFinished = true;// 滑动状态的标识
	// Raised when the comment list is reloaded, so replies to older requests are ignored.
	private int mCommentGeneration = 0;
	private LinearLayout mResources;
	private LinearLayout mVideoResources;
	private TextView mDiscript;
	private RelativeLayout mVideoLayout;//视频

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A jt_type of "2" makes the detail handler play the first resource as video, and "1"
		// lists the resources as pictures.
		jtType = getIntent().getStringExtra("jt_type");
		setContentView(R.layout.know_detail_vote_layout);
		this.initTopReturn(this, null);

		this.initTopMenu(this, "zhi");

		if (getIntent() != null) {
			detailId = getIntent().getStringExtra("know_details_id");
		}

		// Starts the detail fetch and shows the progress dialog; the handler closes the dialog
		// when the first reply arrives.
		this.initialization();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		mScroll.smoothScrollBy(0, 0);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private CircleImageView mUserLogo;
	private TextView mUserName;
	// vote
	private TextView mVoteTitle;
	private RadioGroup mVoteOptions;
	private Button mShowVoteResult;
	private LinearLayout mImageResources;

	/**
	 * Binds every view, wires the listeners and then starts the detail request. No comment thread
	 * is started here; the first page comes from onScroll.
	 */
	private void initialization() {
		mScroll = (ScrollView) findViewById(R.id.sv_scroll);
		mCommentList = (InnerListView) findViewById(R.id.lv_know_detail_comment);

		mRecommendation = (LinearLayout) findViewById(R.id.iv_recommendation);
		mFavorite = (LinearLayout) findViewById(R.id.tv_favorite);
		mShare = (LinearLayout) findViewById(R.id.iv_share);
		mRecommendationCount = (TextView) findViewById(R.id.tv_recommendation_count);
		mFavoriteCount = (TextView) findViewById(R.id.tv_favorite_count);
		mShareCount = (TextView) findViewById(R.id.tv_share_count);

		mCommentCount = (TextView) findViewById(R.id.tv_comment_count);
		mCommentContentInputLength = (TextView) findViewById(R.id.tv_comment_input_length);
		mCommentContent = (EditText) findViewById(R.id.et_comment_content);
		mCommentApply = (Button) findViewById(R.id.bt_comment_apply);

		mUserLogo = (CircleImageView) findViewById(R.id.iv_current_user_logo);
		mUserName = (TextView) findViewById(R.id.tv_current_user_name);

		mTitle = (TextView) findViewById(R.id.tv_topic_title);
		mCount = (TextView) findViewById(R.id.tv_topic_count);
		mVoteTitle = (TextView) findViewById(R.id.tv_vote_title);
		mVoteOptions = (RadioGroup) findViewById(R.id.rg_vote_options);

		mShowVoteResult = (Button) findViewById(R.id.bt_show_vote_result);

		mSearch = (ImageView) findViewById(R.id.iv_search);
		mPublish = (ImageView) findViewById(R.id.iv_publish);

		mProgressDialog = createProgressDialog(this);
		mDiscript = (TextView) findViewById(R.id.kd_vote_discript);
		mResources = (LinearLayout) findViewById(R.id.kd_vote_resources);
		mVideoResources = (LinearLayout) findViewById(R.id.ll_resources);
		mImageResources = (LinearLayout) findViewById(R.id.image_resource);
		// Whichever message the handler gets first closes this dialog, success or failure.
		showProgressDialog(mProgressDialog);

		mCommentList.setParentScrollView(mScroll);
		mRecommendation.setOnClickListener(this);
		mFavorite.setOnClickListener(this);
		mShare.setOnClickListener(this);

		mCommentApply.setOnClickListener(this);
		// 去掉ListView的分割线
		mCommentList.setDividerHeight(0);
		// 绑定监听函数
		mCommentList.setOnScrollListener(this);
		mShowVoteResult.setOnClickListener(this);

		mPublish.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mVideoLayout = (RelativeLayout) findViewById(R.id.ll_video);
		// Only displays the typed length, for example "5/300" after typing "hello"; this watcher
		// does not cut the input at 300. A guest who starts typing is sent to login first.
		mCommentContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				if (getUserInfo() == null) {
					login(getApplication());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				mCommentContentInputLength.setText(s.length() + "/300");
			}
		});

		Thread t = new Thread(mRunnable);
		t.start();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * 当下拉到listview最后一条时自动为用户获取数据
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible row 3 with 5 rows shown gives 8; if the adapter holds 8 rows, the
		// last row is on screen. An empty list also matches (0 + 0 == 0), which is how the first
		// page gets requested.
		int totalCount = firstVisibleItem + visibleItemCount;
		// 当当前到达设置的最后一条记时执行
		if (totalCount == totalItemCount && mFinished) {
			// 自动加载,可以在这里放置异步加载数据的代码
			mFinished = false;
			Thread t = new Thread(mRunnable4FindCommentList);
			t.start();
		}
	}

	/**
	 * Every action except search checks for a logged-in user first, and calls login instead of
	 * starting the request when there is none.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {// 问题点赞
		case R.id.iv_recommendation:
			if (getUserInfo() == null) {
				login(getApplication());
			} else {
				Thread t = new Thread(mRunnable4Recommendation);
				t.start();
			}
			break;
		case R.id.iv_share:// 了文章分享
			if (getUserInfo() == null) {
				login(getApplication());
			} else {
				Thread t = new Thread(mRunnable4Share);
				t.start();
			}
			break;
		case R.id.iv_search:// 跳搜索界面
			Intent mIntent = new Intent(KnowDetailVoteActivity.this,
					SearchActivity.class);
			startActivity(mIntent);
			break;
		case R.id.iv_publish:// 发知吧
			if (getUserInfo() == null) {
				login(getApplicationContext());
			} else {

				mIntent = new Intent(KnowDetailVoteActivity.this,
						PublishTopicActivity.class);
				startActivity(mIntent);
			}
			break;

		case R.id.tv_favorite:// 收藏+1
			if (getUserInfo() == null) {
				login(getApplication());
			} else {
				Thread t = new Thread(mRunnable4Favorite);
				t.start();
			}
			break;
		case R.id.bt_show_vote_result:// 投票
			if (getUserInfo() == null) {
				login(getApplication());
			} else {
				// voteId stays blank until a radio option is checked, so the vote request cannot
				// start without a choice.
				if (StringUtils.isBlank(voteId)) {
					showToast("请选择一个投票项");
				} else {
					Thread t = new Thread(mRunnable4Vote);
					t.start();
				}
			}
			break;
		case R.id.bt_comment_apply:// 发布评论

			if (getUserInfo() == null) {
				login(getApplication());
			} else {
				Thread t = new Thread(mRunnable4Comment);
				t.start();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String voteId;
	private String jtType;

	/**
	 * Fetches the topic detail ("zhi.findById"). Guests send an empty "n", and logged-in users
	 * send their username. The whole reply body is mapped onto KnowDetailInfo.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("zhi.findById");
			if (getUserInfo() == null) {
				params.put("n", "");
			} else {
				params.put("n", getUserInfo().getUsername());
			}
			params.put("b", detailId);
			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					com.alibaba.fastjson.JSONObject j = JSONObject
							.parseObject(resp);
					KnowDetailInfo item = j.toJavaObject(j,
							KnowDetailInfo.class);
					// If mapping yields null, what stays 0 and the handler only closes the dialog.
					if (item != null) {
						msg.what = 111;
						msg.obj = item;
					}
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;// 解析出错
				}
			} else {
				msg.what = -3;// 数据为空
			}
			mHandler.sendMessage(msg);

		}
	};
	Runnable mRunnable4FindCommentList = new Runnable() {

		@Override
		public void run() {
			// A blank detailId only delays the request by one second; the request is still sent
			// afterwards.
			if (StringUtils.isBlank(detailId)) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Map<String, String> params = HttpUtils
					.getCommonMap("comment.list");
			params.put("id", detailId);
			params.put("mt", "002");
			// Page and generation are read before the post, so the reply can be matched against
			// the state at request time and not the state when it returns.
			final int page = mPageIndex;
			final int generation = mCommentGeneration;
			params.put("cup", String.valueOf(page));
			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					com.alibaba.fastjson.JSONObject j = JSONObject
							.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					// Only code "490200" with a non-blank respData gives 110. Any other code
					// leaves what at 0, so mFinished stays false and scrolling loads no more
					// pages.
					if (StringUtils.equals("490200", respCode)
							&& StringUtils.isNotBlank(respData)) {
						List<CommentInfo> comments = com.alibaba.fastjson.JSON
								.parseArray(respData, CommentInfo.class);

						msg.what = 110;

						msg.obj = comments;
					}
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;// 解析出错
				}
			} else {
				msg.what = -3;// 数据为空
			}
			// The requested page and reload generation go with the reply; the handler moves the
			// page index on when that page is added to the list.
			msg.arg1 = page;
			msg.arg2 = generation;
			mHandler.sendMessage(msg);

		}
	};
	/**
	 * Sends a recommendation ("recommend.add") for this topic under the user's name. Code "490200"
	 * maps to 105 and any other code to -4.
	 */
	Runnable mRunnable4Recommendation = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("recommend.add");
			params.put("id", detailId);
			params.put("uid", getUserInfo().getUsername());
			params.put("mt", "002");
			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					com.alibaba.fastjson.JSONObject j = JSONObject
							.parseObject(resp);
					String respCode = j.getString("respCode");
					if (StringUtils.equals("490200", respCode)) {
						msg.what = 105;
					} else {
						msg.what = -4;
					}
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;// 解析出错
				}
			} else {
				msg.what = -3;// 数据为空
			}
			mHandler.sendMessage(msg);

		}
	};

	/**
	 * Same shape as the recommendation request but for "store.add"; success is 106 and failure -5.
	 */
	Runnable mRunnable4Favorite = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("store.add");
			params.put("id", detailId);
			params.put("uid", getUserInfo().getUsername());
			params.put("mt", "002");
			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					com.alibaba.fastjson.JSONObject j = JSONObject
							.parseObject(resp);
					String respCode = j.getString("respCode");
					if (StringUtils.equals("490200", respCode)) {
						msg.what = 106;
					} else {
						msg.what = -5;
					}
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;// 解析出错
				}
			} else {
				msg.what = -3;// 数据为空
			}
			mHandler.sendMessage(msg);

		}
	};
	/**
	 * Records a share ("reword.add"). Every parsed reply, whatever its respCode, yields 107, so
	 * the share sheet opens in either case.
	 */
	Runnable mRunnable4Share = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("reword.add");
			params.put("id", detailId);
			params.put("mt", "002");
			params.put("un", getUserInfo().getUsername());
			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					com.alibaba.fastjson.JSONObject j = JSONObject
							.parseObject(resp);
					String respCode = j.getString("respCode");
					if (StringUtils.equals("490200", respCode)) {
						msg.what = 107;
					} else {
						msg.what = 107;
					}
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;// 解析出错
				}
			} else {
				msg.what = -3;// 数据为空
			}
			mHandler.sendMessage(msg);

		}
	};

	Runnable mRunnable4Comment = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("comment.save");
			params.put("id", detailId);
			params.put("mt", "002");
			params.put("ru", getUserInfo().getUsername());

			// The comment text is encoded from the platform-default byte encoding. Base64.DEFAULT
			// also inserts line breaks into the encoded value.
			params.put("rc", Base64.encodeToString(mCommentContent.getText()
					.toString().getBytes(), Base64.DEFAULT));
			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					com.alibaba.fastjson.JSONObject j = JSONObject
							.parseObject(resp);
					String respCode = j.getString("respCode");
					if (StringUtils.equals("490200", respCode)) {
						msg.what = 108;
					} else {
						msg.what = -7;
					}
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;// 解析出错
				}
			} else {
				msg.what = -3;// 数据为空
			}
			mHandler.sendMessage(msg);

		}
	};
	/**
	 * Saves the vote: the checked option's tag goes under "uid" and the username under "mt".
	 * Success 112 moves to the result screen, and any other code gives -9.
	 */
	Runnable mRunnable4Vote = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("vote.save");
			params.put("id", detailId);

			params.put("uid", voteId);
			params.put("mt", getUserInfo().getUsername());

			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					com.alibaba.fastjson.JSONObject j = JSONObject
							.parseObject(resp);
					String respCode = j.getString("respCode");
					if (StringUtils.equals("490200", respCode)) {
						msg.what = 112;
					} else {
						msg.what = -9;
					}
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;// 解析出错
				}
			} else {
				msg.what = -3;// 数据为空
			}
			mHandler.sendMessage(msg);

		}
	};

	/**
	 * Created per activity instance; all runnables send to this handler, so their results are
	 * applied on the main thread.
	 */
	Handler mHandler = new SimpleHandler(this);

	/**
	 * Static, holding the activity only through a WeakReference, so queued messages do not keep a
	 * closed activity in memory. Messages that arrive after it is collected are dropped.
	 */
	static class SimpleHandler extends Handler {
		WeakReference<KnowDetailVoteActivity> mActivity;

		SimpleHandler(KnowDetailVoteActivity activity) {
			mActivity = new WeakReference<KnowDetailVoteActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final KnowDetailVoteActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}

			curr.destoryProgressDialog(curr.mProgressDialog);
			switch (msg.what) {
			case -9:
				curr.showToast("投票失败");
				break;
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
				curr.showToast(curr
						.getString(R.string.network_not_connect_or_busy));
				break;
			case -2:
				curr.showToast(curr.getString(R.string.system_inner_error));
				break;
			// After a saved comment, the detail is fetched again for fresh counters and the
			// comment list is rebuilt from page 0. Raising the generation makes case 110 drop any
			// page still in flight from before the reset.
			case 108:
				curr.mCommentContent.setText("");
				curr.showToast(curr.getString(R.string.add_comment_success));
				Thread t = new Thread(curr.mRunnable);
				curr.mPageIndex = 0;
				curr.mCommentGeneration++;
				if (curr.mCommentList.getAdapter() != null) {
					((CommentListAdapter) curr.mCommentList.getAdapter())
							.removeAll();
				}
				Thread t2 = new Thread(curr.mRunnable4FindCommentList);
				t.start();
				t2.start();
				break;
			// Reloads the detail so the recommendation counter shows the server's new value; 106
			// and 107 do the same.
			case 105:
				curr.showToast(curr.getString(R.string.recommendation_success));
				new Thread(curr.mRunnable).start();
				break;
			case 106:
				curr.showToast(curr.getString(R.string.favorite_success));
				new Thread(curr.mRunnable).start();
				break;
			case 107:
				// Opens the share sheet with the topic title and the last loaded image, then
				// reloads the detail so the share count refreshes.
				ShareSDK.initSDK(curr);
				OnekeyShare oks = new OnekeyShare();
				oks.disableSSOWhenAuthorize();

				oks.setTitle(curr.mTitle.getText().toString());
				oks.setText(curr.mTitle.getText() + "~ http://www.share-site.example");
				oks.setImageUrl(curr.imageUrl);
				oks.setUrl("http://www.share-site.example");
				oks.setTitleUrl("http://www.share-site.example");
				// 启动分享GUI
				oks.show(curr);
				new Thread(curr.mRunnable).start();

				break;
			case 110:
				// Example: page 2 is requested at generation 0, and then a comment is posted,
				// raising the generation to 1. The late reply carries arg2 0, so it is ignored and
				// cannot be added to the fresh list.
				if (msg.arg1 != curr.mPageIndex
						|| msg.arg2 != curr.mCommentGeneration) {
					break;
				}
				// Advanced before the rows are added, so the next scroll fetch asks for the
				// following page.
				curr.mPageIndex++;
				@SuppressWarnings("unchecked")
				List<CommentInfo> comments = (List<CommentInfo>) msg.obj;
				CommentListAdapter mAdapter;
				if (curr.mCommentList.getAdapter() == null) {
					mAdapter = new CommentListAdapter(curr, comments, "002");
					curr.mCommentList.setAdapter(mAdapter);
				} else {
					((CommentListAdapter) curr.mCommentList.getAdapter())
							.addData(comments);
				}

				// An empty page means there are no more comments; leaving mFinished false stops
				// onScroll from requesting again.
				if (comments != null && comments.size() > 0) {
					curr.mFinished = true;
				} else {
					curr.mFinished = false;
				}
				curr.mScroll.pageScroll(ScrollView.FOCUS_UP);

				break;
			case 111:
				KnowDetailInfo item = (KnowDetailInfo) msg.obj;

				// Cleared first because the detail is reloaded after actions, and the pictures
				// would otherwise be added twice.
				curr.mImageResources.removeAllViews();
				// Only the first CoreQuestion is shown, and a missing counter is shown as "0".
				if (item.getCoreQuestion() != null
						&& item.getCoreQuestion().size() > 0) {
					CoreQuestion cq = item.getCoreQuestion().get(0);
					curr.mTitle.setText(cq.getTitle());
					curr.mCount.setText(cq.getPreviews_count() == null ? "0"
							: String.valueOf(cq.getPreviews_count()));
					curr.mRecommendationCount.setText(cq.getRecommend_count() == null ? "0"
							: String.valueOf(cq.getRecommend_count()));
					curr.mFavoriteCount.setText(cq.getStores_count() == null ? "0"
							: String.valueOf(cq.getStores_count()));
					curr.mShareCount.setText(cq.getForward_count() == null ? "0"
							: String.valueOf(cq.getForward_count()));
					curr.mCommentCount
							.setText(StringUtils.isNotBlank(cq.getAnswer()) ? String
									.valueOf(cq.getAnswer()) : "0");
					curr.mVoteTitle.setText(cq.getTitle());
				}

				curr.mUserName
						.setText(StringUtils.isNotBlank(item.getCreator()) ? item
								.getCreator() : "");

				// The options are rebuilt on every detail reply, numbered from 1, for example
				// "1.xxx". Each button's tag is the vote id that onCheckedChanged copies into
				// voteId.
				if (item.getVote() != null && item.getVote().size() > 0) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(20, 0, 0, 0);
					curr.mVoteOptions
							.setOnCheckedChangeListener(curr);
					curr.mVoteOptions.removeAllViews();
					int index = 1;
					for (VoteInfo vote : item.getVote()) {
						RadioButton mRadio = new RadioButton(curr);
						mRadio.setLayoutParams(lp);
						mRadio.setText(index + "." + vote.getVote());
						mRadio.getPaint().setFakeBoldText(true);
						mRadio.setTextColor(curr.getResources().getColor(
								R.color.vote_options_text_color));
						mRadio.setTextSize(18);
						mRadio.setTag(vote.getId());
						curr.mVoteOptions.addView(mRadio);
						index++;
					}

				}
				// 头像显示
				if (StringUtils.isNotBlank(item.getPhotopath())) {
					// Stored as the share image. A picture resource loaded further down replaces
					// it, so the last picture wins.
					String imageUrl = ImageUtils.getImageUrl(item.getPhotopath());
					curr.imageUrl = imageUrl;
					Glide.with(curr)
							.load(imageUrl)
							.diskCacheStrategy(DiskCacheStrategy.RESULT)
							.crossFade().into(curr.mUserLogo);
				}
				List<ResourceInfo> resources = item.getHdhtResources();
				if (resources != null && resources.size() > 0) {
					// For type "2" only the first resource is used, and only when it has a URL. It
					// is played in the video layout, which is then made visible.
					if (StringUtils.equals("2", curr.jtType)) {
						ResourceInfo res = resources.get(0);
						if(StringUtils.isNotBlank(res.getAbsolute_url())){
							curr.initBViewoView(ImageUtils.getImageUrl(res.getAbsolute_url()));
							curr.onResume();
							curr.mVideoLayout.setVisibility(View.VISIBLE);
							curr.mVideoResources.setVisibility(View.VISIBLE);
						}
					}else if(StringUtils.equals("1", curr.jtType)){
						for (ResourceInfo res : resources) {
							// 视频
							if (StringUtils.equals("10", res.getFile_app_kinds())
									|| StringUtils.equals("15",
											res.getFile_app_kinds())) {
								if(StringUtils.isNotBlank(res.getAbsolute_url())){
								}
							}
							// 语音 //未知
							else if (StringUtils.equals("16",
									res.getFile_app_kinds())) {
								if(StringUtils.isNotBlank(res.getAbsolute_url())){
								}
							}
							// 图片
							else if (StringUtils.isNotBlank(res
									.getAbsolute_url())) {
								// Each picture gets its own full-width view 1000 px tall. Glide
								// loads it scaled to fit within 800 x 600 and shows a placeholder
								// until then.
								ImageView image = new ImageView(curr);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										1000);
								image.setLayoutParams(lp);
								image.setScaleType(ImageView.ScaleType.FIT_XY);
								curr.mImageResources.addView(image);
	
								final String imageUrl = ImageUtils
										.getImageUrl(res.getAbsolute_url());
								if (StringUtils.isNotBlank(imageUrl)) {
									curr.imageUrl =imageUrl;
									Glide.with(curr)
											.load(imageUrl)
											.fitCenter()
											.override(800, 600)
											.diskCacheStrategy(
													DiskCacheStrategy.RESULT)
											.placeholder(
													R.drawable.image_place_background)
											.crossFade().into(image);
									// Tapping a picture opens ImageShower with that picture's URL
									// in "image_url".
									image.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent mIntent = new Intent(
													curr,
													ImageShower.class);
											mIntent.putExtra("image_url",
													imageUrl);
											curr.startActivity(mIntent);
										}
									});
								}
							}
						}
					}
				}else{
					// With no resources at all, the whole resources block is hidden.
					curr.mResources.setVisibility(View.GONE);
				}

				
				curr.mScroll.pageScroll(ScrollView.FOCUS_UP);
				break;
			case 112:
				curr.showToast("投票成功");
				// Opens the result screen for this topic; "from" set to 1 marks that it came from
				// voting. This screen then finishes, so Back does not return to the vote form.
				Intent mIntent = new Intent(curr,
						KnowDetail4VoteResultActivity.class);
				mIntent.putExtra("know_details_id", curr.detailId);
				// 从投票界面来
				mIntent.putExtra("from", 1);
				curr.startActivity(mIntent);
				curr.finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Radio buttons added in code get ids generated by the RadioGroup, which is why findViewById
	 * can find the checked one here. Its tag, the vote id, becomes voteId for the vote request.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton rb = (RadioButton) findViewById(checkedId);
		String tag = rb.getTag().toString();
		voteId = tag;
	}
}
