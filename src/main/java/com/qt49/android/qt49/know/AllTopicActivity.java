/*
 * Shows the newest topics ("d" = "1" in a "zhi.all" request) in a list that loads one page at a
 * time as the user scrolls to its end. onScroll starts a worker thread running mRunnable, which
 * posts the request with the current page index and reports the outcome to SimpleHandler as a
 * message code. On the main thread the handler closes the progress dialog, then creates or extends
 * the KnowListAdapter and re-enables loading. mPageIndex and mFinished are the state shared
 * between these steps. Tapping a row decodes the JSON stored on its title view and opens one of
 * three detail screens, and two back presses within two seconds end the process.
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
 * 全部话题（最新）列表
 */
public class AllTopicActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private static final String TAG = "AllTopicActivity";
	private ListView allTopicList;
	/**
	 * Zero-based page sent as "cup". It is advanced only when a page arrives.
	 */
	private int mPageIndex = 0;
	/**
	 * Blocks a second load while one is running. It is set back to true when a non-empty page
	 * arrives or a request fails; after an empty page no further page is requested.
	 */
	private boolean mFinished = true;
	private Dialog mProgressDialog;
	
	/**
	 * Time of the last back press that showed the exit prompt; 0 means there has been none yet.
	 */
	private long exitTime = 0;//退出的逻辑
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.know_all_topic_layout);
        initilization();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// If more than 2000 ms have passed since the prompt, the press only shows the prompt
			// again and restarts the window; within 2000 ms the activity is finished and the
			// process ends.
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
    	allTopicList = (ListView) findViewById(R.id.lv_know_all_topic_list);
    	allTopicList.setDividerHeight(0);
    	mProgressDialog = createProgressDialog(this);
    	showProgressDialog(mProgressDialog);
    	allTopicList.setOnScrollListener(this);
    	allTopicList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LinearLayout layout = (LinearLayout) view;
				TextView title = (TextView) layout.findViewById(R.id.tv_know_item_title);
				// The title view's tag must hold the row's item as JSON text; it is read both as a
				// raw JSONObject and as a KnowInfo.
				String tag = title.getTag().toString();
				JSONObject j = JSONObject.parseObject(tag);
				KnowInfo item = JSONObject.toJavaObject(j, KnowInfo.class);
				System.out.println("item==>" + j.toJSONString());
				Intent mIntent = null;
				// An is_select of "1" leads to one of the two vote screens, chosen by the raw
				// "flag" value; every other item opens KnowDetailActivity without "has_vote".
				if(StringUtils.equals("1", item.getIs_select())){
					//是知，则需要进行判断具体是哪种类型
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
		// Loads when the last item is visible and no load is running; on an empty list both sums
		// are 0, so the first callback requests page 0.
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
	 * Runs on a plain thread, so it must not touch views; results reach the UI only through
	 * mHandler.
	 */
	Runnable mRunnable = new Runnable(){

		@Override
		public void run() {
			//最新话题
			//1、定义参数，并且发送请求
			Map<String,String> params = HttpUtils.getCommonMap("zhi.all");
			params.put("t", "");
			params.put("d", "1");//表示发布的最新不是最热
			if(getUserInfo() != null){
				params.put("c", getUserInfo().getUsername());
			}else {
				params.put("c", "");
			}
			params.put("cup", String.valueOf(mPageIndex)); //分页的页数
			String resp = HttpUtils.post(params);
			// An obtained message starts with what = 0, so a reply whose respCode is not "490200"
			// is sent as code 0, the same as an empty respData.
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
							// The page index advances here, before the handler sees the list, so
							// the next scroll asks for the following page.
							mPageIndex = mPageIndex + 1;//递增
						}else {
							msg.what = 0;
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
					msg.what = -2;/// 解析异常
				}
			}else {
				msg.what = -1;//网络连接失败或者服务器繁忙
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Created on the main thread while the activity is constructed, so its messages are handled on
	 * the main looper.
	 */
	private Handler mHandler = new SimpleHandler(this);
	
	private static class SimpleHandler extends Handler{
		
		/**
		 * Held weakly so a queued message does not keep a closed activity alive; handleMessage
		 * does nothing once the activity is collected.
		 */
		WeakReference<AllTopicActivity> mActivity;
		
		SimpleHandler(AllTopicActivity activity){
			mActivity = new WeakReference<AllTopicActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			AllTopicActivity curr = mActivity.get();
			if(curr == null){
				return;
			}
			curr.destoryProgressDialog(curr.mProgressDialog);
			// Codes -1 and -2 reset mFinished so a later scroll retries the same page; code 0, or
			// a 68 with an empty list, leaves it false, so no further page is requested.
			switch(msg.what){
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
				case 68:
					List<KnowInfo> list = (List<KnowInfo>) msg.obj;
					if(list != null && list.size() > 0){
						// The first page creates the adapter; later pages are appended to it.
						if(curr.allTopicList.getAdapter() == null){
							KnowListAdapter adapter = new KnowListAdapter(curr, list);
							curr.allTopicList.setAdapter(adapter);
						}else {
							KnowListAdapter adapter = (KnowListAdapter) curr.allTopicList.getAdapter();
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
