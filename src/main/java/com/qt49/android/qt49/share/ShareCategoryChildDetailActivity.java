/*
 * Shows the detail page of one shared resource. It reads the category and resource data from the
 * launching intent, fills the header and counters, and loads data on background threads. Each
 * Runnable sends one HTTP request through HttpUtils, parses the JSON reply, and posts a Message to
 * SimpleHandler, which runs on the UI thread and updates the views. The message's what code gives
 * the outcome. Results start further work: a resource reply starts a count refresh, and an added
 * comment resets paging and reloads the list. Comment pages load from onScroll, controlled by the
 * shared mFinished flag and mPageIndex.
 */
package com.qt49.android.qt49.share;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.qt49.android.qt49.vo.DetailTotalInfo;
import com.qt49.android.qt49.vo.ResourceInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 兴趣爱好、专业技术、成果展示详情页面
 */
public class ShareCategoryChildDetailActivity extends BVideoViewBaseActivity
		implements View.OnClickListener, AbsListView.OnScrollListener {
	// log标识.
	private static final String TAG = "ShareCategoryChildDetailActivity";
	// 大类名称.
	private String categoryName;
	// 二级分类名称.
	private String categoryChildName;
	// 二级分类logo.
	private Bitmap bitmap;
	// 标题.
	private TextView mTitle;
	// 播放次数.
	private TextView mPlayCount;
	// 推荐次数.
	private TextView mRecommendationCount;
	// 收藏次数.
	private TextView mFavoriteCount;
	// 转发次数.
	private TextView mShareCount;
	// 评论次数.
	private TextView mCommentCount;
	// 评论输入长度.
	private TextView mCommentInputLength;
	// 评论内容.
	private EditText mCommentContent;
	// 评论申请.
	private Button mCommentApply;
	// 推荐申请.
	private LinearLayout mRecommendationApply;
	// 收藏申请.
	private LinearLayout mFavoriteApply;
	// 转发申请.
	private LinearLayout mShareApply;
	// 推荐资料.
	private LinearLayout mResources;
	// 进度条.
	private Dialog mProgressDialog;
	// 页面索引.
	private int mPageIndex = 0;
	// handler.
	Handler mHandler = new SimpleHandler(this);
	// 资源id.
	private String resId;
	// 资源名称.
	private String resTitle;
	// 加载完成标识.
	private boolean mFinished = true;
	// scrollView
	private ScrollView scrollView;
	// 自定义的listviews.
	private InnerListView innerListView;
	// 添加.
	private Button bt_category_child_add;

	/**
	 * Extras are read and views bound only when an intent is present. initialization runs in
	 * either case and binds the comment button and list views itself.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_category_child_detail_layout);
		Intent intent = getIntent();
		if (intent != null) {
			// 分类名称.
			categoryName = intent.getStringExtra("categoryName");
			// 二级分类名称.
			categoryChildName = intent.getStringExtra("categoryChildName");
			// 二级分类logo.
			bitmap = intent.getParcelableExtra("categoryChildLogo");
			// 资源id.
			resId = getIntent().getStringExtra("res_id");
			// 资源名称.
			resTitle = getIntent().getStringExtra("res_title");
			// 二级分类logo.
			ImageView mLogo;
			// 更新背景.
			LinearLayout layout = (LinearLayout) findViewById(R.id.ll_share_hobby_category_child);
			mLogo = (ImageView) findViewById(R.id.iv_share_category_child_logo);
			mLogo.setImageBitmap(bitmap);
			layout.setBackgroundResource(R.drawable.share_background);
			// 初始化页面.
			ImageView childCategoryLogo = (ImageView) findViewById(R.id.iv_share_category_child_logo);
			TextView childCategoryName = (TextView) findViewById(R.id.tv_share_category_child_name);
			mTitle = (TextView) findViewById(R.id.tv_share_category_child_detail_title);
			mPlayCount = (TextView) findViewById(R.id.tv_category_child_detail_play_count);
			// 四个基本功能.
			// 推荐.
			mRecommendationCount = (TextView) findViewById(R.id.tv_category_child_detail_recommendation_count);
			// 收藏.
			mFavoriteCount = (TextView) findViewById(R.id.tv_category_child_detail_favorite);
			// 转发.
			mShareCount = (TextView) findViewById(R.id.tv_category_child_detail_forward);
			// 评论.
			mCommentCount = (TextView) findViewById(R.id.tv_category_child_detail_comment);

			// 评论信息，包括评论内容、评论字数提示和评论按钮.
			mCommentInputLength = (TextView) findViewById(R.id.tv_comment_input_length);
			mCommentContent = (EditText) findViewById(R.id.et_category_child_detail_comment);
			mCommentApply = (Button) findViewById(R.id.bt_category_child_category_comment_submit);
			// 四个基本功能点击申请.
			mRecommendationApply = (LinearLayout) findViewById(R.id.iv_recommendation);
			mFavoriteApply = (LinearLayout) findViewById(R.id.iv_favorite);
			mShareApply = (LinearLayout) findViewById(R.id.iv_share);

			// 资源.
			mResources = (LinearLayout) findViewById(R.id.ll_resources);

			// 展示.
			childCategoryLogo.setImageBitmap(bitmap);
			childCategoryName.setText(categoryChildName);
			// Counters start at "0". The find.count reply (what 104) replaces them, and the share
			// count comes from the resource reply (what 101).
			mRecommendationCount.setText("0");
			mFavoriteCount.setText("0");
			mShareCount.setText("0");
			mCommentCount.setText("0");
			mTitle.setText(resTitle);
			// 功能事件.
			mPlayCount.setText("0");
			mRecommendationApply.setOnClickListener(this);
			mFavoriteApply.setOnClickListener(this);
			mShareApply.setOnClickListener(this);
			// 设置最大长度.
			mCommentContent.setFilters(new InputFilter[] { filter });
			// 添加事件.
			mCommentContent.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					// Each of the three watcher callbacks sends a logged-out user to login. The
					// length counter is updated only when a user is present.
					if (getUserInfo() == null) {
						login(ShareCategoryChildDetailActivity.this);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
					if (getUserInfo() == null) {
						login(ShareCategoryChildDetailActivity.this);
					}
				}

				@Override
				public void afterTextChanged(final Editable s) {
					if (getUserInfo() == null) {
						login(ShareCategoryChildDetailActivity.this);
					} else {
						// Shows the typed length over a fixed 300. For example, 12 characters give
						// "12/300".
						mCommentInputLength.setText(new StringBuilder()
								.append(s.length()).append("/300").toString());
					}
				}
			});
		}
		initialization();
		initTopReturn(this, null);
		initTopMenu(this, "xiang");
	}

	/**
	 * 初始化相关信息.
	 */
	private void initialization() {
		// 初始化推荐资料.
		Thread t = new Thread(mRunnable);
		// The request starts before the dialog is shown below. Both run on the UI thread in this
		// method, and the handler's reply cannot run until this method returns, so the dismissal
		// always comes after the show.
		t.start();
		scrollView = (ScrollView) findViewById(R.id.sv_category_child_detail);
		innerListView = (InnerListView) findViewById(R.id.lv_know_detail_comment);
		// 评论.
		mCommentApply = (Button) findViewById(R.id.bt_category_child_category_comment_submit);
		innerListView.setParentScrollView(scrollView);
		innerListView.setDividerHeight(0);
		// 添加.
		mCommentApply.setOnClickListener(this);
		// 监听listview滚动到底部和顶部.
		innerListView.setOnScrollListener(this);

		// 进度条.
		mProgressDialog = createProgressDialog(this);
		// The first message any worker posts, whatever its what code, closes this dialog.
		showProgressDialog(mProgressDialog);
	}

	/**
	 * 添加事件.
	 */
	@Override
	public void onClick(final View v) {
		// Each case checks login first because the workers call getUserInfo().getUsername(). A
		// logged-out tap only opens login and starts no thread.
		final Thread t;
		switch (v.getId()) {
		case R.id.iv_recommendation: {
			// 需要登录后才能推荐.
			if (getUserInfo() == null) {
				login(this);
				break;
			}
			t = new Thread(mRunnable4AddRecommendation);
			t.start();
			break;
		}
		case R.id.iv_favorite: {
			if (getUserInfo() == null) {
				login(this);
				break;
			}
			t = new Thread(mRunnable4AddFavorite);
			t.start();
			break;
		}
		case R.id.iv_share: {
			if (getUserInfo() == null) {
				login(this);
				break;
			}
			t = new Thread(mRunnable4AddShare);
			t.start();
			break;
		}
		// 评论.
		case R.id.bt_category_child_category_comment_submit: {
			if (getUserInfo() == null) {
				login(this);
			} else {
				// An empty comment gets a toast and no request. Otherwise the dialog is shown, and
				// the handler closes it when the reply comes, success or failure.
				if (TextUtils.isEmpty(mCommentContent.getText())) {
					showToast(getString(R.string.comment_null_or_empty));
				} else {
					showProgressDialog(mProgressDialog);

					t = new Thread(mRunnable4AddComment);
					t.start();
				}
			}
			break;
		}
		}
	}

	/**
	 * 获取推荐资料.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Fetches the resource record for resId. It posts 101 with the parsed list when
			// respCode matches, -1 for any other code, -2 if parsing throws and -3 for a blank
			// reply. Only 101 goes on to the count request.
			Map<String, String> params = HttpUtils
					.getCommonMap("xiang.getxqahinfo");
			// 添加资源id.
			params.put("id", resId);
			params.put("t", "");
			params.put("it", "");
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					if (StringUtils.equals("490200", respCode)) {
						List<ResourceInfo> resources = JSON.parseArray(respData,
								ResourceInfo.class);
						msg.what = 101;
						msg.obj = resources;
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
	 * find.count.
	 */
	Runnable mRunnable4FindCount = new Runnable() {
		@Override
		public void run() {
			// Unlike the other requests, this maps the whole reply object, not respData, to
			// DetailTotalInfo. A null mapping is reported as -2, the same as a parse failure.
			Map<String, String> params = HttpUtils
					.getCommonMap("find.count");
			// 添加资源id.
			params.put("b", resId);
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					DetailTotalInfo dt = JSONObject.toJavaObject(j, DetailTotalInfo.class);
					if (dt == null){
						msg.what = -2;
					} else {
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
	 * 获取评论列表.
	 */
	Runnable mRunnable4GetCommentList = new Runnable() {
		@Override
		public void run() {
			// 更新参数.
			Map<String, String> params = HttpUtils.getCommonMap("comment.list");
			// 设置资源id.
			params.put("id", resId);
			// 设置模块类型.
			params.put("mt", "006");
			// 设置起始页面.
			final int page = mPageIndex;
			// The page is read once, so the request and msg.arg1 carry the same value even if
			// mPageIndex changes while the request runs.
			params.put("cup", String.valueOf(page));
			// 处理结果.
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					// If respData is blank, msg.what stays 0, which no handler case matches. Only
					// the dialog is dismissed, and mFinished stays false, so paging stops until a
					// comment is added. A failed request sets mFinished so paging can try again.
					if (StringUtils.equals("490200", respCode)
							&& StringUtils.isNotBlank(respData)) {
						// 解析.
						List<CommentInfo> comments = JSON.parseArray(respData,
								CommentInfo.class);
						msg.what = 102;
						msg.obj = comments;
					} else if (!StringUtils.equals("490200", respCode)) {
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
			// when that page arrives, so a failed request asks for the same page again.
			msg.arg1 = page;
			mHandler.sendMessage(msg);
		};
	};

	/**
	 * 添加评论.
	 */
	Runnable mRunnable4AddComment = new Runnable() {
		@Override
		public void run() {
			// Gives this worker thread its own Looper. The Looper is quit before Looper.loop() at
			// the end, so the thread ends after the result is posted.
			Looper.prepare();
			// Sends resId, the user name and the comment text. The text is Base64-encoded from its
			// bytes in the platform default charset. A rejected request puts respInfo in msg.obj
			// so the -1 case can show it.
			Map<String, String> params = HttpUtils.getCommonMap("comment.save");
			// 添加评论id.
			params.put("id", resId);
			// 评论模块.
			params.put("mt", "006");
			// 评论用户.
			params.put("ru", getUserInfo().getUsername());
			// 添加内容.
			params.put("rc",
					Base64.encodeToString(mCommentContent.getText().toString()
							.getBytes(), Base64.DEFAULT));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			System.out.println("添加评论接口返回信息：" + resp);
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					if (StringUtils.equals("490200", respCode)) {
						msg.what = 103;
					} else {
						msg.what = -1;
						msg.obj = j.getString("respInfo");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
			Looper.myLooper().quit();
			Looper.loop();
		}
	};

	/**
	 * 添加推荐.
	 */
	Runnable mRunnable4AddRecommendation = new Runnable() {
		@Override
		public void run() {
			// 更新参数.
			Map<String, String> params = HttpUtils
					.getCommonMap("recommend.add");
			// 添加id.
			params.put("id", resId);
			// 添加用户id.
			params.put("uid", getUserInfo().getUsername());
			// 添加模块.
			params.put("mt", "006");
			// Success posts 105, which refreshes the counters. A rejected request posts -4, a
			// parse error -2 and a blank reply -3.
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					String respCode = JSONObject.parseObject(resp).getString(
							"respCode");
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
		};
	};

	/**
	 * 添加收藏.
	 */
	Runnable mRunnable4AddFavorite = new Runnable() {
		@Override
		public void run() {
			// 更新参数.
			Map<String, String> params = HttpUtils.getCommonMap("store.add");
			// 添加id.
			params.put("id", resId);
			// 添加用户id.
			params.put("uid", getUserInfo().getUsername());
			// 添加模块.
			params.put("mt", "006");
			// Follows the recommendation request's pattern, with 106 for success and -5 for
			// rejection.
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					String respCode = JSONObject.parseObject(resp).getString(
							"respCode");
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
		};
	};

	/**
	 * 添加转发.
	 */
	Runnable mRunnable4AddShare = new Runnable() {
		@Override
		public void run() {
			// 更新参数.
			Map<String, String> params = HttpUtils.getCommonMap("reword.add");
			// 添加id.
			params.put("id", resId);
			// 添加用户名称.
			params.put("un", getUserInfo().getUsername());
			// 添加模块.
			params.put("mt", "006");
			// The user goes under "un" here instead of "uid". Success posts 107 and rejection -6.
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					String respCode = JSONObject.parseObject(resp).getString(
							"respCode");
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
		};
	};

	/**
	 * Holds the activity weakly so queued messages don't keep it reachable. Once it has been
	 * collected, get() returns null and messages are dropped.
	 */
	private static class SimpleHandler extends Handler {
		WeakReference<ShareCategoryChildDetailActivity> mActivity;

		SimpleHandler(final ShareCategoryChildDetailActivity activity) {
			this.mActivity = new WeakReference<ShareCategoryChildDetailActivity>(
					activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final ShareCategoryChildDetailActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			// Every message, error codes and scroll-triggered comment pages included, first closes
			// the progress dialog.
			curr.destoryProgressDialog(curr.mProgressDialog);
			switch (msg.what) {
			case 101: {
				// 获取推荐资源成功部分.
				List<ResourceInfo> resources = (List<ResourceInfo>) msg.obj;
				// Only the first resource is used. Its reword count fills the share counter, and a
				// non-blank absolute_url is turned by ImageUtils into the URL passed to
				// initBViewoView, after which onResume is called on the activity.
				if (resources != null && resources.size() > 0) {
					ResourceInfo item = resources.get(0);
					curr.mShareCount.setText(String.valueOf(item.getReword_count()));
					if (resources != null && resources.size() > 0 && StringUtils.isNotBlank(item.getAbsolute_url())) {
						curr.initBViewoView(ImageUtils.getImageUrl(item.getAbsolute_url()));
						curr.onResume();
					}
				}
				// The count request starts even when the list is empty, so the counters load
				// whenever the resource request succeeded.
				Thread t = new Thread(curr.mRunnable4FindCount);
				t.start();
				break;
			}

			// 获取评论列表部分.
			case 102: {
				// Drops a page that is not the one expected. For example, page 1 is requested,
				// then an added comment resets mPageIndex to 0. The late reply with arg1 1 is
				// ignored, and only the reload of page 0 is shown.
				if (msg.arg1 != curr.mPageIndex) {
					break;
				}
				curr.mPageIndex++;
				List<CommentInfo> comments = (List<CommentInfo>) msg.obj;
				// 先判断适配器是不是空.
				if (curr.innerListView.getAdapter() == null) {
					CommentListAdapter adapter = new CommentListAdapter(curr,
							comments, "006");
					curr.innerListView.setAdapter(adapter);
				} else {
					CommentListAdapter adapter = (CommentListAdapter) curr.innerListView
							.getAdapter();
					adapter.addData(comments);
				}
				// A non-empty page turns paging back on. An empty or null page leaves mFinished
				// false, so scrolling to the end asks for nothing more.
				if (comments != null && comments.size() > 0) {
					curr.mFinished = true;
				} else {
					curr.mFinished = false;
				}
				break;
			}
			// 插入评论成功.
			case 103: {
				curr.showToast(curr.getString(R.string.add_comment_success));
				curr.mCommentContent.setText("");
				// After a successful comment the list is reset to the first page and emptied, so
				// the reload shows the new comment instead of appending duplicates; scrolling loads
				// no page while the reload below runs.
				curr.mPageIndex = 0;
				curr.mFinished = false;
				if (curr.innerListView.getAdapter() != null) {
					CommentListAdapter adapter = (CommentListAdapter) curr.innerListView
							.getAdapter();
					adapter.removeAll();
				}

				// 更新相关数值.
				Thread t = new Thread(curr.mRunnable4FindCount);
				// 获取最新的评论.
				Thread t2 = new Thread(curr.mRunnable4GetCommentList);
				t.start();
				t2.start();
				break;
			}
			// 更新相关数值.
			case 104: {
				// dt cannot be null here, because the count worker posts 104 only with a non-null
				// object.
				DetailTotalInfo dt = (DetailTotalInfo) msg.obj;
				curr.mRecommendationCount.setText(String.valueOf(dt.getRecommend_count()));
				curr.mFavoriteCount.setText(String.valueOf(dt.getStore_count()));
				curr.mPlayCount.setText(String.valueOf(dt.getPreview_count()));
				curr.mCommentCount.setText(String.valueOf(dt.getRemark_count()));
				break;
			}
			// Each successful action shows its toast and reloads the counters from the server
			// instead of adding one locally.
			case 105: {
				curr.showToast(curr.getString(R.string.recommendation_success));
				Thread t = new Thread(curr.mRunnable4FindCount);
				t.start();
				break;
			}
			case 106: {
				curr.showToast(curr.getString(R.string.favorite_success));
				Thread t = new Thread(curr.mRunnable4FindCount);
				t.start();
				break;
			}
			case 107: {
				curr.showToast(curr.getString(R.string.share_success));
				Thread t = new Thread(curr.mRunnable4FindCount);
				t.start();
				break;
			}
			// =========================错误.
			case -6:
				curr.showToast(curr.getString(R.string.share_failure));
				break;
			case -5:
				curr.showToast(curr.getString(R.string.favorite_failure));
				break;
			case -4: {
				curr.showToast(curr.getString(R.string.recommendation_failure));
				break;
			}
			case -3: {
				curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
				break;
			}
			case -2: {
				curr.showToast(curr.getString(R.string.system_inner_error));
				break;
			}
			// Only the comment request puts respInfo in msg.obj. The resource request posts -1
			// without obj, so that case shows no toast.
			case -1: {
				if (msg.obj != null) {
					final String respInfo = msg.obj.toString();
					curr.showToast(respInfo);
				}
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// The end of the list is on screen when the first visible position plus the visible count
		// reaches the item count. For example, 10 + 5 = 15 with 15 items starts a load. With an
		// empty list 0 + 0 = 0, so the first page loads as soon as onScroll is reported.
		int totalCount = firstVisibleItem + visibleItemCount;
		if (totalCount == totalItemCount && mFinished) {
			// mFinished is cleared before the thread starts, so further onScroll calls at the end
			// start no second request. The worker or the handler sets the flag again.
			mFinished = false;
			Thread t = new Thread(mRunnable4GetCommentList);
			t.start();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
