/*
 * Lists the most popular topics ("d" = "2" in a "zhi.all" request), fetching another page each
 * time the list is scrolled to its end. Loading runs mRunnable on a new thread, which posts the
 * current page index and hands the result to SimpleHandler as a message code. On the main thread
 * the handler closes the progress dialog and fills or extends the KnowListAdapter. mFinished keeps
 * loads from overlapping, and mPageIndex tracks the next page to request. Row taps choose a detail
 * screen from the JSON kept on the row's title view, and a second back press within two seconds
 * quits the process.
 */
package com.qt49.android.qt49.know;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.KnowListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.KnowInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 热门话题列表
 */
public class HotTopicActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private ListView hotTopicList;
	private Dialog mProgressDialog;
	/**
	 * Zero-based page number sent as "cup". It increases only when a page arrives.
	 */
	private int mPageIndex = 0;
	/**
	 * True when no load is running. A non-empty page or a failed request sets it back to true; an
	 * empty page stops further loading.
	 */
	private boolean mFinished = true;

	/**
	 * Holds the time of the back press that last showed the exit prompt.
	 */
	private long exitTime = 0;//退出的逻辑
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.know_hot_topic_layout);
        initilization();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// With the first press at time t, a second press at t+1500 ms exits, while one at
			// t+2500 ms shows the prompt again and restarts the window.
			if((System.currentTimeMillis() - exitTime) > 2000l){
				Toast.makeText(getApplicationContext(), "再按一次退出前途光明", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}else {
				finish();
				System.exit(0);//退出程序
			}
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
    
    private void initilization(){
    	hotTopicList = (ListView) findViewById(R.id.lv_know_hot_topic_list);
    	// No dialog is shown here yet; onScroll shows it when page 0 starts loading.
    	mProgressDialog = createProgressDialog(this);
    	hotTopicList.setDividerHeight(0);
    	hotTopicList.setOnScrollListener(this);
    	hotTopicList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LinearLayout layout = (LinearLayout) view;
				TextView title = (TextView) layout.findViewById(R.id.tv_know_item_title);
				// The tag is JSON text for the row's item; "flag" is read from the raw JSON, and
				// "has_vote" from the parsed KnowInfo.
				String tag = title.getTag().toString();
				JSONObject j = JSONObject.parseObject(tag);
				KnowInfo item = JSONObject.toJavaObject(j, KnowInfo.class);
				Intent mIntent = null;
				// Only an is_select of "1" leads to a vote screen: the result screen when "flag"
				// is "1", the voting screen otherwise.
				if(StringUtils.equals("1", item.getIs_select())){
					//是知，则需要进行判断具体是那种类型
					if(StringUtils.equals("1", j.getString("flag"))){
						//已投票
						mIntent = new Intent(getApplication(), KnowDetail4VoteResultActivity.class);
						mIntent.putExtra("know_details_id", item.getId());
						mIntent.putExtra("has_vote", item.getFlag());
					}else {
						//没有
						mIntent = new Intent(getApplication(), KnowDetailVoteActivity.class);
						mIntent.putExtra("know_details_id", item.getId());
						mIntent.putExtra("has_vote", item.getFlag());
					}
				}else {
					mIntent = new Intent(getApplication(), KnowDetailActivity.class);
					mIntent.putExtra("know_details_id", item.getId());
				}
				if(mIntent != null){
					mIntent.putExtra("jt_type", item.getJt_type());
					startActivity(mIntent);
				}
			}
    		
    	});
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int totalCount = firstVisibleItem + visibleItemCount;
		// Both sides are 0 while the list is empty, so the first callback loads page 0; after that
		// a load starts only when the last row is visible and mFinished is true.
		if(totalCount == totalItemCount && mFinished){
			mFinished = false;//结束后会设置为true
			showProgressDialog(mProgressDialog);
			Thread t = new Thread(mRunnable);
			t.start();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * Runs off the main thread; the message it sends is the only way its results reach the views.
	 */
	Runnable mRunnable = new Runnable(){

		@Override
		public void run() {
			//最热话题
			//1、定义参数，并且发送请求
			Map<String,String> params = HttpUtils.getCommonMap("zhi.all");
			params.put("t", "");
			params.put("d", "2");//表示最热
			if(getUserInfo() != null){
				params.put("c", getUserInfo().getUsername());
			}else {
				params.put("c", "");
			}
			params.put("cup", String.valueOf(mPageIndex)); //分页的页数
			String resp = HttpUtils.post(params);
			// what starts at 0, so a respCode other than "490200" is reported as code 0, like an
			// empty respData.
			Message msg = mHandler.obtainMessage();
			//2、获取结果并且解析
			if(StringUtils.isNotBlank(resp)){
				String respCode;
				String respData;
				try{
					JSONObject j = JSONObject.parseObject(resp);
					respCode = j.getString("respCode");
					respData = j.getString("respData");
					if(StringUtils.equals("490200", respCode)){
						if(StringUtils.isNotBlank(respData)){
							List<KnowInfo> list = JSON.parseArray(respData, KnowInfo.class);
							msg.what = 68;
							msg.obj = list;
							// Advanced before the handler runs, so the next load requests the
							// following page.
							mPageIndex = mPageIndex + 1;//递增
						}else {
							msg.what = 0;
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
					msg.what = -2;
				}
			}else {
				msg.what = -1;//网络连接失败或者服务器繁忙
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Built during construction on the main thread, so handleMessage runs on the main looper.
	 */
	Handler mHandler = new SimpleHandler(this);
	
	private static class SimpleHandler extends Handler{

		/**
		 * Weak, so a pending message does not hold a finished activity; once the activity is
		 * collected, handleMessage returns at once.
		 */
		WeakReference<HotTopicActivity> mActivity;
		
		SimpleHandler(HotTopicActivity activity){
			mActivity = new WeakReference<HotTopicActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			HotTopicActivity curr = mActivity.get();
			if(curr == null){
				return;
			}
			curr.destoryProgressDialog(curr.mProgressDialog);
			switch(msg.what){
				// A failed request restores mFinished, so the next scroll retries the same page
				// index.
				case -1:
					//网络连接失败或者连接超时
					curr.mFinished = true;
					curr.showToast(curr.getString(R.string.server_error));
					break;
				case -2:
					//解析异常
					curr.mFinished = true;
					curr.showToast(curr.getString(R.string.server_error));
					break;
				// Code 0 shows a toast but leaves mFinished false, so scrolling requests nothing
				// more.
				case 0:
					//没有更多数据
					curr.showToast(curr.getString(R.string.no_more_datas));
					break;
				case 68:
					List<KnowInfo> list = (List<KnowInfo>) msg.obj;
					if(list != null && list.size() > 0){
						// The adapter is created by the first page and extended by later ones; an
						// empty list leaves mFinished false and stops loading.
						if(curr.hotTopicList.getAdapter() == null){
							KnowListAdapter adapter = new KnowListAdapter(curr, list);
							curr.hotTopicList.setAdapter(adapter);
						}else {
							KnowListAdapter adapter = (KnowListAdapter) curr.hotTopicList.getAdapter();
							adapter.addData(list);
						}
						curr.mFinished = true;
					}else {
						//表示没有更多数据了
					}
					break;
			}
			super.handleMessage(msg);
		}
		
	}
}
