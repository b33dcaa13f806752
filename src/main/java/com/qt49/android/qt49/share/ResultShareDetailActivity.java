/*
 * Shows the detail of one shared result, its comment list and its recommend, favourite, share and
 * comment actions, for the id passed in the "result_id" intent extra. Each network call runs on a
 * new worker Thread that posts through HttpUtils and reports back to SimpleHandler with a message
 * code. The handler then updates the views on the activity's thread. Every successful comment,
 * recommendation, favourite or share fetches the detail again to refresh the counters. Comments
 * page in as the list is scrolled to its end, coordinated by mPageIndex and mFinished, which both
 * the workers and the handler read and write.
 */
package com.qt49.android.qt49.share;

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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.qt49.android.qt49.view.InnerListView;
import com.qt49.android.qt49.vo.CommentInfo;
import com.qt49.android.qt49.vo.HappyInfo;
import com.qt49.android.qt49.vo.HappyResourceInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ResultShareDetailActivity extends BVideoViewBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private final static String TAG = "ResultShareDetailActivity";

	/**
	 * Sent as the "cup" parameter of comment.list. The worker increments it after a page is
	 * parsed, and cases 94 and 100 reset it to 0.
	 */
	private int mPageIndex = 0;// 当前页码
	/**
	 * Starts true, so the first scroll callback on the still-empty list (0 + 0 == 0 items) loads
	 * page 0. Once an empty page arrives, case 93 leaves it false and paging stops until case 94
	 * sets it again.
	 */
	private boolean mFinished = true; // 判断列表页是否应该加载

	private Dialog mProgressDialog;
	/**
	 * Stays null when the extra is absent. It is sent as "id" by the detail, comment, recommend,
	 * favourite and share requests.
	 */
	private String resultId;
	private ScrollView scrollView; // ScrollView
	private InnerListView innerListView; // ListView
	private TextView mTitle, mCommentCount;
	private TextView mBrowserCount;
	private TextView mRecommendationCount;// 推荐次数
	private TextView mFavoriteCount;// 收藏次数
	private TextView mShareCount;// 分享次数
	private TextView mCommentInputLength;// 提示长度
	private EditText mComment;// 评论
	private Button mCommentApply;
	private LinearLayout mRecommendation;// 点击推荐
	private LinearLayout mFavorite;// 点击收藏
	private LinearLayout mShare;// 点击分享
	private LinearLayout mResources;// 显示多媒体容器
	private RelativeLayout mVideoLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_share_detail_layout);

		if (getIntent() != null)
			resultId = getIntent().getStringExtra("result_id");

		scrollView = (ScrollView) findViewById(R.id.sv_category_child_detail);
		innerListView = (InnerListView) findViewById(R.id.lv_know_detail_comment);
		innerListView.setParentScrollView(scrollView);
		innerListView.setDividerHeight(0);
		
		initilization();
		
		initTopReturn(this, null);
		initTopMenu(this, "xiang");
	}

	/**
	 * 初始化控件
	 */
	private void initilization() {
		mTitle = (TextView) findViewById(R.id.tv_share_category_child_detail_title);
		mBrowserCount = (TextView) findViewById(R.id.tv_category_child_detail_play_count);
		mRecommendationCount = (TextView) findViewById(R.id.tv_category_child_detail_recommendation_count);
		mFavoriteCount = (TextView) findViewById(R.id.tv_category_child_detail_favorite);
		mShareCount = (TextView) findViewById(R.id.tv_category_child_detail_forward);
		mCommentCount = (TextView) findViewById(R.id.tv_category_child_detail_comment);

		mComment = (EditText) findViewById(R.id.et_category_child_detail_comment);
		mCommentInputLength = (TextView) findViewById(R.id.tv_comment_input_length);
		mCommentApply = (Button) findViewById(R.id.bt_category_child_category_comment_submit);

		mRecommendation = (LinearLayout) findViewById(R.id.iv_recommendation);
		mFavorite = (LinearLayout) findViewById(R.id.tv_favorite);
		mShare = (LinearLayout) findViewById(R.id.iv_share);
		mResources = (LinearLayout) findViewById(R.id.ll_resources);
		
		mVideoLayout = (RelativeLayout) findViewById(R.id.ll_video);

		// Shown before the first request starts. Every message reaching SimpleHandler dismisses it
		// first, whatever its code.
		mProgressDialog = createProgressDialog(ResultShareDetailActivity.this);
		showProgressDialog(mProgressDialog);

		mCommentApply.setOnClickListener(this);
		innerListView.setOnScrollListener(this);

		mRecommendation.setOnClickListener(this);
		mFavorite.setOnClickListener(this);
		mShare.setOnClickListener(this);
		innerListView.setOnItemClickListener(this);

		// Uses an inherited filter field, since none is declared in this class.
		mComment.setFilters(new InputFilter[] { filter });
		// Each of the three callbacks calls login while no user is signed in, so a single edit can
		// trigger login more than once. The length counter changes only for a signed-in user, for
		// example "12/300" after twelve characters.
		mComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (getUserInfo() == null) {
					login(ResultShareDetailActivity.this);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (getUserInfo() == null) {
					login(ResultShareDetailActivity.this);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (getUserInfo() == null) {
					login(ResultShareDetailActivity.this);
				} else {
					mCommentInputLength.setText(s.length() + "/300");
				}
			}
		});
		
		// Started last, after every listener is set, so the detail result can be handled against
		// fully initialised views.
		Thread t = new Thread(mRunnable);
		t.start();
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		boolean launch = false;
		switch (v.getId()) {
		// Every case checks for a signed-in user first and returns after login, so no worker ever
		// starts without a user. The workers rely on this when they call
		// getUserInfo().getUsername().
		case R.id.iv_recommendation:{
			if (getUserInfo() == null) {
				login(this);
				return;
			}
			Thread t = new Thread(mRunnable4AddRecommendation);
			t.start();
			break;
		}
		case R.id.iv_share: {
			if (getUserInfo() == null) {
				login(this);
				return;
			}
			// The chooser opens and the share report thread starts immediately afterwards. The
			// report does not wait for the user to pick a target or to cancel.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, "好友分享");
			intent.putExtra(Intent.EXTRA_TEXT,getString(R.string.share_topic_title));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));
			
			Thread t = new Thread(mRunnable4Share);
			t.start();
			
			break;
		}
		case R.id.bt_category_child_category_comment_submit:{
			if (getUserInfo() == null) {
				login(this);
				return;
			}
			// Only an empty comment is rejected here. The 300-character limit shown in the counter
			// is not checked in this method.
			if (TextUtils.isEmpty(mComment.getText())) {
				showToast(getString(R.string.comment_null_or_empty));
				return;
			}
			Thread t = new Thread(mRunnable4AddComment);
			t.start();
			break;
		}
		case R.id.tv_favorite: {
			if (getUserInfo() == null) {
				login(this);
				return;
			}
			Thread t = new Thread(mRunnable4AddFavorite);
			t.start();
			break;
		}
		}

		if (launch) {
			startActivity(mIntent);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The list's end is visible when the first visible index plus the visible count reaches
		// the total. For example, 3 + 7 == 10 with 10 items starts the next page, while 3 + 6 == 9
		// does not.
		int totalCount = firstVisibleItem + visibleItemCount;
		if ((totalCount == totalItemCount) && mFinished) {
			// Cleared before the thread starts so further scroll events cannot start a second
			// request. Case 93 sets it again when a page had rows, and a failed request sets it
			// again in the worker.
			mFinished = false;
			Thread t = new Thread(mRunnable4GetCommentList);
			t.start();
		}
	}

	/**
	 * Holds the activity only through a WeakReference, so a message that arrives after the
	 * activity has been collected is dropped. Codes with no case, including the default 0 of an
	 * unfilled message, only dismiss the dialog.
	 */
	static class SimpleHandler extends Handler {

		WeakReference<ResultShareDetailActivity> mActivity;

		SimpleHandler(ResultShareDetailActivity activity) {
			mActivity = new WeakReference<ResultShareDetailActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			final ResultShareDetailActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			curr.destoryProgressDialog(curr.mProgressDialog);
			switch (msg.what) {
			// Negative codes come from the workers: -1 means the detail request returned a
			// non-matching respCode, -3 means an empty response, and -2 means an exception while
			// parsing.
			case -1:
				curr.showToast(curr.getString(R.string.get_data_failure));
				break;
			case -3:
				curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
				break;
			case -2:
				curr.showToast(curr.getString(R.string.system_inner_error));
				break;
			// Filled by mRunnable with the first HappyInfo and its resource list. The play-count
			// view shows getPraisesum.
			case 92: {
				HappyInfo item = (HappyInfo) msg.obj;

				// The detail arrives again after each comment, recommend, favourite and share.
				curr.mResources.removeAllViews();
				curr.mTitle.setText(StringUtils.isNotBlank(item.getGxyl_name()) ? item.getGxyl_name() : "");
				curr.mBrowserCount.setText(item.getPraisesum() == null ? "0"
						: String.valueOf(item.getPraisesum()));
				if (item.getResources() != null && item.getResources().size() > 0) {
					for (int i = 0; i < item.getResources().size(); i++) {
						HappyResourceInfo res = item.getResources().get(i);
						// Resources with a blank URL are skipped. Kinds "16", "10" and "15" go to
						// the video player and show its layout; any other kind becomes an image in
						// mResources.
						if (StringUtils.isNotBlank(res.getAbsolute_url())) {
							final String fileName = ImageUtils.getImageUrl(res.getAbsolute_url());
							System.out.println(res.getFile_app_kinds() + "==>" + fileName);
							if(StringUtils.equals("16", res.getFile_app_kinds())){
								curr.initBViewoView(fileName);
								curr.onResume();
								curr.mVideoLayout.setVisibility(View.VISIBLE);
							}else if(StringUtils.equals("10", res.getFile_app_kinds())||StringUtils.equals("15", res.getFile_app_kinds())){
								curr.initBViewoView(fileName);
								curr.onResume();
								curr.mVideoLayout.setVisibility(View.VISIBLE);
							}else{
								ImageView image = new ImageView(curr);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT);
								// Margins are in pixels: 60 on the left and right, 30 on top.
								lp.setMargins(60, 30, 60, 0);
								lp.gravity = Gravity.CENTER_VERTICAL;
								image.setLayoutParams(lp);
								image.setScaleType(ImageView.ScaleType.FIT_XY);
								
								curr.mResources.addView(image);
								
								// Glide loads the image at 300 by 300, centre-cropped, with a
								// placeholder while loading. The result is cached on disk.
								Glide.with(curr)
								.load(fileName)
								.diskCacheStrategy(DiskCacheStrategy.RESULT)
								.override(300, 300)
								.centerCrop()
								.placeholder(R.drawable.image_place_background)
								.crossFade().into(image);
								
								// fileName is final, so each image's listener opens ImageShower
								// with its own URL.
								image.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent mIntent = new Intent(curr,ImageShower.class);
										mIntent.putExtra("image_url", fileName);
										curr.startActivity(mIntent);
									}
								});
							}
							
						}
					}
				}
				
				// A null counter is shown as "0", so missing fields never display "null".
				curr.mRecommendationCount.setText(item.getRecommend_count() == null ? "0"
						: String.valueOf(item.getRecommend_count()));
				curr.mFavoriteCount.setText(item.getFavorites_count() == null ? "0"
						: String.valueOf(item.getFavorites_count()));
				curr.mShareCount.setText(item.getReword_count() == null ? "0"
						: String.valueOf(item.getReword_count()));
				curr.mCommentCount.setText(item.getCommentsum() == null ? "0"
						: String.valueOf(item.getCommentsum()));				
			}
				break;
			// The first page creates the adapter with the same "005" type code the requests send.
			// Later pages are appended through addData.
			case 93:
				List<CommentInfo> list = (List<CommentInfo>) msg.obj;
				if (curr.innerListView.getAdapter() == null) {
					CommentListAdapter adapter = new CommentListAdapter(
							curr, list, "005");
					curr.innerListView.setAdapter(adapter);
				} else {
					CommentListAdapter adapter = (CommentListAdapter) curr.innerListView
							.getAdapter();
					adapter.addData(list);
				}

				// A null or empty page leaves mFinished false, which stops further loads from
				// onScroll.
				if (list != null && list.size() > 0) {
					curr.mFinished = true;
				} else {
					curr.mFinished = false;
				}
				break;
			// After a comment is saved, the input is cleared, paging returns to page 0 and the
			// adapter is emptied. The detail is then fetched again, and the comment list refills
			// through onScroll once it sees the list's end with mFinished set.
			case 94:
				curr.mComment.setText("");

				curr.showToast("评论成功");

				curr.mPageIndex = 0;
				curr.mFinished = true;

				if (curr.innerListView.getAdapter() != null) {
					CommentListAdapter adapter = (CommentListAdapter) curr.innerListView
							.getAdapter();
					adapter.removeAll();
				}

				Thread t = new Thread(curr.mRunnable);
				t.start();

				break;
			case 99:
				curr.showToast(curr.getString(R.string.add_comment_failure));
				break;
			// A recommendation succeeded. It only calls onResume and does not fetch the detail
			// again.
			case 96:{
				curr.onResume();
				break;
			}
				
			// Both a favourite (97) and a share (98) show the dialog and fetch the detail again to
			// refresh its counters. Only 97 also shows a toast.
			case 97:
				curr.showToast("收藏成功");

				curr.showProgressDialog(curr.mProgressDialog);

				new Thread(curr.mRunnable).start();
				break;
			case 98:
				curr.showProgressDialog(curr.mProgressDialog);
				new Thread(curr.mRunnable).start();
				break;
			// The cast assumes an adapter exists, which holds once at least one comment page has
			// been handled by case 93.
			case 100:
				curr.showToast("点赞成功");
				curr.showProgressDialog(curr.mProgressDialog);

				// Paging restarts at 0 with an emptied list before the comment list is fetched again.
				curr.mPageIndex = 0;
				((CommentListAdapter) curr.innerListView.getAdapter()).removeAll();
				new Thread(curr.mRunnable4GetCommentList).start();
				
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Created while the activity object is built, so it delivers on the thread that constructs the
	 * activity.
	 */
	Handler mHandler = new SimpleHandler(this);
	/**
	 * 获取成果分享详细信息
	 */
	Runnable mRunnable = new Runnable() {

		// Fetches the detail through cgfx.findById and parses cgfxList and cgfxResourceList from
		// the response. When respCode is "490200" and the list is non-empty, it sends code 92 with
		// the first item.
		@Override
		public void run() {
			// prepare gives this worker its own Looper. quit is called before loop, so loop
			// returns at once and the thread ends.
			Looper.prepare();

			Map<String, String> params = HttpUtils
					.getCommonMap("cgfx.findById");
			params.put("id", resultId);
			params.put("cu", "");
			String resp = HttpUtils.post(params);
			// obtainMessage starts with what 0. A matching respCode with an empty list, or a parse
			// exception, sends 0, which only dismisses the dialog.
			Message msg = mHandler.obtainMessage();
			Log.d(TAG, "cgfx.findById" + "接口返回："
					+ resp);
			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j
							.getString("respCode");
					String cgfxList = j.getString("cgfxList");
					String cgfxResourceList = j.getString("cgfxResourceList");

					if (StringUtils
							.equals("490200",
									respCode)) {
						List<HappyInfo> list = JSON.parseArray(cgfxList,
								HappyInfo.class);
						if (list != null && list.size() > 0) {
							HappyInfo info = list.get(0);
							List<HappyResourceInfo> resources = JSON.parseArray(cgfxResourceList, HappyResourceInfo.class);
							info.setResources(resources);
							
							msg.what = 92;
							msg.obj = info;
						}
					} else {
						msg.what = -1;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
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
	 * 获取评论列表
	 */
	Runnable mRunnable4GetCommentList = new Runnable() {

		// Loads one comment page for resultId. Its outcome decides both the message code and
		// whether mFinished is set again.
		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("comment.list");
			params.put("id", resultId);
			params.put("mt", "005");
			// The page advances only when a page arrives, so a failed request asks for the same
			// page again.
			params.put("cup", String.valueOf(mPageIndex));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j
							.getString("respCode");
					String respData = j.getString("respData");
					if (StringUtils
							.equals("490200",
									respCode)) {
						// When respCode matches but respData is blank, it sends what 0 and leaves
						// mFinished false, which stops paging just as an empty page does.
						if (StringUtils.isNotBlank(respData)) {
							List<CommentInfo> list = JSON.parseArray(respData,
									CommentInfo.class);

							msg.what = 93;
							msg.obj = list;
							// Runs on the worker before the message is sent, so the next scroll
							// asks for the following page.
							mPageIndex++;
						}
					} else {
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
			mHandler.sendMessage(msg);
		}

	};

	/**
	 * 添加评论
	 */
	Runnable mRunnable4AddComment = new Runnable() {
		// Saves the comment text as Base64 and reports 94 when respCode matches, 99 when it does
		// not, and -2 or -3 on errors.
		@Override
		public void run() {
			Map<String, String> params = HttpUtils
					.getCommonMap("comment.save");
			params.put("id", resultId);
			params.put("mt", "005");
			params.put("ru", getUserInfo().getUsername());
			// The bytes use the platform default charset. Base64.DEFAULT adds line breaks, so "hi"
			// is sent as "aGk=" followed by a newline.
			params.put("rc", Base64.encodeToString(mComment.getText()
					.toString().getBytes(), Base64.DEFAULT));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j
							.getString("respCode");
					if (StringUtils
							.equals("490200",
									respCode)) {
						msg.what = 94;
					} else {
						msg.what = 99;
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
	 * 添加推荐
	 */
	Runnable mRunnable4AddRecommendation = new Runnable() {
		// Adds a recommendation for the signed-in user and reports 96 when respCode matches.
		@Override
		public void run() {
			Looper.prepare();

			Map<String, String> params = HttpUtils
					.getCommonMap("recommend.add");
			params.put("id", resultId);
			params.put("uid", getUserInfo().getUsername());
			params.put("mt", "005");
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j
							.getString("respCode");
					System.out.println("添加推荐接口返回：" + resp);
					if (StringUtils
							.equals("490200",
									respCode)) {
						msg.what = 96;
					} else {
						// On a non-matching code it shows the server's respInfo and still sends
						// the message with what 0, so the handler only dismisses the dialog.
						showToast(j.getString("respInfo"));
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
	 * 添加收藏
	 */
	Runnable mRunnable4AddFavorite = new Runnable() {
		// Adds a favourite and reports 97 when respCode matches.
		@Override
		public void run() {
			Looper.prepare();

			Map<String, String> params = HttpUtils
					.getCommonMap("store.add");
			params.put("id", resultId);
			params.put("uid", getUserInfo().getUsername());
			params.put("mt", "005");
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j
							.getString("respCode");
					if (StringUtils
							.equals("490200",
									respCode)) {
						msg.what = 97;
					} else {
						// On a non-matching code it returns before sending any message, so the
						// handler is not reached and the Looper is never quit.
						showToast(j.getString("respInfo"));
						return;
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
	 * 添加分享
	 */
	Runnable mRunnable4Share = new Runnable() {
		// Records a share on the server for the signed-in user. A non-matching respCode sends what
		// 0, so the handler only dismisses the dialog.
		@Override
		public void run() {
			Looper.prepare();

			Map<String, String> params = HttpUtils
					.getCommonMap("reword.add");
			params.put("id", resultId);
			params.put("mt", "005");
			params.put("un", getUserInfo().getUsername());
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j
							.getString("respCode");
					if (StringUtils
							.equals("490200",
									respCode)) {
						msg.what = 98;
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
	 * Tapping a row only attaches a click listener to that row's praise view. The praise request
	 * starts on a later tap on that view. The comment id is the view's tag, so the adapter must
	 * set that tag.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LinearLayout praiseView = (LinearLayout)view.findViewById(R.id.iv_comment_praise);
		final String commentId = praiseView.getTag().toString();
		praiseView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Thread t = new Thread(new AddPraiseRunnable(commentId));
				t.start();
			}
		});
	}
	
	/**
	 * Sends praise.save for one comment id and reports 100 on a matching respCode. Case 100 then
	 * clears the list and reloads it from page 0.
	 */
	private class AddPraiseRunnable implements Runnable{
		private String commentId;
		
		AddPraiseRunnable(String commentId){
			this.commentId = commentId;
		}
		/**
		 * Unlike the other workers, it calls getUserInfo without checking for a signed-in user
		 * first.
		 */
		@Override
		public void run() {
			Looper.prepare();

			Map<String, String> params = HttpUtils
					.getCommonMap("praise.save");
			params.put("id", commentId);
			params.put("uid", getUserInfo().getUsername());
			params.put("mt", "005");
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j
							.getString("respCode");
					if (StringUtils
							.equals("490200",
									respCode)) {
						msg.what = 100;
					} else {
						// Shows the server's respInfo and returns without sending a message, so
						// the list is not reloaded.
						showToast(j.getString("respInfo"));
						return;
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
		
	}
}
