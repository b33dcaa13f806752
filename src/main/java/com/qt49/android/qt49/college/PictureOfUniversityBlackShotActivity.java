/*
 * Shows one item's detail screen: title, counters, attached resources and a paged comment list,
 * plus recommend, favorite, share and comment actions. Each network call runs on a new background
 * thread from a Runnable, posts with HttpUtils and reports back as a Message whose what code is
 * handled by SimpleHandler on the main thread. The item id read in onCreate feeds every request.
 * mPageIndex, mFinished and mCommentGeneration are shared between onScroll, the comment-list
 * Runnable and the handler to drive paging. A successful action reloads the detail so the counters
 * refresh.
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
 * 图说大学课堂详情
 *
 */
public class PictureOfUniversityBlackShotActivity extends BaseActivity 
	implements AbsListView.OnScrollListener, View.OnClickListener{
	
	private static final String TAG = "PictureOfUniversityBlackShotActivity";

	/**
	 * Page number sent as cup; it starts at 0, goes up by one after each page request of the
	 * current generation and is reset to 0 after a new comment.
	 */
	private int mPageIndex = 0;
	
	/**
	 * 评论列表代次（发表评论后加1，早先发出的分页请求的结果不再使用）
	 */
	private int mCommentGeneration = 0;
	
	/**
	 * True when another page may be requested; cleared when a request starts and after an empty
	 * page arrives, so the scroll callback does not start a second request.
	 */
	private boolean mFinished = true;
	
	private Dialog mProgressDialog;
	
	private ImageView mBack;
	
	/**
	 * Item id taken from the intent extra and sent with every request, as b for the detail and as
	 * id for the others.
	 */
	private String blackShotDetailsId;
	
	private TextView mTitle;
	
	private TextView mPlayTimes;
	
	private TextView mRecommendationCount;
	
	private TextView mFavoriteCounty;
	
	private TextView mSharedCount;
	
	private TextView mCommentCount;
	
	private TextView mCommentContentInputLength;
	
	private EditText mCommentContent;
	
	private InnerListView commentList;
	
	private LinearLayout mRecommendation;
	
	private LinearLayout mFavorite;
	
	private LinearLayout mShare;
	
	private Button mCommentApply;
	
	private LinearLayout mResources;
	
	/**
	 * Holds the URL of the last image resource laid out in the detail view; the share dialog uses
	 * it as its image.
	 */
	private String imageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_of_university_black_shot_layout);
		// Without the extra the id stays null and is sent as it is.
		if(getIntent() != null){
			blackShotDetailsId = getIntent().getStringExtra("university_black_shot_id");
		}
		initilization();
		initTopReturn(this, null);
		this.initTopMenu(this, "xuexi");
	}

	private void initilization() {
		commentList = (InnerListView) this.findViewById(R.id.lv_know_detail_comment);
		mTitle = (TextView) this.findViewById(R.id.tv_share_category_child_detail_title);
		mPlayTimes = (TextView) this.findViewById(R.id.v_category_child_detail_play_count);
		mRecommendationCount = (TextView) this.findViewById(R.id.tv_category_child_detail_recommendation_count);
		mFavoriteCounty = (TextView) this.findViewById(R.id.tv_category_child_detail_favorite);
		mSharedCount = (TextView) this.findViewById(R.id.tv_category_child_detail_forward);
		mCommentCount = (TextView) this.findViewById(R.id.tv_category_child_detail_comment);
		mCommentContentInputLength = (TextView) this.findViewById(R.id.tv_comment_content_input_length);
		mCommentContent = (EditText) this.findViewById(R.id.et_category_child_detail_comment);
		mRecommendation = (LinearLayout) this.findViewById(R.id.iv_recommendation);
		mFavorite = (LinearLayout) this.findViewById(R.id.iv_favorite);
		mShare = (LinearLayout) this.findViewById(R.id.iv_share);
		mCommentApply = (Button) this.findViewById(R.id.bt_category_child_category_comment_submit);
		mResources = (LinearLayout) this.findViewById(R.id.ll_resources);
		ScrollView scroll = (ScrollView) this.findViewById(R.id.sv_university_black_shot);
		// The dialog stays up until the handler receives its first message, which closes it
		// whatever the code.
		mProgressDialog = createProgressDialog(this);
		showProgressDialog(mProgressDialog);
		//add click function
		mRecommendation.setOnClickListener(this);
		mFavorite.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mCommentApply.setOnClickListener(this);
		commentList.setDividerHeight(0);
		commentList.setParentScrollView(scroll);
		commentList.setOnScrollListener(this);
		// filter is assigned elsewhere; it replaces any filters the EditText already had.
		mCommentContent.setFilters(new InputFilter[]{filter});
		mCommentContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Each edit attempt by a user who is not logged in calls login with the
				// application context; typing is not blocked.
				if(getUserInfo() == null){
					login(PictureOfUniversityBlackShotActivity.this.getApplication());
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				  // The counter shows the current length against 300, e.g. 12 characters give
				  // "12/300".
				  int len = s.length();
                  mCommentContentInputLength
                      .setText(new StringBuilder(String.valueOf(len + ""))
                          .append("/300").toString());
			}
		});
		
		// Starts the detail load; comments are not requested here but through onScroll once the
		// list is laid out.
		Thread t = new Thread(mRunnable);
		t.start();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Loads the next page when the last item is visible, e.g. first 5 plus 5 visible equals 10
		// total; an empty list gives 0 + 0 == 0, so it also triggers.
		int totalCount = firstVisibleItem + visibleItemCount;
		if(totalCount == totalItemCount && mFinished){
			mFinished = false;
			Thread thread = new Thread(mRunnable4FindCommentList);
			thread.start();
		}
	}
	
	/**
	 * 获取数据
	 */
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("dxhjt.getDxhjtInfo");
			params.put("b", blackShotDetailsId);
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			// A blank response leaves what at 0, which the handler only uses to close the progress
			// dialog.
			if(StringUtils.isNotBlank(resp)){
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String resourceList = j.getString("resourceList");
					String dxhjtList = j.getString("dxhjtList");
					UniversityBlackShotInfo info = null;
					// Only the first element of dxhjtList is used; an empty or missing list ends
					// as code -1.
					if(StringUtils.isNotBlank(dxhjtList)){
						List<UniversityBlackShotInfo> shots = JSON.parseArray(dxhjtList, UniversityBlackShotInfo.class);
						if(shots != null && shots.size() > 0){
							info = shots.get(0);
						}
					}
					// Resources are attached only when an item was parsed, so a resource list
					// alone still ends as -1.
					if(StringUtils.isNotBlank(resourceList)){
						List<ResourceInfo> resources = JSON.parseArray(resourceList,ResourceInfo.class);
						if(info != null){
							info.setResources(resources);
						}
					}
					if(info != null){
						msg.what = 67;
						msg.obj = info;
					}else{
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
			}
			mHandler.sendMessage(msg);
		}
	};
	
	Runnable mRunnable4FindCount = new Runnable() {
		
		@Override
		public void run() {
			
		}
	};
	
	/**
	 * 添加评论
	 */
	Runnable mRunnable4AddComment = new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("comment.save");
			params.put("id", blackShotDetailsId);
			params.put("mt", "001");
			// Runs only after onClick has checked that a user is logged in; the comment text goes
			// Base64-encoded under rc.
			params.put("ru", getUserInfo().getUsername());
			params.put("rc", Base64.encodeToString(mCommentContent.getText().toString().getBytes(), Base64.DEFAULT));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if(StringUtils.isNotBlank(resp)){
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					// Only this respCode counts as success (108); any other code gives -7, a parse
					// error -2 and a blank response -3.
					if(StringUtils.equals("490200", respCode)){
						msg.what = 108;
					}else{
						msg.what = -7;
					}
				} catch (Exception e) {
					Log.e(TAG, "error:" + e.getMessage(), e);
					msg.what = -2;
				}
			}else{
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * 推荐
	 */
	Runnable mRunnable4Recommendation = new Runnable() {
		
		@Override
		public void run() {
			// Same pattern as the comment request: success sends 105, another respCode -4.
			Map<String, String> params = HttpUtils.getCommonMap("recommend.add");
			params.put("id", blackShotDetailsId);
			params.put("mt", "001");
			params.put("uid", getUserInfo().getUsername());
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if(StringUtils.isNotBlank(resp)){
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					if(StringUtils.equals("490200", respCode)){
						msg.what = 105;
					}else{
						msg.what = -4;
					}
				} catch (Exception e) {
					Log.e(TAG, "error:" + e.getMessage(), e);
					msg.what = -2;
				}
			}else{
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
			// Success sends 106, another respCode -5.
			Map<String, String> params = HttpUtils.getCommonMap("store.add");
			params.put("id", blackShotDetailsId);
			params.put("uid", getUserInfo().getUsername());
			params.put("mt", "001");
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if(StringUtils.isNotBlank(resp)){
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					if(StringUtils.equals("490200", respCode)){
						msg.what = 106;
					}else{
						msg.what = -5;
					}
				} catch (Exception e) {
					Log.e(TAG, "error:" + e.getMessage(), e);
					msg.what = -2;
				}
			}else{
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * 分享
	 */
	Runnable mRunnable4Share = new Runnable() {
		
		@Override
		public void run() {
			// Success sends 107, which opens the share dialog; another respCode sends -6.
			Map<String, String> params = HttpUtils.getCommonMap("reword.add");
			params.put("id", blackShotDetailsId);
			params.put("mt", "001");
			params.put("un", getUserInfo().getUsername());
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if(StringUtils.isNotBlank(resp)){
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					if(StringUtils.equals("490200", respCode)){
						msg.what = 107;
					}else{
						msg.what = -6;
					}
				} catch (Exception e) {
					Log.e(TAG, "error:" + e.getMessage(), e);
					msg.what = -2;
				}
			}else{
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
			
		}
	};

	/**
	 * 查询评论List
	 */
	Runnable mRunnable4FindCommentList = new Runnable() {
		
		@Override
		public void run() {
			// The generation is captured before the request so a page asked for before a new
			// comment can be recognised when it returns.
			final int generation = mCommentGeneration;
			Map<String, String> params = HttpUtils.getCommonMap("comment.list");
			params.put("id", blackShotDetailsId);
			params.put("mt", "001");
			// The page number is read on this thread at request time; it only changes later on the
			// main thread.
			params.put("cup", mPageIndex + "");
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			// arg1 carries the generation to the handler, which compares it with the current one.
			msg.arg1 = generation;
			if(StringUtils.isNotBlank(resp)){
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					// A success code with blank respData leaves what at 0, so no page is added and
					// mFinished stays false.
					if(StringUtils.equals("490200", respCode) 
							&& StringUtils.isNotBlank(respData)){
						List<CommentInfo> comments = JSON.parseArray(respData, CommentInfo.class);
						msg.what = 110;
						msg.obj = comments;
					}
				} catch (Exception e) {
					Log.e(TAG, "error:" + e.getMessage(), e);
					msg.what = -2;
				}
			}else{
				msg.what = -3;
			}
			// The increment is posted before the result message on the same queue, so it runs
			// first; with generation 0 captured and a comment posted meanwhile (generation 1), the
			// index stays 0.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(generation == mCommentGeneration){
						mPageIndex++;
					}
				}
			});
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Created on the main thread, so every message and posted Runnable from the worker threads
	 * runs on the main thread.
	 */
	private Handler mHandler = new SimpleHandler(this);
	
	 private static class SimpleHandler extends Handler {
		 
		 /**
		  * Held weakly so queued messages do not keep a closed activity alive; once it is
		  * collected, messages are ignored.
		  */
		 WeakReference<PictureOfUniversityBlackShotActivity> mActivity;
		 
		 SimpleHandler(PictureOfUniversityBlackShotActivity activity){
			 mActivity  = new WeakReference<PictureOfUniversityBlackShotActivity>(activity);
		 }

		@Override
		public void handleMessage(Message msg) {
			PictureOfUniversityBlackShotActivity c = mActivity.get();
			if(c == null){
				return;
			}
			// Every message, including comment pages and failures, closes the progress dialog
			// first.
			c.destoryProgressDialog(c.mProgressDialog);
			switch (msg.what) {
			case 67: //详情加载成功
				UniversityBlackShotInfo info = (UniversityBlackShotInfo)msg.obj;
				System.out.println("from==>" + JSONObject.toJSONString(info));
				if(StringUtils.isNotBlank(info.getTitle())){
					c.mTitle.setText(info.getTitle());
				}
				// Each counter shows 0 when the server left it null.
				c.mPlayTimes.setText(info.getPreview_counts() == null ? "0" : String.valueOf(info.getPreview_counts()));
				c.mRecommendationCount.setText(info.getRecommend_counts() == null ? "0" : String.valueOf(info.getRecommend_counts()));
				c.mFavoriteCounty.setText(info.getStore_counts() == null ? "0" : String.valueOf(info.getStore_counts()));
				c.mSharedCount.setText(info.getShare_counts() == null ? "0" : String.valueOf(info.getShare_counts()));
				c.mCommentCount.setText(info.getRemark_counts() == null ? "0" : String.valueOf(info.getRemark_counts()));
				//添加 resources
				List<ResourceInfo> resources = info.getResources();
				// Cleared first because the detail is reloaded after each successful action and
				// would otherwise add its resources again.
				c.mResources.removeAllViews();
				if(resources != null && resources.size() > 0 ){
					for(int i = 0 ; i < resources.size() ; i++){
						ResourceInfo res = resources.get(i);
						String from = res.getAbsolute_url();
						// Resources without an absolute URL are skipped entirely.
						if(StringUtils.isNotBlank(from)){
							String imageUrl = ImageUtils.getImageUrl(from);
							
							String fileType = res.getFile_app_kinds();
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							// Codes 16, 10 and 15 add no view; 14, 12 and 9 add a clickable link
							// named by the original file name; any other code adds an image.
							if(StringUtils.equals("16", fileType)
									|| StringUtils.equals("10", fileType)
									|| StringUtils.equals("15", fileType)){
								//none
							}else if(StringUtils.equals("14", fileType)
									|| StringUtils.equals("12", fileType)
									|| StringUtils.equals("9", fileType)){
								TextView mText = new TextView(c);
								lp.setMargins(10, 60, 10, 60);
								lp.gravity = Gravity.CENTER;
								mText.setLayoutParams(lp);
								mText.setTextSize(20);
								mText.setGravity(Gravity.CENTER);
								StringBuffer sb = new StringBuffer();
								// Html.fromHtml turns the anchor into a link span, and
								// LinkMovementMethod makes it respond to taps.
								sb.append("<a href='").append(imageUrl).append("'>").append(res.getOriginal_filename()).append("</a>");
								mText.setText(Html.fromHtml(sb.toString()));
								mText.setMovementMethod(LinkMovementMethod.getInstance());
								c.mResources.addView(mText);
							}else{
								ImageView mImage = new ImageView(c);
								mImage.setLayoutParams(lp);
								mImage.setScaleType(ImageView.ScaleType.MATRIX);
								// Overwritten for each image, so after the loop it holds the last
								// one.
								c.imageUrl = imageUrl; 
								Glide.with(c)
								.load(imageUrl)
								.diskCacheStrategy(DiskCacheStrategy.RESULT)
								.centerCrop()
								.placeholder(R.drawable.image_place_background)
								.crossFade()
								.into(mImage);
								c.mResources.addView(mImage);
							}
						}
					}
				}
				break;
			case 105: //推荐成功
				c.showToast(c.getString(R.string.recommendation_success));
				// Reloads the detail so the recommendation counter shows the new value; the
				// favorite and share cases do the same.
				new Thread(c.mRunnable).start();
				break;
			case -4: //推荐失败
				c.showToast(c.getString(R.string.recommendation_failure));
				break;
			case 106: //收藏成功
				c.showToast(c.getString(R.string.favorite_success));
				new Thread(c.mRunnable).start();
				break;
			case -5: //收藏失败
				c.showToast(c.getString(R.string.favorite_failure));
				break;
			case 107: //分享成功
				// The dialog uses the title on screen and the image URL saved while laying out
				// resources; text, url and titleUrl are empty.
				ShareSDK.initSDK(c);
				OnekeyShare oks = new OnekeyShare();
				//关闭sso授权
				oks.disableSSOWhenAuthorize(); 
				// title标题，微信、QQ和QQ空间等平台使用
				oks.setTitle(c.mTitle.getText().toString());
				// text是分享文本，所有平台都需要这个字段
				oks.setText("");
				oks.setImageUrl(c.imageUrl);
				// url在微信、微博，Facebook等平台中使用
				oks.setUrl("");
				// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
				oks.setTitleUrl("");
				// 启动分享GUI
				oks.show(c);
				new Thread(c.mRunnable).start();
				break;
			case -6: //分享失败
				c.showToast(c.getString(R.string.share_failure));
				break;
			case 108: //评论成功
				c.showToast(c.getString(R.string.add_comment_success));
				// Clearing the field fires afterTextChanged, which resets the counter to 0/300.
				c.mCommentContent.setText("");
				if(c.commentList.getAdapter() != null){
					CommentListAdapter adapter = (CommentListAdapter)c.commentList.getAdapter();
					if(adapter != null){
						adapter.removeAll();
					}
				}
				// Resetting the index, the flag and the adapter makes the list, laid out empty,
				// load from page 0 into a new adapter, also when no page had come yet.
				c.mPageIndex = 0;
				c.mCommentGeneration++;
				c.mFinished = true;
				c.commentList.setAdapter(null);
				// Only the detail is reloaded here; the empty list then triggers onScroll, which
				// requests page 0.
				Thread thread = new Thread(c.mRunnable);
				thread.start();
				break;
			case -7: //评论失败
				c.showToast(c.getString(R.string.add_comment_failure));
				break;
			case 110: //评论列表加载成功
				// A page requested before the last new comment is dropped.
				if(msg.arg1 != c.mCommentGeneration){
					break;
				}
				List<CommentInfo> comments = (List<CommentInfo>)msg.obj;
				// The first page of a generation creates the adapter; later pages append to it.
				if(c.commentList.getAdapter() == null){
					CommentListAdapter adapter = new CommentListAdapter(c, comments, "004");
					c.commentList.setAdapter(adapter);
				}else{
					CommentListAdapter adapter = (CommentListAdapter)c.commentList.getAdapter();
					adapter.addData(comments);
				}
				// An empty or null page stops further paging until a new comment resets the flag.
				if(comments != null && comments.size() > 0){
					c.mFinished = true;
				}else{
					c.mFinished = false;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	 }

	@Override
	public void onClick(View v) {
		// Stays null when a login prompt is shown or the comment is empty, so no thread starts.
		Thread t = null;
		switch (v.getId()) {
		case R.id.iv_recommendation:
			if(getUserInfo() == null){
				login(PictureOfUniversityBlackShotActivity.this);
			}else{
				t = new Thread(mRunnable4Recommendation);
			}
			break;
		case R.id.iv_favorite:
			if(getUserInfo() == null){
				login(PictureOfUniversityBlackShotActivity.this);
			}else{
				t = new Thread(mRunnable4Favorite);
			}
			break;
		case R.id.iv_share:
			if(getUserInfo() == null){
				login(PictureOfUniversityBlackShotActivity.this);
			}else{
				t = new Thread(mRunnable4Share);
			}
			break;
		case R.id.bt_category_child_category_comment_submit:
			if(getUserInfo() == null){
				login(PictureOfUniversityBlackShotActivity.this);
			}else{
				// An empty comment only shows a toast; nothing is sent.
				if(TextUtils.isEmpty(mCommentContent.getText())){
					showToast(getString(R.string.comment_null_or_empty));
					return;
				}else{
					t = new Thread(mRunnable4AddComment);
				}
			}
			break;
		default:
			break;
		}
		if(t != null){
			t.start();
		}
	}
}
