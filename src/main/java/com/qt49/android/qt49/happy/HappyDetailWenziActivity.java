/*
 * Shows one text topic's details and its paged comment list, and lets a logged-in user comment on,
 * recommend, favorite, share and praise it. Each network call is a Runnable started on a new
 * Thread. It posts through HttpUtils, parses the reply with fastjson and sends a Message whose
 * what code SimpleHandler turns into view updates or toasts on the main thread. onCreate reads the
 * topic id, binds the views and starts the detail load. Comment pages are requested from onScroll
 * whenever the list's last row is visible and mFinished allows it. Successful recommend, favorite,
 * share and comment replies start the detail load again, so the counts on screen refresh.
 * happyTopicId, mPageIndex and mFinished are shared between the worker threads and the handler.
 */
package com.qt49.android.qt49.happy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.CommentListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.view.InnerListView;
import com.qt49.android.qt49.vo.CommentInfo;
import com.qt49.android.qt49.vo.HappyInfo;
import com.qt49.android.qt49.vo.HappyResourceInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 热门话题（文字）详情
 */
public class HappyDetailWenziActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private final static String TAG = "HappyDetailWenziActivity";
	/**
	 * Set once in onCreate from the happy_details_id extra and sent as the id parameter by every
	 * request here; it stays null when the intent lacks that extra.
	 */
	private String happyTopicId;// 话题id
	private InnerListView commentList;
	private ScrollView scrollView;
	private ImageView happyPublish;// 发布心得
	private ImageView happySearch;// 搜索
	private TextView mTopicTitle; // 热门话题(文字)标题
	private TextView mSeeCount;// 话题被点赞次数
	private TextView mRecommendationCount;// 话题被推荐次数
	private TextView mFavoriteCount;// 话题被收藏次数
	private TextView mSharedCount;// 话题被分享次数
	private TextView mCommentCount; // 话题评论次数
	private TextView mDescript; // 话题内容
	private EditText mCommentContent; // 评论内容
	private TextView mInputCharacterLength; // 输入字数长度
	private Button mCommentApply; // 评论提交
	private LinearLayout mRecommendation;// 推荐
	private LinearLayout mFavorite;// 收藏
	private LinearLayout mShare;// 分享

	/**
	 * Paging gate. onScroll starts a page fetch only while this is true and clears it first, so
	 * one list request runs at a time. Handler case 76 sets it again from whether the page had
	 * rows.
	 */
	private Boolean mFinished = true;

	/**
	 * Shown once before the first detail load; the handler dismisses it at the start of every
	 * message, whatever the code.
	 */
	private Dialog mProgressDialog;
	/**
	 * Sent as cup and raised by one after each list reply that reaches sendMessage; handler case
	 * 75 resets it to 0.
	 */
	private int mPageIndex = 0; // 评论列表起始页

	/**
	 * 获取热門話題詳情集合
	 */
	Runnable mRunnable = new Runnable() {
		// Loads the topic with le.findById. Message 74 carries the first HappyInfo of gxylList,
		// with gxylResourceList attached; -1 means another respCode, -2 means parsing threw, and
		// -3 means a blank reply. onCreate starts it, and so do the handler cases for comment,
		// recommend, favorite and share success.
		@Override
		public void run() {

			// 0、获取参数map
			Map<String, String> params = HttpUtils
					.getCommonMap("le.findById");
			params.put("id", happyTopicId);// 话题id
			// 1、http请求，获取resbody
			String resbody = HttpUtils.post(params);
			// 2、http请求，fastjson转换

			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resbody)) {
				try {
					JSONObject respData = JSONObject.parseObject(resbody);

					String respCode = respData
							.getString("respCode");
					String happyContent = respData
							.getString("gxylList");
					String happyImage = respData
							.getString("gxylResourceList");

					// happy stays null when gxylList is blank or parses to an empty list; what
					// then stays 0, told as no data.
					HappyInfo happy = null;
					if (StringUtils.equals("490200",
							respCode)) {
						// 热门（文字）话题
						if (StringUtils.isNotBlank(happyContent)) {
							List<HappyInfo> happyList = JSON.parseArray(
									happyContent, HappyInfo.class);
							if (happyList != null && happyList.size() > 0) {
								happy = happyList.get(0);
							}
						}
						// 热门话题资源
						if (StringUtils.isNotBlank(happyImage)) {
							List<HappyResourceInfo> happyImageList = JSON
									.parseArray(happyImage,
											HappyResourceInfo.class);
							// Resources are attached only when a detail item exists and the
							// resource list is non-empty; otherwise the item keeps whatever
							// resources fastjson gave it.
							if ((happy != null) && (happyImageList != null)
									&& (happyImageList.size() > 0)) {
								happy.setResources(happyImageList);
							}
						}
						if (happy != null) {
							msg.what = 74;
							msg.obj = happy;
						}
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			// Reached on every path, so exactly one message follows each detail request.
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * 话题评论（文字对外）
	 */
	private Runnable mRunnable4CommentApply = new Runnable() {

		// Saves a comment with comment.save. It prepares a Looper on this worker thread, and
		// showToast is then called from this thread.
		@Override
		public void run() {
			Looper.prepare();
			// 获取参数map
			Map<String, String> params = HttpUtils
					.getCommonMap("comment.save");
			params.put("id", happyTopicId); 
			params.put("mt", "003");
			// onClick starts this thread only after checking that getUserInfo() is non-null and
			// the editor is not empty.
			params.put("ru", getUserInfo().getUsername());
			// getBytes() uses the platform default charset; Base64.DEFAULT wraps long output and
			// ends it with a newline.
			params.put("rc", Base64.encodeToString(mCommentContent.getText().toString().getBytes(), Base64.DEFAULT));

			// http请求，获取resbody
			String resbody = HttpUtils.post(params);
			// http请求，fastjson转换
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resbody)) {
				try {
					JSONObject respData = JSONObject.parseObject(resbody);

					String respCode = respData
							.getString("respCode");
					// fastjson getIntValue gives 0 when respData is absent, so a reply without it
					// takes the failure toast below.
					int count = respData
							.getIntValue("respData");
					if (StringUtils.equals("490200",
							respCode)) {
						// Any count but 1 returns before sendMessage, so the handler gets no
						// message for this request. A respCode other than the one checked sends
						// what 0, which shows the no-more-data toast.
						if (1 != count) {
							showToast("添加评论失败");
                            return;
						}
						showToast("添加评论成功");
						msg.what = 75;
						msg.obj = count;
					}
				} catch (Exception e) {
					e.printStackTrace();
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
	 * 话题评论列表 （文字对外）
	 */
	private Runnable mRunnable4CommentList = new Runnable() {

		// Fetches one comment page with comment.list. Message 76 carries the parsed CommentInfo
		// list; -1, -2 and -3 mean the same as in the detail load.
		@Override
		public void run() {

			Map<String, String> params = HttpUtils
					.getCommonMap("comment.list");
			params.put("id", happyTopicId);
			params.put("mt", "003");
			params.put("cup", String.valueOf(mPageIndex));

			String resbody = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resbody)) {

				try {
					JSONObject respData = JSONObject.parseObject(resbody);
					String respCode = respData
							.getString("respCode");
					String commentsStr = respData
							.getString("respData");
					int totalCount = respData.getIntValue("totalcount");

					// Stops paging once the index passes totalcount plus 10; with totalcount 5,
					// the request made at mPageIndex 16 returns here. No message is sent and the
					// index stays put.
					if (mPageIndex > totalCount + 10) {
						mFinished = false;
						System.out.println("ffffff");
						return;
					}
					if (StringUtils.equals("490200",
							respCode)) {
						// A blank respData returns without sending or advancing mPageIndex;
						// mFinished was already cleared by onScroll, so no further page is
						// requested.
						if (!StringUtils.isNotBlank(commentsStr)) {
							msg.what = 0;
							return;
						}
						List<CommentInfo> commentList = JSON.parseArray(
								commentsStr, CommentInfo.class);
						msg.what = 76;
						msg.obj = commentList;
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
			// Raised only after a message has gone out, including -1, -2 and -3 replies; the next
			// fetch therefore asks for the following page even after an error.
			mPageIndex = mPageIndex + 1;
		}
	};
	
	/** 推荐（所有） */
	Runnable mRunnable4Recommendation = new Runnable() {
		
		// Adds a recommendation with recommend.add: 105 on the matched respCode, -4 on any other
		// code, -2 if parsing throws and -3 on a blank reply.
		@Override
		public void run() {
			// 获取参数map
			Map<String, String> params = HttpUtils
					.getCommonMap("recommend.add");
			params.put("id", happyTopicId);// 话题id
			params.put("mt", "003");
			params.put("uid", getUserInfo().getUsername());
			// http请求，获取resbody
			String resbody = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resbody)) {
				try {
					JSONObject respData = JSONObject.parseObject(resbody);
					String respCode = respData
							.getString("respCode");
					if (StringUtils.equals("490200",
							respCode)) {
						msg.what = 105;
					} else {
						msg.what = -4;
					}
				} catch (Exception e) {
					Log.e(TAG, "error:" + e.getMessage(), e);
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			
			mHandler.sendMessage(msg);
		}
	};
	
	/** 收藏（所有） */
	Runnable mRunnable4Favorite = new Runnable() {
		
		// Adds a favorite with store.add: 106 on the matched respCode, -5 on any other code, -2 if
		// parsing throws and -3 on a blank reply.
		@Override
		public void run() {
			// 获取参数map
			Map<String, String> params = HttpUtils
					.getCommonMap("store.add");
			params.put("id", happyTopicId);// 话题id
			params.put("uid", getUserInfo().getUsername());
			params.put("mt", "003");
			// http请求，获取resbody
			String resbody = HttpUtils.post(params);
			System.out.println("接口请求参数：" + JSONObject.toJSONString(params));
			System.out.println("返回数据：" + resbody);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resbody)) {
				try {
					JSONObject respData = JSONObject.parseObject(resbody);
					String respCode = respData
							.getString("respCode");
					if (StringUtils.equals("490200",
							respCode)) {
						msg.what = 106;
					} else {
						msg.what = -5;
					}
				} catch (Exception e) {
					Log.e(TAG, "error:" + e.getMessage(), e);
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			
			mHandler.sendMessage(msg);
		}
	};
	
	 /** 分享（所有） */
	Runnable mRunnable4Share = new Runnable() {
		
		// Records a share with reword.add, sending the username as un: 107 on the matched
		// respCode, -6 on any other code, -2 if parsing throws and -3 on a blank reply.
		@Override
		public void run() {
			// 获取参数map
			Map<String, String> params = HttpUtils
					.getCommonMap("reword.add");
			params.put("id", happyTopicId);// 话题id
			params.put("mt", "003");
			params.put("un", getUserInfo().getUsername());
			// http请求，获取resbody
			String resbody = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resbody)) {
				try {
					JSONObject respData = JSONObject.parseObject(resbody);
					String respCode = respData
							.getString("respCode");
					if (StringUtils.equals("490200",
							respCode)) {
						msg.what = 107;
					} else {
						msg.what = -6;
					}
				} catch (Exception e) {
					Log.e(TAG, "error:" + e.getMessage(), e);
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * 评论点赞
	 */
	private Runnable commentPraiseRunnable = new Runnable() {

		// Praises the topic with praise.save: 77 on the matched respCode. Another code, or an
		// exception, leaves what at 0 (the no-more-data toast). A blank reply sends -1, for which
		// the handler has no case.
		@Override
		public void run() {
			// 获取参数map
			Map<String, String> params = HttpUtils
					.getCommonMap("praise.save");
			params.put("id", happyTopicId);// 话题id
			params.put("uid", getUserInfo().getUsername());// 用户id
			params.put("mt", "003");

			// http请求，获取resbody
			String resbody = HttpUtils.post(params);

			// 0、message obtain
			Message msg = mHandler.obtainMessage();
			// 1、解析
			if (StringUtils.isNotBlank(resbody)) {
				try {
					JSONObject respData = JSONObject.parseObject(resbody);
					String respCode = respData
							.getString("respCode");
					// 2、判断
					if (StringUtils.equals("490200",
							respCode)) {
						msg.what = 77;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				msg.what = -1;
			}
			
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Built along with the activity on the main thread, so the no-argument Handler binds to the
	 * main Looper and worker messages run there.
	 */
	Handler mHandler = new SimpleHandler(this);
	
    /**
     * Static and holding only a WeakReference, so queued messages do not keep the activity
     * reachable; messages arriving after it is collected are dropped.
     */
    private static class SimpleHandler extends Handler {
    	WeakReference<HappyDetailWenziActivity> mActivity;
    	
    	SimpleHandler(HappyDetailWenziActivity activity) {
    		mActivity = new WeakReference<HappyDetailWenziActivity>(activity);
        }
    	
    	@Override
		public void handleMessage(Message msg) {
    		HappyDetailWenziActivity curr = mActivity.get();
    		if (curr == null) {
    			return;
    		}
    		// Runs before the switch, so any reply, success or error, closes the loading dialog.
    		curr.destoryProgressDialog(curr.mProgressDialog);
    		
			switch (msg.what) {
			case 74: // 获取热门（文字）话题详情数据
				// Null counts show as "0" and blank texts as empty, so a partial HappyInfo never
				// leaves stale numbers on screen.
				HappyInfo item = (HappyInfo) msg.obj;
				// 标题
				curr.mTopicTitle.setText(StringUtils.isNotBlank(item.getGxyl_name()) ? item
						.getGxyl_name() : "");
				// 点赞量
				curr.mSeeCount.setText(item.getPraisesum() == null? "0"
						: String.valueOf(item.getPraisesum()));
				// 推荐量
				curr.mRecommendationCount.setText(item.getRecommend_count() == null? "0"
						: String.valueOf(item.getRecommend_count()));
				// 收藏量
				curr.mFavoriteCount.setText(item.getFavorites_count() == null? "0"
						: String.valueOf(item.getFavorites_count()));
				// 分享量
				curr.mSharedCount.setText(item.getReword_count() == null? "0"
						: String.valueOf(item.getReword_count()));
				// 评论量
				curr.mCommentCount.setText(item.getCommentsum() == null? "0"
						: String.valueOf(item.getCommentsum()));
				// 内容
				curr.mDescript.setText(StringUtils.isNotBlank(item.getDescript()) ? item
						.getDescript() : "");

				// 设置scroll至顶端
				curr.scrollView.pageScroll(View.FOCUS_UP);

				break;
			case 75: // 添加评论

				// msg.obj is the boxed count from the comment runnable, which sends 75 only when
				// it equals 1.
				int count = Integer.valueOf(msg.obj.toString());

				if (1 == count) {
					curr.mCommentContent.setText("");

					// After a new comment the list is cleared and paging starts again from page 0.
					// mFinished true lets the list, laid out again, reload (also when no page had come).
					if (curr.commentList.getAdapter() != null) {
						CommentListAdapter adapter = (CommentListAdapter) curr.commentList
								.getAdapter();
						adapter.removeAll();
					}
					curr.mPageIndex = 0;
					curr.mFinished = true;
					curr.commentList.requestLayout();
					// Reloads the topic so its comment count includes the new comment.
					Thread t = new Thread(curr.mRunnable);
					t.start();
				}

				break;
			case 76: // 获取评论列表

				// The first page creates the adapter with the "003" type; later pages are
				// appended, so rows accumulate across pages.
				List<CommentInfo> commentList = (List<CommentInfo>) msg.obj;

				if (curr.commentList.getAdapter() == null) {
					CommentListAdapter adapter = new CommentListAdapter(curr,
							commentList, "003");
					curr.commentList.setAdapter(adapter);
				} else {
					CommentListAdapter adapter = (CommentListAdapter) curr.commentList
							.getAdapter();
					adapter.addData(commentList);
				}
				// An empty page leaves mFinished false, so no later page is requested.
				curr.mFinished = null != commentList && commentList.size() > 0;
				// 设置scroll滚动至顶端.
				curr.scrollView.pageScroll(View.FOCUS_UP);
				break;
			// Reached when the detail load finds no item, or when a comment or praise reply
			// carries another respCode.
			case 0:

				curr.showToast(curr.getString(R.string.no_more_datas));
				break;
			case 77:

				curr.showToast("点赞成功");
				break;
			// Sent by every runnable here except the praise one when the reply is blank.
			case -3:

				curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
				break;
			case -2:

				curr.showToast(curr.getString(R.string.server_error));
				break;
			// Recommend, favorite and share success each start the detail load again so the
			// matching count refreshes.
			case 105:
				curr.showToast(curr.getString(R.string.recommendation_success));
				
				Thread t = new Thread(curr.mRunnable);
				t.start();
				break;
			case 106:
				curr.showToast(curr.getString(R.string.favorite_success));
				
				t = new Thread(curr.mRunnable);
				t.start();
				break;
			case 107:
				curr.showToast(curr.getString(R.string.share_success));

				t = new Thread(curr.mRunnable);
				t.start();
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
			// Codes with no case, such as -1, only close the dialog.
			default:
				break;
			}
			super.handleMessage(msg);
		}
    }
	 
	/**
	 * The topic id must be read before initilization, because that method ends by starting the
	 * detail load, which sends the id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happy_detail_wenzi_layout);

		// 获取热门（文字）话题id
		if (getIntent() != null) {
			happyTopicId = getIntent().getStringExtra("happy_details_id");
		}

		initilization();
	}

	/**
	 * 初始化
	 */
	private void initilization() {

		// Binds views and listeners first, then shows the dialog and starts the detail load, so
		// every view exists before handler case 74 writes to it.
		commentList = (InnerListView) findViewById(R.id.lv_know_detail_comment);
		scrollView = (ScrollView) findViewById(R.id.sv_happy_detail);

		happyPublish = (ImageView) findViewById(R.id.bt_happy_publish); // 点击发布心得
		happySearch = (ImageView) findViewById(R.id.bt_happy_search); // 点击搜索

		mTopicTitle = (TextView) findViewById(R.id.tv_share_category_child_detail_title);// 热门（文字）话题标题
		mSeeCount = (TextView) findViewById(R.id.v_category_child_detail_play_count);// 话题被点赞次数
		mRecommendationCount = (TextView) findViewById(R.id.tv_category_child_detail_recommendation_count);// 话题被推荐次数
		mFavoriteCount = (TextView) findViewById(R.id.tv_category_child_detail_favorite);// 话题被收藏次数
		mSharedCount = (TextView) findViewById(R.id.tv_category_child_detail_forward);// 话题被分享次数
		mCommentCount = (TextView) findViewById(R.id.tv_category_child_detail_comment); // 热门（文字）话题评论次数
		mDescript = (TextView) findViewById(R.id.ll_descript); // 热门（文字）话题内容
		mCommentContent = (EditText) findViewById(R.id.et_category_child_detail_comment);// 评论内容
		mInputCharacterLength = (TextView) findViewById(R.id.tv_happy_character_num); // 输入字数长度
		mCommentApply = (Button) findViewById(R.id.bt_category_child_category_comment_submit);// 评论提交
		
		mRecommendation = (LinearLayout) findViewById(R.id.iv_recommendation);// 推荐
		mFavorite = (LinearLayout) findViewById(R.id.iv_favorite); // 收藏
		mShare = (LinearLayout) findViewById(R.id.iv_share); // 分享
		
		// 创建载入窗口
		mProgressDialog = super.createProgressDialog(this);
		
		// 设置标题
		super.initTopReturn(this, null);
		super.initTopMenu(this, "le"); // 设置底部菜单栏

		commentList.setParentScrollView(scrollView);
		commentList.setDividerHeight(0);
		// This listener drives comment paging; nothing else starts the list runnable.
		commentList.setOnScrollListener(this);
		
		happyPublish.setOnClickListener(this);
		happySearch.setOnClickListener(this);
		mCommentApply.setOnClickListener(this);
		mRecommendation.setOnClickListener(this);
		mFavorite.setOnClickListener(this);
		mShare.setOnClickListener(this);
		// Clicking the praise count sends a praise for the whole topic.
		mSeeCount.setOnClickListener(this); // 点赞
		
		// 获取输入框输入的字符长度
		mCommentContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				 // Runs before every edit, so typing without a user calls login on each keystroke.
				 if (null == getUserInfo()) {
		    			login(getApplication());
		    		}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only displays the length, e.g. "12/300" for twelve characters; nothing here
				// stops input past 300.
				int length = s.length();
				mInputCharacterLength.setText(new StringBuilder()
						.append(length).append("/300").toString());
			}
		});

		/** 初始化热门（文字）话题详情数据 */
		showProgressDialog(mProgressDialog);
		// Runs last in setup; the comment list is not loaded here but through onScroll.
		Thread t = new Thread(mRunnable);
		t.start();
	}

	/**
	 * The comment, recommend, favorite, praise and share cases call login and return when no user
	 * is set. Search and publish only choose an Intent, which is started after the switch.
	 */
	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		final int id = v.getId();
		switch (id) {
		case R.id.bt_category_child_category_comment_submit: // 提交评论

			// TextUtils.isEmpty is true only for zero length, so a comment made of spaces passes
			// and is sent.
			boolean txtTest = TextUtils.isEmpty(mCommentContent.getText());
			if (txtTest) {
				showToast("论评内容不能为空");
				return;
			}
			if (null == getUserInfo()) {
    			login(getApplication());
    			return;
    		}
			/** 添加评论 */
			Thread t = new Thread(mRunnable4CommentApply);
			t.start();
			break;
		case R.id.bt_happy_search: // 点击搜索
			mIntent = new Intent(this, HappySearchActivity.class);
			break;
		case R.id.bt_happy_publish: // 点击发布心得
			mIntent = new Intent(this, HappyPublishActivity.class);
			break;
		case R.id.iv_recommendation: // 推荐
			if (null == getUserInfo()) {
    			login(getApplication());
    			return;
    		}
			t = new Thread(mRunnable4Recommendation);
			t.start();
			break;
		case R.id.iv_favorite: // 收藏
			if (null == getUserInfo()) {
    			login(getApplication());
    			return;
    		}
			t = new Thread(mRunnable4Favorite);
			t.start();
			break;
		case R.id.v_category_child_detail_play_count: // 点赞
			if (null == getUserInfo()) {
    			login(getApplication());
    			return;
    		}
			t = new Thread(commentPraiseRunnable);
			t.start();
			break;
		case R.id.iv_share: // 分享
			if (null == getUserInfo()) {
    			login(getApplication());
    			return;
    		}
			// The chooser is opened and the share is recorded at once, whether or not the user
			// finishes sharing.
			Intent intent=new Intent(Intent.ACTION_SEND);     
			intent.setType("text/plain"); 
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");      
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_topic_title));      
			startActivity(Intent.createChooser(intent, getTitle()));
			t = new Thread(mRunnable4Share);
			t.start();
			break;
		}
		if (null != mIntent) {
			startActivity(mIntent);
		}
	}

	/**
	 * Requests the next page when the last row is visible, e.g. first 3 + visible 5 = total 8.
	 * AbsListView also calls this when the listener is set and on layout. An empty list then gives
	 * 0 + 0 = 0, so the first page loads without any scrolling.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int totalCount = firstVisibleItem + visibleItemCount;
		if (totalCount == totalItemCount) {
			if (mFinished) {
				mFinished = false;
				/** 评论列表 */
				Thread t = new Thread(mRunnable4CommentList);
				t.start();
			}
		}
	}

	/**
	 * Left empty; paging depends only on onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
