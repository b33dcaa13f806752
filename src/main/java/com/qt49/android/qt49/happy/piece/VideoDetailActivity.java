/*
 * Plays and describes one HappyInfo item taken from the "happyInfo" intent extra, and loads its
 * comments page by page as the list is scrolled. When the comment list reaches its last row,
 * onScroll starts mRunnable on a new thread, which posts the page request and reports the outcome
 * to MyHandler as a message code; the handler appends the page to the adapter on the main thread.
 * The shared flag finish lets only one page request run at a time, and pageIndex selects the next
 * page. Adding comments, praising, favoriting and sharing all need a logged-in user; favorite and
 * share post to the server in AsyncTasks and update the screen in onPostExecute.
 */
package com.qt49.android.qt49.happy.piece;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BDVideoViewBaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.PieceCommentAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.vo.HappyInfo;
import com.qt49.android.qt49.vo.PieceCommentInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class VideoDetailActivity  extends BDVideoViewBaseActivity 
implements View.OnClickListener, AbsListView.OnScrollListener{

	private static final String			TAG = "VideoDetailActivity";
	private TextView					mAddComment;
	private ListView 					mComments;
	/**
	 * Set once in onCreate; the comment requests, favorite and share requests and the share
	 * content all read its id, name, description and URLs, and it is handed on to
	 * AddCommentActivity.
	 */
	private HappyInfo					mHappyInfo;
	private ImageView 					mFavorite;
	private ImageView 					mShare;
	private Dialog						mProgressDialog;
	private TextView 					mPraise;
	private TextView					mTitle;
	private TextView					mPraiseCount;
	private TextView 					textView;
	/**
	 * Page number sent as "cup"; it starts at 0 and is raised only after a non-empty page arrives,
	 * so the first load asks for page 0, the next for page 1.
	 */
	private int pageIndex = 0;
	/**
	 * True while a new page may be requested: onScroll clears it before starting a load, and only
	 * a successful page (code 110) in MyHandler sets it back, so scroll events cannot start
	 * overlapping loads.
	 */
	private boolean finish = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.piece_detail_activity);
		// The extra is dereferenced on the next line and in init(), so the starter must put a
		// HappyInfo under "happyInfo".
		mHappyInfo = (HappyInfo) this.getIntent().getSerializableExtra("happyInfo");
		// The player and fillData run only for a non-blank absolute_url; init() runs either way.
		if(StringUtils.isNotBlank(mHappyInfo.getAbsolute_url()) ){
			String videoUrl = ImageUtils.getImageUrl(mHappyInfo.getAbsolute_url());
			initBDVideoView(videoUrl,4097);
			fillData(mHappyInfo);
		}
		init();
	}


	private void init(){
		mProgressDialog = createProgressDialog(this);
		mAddComment = (TextView) findViewById(R.id.add_comment);
		mComments = (ListView) findViewById(R.id.comments);
		mPraise = (TextView) findViewById(R.id.item_praise);
		textView = (TextView) findViewById(R.id.tv_one);
		mTitle = (TextView) findViewById(R.id.item_title);
		mFavorite = (ImageView) findViewById(R.id.items_favorite);
		mShare = (ImageView) findViewById(R.id.society_share);
		mTitle.setText(mHappyInfo.getGxyl_name());
		// A null praisesum is shown as "0".
		mPraise.setText(mHappyInfo.getPraisesum() ==null ? "0" : String.valueOf(mHappyInfo.getPraisesum()));
		// Registering the scroll listener is what drives comment loading, including the first page
		// (see onScroll).
		mComments.setOnScrollListener(this);
		mAddComment.setOnClickListener(this);
		mPraise.setOnClickListener(this);
		mFavorite.setOnClickListener(this);
		mShare.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		switch (v.getId()) {
		case R.id.add_comment:
			// Each action first checks for a logged-in user and sends the user to login instead of
			// acting.
			if(this.getUserInfo() == null){
				login(this);
				return;
			}
			mIntent = new Intent(this,AddCommentActivity.class);
			mIntent.putExtra("happyInfo", mHappyInfo);
			break;
		case R.id.item_praise :
			if(this.getUserInfo() == null){
				this.login(this.getApplicationContext());
				return;
			}
			// The praise tap plays the add_praise animation on tv_one and hides it again after
			// 1000 ms.
			Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.add_praise);
			textView.setVisibility(View.VISIBLE);
			textView.setAnimation(mAnimation);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					textView.setVisibility(View.GONE);
				}
			}, 1000);

			break;
		case R.id.items_favorite:
			if(this.getUserInfo() == null){
				this.login(this);
				return;
			}
			mProgressDialog.show();
			// From API 11, plain execute() runs AsyncTasks one after another; the thread-pool
			// executor lets this task run alongside others.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				new VideoPieceFavoriteTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new VideoPieceFavoriteTask().execute();
			}
			break;
		case R.id.society_share:
			if(this.getUserInfo() == null){
				this.login(this);
				return;
			}
			mProgressDialog.show();
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				new AddSocietyShareTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new AddSocietyShareTask().execute();
			}
			break;
		}
		// Only the add-comment branch builds an intent, so only that tap opens another screen.
		if(mIntent != null){
			startActivity(mIntent);
		}

	}

	/**
	 * 加载更多评论
	 */
	Runnable mRunnable = new Runnable(){
		@Override
		public void run() {
			// Result codes sent to MyHandler: -3 for a blank response, -2 if parsing throws, 110
			// with the list for a non-empty page, and 4096 when respCode is not "490200", respData
			// is blank or the page is empty.
			Map<String,String> params = HttpUtils.getCommonMap("commentforhot.list");
			params.put("id", mHappyInfo.getGxyl_id());
			params.put("cup", String.valueOf(pageIndex));
			params.put("t", "0");
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if(StringUtils.isBlank(resp)){
				msg.what = -3;
			}else{
				try{
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					j.getString("respInfo");
					if(StringUtils.equals("490200", respCode)){
						if(StringUtils.isBlank(respData)){
							msg.what = 4096;
						}else{
							List<PieceCommentInfo> list = JSON.parseArray(respData, PieceCommentInfo.class);
							if(list != null && list.size() > 0){
								// Runs on the worker thread before the message is sent, so the
								// next load already asks for the following page.
								pageIndex++;
								msg.what = 110;
								msg.obj = list;
							}else{
								msg.what = 4096;
							}
						}
					}else{
						msg.what = 4096;
					}
				}catch(Exception ex){
					msg.what = -2;
					ex.printStackTrace();
				}
			}
			mHandler.sendMessage(msg);
		}
	};


	/**
	 * 增加视乐分享
	 */
	private class AddSocietyShareTask extends AsyncTask<Void, Void, JSONObject>{
		@Override
		protected JSONObject doInBackground(Void... params) {
			// Records the share with the server first; the share sheet opens only if the server
			// answers respCode "490200" with respData "1".
			Map<String,String> mParams = HttpUtils.getCommonMap("reword.add");
			mParams.put("id", mHappyInfo.getGxyl_id());
			mParams.put("mt", "003");
			mParams.put("un", getUserInfo().getUsername());
			String resp = HttpUtils.post(mParams);
			try{
				return StringUtils.isNotBlank(resp) ? JSONObject.parseObject(resp) : null;
			}catch(Exception ex){
				ex.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed for every outcome; a null result (blank or unparsable
			// response) shows nothing further.
			mProgressDialog.dismiss();
			if(result != null){
				String respCode = result.getString("respCode");
				String respData = result.getString("respData");
				String respInfo = result.getString("respInfo");
				if(StringUtils.equals("490200", respCode) 
						&& StringUtils.equals("1", respData) ){
					// ShareSDK is initialised before OnekeyShare is built; blank name or
					// description become empty strings, and the page and title links both come
					// from absolute_url.
					ShareSDK.initSDK(VideoDetailActivity.this);
					OnekeyShare oks = new OnekeyShare();
					oks.disableSSOWhenAuthorize();
					oks.setTitle(StringUtils.isNotBlank(mHappyInfo.getGxyl_name()) ?mHappyInfo.getGxyl_name() : "" );
					oks.setText(StringUtils.isNotBlank(mHappyInfo.getDescript()) ?mHappyInfo.getDescript() : "" );
					oks.setImageUrl(ImageUtils.getImageUrl(mHappyInfo.getPic_url()));
					oks.setUrl(ImageUtils.getImageUrl(mHappyInfo.getAbsolute_url()));
					oks.setTitleUrl(ImageUtils.getImageUrl(mHappyInfo.getAbsolute_url()));
					// 启动分享GUI
					oks.show(VideoDetailActivity.this);
				}else{
					showToast(respInfo);
				}
			}
		}

	}

	/**
	 * 添加到收藏
	 */
	private class VideoPieceFavoriteTask extends AsyncTask<Void, Void, JSONObject>{

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Favorites the item for the current user and reports back in onPostExecute.
			Map<String,String> mParams = HttpUtils.getCommonMap("store.add");
			mParams.put("id", mHappyInfo.getGxyl_id());
			mParams.put("uid", getUserInfo().getUsername());
			mParams.put("mt", "003");
			String resp = HttpUtils.post(mParams);
			try{
				return StringUtils.isNotBlank(resp) ? JSONObject.parseObject(resp) : null;
			}catch(Exception ex){
				ex.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if(result != null){
				String respCode = result.getString("respCode");
				String respData = result.getString("respData");
				String respInfo = result.getString("respInfo");
				// "490200" with respData "1" and "490403" both switch the icon to the favorited
				// state; only the first shows the local success text, the second and any other
				// code show the server's respInfo.
				if(StringUtils.equals("490200", respCode) 
						&& StringUtils.equals("1", respData)){
					mFavorite.setImageResource(R.drawable.icon_favorited);
					showToast(VideoDetailActivity.this.getString(R.string.favorite_success));
				}else if(StringUtils.equals("490403", respCode)){
					mFavorite.setImageResource(R.drawable.icon_favorited);
					showToast(respInfo);
				}else{
					showToast(respInfo);
				}

			}
		}

	}

	/**
	 * Static with a weak reference so queued messages do not keep a destroyed activity alive; a
	 * message arriving after the activity is collected is dropped.
	 */
	private static class MyHandler extends Handler{
		WeakReference<VideoDetailActivity> mActivity; 
		MyHandler(VideoDetailActivity activity){
			mActivity = new WeakReference<VideoDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			VideoDetailActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			// Every result dismisses the progress dialog shown in onScroll.
			curr.destoryProgressDialog(curr.mProgressDialog);
			switch (msg.what) {
			case -3:
				curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
				break;
			case -2:
				curr.showToast(curr.getString(R.string.system_inner_error));
				break;
			case 110:
				if(msg.obj != null){
					@SuppressWarnings("unchecked")
					List<PieceCommentInfo> list = (List<PieceCommentInfo>) msg.obj;
					if(list != null && list.size() >0){
						// Only a delivered page re-opens loading; the first page creates the
						// adapter and later pages are appended to it.
						curr.finish = true;
						if(curr.mComments.getAdapter() == null){
							PieceCommentAdapter adapter = new PieceCommentAdapter(curr, list);
							curr.mComments.setAdapter(adapter);
						}else{
							PieceCommentAdapter adapter = (PieceCommentAdapter) curr.mComments.getAdapter();
							adapter.add(list);
						}
					}
				}
				break;
			// Any other code leaves finish false, as onScroll set it, so after a -3, -2 or 4096
			// result scrolling starts no further loads.
			default:
				curr.finish = false;
				break;
			}
		}
	}

	//加载handler
	private Handler mHandler = new MyHandler(VideoDetailActivity.this);
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last row is visible when first visible index plus visible count equals the total,
		// e.g. 15 + 5 == 20; an empty list also matches (0 + 0 == 0), which is how the first page
		// is requested.
		int totalCount = firstVisibleItem + visibleItemCount;
		if(totalCount == totalItemCount && finish){
			finish = false;
			mProgressDialog.show();
			new Thread(mRunnable).start();
		}
	}

}
