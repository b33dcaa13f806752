/*
 * Shows one shared skill resource, with its title, an optional video, its counters and a paged
 * comment list, and lets a logged-in user comment on it, recommend it, favorite it or share it.
 * Each network call runs in a Runnable on a new thread, posts form parameters through HttpUtils,
 * and reports back with a Message whose what code picks a branch in SimpleHandler on the main
 * thread. onCreate reads the resource id from the Intent and starts the resource fetch. That
 * result starts the counts fetch, and each successful user action fetches the counts again.
 * Comment paging is coordinated through mPageIndex and mFinished, which the workers, onScroll and
 * the handler all read and write.
 */
package com.qt49.android.qt49.share;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.alibaba.fastjson.JSON;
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

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ShareMajorDetailActivity extends BVideoViewBaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	private static final String TAG = "ShareMajorDetailActivity";

	private TextView mParentMajorCategoryName;

	private TextView mDetailTitle, mDetailBrowserCount, mCommentInputLength;

	private LinearLayout mResources;

	private TextView mRecommendationCount;

	private TextView mFavoriteCount;

	private TextView mCommentCount;

	private TextView mShareCount;

	private ImageView mCategoryLogo;

	private InnerListView mCommentList;

	private ScrollView mScrollView;

	private EditText mComment;

	private LinearLayout mRecommendationApply, mFavoriteApply, mShareApply;

	private Button mCommentApply;

	private ImageView mBack;

	/**
	 * The category picture from the Intent, shown as the logo. It stays null when the extra is
	 * absent, and the logo is then left empty.
	 */
	private Bitmap bitmap;

	/**
	 * The resource id from the Intent. Every request sends it, as id or, for the counts, as b.
	 */
	private String majorResId;

	private String parentMajorCategoryName;

	/**
	 * The next comment page to request, starting at 0. Only the handler advances it, and only when
	 * the page it expects arrives.
	 */
	private int mPageIndex = 0;

	/**
	 * Gate for comment paging. When true, onScroll may start a fetch, and it sets the flag to
	 * false at once. The flag becomes true again only after a non-empty page, a failure, or a
	 * newly saved comment.
	 */
	private boolean mFinished = true;

	/**
	 * Created and shown in initialization. Any message that reaches the handler dismisses it.
	 */
	private Dialog mProgressDialog;

	/**
	 * Fetches the resource details. With the success code and a non-empty array, the first element
	 * is sent as 86. An empty array or another code sends -1. The success code with a blank
	 * respData leaves what at 0. Both -1 and 0 fall to the handler's default toast.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("zyjn.getxqahinfo");
			params.put("id", majorResId);
			params.put("t", "");
			params.put("it", "");
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					// A response counts as successful only when respCode equals 490200. Every
					// worker here uses the same check.
					if (StringUtils.equals("490200", respCode)) {
						if (StringUtils.isNotBlank(respData)) {
							List<ResourceInfo> list = JSON.parseArray(respData, ResourceInfo.class);
							if (list != null && list.size() > 0) {
								msg.what = 86;
								msg.obj = list.get(0);
							} else {
								msg.what = -1;
							}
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

	/**
	 * Fetches one comment page. The page number is read once into page, so the value sent and the
	 * value returned in arg1 match even if the handler changes mPageIndex in between.
	 */
	Runnable mRunnable4FindCommentList = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("comment.list");
			final int page = mPageIndex;
			params.put("id", majorResId);
			params.put("mt", "010");
			params.put("cup", String.valueOf(page));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					if (StringUtils.equals("490200", respCode)) {
						if (StringUtils.isNotBlank(respData)) {
							List<CommentInfo> list = JSON.parseArray(respData, CommentInfo.class);
							// An empty JSON array still produces 87 with an empty list, and the
							// handler then stops paging.
							msg.what = 87;
							msg.obj = list;
						} else {
							// A blank respData with the success code produces 88 without resetting
							// mFinished. onScroll has already set it to false, so no further pages
							// are requested.
							msg.what = 88;
						}
					} else {
						msg.what = 88;
						mFinished = true;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					msg.what = -2;
					mFinished = true;
				}
			} else {
				msg.what = -3;
				mFinished = true;
			}
			// The requested page travels with the message; the handler advances the page index
			// when that page arrives, so the next scroll asks for the following page.
			msg.arg1 = page;
			mHandler.sendMessage(msg);
		}
	};

	Runnable mRunnable4AddComment = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("comment.save");
			params.put("id", majorResId);
			params.put("mt", "010");
			// The user info is only dereferenced here. onClick starts this runnable only after
			// checking that it is not null.
			params.put("ru", getUserInfo().getUsername());
			// The comment is sent as Base64 of its bytes in the platform default charset.
			// Base64.DEFAULT also inserts line breaks into long output.
			params.put("rc", Base64.encodeToString(mComment.getText().toString().getBytes(), Base64.DEFAULT));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					j.getString("respData");
					if (StringUtils.equals("490200", respCode)) {
						msg.what = 89;
					} else {
						msg.what = 90;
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

	/**
	 * Records a recommendation. On success, 105 shows a toast and fetches the counts again. Any
	 * other code sends -4 and a failure toast.
	 */
	Runnable mRunnable4AddRecommendation = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("recommend.add");
			params.put("id", majorResId);
			params.put("uid", getUserInfo().getUsername());
			params.put("mt", "010");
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
	 * Follows the same flow as the recommendation request and reports 106 or -5.
	 */
	Runnable mRunnable4AddFavorite = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("store.add");
			params.put("id", majorResId);
			params.put("uid", getUserInfo().getUsername());
			params.put("mt", "010");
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
	 * Follows the same flow for a share and reports 107 or -6. onClick starts it right after
	 * opening the system chooser, before the user picks a target.
	 */
	Runnable mRunnable4AddShare = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("reword.add");
			params.put("id", majorResId);
			params.put("mt", "010");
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

	// 推荐数、浏览数、收藏数、评论数查询
	Runnable mRunnable4FindCount = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("find.count");
			params.put("b", majorResId);
			String resp = HttpUtils.post(params);
			Log.d(TAG, "专业技能find.count接口返回：" + resp);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					// The whole response object is mapped onto DetailTotalInfo, not just respData,
					// and respCode is not checked here.
					DetailTotalInfo dt = JSONObject.toJavaObject(j, DetailTotalInfo.class);
					// If the mapping gives null, what stays 0 and the handler shows the generic
					// failure toast.
					if (dt != null) {
						msg.what = 104;
						msg.obj = dt;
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
	 * Created on the main thread with no explicit Looper, so it is bound to the main looper. All
	 * view updates therefore happen in SimpleHandler, and the workers only build messages.
	 */
	Handler mHandler = new SimpleHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_major_detail_layout);
		if (getIntent() != null) {
			majorResId = getIntent().getStringExtra("share_major_res_id");
			parentMajorCategoryName = getIntent().getStringExtra("share_parent_category_name");
			// An extra that is missing leaves its field null.
			bitmap = (Bitmap) getIntent().getParcelableExtra("share_parent_category_pic");
		}
		initTopReturn(this, null);
		initTopMenu(this, "xiang");
		initialization();
	}

	private void initialization() {
		mParentMajorCategoryName = (TextView) findViewById(R.id.tv_share_category_child_name);
		mDetailTitle = (TextView) findViewById(R.id.tv_share_category_child_detail_title);
		mResources = (LinearLayout) findViewById(R.id.ll_resources);
		mCategoryLogo = (ImageView) findViewById(R.id.iv_share_category_child_logo);
		mDetailBrowserCount = (TextView) findViewById(R.id.v_category_child_detail_play_count);
		mRecommendationCount = (TextView) findViewById(R.id.tv_category_child_detail_recommendation_count);
		mFavoriteCount = (TextView) findViewById(R.id.tv_category_child_detail_favorite);
		mShareCount = (TextView) findViewById(R.id.tv_category_child_detail_forward);
		mCommentCount = (TextView) findViewById(R.id.tv_category_child_detail_comment);
		mCommentList = (InnerListView) findViewById(R.id.lv_know_detail_comment);
		mScrollView = (ScrollView) findViewById(R.id.sv_category_child_detail);
		mComment = (EditText) findViewById(R.id.et_category_child_detail_comment);
		mCommentInputLength = (TextView) findViewById(R.id.tv_major_detail_comment_input_length);
		mCommentApply = (Button) findViewById(R.id.bt_category_child_category_comment_submit);
		mRecommendationApply = (LinearLayout) findViewById(R.id.iv_recommendation);
		mFavoriteApply = (LinearLayout) findViewById(R.id.iv_favorite);
		mShareApply = (LinearLayout) findViewById(R.id.iv_share);
		mCategoryLogo.setImageBitmap(bitmap);
		mProgressDialog = createProgressDialog(ShareMajorDetailActivity.this);

		mParentMajorCategoryName.setText(parentMajorCategoryName);
		mCommentList.setParentScrollView(mScrollView);
		mCommentList.setDividerHeight(0);
		mCommentList.setClickable(false);
		// The dialog is shown before the fetches below start. Whichever message reaches the
		// handler first dismisses it.
		showProgressDialog(mProgressDialog);
		mCommentApply.setOnClickListener(this);
		mCommentList.setOnScrollListener(this);
		mRecommendationApply.setOnClickListener(this);
		mFavoriteApply.setOnClickListener(this);
		mShareApply.setOnClickListener(this);
		// The comment length is also capped by the 300 shown in the counter below.
		mComment.setFilters(new InputFilter[] { filter });
		// 检测用户是否已经登录，如果没有登录，提示用户登录
		mComment.addTextChangedListener(new TextWatcher() {
			// While the user is logged out, each of the three callbacks calls login, so a single
			// edit can request a login up to three times.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (getUserInfo() == null) {
					login(ShareMajorDetailActivity.this);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (getUserInfo() == null) {
					login(ShareMajorDetailActivity.this);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (getUserInfo() == null) {
					login(ShareMajorDetailActivity.this);
				}
				// s就是输入框中的内容
				int length = s.length();
				// Shows the current length against 300. For example, 42 characters gives "42/300".
				mCommentInputLength.setText(new StringBuilder(String.valueOf(length)).append("/").append(300).toString());
			}
		});

		// The counts (104) are requested once the resource (86) has arrived, so they are not
		// overwritten by its zeros.
		Thread t = new Thread(mRunnable);
		t.start();
	}

	@Override
	public void onClick(View v) {
		boolean needStart = false;
		Intent mIntent = null;
		switch (v.getId()) {
			// Empty text shows a toast and returns before any request is made. Otherwise the
			// worker reads the EditText itself when it runs.
			case R.id.bt_category_child_category_comment_submit:
				if (getUserInfo() == null) {
					login(this);
				} else {
					if (TextUtils.isEmpty(mComment.getText())) {
						showToast(getString(R.string.comment_null_or_empty));
						return;
					}
					Thread t = new Thread(mRunnable4AddComment);
					t.start();
				}
				break;
			case R.id.iv_recommendation:
				if (getUserInfo() == null) {
					login(this);
					break;
				}
				// 推荐
				Thread t = new Thread(mRunnable4AddRecommendation);
				t.start();
				break;
			case R.id.iv_favorite:
				if (getUserInfo() == null) {
					login(this);
					break;
				}
				// 收藏
				new Thread(mRunnable4AddFavorite).start();
				break;
			case R.id.iv_share:
				if (getUserInfo() == null) {
					login(this);
					break;
				}
				// 分享
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_topic_title));
				startActivity(Intent.createChooser(intent, getTitle()));
				new Thread(mRunnable4AddShare).start();
				break;
		}
		if (needStart) {
			startActivity(mIntent);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Starts a page fetch when the last item is visible and no fetch is pending. For example,
		// first 0, 5 visible and 5 total gives 5 == 5. An empty list also matches, since 0 + 0 ==
		// 0, and that is how the first page is requested.
		int i = firstVisibleItem + visibleItemCount;
		if (i == totalItemCount && this.mFinished) {
			mFinished = false;
			Thread t = new Thread(this.mRunnable4FindCommentList);
			t.start();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		return;
	}

	/**
	 * Holds the activity through a WeakReference so that queued messages do not keep it reachable.
	 * Once the activity has been collected, messages are dropped.
	 */
	private static class SimpleHandler extends Handler {
		WeakReference<ShareMajorDetailActivity> mActivity;

		SimpleHandler(ShareMajorDetailActivity activity) {
			mActivity = new WeakReference<ShareMajorDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ShareMajorDetailActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			// Runs for every message, including those from later user actions, before the message
			// is dispatched.
			curr.destoryProgressDialog(curr.mProgressDialog);
			switch (msg.what) {
				case 86: // 技能资源
					ResourceInfo info = (ResourceInfo) msg.obj;
					curr.mDetailTitle.setText(info.getOriginal_filename());
					// A null share count shows 0. The other counters show 0 until the 104 message
					// fills them in.
					curr.mShareCount.setText(info.getReword_count() == null ? "0" : String.valueOf(info.getReword_count()));
					curr.mRecommendationCount.setText(String.valueOf(0));
					curr.mDetailBrowserCount.setText(String.valueOf(0));
					curr.mFavoriteCount.setText(String.valueOf(0));
					curr.mCommentCount.setText(String.valueOf(0));
					// The video is set up only when the resource has a non-blank URL.
					if (StringUtils.isNotBlank(info.getAbsolute_url())) {
						curr.initBViewoView(ImageUtils.getImageUrl(info.getAbsolute_url()));
						curr.onResume();
					}
					new Thread(curr.mRunnable4FindCount).start();
					break;
				case 87: // 评论列表
					// A page other than the expected one is ignored, such as a late reply for a
					// page already added, so nothing is appended twice.
					if (msg.arg1 != curr.mPageIndex) {
						break;
					}
					// Advances only on a match. For example, after page 0 is added, mPageIndex
					// becomes 1 and the next fetch asks for page 1.
					curr.mPageIndex++;
					List<CommentInfo> list = (List<CommentInfo>) msg.obj;
					if (curr.mCommentList.getAdapter() == null) {
						CommentListAdapter adapter = new CommentListAdapter(curr, list, "010");
						curr.mCommentList.setAdapter(adapter);
					} else {
						CommentListAdapter adapter = (CommentListAdapter) curr.mCommentList.getAdapter();
						adapter.addData(list);
					}
					// Paging continues after a non-empty page; a failed request sets mFinished in the
					// worker. An empty page leaves mFinished false, so scrolling loads nothing more.
					if (list != null && list.size() > 0) {
						curr.mFinished = true;
					} else {
						curr.mFinished = false;
					}
					break;
				case 88: // 评论列表没有数据或者调用接口异常
					break;
				case 89: // 添加评论成功
					curr.mComment.setText("");
					// After a comment is saved, paging restarts at page 0 with the adapter
					// emptied, so the next matching onScroll reloads from the start. The counts
					// are fetched again so they include the new comment.
					curr.mPageIndex = 0;
					curr.mFinished = true;
					if (curr.mCommentList.getAdapter() != null) {
						CommentListAdapter adapter = (CommentListAdapter) curr.mCommentList.getAdapter();
						adapter.removeAll();
					}
					Thread t = new Thread(curr.mRunnable4FindCount);
					t.start();
					break;
				case 90: // 添加评论失败
					curr.showToast(curr.getString(R.string.add_comment_failure));
					break;
				case 104:
					// Overwrites the zeros set by 86 with the server's counters.
					DetailTotalInfo dt = (DetailTotalInfo) msg.obj;
					curr.mRecommendationCount.setText(String.valueOf(dt.getRecommend_count()));
					curr.mDetailBrowserCount.setText(String.valueOf(dt.getPreview_count()));
					curr.mFavoriteCount.setText(String.valueOf(dt.getStore_count()));
					curr.mCommentCount.setText(String.valueOf(dt.getRemark_count()));
					break;
				case 105:
					curr.showToast(curr.getString(R.string.recommendation_success));
					new Thread(curr.mRunnable4FindCount).start();
					break;
				case 106:
					curr.showToast(curr.getString(R.string.favorite_success));
					new Thread(curr.mRunnable4FindCount).start();
					break;
				case 107:
					curr.showToast(curr.getString(R.string.share_success));
					new Thread(curr.mRunnable4FindCount).start();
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
				case -3:
					// no network or http error
					curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
					break;
				case -2:
					// 数据解析错误
					curr.showToast(curr.getString(R.string.system_inner_error));
					break;
				// Covers -1 and the what code of 0 left by responses that set no code.
				default:
					curr.showToast(curr.getString(R.string.get_data_failure));
					break;
			}
			super.handleMessage(msg);
		}
	}
}
