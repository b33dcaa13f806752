/*
 * Loads and shows one crowdfunding project, whose id arrives as the "crowd_id" intent extra, by
 * fetching its record, reward list, mark counts and credit resources from the server in the
 * background. Each Runnable runs on a fresh thread, posts through HttpUtils, parses the fastjson
 * reply and sends a Message whose what code selects how MyHandler updates the views on the main
 * thread; negative codes signal errors. The credit resources go through an AsyncTask instead,
 * which fills the horizontal list itself in onPostExecute. Clicks add a recommendation or favorite
 * (login required), toggle a share popup that dims the window, or open the comment and image
 * screens with the same id. Every request reads crowd_id, so onCreate sets it before
 * initialization() and the threads run.
 */
package com.qt49.android.qt49.crowd;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.CrowdFundingActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.CreditResourceAdapter;
import com.qt49.android.qt49.adapter.CrowdFundingPayBackAdapter;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.view.HorizontialListView;
import com.qt49.android.qt49.view.InnerListView;
import com.qt49.android.qt49.vo.CrowdFundingInfo;
import com.qt49.android.qt49.vo.DetailTotalInfo;
import com.qt49.android.qt49.vo.PayBackInfo;
import com.qt49.android.qt49.vo.ResourceInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class CrowdFundingDetails extends BaseCrowdFundingActivity implements View.OnClickListener {
	private static final String TAG = "CrowdFundingDetails";
	/**
	 * Project id taken from the intent; sent as the "b" or "id" parameter of every request and
	 * passed to the comment and image screens; stays null if the intent is missing.
	 */
	private String crowd_id;
	private TextView mRecommendationCount;
	private TextView mCommentCount;
	private TextView mFavoriteCount;
	private TextView mForwardCount;
	private TextView mCrowdFundingTitle;
	private TextView mDescription;
	private ImageView mProjectPic;
	private TextView mCrowdFundingStatus;
	private TextView mCrowdFundingPercent;
	private TextView mInvestAmount;
	private TextView mSupportCount;
	private TextView mSurplusDay;
	private ScrollView mScrollView;
	private InnerListView mPayBackList;
	private ProgressBar mCrowdFundingProcess;
	/**
	 * Shown in onCreate and dismissed by MyHandler on any message, so whichever request answers
	 * first hides it.
	 */
	private Dialog mProgressDialog;
	private HorizontialListView mCreditResources;
	/**
	 * Share popup toggled by the forward counter; its dismiss listener restores the window alpha
	 * that onClick lowers to 0.5.
	 */
	private PopupWindow mForwardWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crowd_funding_detail_layout);
		
		Intent mIntent=getIntent();
		if(mIntent!=null){
			crowd_id=mIntent.getStringExtra("crowd_id");
			SimpleCache.put("crowd_id", crowd_id);
		}
		// Must run before mProgressDialog.show(), because it creates the dialog, and after
		// crowd_id is read, because it starts the credit-resource task that sends that id.
		initialization();
		initBottomBtn(this, CrowdFundingActivity.class);
		initTopMenu(this, "zhuli");
		initPublish();
		mProgressDialog.show();

		// The project and reward requests run in parallel and their messages may reach mHandler in
		// either order; each is handled by its own case, so order does not matter.
		Thread t = new Thread(mRunnable);
		Thread t2=new Thread(mRunnable4FindPayBack);
		t.start();
		t2.start();
	}

	private void initialization() {
		mRecommendationCount=(TextView) findViewById(R.id.tv_crown_recommendation_count);
		mFavoriteCount=(TextView) findViewById(R.id.tv_crown_favorite_count);		
		mForwardCount=	(TextView) findViewById(R.id.tv_crown_forward_count);		
		mCommentCount=(TextView) findViewById(R.id.tv_crown_comment_count);		
		mScrollView=(ScrollView) findViewById(R.id.sv_scroll);
		mCrowdFundingTitle=(TextView) findViewById(R.id.crowd_funding_title);
		mDescription=(TextView) findViewById(R.id.crown_description);
		mProjectPic=(ImageView) findViewById(R.id.crown_project_pic);
		mCrowdFundingStatus=(TextView) findViewById(R.id.crowd_funding_status);
		mCrowdFundingPercent=(TextView) findViewById(R.id.crowd_funding_percent);
		mInvestAmount=(TextView) findViewById(R.id.tv_my_favorite_crowd_funding_has_invest_amount);
		mSupportCount=(TextView) findViewById(R.id.tv_my_favorite_crowd_funding_invest_people_count);
		mSurplusDay=(TextView) findViewById(R.id.crowd_funding_surplus_day);
		mCrowdFundingProcess=(ProgressBar) findViewById(R.id.pb_crowd_funding_process);
		mCreditResources=(HorizontialListView) findViewById(R.id.credit_resources);
		
		mProgressDialog=createProgressDialog(CrowdFundingDetails.this);

		// All four counters start at 0 through the crown_mark_count_html format with a label and a
		// count; case 142 later replaces the recommend, favorite and comment counts, and case 140
		// the forward count.
		mRecommendationCount.setText(Html.fromHtml(String.format(getString(R.string.crown_mark_count_html),"推荐",0)));
		mFavoriteCount.setText(Html.fromHtml(String.format(getString(R.string.crown_mark_count_html),"收藏",0)));		
		mForwardCount.setText(Html.fromHtml(String.format(getString(R.string.crown_mark_count_html),"转发",0)));		
		mCommentCount.setText(Html.fromHtml(String.format(getString(R.string.crown_mark_count_html),"评论",0)));
		
		mPayBackList=(InnerListView) findViewById(R.id.payBackList);
		mPayBackList.setParentScrollView(mScrollView);
		
		mForwardCount.setOnClickListener(this);
		mCommentCount.setOnClickListener(this);
		mProjectPic.setOnClickListener(this);
		mRecommendationCount.setOnClickListener(this);
		mFavoriteCount.setOnClickListener(this);
		View forwardView=getLayoutInflater().inflate(R.layout.item_share_layout, null);
		// Full-width popup whose height wraps its content.
		mForwardWindow=new PopupWindow(forwardView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mForwardWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		FetchData4GetCreditFileTask task=new FetchData4GetCreditFileTask();
		// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool
		// executor is named to let this task run alongside others; older versions use execute.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
		}else {
			task.execute(new Void[]{});
		}
	}
	
	@Override
	protected void onResume() {
		mScrollView.smoothScrollBy(0, 0);
		super.onResume();
		// Counts are fetched again on every resume, so they refresh each time the screen returns
		// to the foreground, not only on creation.
		Thread t2=new Thread(mRunnable4FindCount);
		t2.start();
	}
	
	
	@Override
	public void onBackPressed() {
		// Back first closes an open share popup; only a back press with the popup closed finishes
		// the activity.
		if(mForwardWindow.isShowing()){
			mForwardWindow.dismiss();
		}else {
			finish();
		}
	}
	/**
	 * 从服务器请求具体某个众筹
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// The reply's respData is parsed as an array and only its first element is sent. An
			// empty reply gives -3 and a parse failure -2; a code other than "490200", blank data
			// or an empty list leave what at the default 0 from obtainMessage, so MyHandler only
			// dismisses the dialog.
			Map<String, String> params = HttpUtils.getCommonMap("crowd.getall");
			params.put("b", crowd_id);
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();

			if (StringUtils.isEmpty(resp)) {
				msg.what = -3;
			} else {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					if (StringUtils.equals("490200", respCode)) {
						if (StringUtils.isNotBlank(respData)) {
							List<CrowdFundingInfo> list= JSON.parseArray(respData, CrowdFundingInfo.class);
							if(list!=null&&list.size()>0){
								msg.what = 140;
								msg.obj = list.get(0);
							}						
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					msg.what = -2;
				}
			}
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * 从服务器请求反馈信息
	 */
	Runnable mRunnable4FindPayBack=new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> params=HttpUtils.getCommonMap("crowd.getreward");
			params.put("id", crowd_id);
			// "mt" carries the username when a user is logged in, otherwise an empty string, so
			// the request also works for guests.
			params.put("mt", getUserInfo()==null?"":getUserInfo().getUsername());
			
			String result=HttpUtils.post(params);
			Log.v(TAG, result);
			Message msg=mHandler.obtainMessage();
			if(StringUtils.isEmpty(result)){
				msg.what=-3;
			}else {
				try {
					JSONObject j=JSONObject.parseObject(result);
					String respCode=j.getString("respCode");
					String respData=j.getString("respData");
					if(StringUtils.equals("490200", respCode)){
						if(StringUtils.isNotBlank(respData)){
							// The list is sent as parsed; case 141 ignores it if null or empty.
							List<PayBackInfo> list=JSON.parseArray(respData, PayBackInfo.class);
							msg.obj=list;
							msg.what=141;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=-2;
				}
			}
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * 查询推荐、收藏、评论总数
	 */
	Runnable mRunnable4FindCount=new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> params=HttpUtils.getCommonMap("find.count");
			params.put("b", crowd_id);
			
			String resp=HttpUtils.post(params);
			Message msg=mHandler.obtainMessage();
			// isBlank treats a whitespace-only reply as no reply. Unlike the other requests, the
			// whole reply object is mapped to DetailTotalInfo without checking respCode.
			if(StringUtils.isBlank(resp)){
				msg.what=-3;
			}else {
				try {
					JSONObject j=JSONObject.parseObject(resp);
					if(j!=null){
						DetailTotalInfo item=JSON.toJavaObject(j, DetailTotalInfo.class);
						msg.what=142;
						msg.obj=item;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=-2;
				}
			}
			mHandler.sendMessage(msg);
		}
	};
	
	Runnable mRunnable4AddRecommendation=new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> params= HttpUtils.getCommonMap("recommend.add");
			params.put("id", crowd_id);
			// Same fixed "mt" value as the favorite request.
			params.put("mt", "007");
			// getUserInfo() is non-null here because onClick only starts this thread after
			// checking the login.
			params.put("uid", getUserInfo().getUsername());
			
			String resp=HttpUtils.post(params);
			Log.v(TAG, "添加推荐接口返回："+resp);
			Message msg=mHandler.obtainMessage();
			if(StringUtils.isBlank(resp)){
				msg.what=-3;
			}else{
				try {
					JSONObject j=JSONObject.parseObject(resp);
					String respCode=j.getString("respCode");
					String respData=j.getString("respData");
					String respInfo=j.getString("respInfo");
					// Success (105) needs both respCode "490200" and respData "1"; any other reply
					// yields -4 with the server's respInfo as the toast text.
					if(StringUtils.equals("490200", respCode)){
						if(StringUtils.equals("1", respData)){
							msg.what=105;
						}else {
							msg.what=-4;
							msg.obj=respInfo;
						}
					}else {
						msg.what=-4;
						msg.obj=respInfo;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=-2;
				}
			}
			mHandler.sendMessage(msg);
		}
	};
	
	Runnable mRunnable4AddFavorite=new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> params=HttpUtils.getCommonMap("store.add");
			params.put("id", crowd_id);
			params.put("mt", "007");//007代表项目
			params.put("uid", getUserInfo().getUsername());
			
			String resp=HttpUtils.post(params);
			Log.v(TAG, "添加收藏接口返回："+resp);
			Message msg=mHandler.obtainMessage();
			if(StringUtils.isBlank(resp)){
				msg.what=-3;
			}else{
				try {
					JSONObject j=JSONObject.parseObject(resp);
					String respCode=j.getString("respCode");
					String respData=j.getString("respData");
					String respInfo=j.getString("respInfo");
					// Same rule as the recommendation: only "490200" with respData "1" gives 106,
					// everything else -5 carrying respInfo.
					if(StringUtils.equals("490200", respCode)){
						if(StringUtils.equals("1", respData)){
							msg.what=106;
						}else {
							msg.what=-5;
							msg.obj=respInfo;
						}
					}else {
						msg.what=-5;
						msg.obj=respInfo;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=-2;
				}
			}
			mHandler.sendMessage(msg);
		}
	};
	
	Runnable mRunnable4AddForward=new Runnable() {
		
		@Override
		public void run() {
			
		}
	};	

	/**
	 * Holds the activity through a WeakReference so queued messages do not keep a finished
	 * activity reachable; returns early once it has been collected.
	 */
	private static class MyHandler extends Handler{
		WeakReference<CrowdFundingDetails> activity;
		MyHandler(CrowdFundingDetails activity){
			this.activity=new WeakReference<CrowdFundingDetails>(activity);
		}
	    public void handleMessage(Message msg){
	      super.handleMessage(msg);
	      CrowdFundingDetails curr=activity.get();
	      if(curr==null){
	    	  return;
	      }
	      // Every message, error or success, dismisses the progress dialog.
	      curr.mProgressDialog.dismiss();
	      switch (msg.what) {
		case -3:
			curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
			break;
		case -2:
			curr.showToast(curr.getString(R.string.system_inner_error));
			break;
		case 140: {
			CrowdFundingInfo item= (CrowdFundingInfo) msg.obj;
			// The parsed project is kept in SimpleCache under "crowdFundingDetails".
			SimpleCache.put("crowdFundingDetails", item);
			curr.mDescription.setText(StringUtils.isBlank(item.getCrowd_desc())?"":item.getCrowd_desc());
			curr.mInvestAmount.setText(String.format(curr.getString(R.string.crowd_funding_invest_amount),item.getMoney()));
			curr.mSupportCount.setText(String.format(curr.getString(R.string.crowd_funding_support_count),item.getCount()));
			curr.mSurplusDay.setText(String.format(curr.getString(R.string.crowd_funding_surplus_day),item.getSurplus_days()));
			// Max is the target amount and progress the raised amount, both cast to int so
			// fractions drop; e.g. target 5000.8 and raised 1200.5 show 1200 of 5000.
			curr.mCrowdFundingProcess.setMax((int) item.getMoney_dest());
			curr.mCrowdFundingProcess.setProgress((int) item.getMoney());	
			curr.mCrowdFundingTitle.setText(item.getTitle());
			curr.mForwardCount.setText(Html.fromHtml(String.format(curr.getString(R.string.crown_mark_count_html),"转发",item.getShare_counts())));
			// A status outside the five listed values leaves the status text unchanged.
			if(StringUtils.equals("1", item.getCrowd_status())){//1-众筹中 0-审核中 -1-审核不通过 -2-未达标 2-达标
				curr.mCrowdFundingStatus.setText("助力中");
			}else if(StringUtils.equals("0", item.getCrowd_status())){
				curr.mCrowdFundingStatus.setText("审核中");
			}else if(StringUtils.equals("-1", item.getCrowd_status())){
				curr.mCrowdFundingStatus.setText("审核不通过");
			}else if(StringUtils.equals("-2", item.getCrowd_status())){
				curr.mCrowdFundingStatus.setText("助力失败");
			}else if(StringUtils.equals("2", item.getCrowd_status())){
				curr.mCrowdFundingStatus.setText("完成");
			}
			// The image is requested only for a non-blank path; ImageUtils turns it into a URL and
			// the placeholder shows while Glide loads it.
			if(StringUtils.isNotBlank(item.getFront_pic_path())){
				String imageUrl=ImageUtils.getImageUrl(item.getFront_pic_path());
				Glide.with(curr)  
					.load(imageUrl)
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.centerCrop()
					.centerCrop()
					.centerCrop()
					.placeholder(R.drawable.image_place_background)
					.into(curr.mProjectPic);
			}
			// The number is shown as given with "%" appended, e.g. 45 becomes "45%".
			curr.mCrowdFundingPercent.setText(new StringBuilder(String.valueOf(item.getSurplus_percent())).append("%").toString());
			break;
		}
		case 105://添加推荐成功
			curr.showToast(curr.getString(R.string.recommendation_success));
			// After a successful recommendation the counts are fetched again on a new thread and
			// arrive through case 142.
			Thread t2=new Thread(curr.mRunnable4FindCount);//重新计算推荐、评论、收藏总数
			t2.start();
			break;
		case 106:
			curr.showToast(curr.getString(R.string.favorite_success));
			Thread t3=new Thread(curr.mRunnable4FindCount);//重新计算推荐、评论、收藏总数
			t3.start();
			break;
		case -4:
			curr.showToast(String.valueOf(msg.obj));
			break;
		case -5:
			curr.showToast(String.valueOf(msg.obj));
			break;
		case 141:
			if(msg.obj!=null){
				List<PayBackInfo> list=(List<PayBackInfo>) msg.obj;
				if(list!=null&&list.size()>0){
					// The adapter is set once; a later 141 message is ignored when the list
					// already has an adapter.
					if(curr.mPayBackList.getAdapter()==null){
						CrowdFundingPayBackAdapter adapter=new CrowdFundingPayBackAdapter(curr, list);
						curr.mPayBackList.setAdapter(adapter);
					}
				}
			}
			break;
		case 142:
			if(msg.obj!=null){
				DetailTotalInfo item=(DetailTotalInfo) msg.obj;
				// Only the recommend, favorite and comment counts come from this reply; the
				// forward count comes from the project record in case 140.
				curr.mRecommendationCount.setText(Html.fromHtml(String.format(curr.getString(R.string.crown_mark_count_html),"推荐",item.getRecommend_count())));
				curr.mFavoriteCount.setText(Html.fromHtml(String.format(curr.getString(R.string.crown_mark_count_html),"收藏",item.getStore_count())));
				curr.mCommentCount.setText(Html.fromHtml(String.format(curr.getString(R.string.crown_mark_count_html),"评论",item.getRemark_count())));				
			}
			break;
		default:
			break;
		}
	  
	    }
	}
	Handler mHandler=new MyHandler(this);

	@Override
	public void onClick(View v) {
		// Only the comment and picture cases set an intent, which is started once after the
		// switch.
		Intent mIntent=null;
		switch (v.getId()) {
		case R.id.tv_crown_recommendation_count:
			// Without a logged-in user, login(this) is called and no request is sent.
			if(getUserInfo()==null){
				login(this);
				return;
			}
			Thread t2=new Thread(mRunnable4AddRecommendation);
			t2.start();
			break;
		case R.id.tv_crown_favorite_count:
			if(getUserInfo()==null){
				login(this);
				return;
			}
			Thread t3=new Thread(mRunnable4AddFavorite);
			t3.start();
			break;
		case R.id.tv_crown_forward_count:
			if(!mForwardWindow.isShowing()){
				// Opens below the project picture shifted 500 pixels right, then dims the window
				// to half alpha until dismissal.
				mForwardWindow.showAsDropDown(mProjectPic, 500, 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
            	lp.alpha = 0.5f;
            	getWindow().setAttributes(lp);
			}else {
				mForwardWindow.dismiss();
			}
			break;		
		case R.id.tv_crown_comment_count:
			mIntent=new Intent(this,CrowdFundingCommentActivity.class);
			mIntent.putExtra("crowdFundingId", crowd_id);
			break;
		case R.id.crown_project_pic:
			mIntent=new Intent(this,CrowdFundingImageResourcesActivity.class);
			mIntent.putExtra("crowdFundingId", crowd_id);
			break;
		default:
			break;
		}
		if(mIntent!=null){
			startActivity(mIntent);
		}
	}
	
	
	/**
	 * Fetches the credit resources outside mHandler: doInBackground returns the parsed reply or
	 * null on a blank reply or parse error, and onPostExecute on the main thread fills
	 * mCreditResources. It never dismisses the progress dialog.
	 */
	private class FetchData4GetCreditFileTask extends AsyncTask<Void, Void, JSONObject>{
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			Map<String, String> mParams=HttpUtils.getCommonMap("crowd.getresource");
			mParams.put("b", crowd_id);
			
			String result=HttpUtils.post(mParams);
			try {
				// A blank reply returns null without parsing; a malformed one is caught and also
				// becomes null, so onPostExecute simply does nothing.
				return StringUtils.isBlank(result)?null:JSONObject.parseObject(result);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result!=null){
				String respCode=result.getString("respCode");
				String respData=result.getString("respData");
				// The list is filled only when respCode is "490200" and respData is not blank;
				// otherwise mCreditResources keeps no adapter.
				if(StringUtils.equals("490200", respCode)){
					if(StringUtils.isNotBlank(respData)){
						List<ResourceInfo>  list=JSON.parseArray(respData, ResourceInfo.class);
						CreditResourceAdapter adapter=new CreditResourceAdapter(CrowdFundingDetails.this, list);
						mCreditResources.setAdapter(adapter);
					}
				}
			}
		}
	}
	
	

}
