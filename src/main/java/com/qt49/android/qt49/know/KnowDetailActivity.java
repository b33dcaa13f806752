/*
 * Shows one detail item, chosen by the intent's id, with its comment list, and lets the user
 * recommend, favorite, share and comment on it. Each server call runs as a Runnable on a new
 * thread: it builds a parameter map with HttpUtils.getCommonMap, posts it, and turns the reply
 * into a Message whose what code is positive on success and negative on failure, then sends it to
 * mHandler. SimpleHandler handles these on the main thread: it closes the progress dialog, fills
 * the views, and after a successful action starts the detail fetch again so the counters refresh.
 * Comment paging is coordinated through three fields shared by onScroll, the comment runnable and
 * the handler: mPageIndex, mFinished and mCommentGeneration.
 */
package com.qt49.android.qt49.know;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.BVideoViewBaseActivity;
import com.qt49.android.qt49.ImageShower;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.CommentListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.view.CircleImageView;
import com.qt49.android.qt49.view.InnerListView;
import com.qt49.android.qt49.vo.CommentInfo;
import com.qt49.android.qt49.vo.CoreQuestion;
import com.qt49.android.qt49.vo.KnowDetailInfo;
import com.qt49.android.qt49.vo.ResourceInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 知详情页面
 *
 */
public class KnowDetailActivity extends BVideoViewBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private static final String TAG = "KnowDetailActivity";
	private TextView mTitle;
	private ImageView mBack;
	// 评论列表
	private InnerListView commentList;
	// 加载Dialog
	private Dialog mProgressDialog;
	// 分页参数,pageIndex
	private int mPageIndex = 0;
	// 是否获取完毕
	private boolean mFinished = true;
	// Raised when the comment list is reloaded, so replies to older requests are ignored.
	private int mCommentGeneration = 0;
	// 推荐
	private LinearLayout mRecommendation;
	// 收藏
	private LinearLayout mFavorite;
	// 分享
	private LinearLayout mShare;
	// 提交评论
	private Button mCommentApply;
	private TextView mCurrentUserName;
	private CircleImageView mCurrentUserLogo;
	private TextView mDetailTitle;
	private TextView mCount;
	private TextView mDiscript;
	private LinearLayout mResources;

	private TextView mRecommendationCount;
	private TextView mFavoriteCount;
	private TextView mShareCount;
	private TextView mCommentCount;

	private ImageView mDetailPic;
	private TextView mCreatedDate;

	private LinearLayout mVideoControl;

	private TextView mCommentContentInputLength;
	private EditText mCommentContent;

	/**
	 * Id read from the "know_details_id" extra; sent as "b" in the detail request and as "id" in
	 * every other request.
	 */
	private String detailId;
	/**
	 * Value of the "jt_type" extra; in case 111, "2" plays the first resource as video and "1"
	 * builds an image view for each suitable resource.
	 */
	private String jtType;
	/**
	 * Set in case 111 to the URL of the last image loaded, and passed to the share dialog in case
	 * 107; null until an image has been loaded.
	 */
	private String imageUrl;

	private ImageView mSearch;
	private ImageView mPublish;
	private ScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jtType = getIntent().getStringExtra("jt_type");
		setContentView(R.layout.know_detail_layout);
		if (this.getIntent() != null) {
			detailId = this.getIntent().getStringExtra("know_details_id");
		}
		// Finds the views, wires the listeners and starts the detail fetch; it must run before
		// anything that touches these fields.
		initilization();
		this.initTopReturn(this, null);
		this.initTopMenu(this, "zhi");
	}

	@Override
	protected void onResume() { 
		// Scrolls by zero pixels before the base class resumes; case 111 also calls this method
		// directly after starting video playback.
		mScrollView.smoothScrollBy(0, 0);
		super.onResume();
	}

	// 初始化界面事件
	private void initilization() {
		commentList = (InnerListView) this.findViewById(R.id.lv_know_detail_comment);
		ScrollView scroll = (ScrollView) this.findViewById(R.id.sv_know_detail);
		// The inner list is given the enclosing scroll view, the same view that mScrollView gets
		// below.
		commentList.setParentScrollView(scroll);
		commentList.setDividerHeight(0);
		mProgressDialog = createProgressDialog(this);
		// The dialog stays up until the first message of any kind reaches the handler, which
		// always closes it first.
		showProgressDialog(mProgressDialog);

		// Setting the listener also drives paging: because mFinished starts true, the first
		// onScroll where the last row is visible starts the request for page 0. An empty list
		// meets that check, since 0 + 0 == 0.
		commentList.setOnScrollListener(this);

		mRecommendation = (LinearLayout) this.findViewById(R.id.iv_recommendation);
		mFavorite = (LinearLayout) this.findViewById(R.id.iv_favorite);
		mShare = (LinearLayout) this.findViewById(R.id.iv_share);

		mCommentApply = (Button) this.findViewById(R.id.bt_society_university_detail_comment_submit);

		mCurrentUserName = (TextView) this.findViewById(R.id.tv_current_user_name);
		mCurrentUserLogo = (CircleImageView) this.findViewById(R.id.iv_current_user_logo);

		mDetailTitle = (TextView) this.findViewById(R.id.tv_detail_title);
		mCount = (TextView) this.findViewById(R.id.tv_browser_count);
		mDiscript = (TextView) this.findViewById(R.id.kd_discript);
		mResources = (LinearLayout) this.findViewById(R.id.kd_resources);

		mRecommendationCount = (TextView) this.findViewById(R.id.tv_recommendation_count);
		mFavoriteCount = (TextView) this.findViewById(R.id.tv_favorite_count);
		mShareCount = (TextView) this.findViewById(R.id.tv_share_count);
		mCommentCount = (TextView) this.findViewById(R.id.tv_comment_count);

		mCommentContentInputLength = (TextView) this.findViewById(R.id.tv_society_university_detail_comment_character_limit);
		mCommentContent = (EditText) this.findViewById(R.id.et_society_university_detail_comment);

		mSearch = (ImageView) this.findViewById(R.id.iv_search);
		mPublish = (ImageView) this.findViewById(R.id.iv_publish);
		mScrollView = (ScrollView) this.findViewById(R.id.sv_know_detail);
		
		mImageResources = (LinearLayout) this.findViewById(R.id.image_resource);
		
		mRecommendation.setOnClickListener(this);
		mFavorite.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mCommentApply.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mPublish.setOnClickListener(this);

		mCommentContent.setFilters(new InputFilter[] { filter });
		mCommentContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before every edit, so a logged-out user is sent to login as soon as they
				// start typing.
				if (getUserInfo() == null) {
					login(getApplication());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length of the text, for example 3 after typing "abc"; the
				// input filter limits what is accepted.
				mCommentContentInputLength.setText(String.valueOf(s.length()));
			}
		});

		// HttpUtils.post returns the reply directly, so the call runs on its own thread and the
		// result comes back through mHandler.
		Thread t = new Thread(mRunnable);
		t.start();
	}
	private LinearLayout mImageResources;
	/**
	 * 获取知详情内容
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("zhi.findById");
			params.put("b", detailId);
			// The username is sent when logged in and an empty string otherwise, so the detail
			// also loads for guests.
			params.put(
					"n",
					getUserInfo() != null ? getUserInfo().getUsername() : "");
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					KnowDetailInfo item = JSONObject.toJavaObject(j,
							KnowDetailInfo.class);
					// If parsing yields null, what stays 0, and the handler only closes the dialog
					// and ignores the message.
					if (item != null) {
						msg.what = 111;
						msg.obj = item;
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
	 * listView滚动状态更新
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * ListView滚动监听
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row is visible, for example first 3 + visible 5 == total 8.
		int totalCount = firstVisibleItem + visibleItemCount;
		if (totalCount == totalItemCount) {

			// Only one comment request may be in flight; the flag is cleared here and set again by
			// the handler once a page arrives or a request fails.
			if (mFinished) {
				mFinished = false;
				Thread t = new Thread(mRunnable4FindCommentList);
				t.start();
			}
		}

	}

	/**
	 * 获取评论列表
	 */
	Runnable mRunnable4FindCommentList = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("comment.list");
			// The generation is captured before the post, so the handler can drop this reply if
			// case 108 has reset the list in the meantime.
			int generation = mCommentGeneration;
			params.put("id", detailId);
			params.put("mt", "002");
			// The page index is read when the request is sent; only case 110 advances it, so a
			// failed request asks for the same page again.
			params.put("cup", String.valueOf(mPageIndex));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			msg.arg2 = generation;
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					// A success code with blank data leaves what at 0 and arg1 at 0, so mFinished
					// stays false and paging stops, just as it does for an empty page.
					if (StringUtils.equals("490200", respCode)
							&& StringUtils.isNotBlank(respData)) {

						List<CommentInfo> comments = JSON.parseArray(respData,
								CommentInfo.class);
						msg.what = 110;
						msg.obj = comments;
					} else if (!StringUtils.equals("490200", respCode)) {
						msg.arg1 = 1;
					}
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;
					msg.arg1 = 1;
				}
			} else {
				msg.what = -3;
				msg.arg1 = 1;
			}
			// The page index advances in the handler, only for a page that was received.
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * 加为推荐
	 */
	Runnable mRunnable4Recommendation = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("recommend.add");
			params.put("id", detailId);
			// onClick starts this runnable only after getUserInfo() has returned a user.
			params.put("uid", getUserInfo().getUsername());
			params.put("mt", "002");
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					if (StringUtils.equals("490200", respCode)) {
						// 105 on the success code, otherwise -4; the handler shows a toast and, on
						// success, refreshes the detail.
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
	 * 收藏
	 */
	Runnable mRunnable4Favorite = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("store.add");
			params.put("id", detailId);
			params.put("uid", getUserInfo().getUsername());
			params.put("mt", "002");
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					if (StringUtils.equals("490200", respCode)) {
						// 106 on the success code, otherwise -5; the success path refreshes the
						// detail so the favorite count updates.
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
	 * 奖励分享
	 */
	Runnable mRunnable4Share = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("reword.add");
			params.put("id", detailId);
			params.put("mt", "002");
			params.put("un", getUserInfo().getUsername());
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					if (StringUtils.equals("490200", respCode)) {
						// The share dialog opens only after the server accepts this request with
						// code 107; -6 shows a failure toast instead.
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
	 * 增加评论
	 */
	Runnable mRunnable4AddComment = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("comment.save");
			params.put("id", detailId);
			params.put("mt", "002");
			params.put("ru", getUserInfo().getUsername());
			// The comment text is sent as Base64 of its bytes in the platform default charset; the
			// DEFAULT flag breaks lines every 76 characters and ends with a newline.
			params.put(
					"rc",
					android.util.Base64.encodeToString(mCommentContent
							.getText().toString().getBytes(),
							android.util.Base64.DEFAULT));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					if (StringUtils.equals("490200", respCode)) {
						// 108 makes the handler clear the input and reload both the detail and the
						// comment list from page 0.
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
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		// Search opens without login, while publishing and each action that changes server data
		// first requires a logged-in user.
		switch (v.getId()) {
		case R.id.iv_recommendation:
			if (getUserInfo() == null) {
				login(getApplication());
			} else {
				Thread t = new Thread(mRunnable4Recommendation);
				t.start();
			}
			break;
		case R.id.iv_favorite:
			if (getUserInfo() == null) {
				login(getApplication());
			} else {
				Thread t = new Thread(mRunnable4Favorite);
				t.start();
			}
			break;
		case R.id.iv_share:
			if (getUserInfo() == null) {
				login(getApplication());
			} else {
				Thread t = new Thread(mRunnable4Share);
				t.start();
			}
			break;
		case R.id.iv_search: {
			Intent mIntent = new Intent(this, SearchActivity.class);
			startActivity(mIntent);
		}
			break;
		case R.id.iv_publish: {
			if (getUserInfo() == null) {
				login(getApplicationContext());
			} else {
				Intent mIntent = new Intent(this, PublishTopicActivity.class);
				startActivity(mIntent);
			}
		}
			break;
		case R.id.bt_society_university_detail_comment_submit:
			if (getUserInfo() == null) {
				login(getApplication());
			} else {
				Thread t = new Thread(mRunnable4AddComment);
				t.start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps only a weak reference, so a message still queued does not hold on to a finished
	 * activity; such messages are dropped.
	 */
	static class SimpleHandler extends Handler {
		WeakReference<KnowDetailActivity> mActivity;

		public SimpleHandler(KnowDetailActivity activity) {
			mActivity = new WeakReference<KnowDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final KnowDetailActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			// Every message closes the dialog, including replies to later actions, so repeated
			// closing must be harmless.
			curr.destoryProgressDialog(curr.mProgressDialog);
			// A failed comment page request allows the same page to be requested again.
			if (msg.arg1 == 1 && msg.arg2 == curr.mCommentGeneration) {
				curr.mFinished = true;
			}
			switch (msg.what) {

			case 111: {
				KnowDetailInfo item = (KnowDetailInfo) msg.obj;
				// The image container is emptied first, because a refetch after recommend,
				// favorite, share or comment runs this case again and would otherwise add the
				// images twice.
				curr.mImageResources.removeAllViews();
				curr.mCurrentUserName
				.setText(StringUtils.isNotBlank(item.getCreator()) ? item
						.getCreator() : "");
				if (StringUtils.isNotBlank(item.getPhotopath())) {
					String imageUrl = ImageUtils.getImageUrl(item.getPhotopath());
					Glide.with(curr)
						.load(imageUrl)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.crossFade().into(curr.mCurrentUserLogo);
				}
				if (item.getCoreQuestion() != null
						&& item.getCoreQuestion().size() > 0) {
					// Only the first core question is shown; a count that is null is shown as "0".
					CoreQuestion cq = item.getCoreQuestion().get(0);
					curr.mDetailTitle.setText(cq.getTitle());
					curr.mCount.setText(cq.getPreviews_count() == null ? "0" : String
							.valueOf(cq.getPreviews_count()));
					curr.mDiscript.setText(cq.getDiscript());
					StringUtils.equals("1", curr.jtType);
					curr.mRecommendationCount.setText(cq
							.getRecommend_count() == null ? "0" : String
							.valueOf(cq.getRecommend_count()));
					curr.mShareCount.setText(cq.getForward_count() == null ? "0"
							: String.valueOf(cq.getForward_count()));
					curr.mFavoriteCount.setText(cq.getStores_count() == null ? "0"
							: String.valueOf(cq.getStores_count()));
					// The answer string is shown as the comment count, and "0" when it is empty.
					curr.mCommentCount.setText(StringUtils.isEmpty(cq
							.getAnswer()) ? "0" : cq.getAnswer());
					
					curr.mScrollView.pageScroll(View.FOCUS_UP);
				}
				
				List<ResourceInfo> resources = item.getHdhtResources();
				if(resources != null && resources.size() > 0){ 
					// For type "2" only the first resource is used, as the video source; its URL
					// is built with ImageUtils.getImageUrl like the image URLs.
					if(StringUtils.equals("2", curr.jtType)){
						ResourceInfo res = resources.get(0);
						if(StringUtils.isNotBlank(res.getAbsolute_url())){
							String url = ImageUtils.getImageUrl(res.getAbsolute_url());
							curr.initBViewoView(url);
							curr.onResume();
						}
					}else if(StringUtils.equals("1", curr.jtType)){
						curr.mResources.removeAllViews();
						curr.mResources.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						for (final ResourceInfo res : resources) {
							// File kinds "10", "15" and "16" create no view; every other kind with
							// a non-blank URL gets an image.
							if(StringUtils.equals("10", res.getFile_app_kinds()) || StringUtils.equals("15", res.getFile_app_kinds())){
								StringUtils.isNotBlank(res.getAbsolute_url());
							}else if(StringUtils.equals("16", res.getFile_app_kinds())){
								StringUtils.isNotBlank(res.getAbsolute_url());
							}else{
								if(StringUtils.isNotBlank(res.getAbsolute_url())){
									ImageView image = new ImageView(curr);
									// Each image fills the width and is 1000 pixels tall,
									// stretched with FIT_XY, while Glide decodes it at 800 by 600.
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1000);
									image.setLayoutParams(lp);
									image.setScaleType(ImageView.ScaleType.FIT_XY);
									curr.mImageResources.addView(image);
									
									final String  imageUrl = ImageUtils.getImageUrl(res.getAbsolute_url());
									if(StringUtils.isNotBlank(imageUrl)){
										// Overwritten for each image, so the last image in the
										// list becomes the share image.
										curr.imageUrl = imageUrl;
										Glide.with(curr)
											.load(imageUrl)
											.fitCenter()
											.override(800,  600)
											.diskCacheStrategy( DiskCacheStrategy.RESULT)
											.placeholder(R.drawable.image_place_background)
											.crossFade().into(image);
										// Tapping an image opens ImageShower with that image's own
										// URL, which the final local variable keeps.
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
				}else{
					// Only mResources is hidden here; the images themselves go into
					// mImageResources.
					curr.mResources.setVisibility(View.GONE);
				}
				curr.mScrollView.pageScroll(View.FOCUS_UP);
			}
				break;
			case 110: {

				// A reply from before the last reload is dropped, and the page index is not
				// advanced for it.
				if (msg.arg2 != curr.mCommentGeneration) {
					break;
				}
				List<CommentInfo> comments = (List<CommentInfo>) msg.obj;
				// For example, once pages 0 and 1 have arrived, the next request sends cup=2.
				curr.mPageIndex++;
				// The first page received creates the adapter with type "002"; later pages are
				// appended to it with addData.
				if (curr.commentList.getAdapter() == null) {
					CommentListAdapter adapter = new CommentListAdapter(curr,
							comments, "002");
					curr.commentList.setAdapter(adapter);
				} else {
					CommentListAdapter adapter = (CommentListAdapter) curr.commentList
							.getAdapter();
					adapter.addData(comments);
				}
				// An empty or missing page leaves mFinished false, so onScroll requests no more
				// pages until a new comment reloads page 0 in case 108. A reply without code 490200, a
				// blank reply (-3) and a parse error (-2) never reach this case; they set mFinished
				// again before the switch so the same page can be requested again.
				if(comments != null && comments.size() > 0)
					curr.mFinished = true;
				else
					curr.mFinished = false;

				curr.mScrollView.pageScroll(View.FOCUS_UP);
			}
				break;
			case 107: {
				// The share dialog gets the title and description currently shown on screen, and
				// then the detail is fetched again so the share count updates.
				ShareSDK.initSDK(curr);
				OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();

				// title标题
				oks.setTitle(curr.mDetailTitle.getText().toString());
				oks.setText(curr.mDiscript.getText().toString());
				oks.setImageUrl(curr.imageUrl);
				oks.setUrl("http://www.share-site.example");
				oks.setTitleUrl("http://www.share-site.example");

				// 启动分享GUI
				oks.show(curr);
				Thread t = new Thread(curr.mRunnable);
				t.start();
			}
				break;
			case 108: {
				curr.showToast(curr.getString(R.string.add_comment_success));
				curr.mCommentContent.setText("");
				// Reset before the threads start, so the comment request below asks for page 0
				// again. The adapter is emptied so that page replaces the old list instead of
				// being appended to it. mFinished is cleared as onScroll clears it for a running
				// request, so the relayout after emptying starts no second request for page 0.
				curr.mPageIndex = 0;
				curr.mCommentGeneration++;
				curr.mFinished = false;

				if (curr.commentList.getAdapter() != null) {
					CommentListAdapter adapter = (CommentListAdapter) curr.commentList.getAdapter();
					adapter.removeAll();
				}
				// The detail is fetched again alongside the comments so the comment count on
				// screen updates.
				Thread t = new Thread(curr.mRunnable);
				Thread t2 = new Thread(curr.mRunnable4FindCommentList);
				t.start();
				t2.start();
			}
				break;
			case 106: {
				curr.showToast(curr.getString(R.string.favorite_success));
				// Refetches the detail so the favorite count shown matches the server.
				Thread t = new Thread(curr.mRunnable);
				t.start();
			}
				break;
			case 105: {
				curr.showToast(curr.getString(R.string.recommendation_success));
				// Refetches the detail so the recommendation count shown matches the server.
				Thread t = new Thread(curr.mRunnable);
				t.start();
			}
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
				// Sent by any runnable whose reply was blank.
				curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
				break;
			case -2:
				// Sent by any runnable whose reply could not be parsed.
				curr.showToast(curr.getString(R.string.system_inner_error));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so messages
	 * are handled there; the runnables only read mHandler when they run, after it has been set.
	 */
	Handler mHandler = new SimpleHandler(this);
}
