/*
 * Shows the newest entries of the "le.all" service as an endless list. After the progress dialog
 * is shown, the scroll listener waits for the end of the list, which is empty at first. It then
 * starts a worker thread that posts sort "1" and the current page and hands a result code to a
 * main-thread handler. That handler hides the dialog, shows a toast on an error or at the end of
 * the data, and either creates the adapter or appends to it. A non-empty page re-enables loading.
 */
package com.qt49.android.qt49.happy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.HappyListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.HappyInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 *  最新视频
 */
public class NewestVideoActivity extends BaseActivity implements AbsListView.OnScrollListener , AdapterView.OnItemClickListener{

	private ListView mList ;
	
	private Dialog mProgressDialog ;
	
	/**
	 * Load gate: true while idle with more pages possible. onScroll clears it before each request,
	 * and only a non-empty page sets it again.
	 */
	private Boolean mFinished = true ;
	
	/**
	 * Page sent as "cup". The worker increments it after every post, so a failed page is skipped
	 * rather than repeated.
	 */
	private Integer mPageIndex = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happy_newest_video_layout) ;
		initialization();
	}  

	private void initialization(){
		mList = (ListView)findViewById(R.id.lv_happy_newest_video_list) ;
		mProgressDialog = this.createProgressDialog(this) ;
		
		showProgressDialog(mProgressDialog) ;
		mList.setDividerHeight(0) ;
		mList.setOnScrollListener(this) ;
		mList.setOnItemClickListener(this) ;
	}
	
	Runnable mRunnable = new Runnable() {  
		@Override
		public void run() {
			Map<String,String> params = HttpUtils.getCommonMap("le.all") ;
			params.put("t","") ;
			params.put("d", "1") ;
			params.put("cup", String.valueOf(mPageIndex)) ;
			String resp = HttpUtils.post(params) ;
			// Incremented before the reply is checked. For example, if page 2 fails, the next
			// request sends "3".
			mPageIndex += 1 ; 
			// Result codes: 71 for a parsed list, 0 for a success code with an empty respData (end
			// of data), -1 for any other respCode, -2 for a parse exception and -3 for an empty
			// response.
			Message msg = mHandler.obtainMessage() ;
			if(StringUtils.isNotBlank(resp)){
				try{
					JSONObject j = JSONObject.parseObject(resp) ;
					String respCode = j.getString("respCode") ;
					String respData = j.getString("respData") ;
					if(StringUtils.equals("490200", respCode)){
						if(StringUtils.isNotBlank(respData)){ 
							List<HappyInfo> list = JSON.parseArray(respData,HappyInfo.class);
							msg.what = 71 ;
							msg.obj = list ;
						}else{
							// 已到达所有数据
							msg.what = 0 ;
						}
					}else{
						msg.what = -1 ;
					}
				}catch(Exception ex){
					ex.printStackTrace() ;
					msg.what = -2 ;
				}
			}else{
				msg.what = -3 ;
			}
			mHandler.sendMessage(msg) ;
		}
	} ;
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {  
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int totalCount = firstVisibleItem + visibleItemCount ;
		// True when the last row is visible. For an empty list, 0 + 0 == 0, so the first page is
		// requested right away.
		if(totalCount == totalItemCount && mFinished){
			mFinished = false ;
			showProgressDialog(mProgressDialog);
			Thread t = new Thread(mRunnable) ;
			t.start(); 
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Opens the detail screen of the item's kind (the jt_type tag: "2" video, "0" words, else
		// pictures) with the id read from the title view's tag.
		String jtType = arg1.findViewById(R.id.item_play_count).getTag().toString() ;
		Intent intent = new Intent(NewestVideoActivity.this , StringUtils.equals("2", jtType) ? HappyDetailOfVideoActivity.class
				: StringUtils.equals("0", jtType) ? HappyDetailWenziActivity.class : HappyDetailActivity.class) ;
		View titleView = arg1.findViewById(R.id.tv_category_child_list_view_item_title) ;
		String id = titleView.getTag().toString() ;
		intent.putExtra("happy_details_id", id) ;
		startActivity(intent); 
	}
	
	private Handler mHandler = new SimpleHandler(this) ;
	
	/**
	 * Static, holding only a weak reference, so queued messages cannot keep the activity alive;
	 * they are ignored once it is gone.
	 */
	private static class SimpleHandler extends Handler {  
		
		WeakReference<NewestVideoActivity> mActivity ;
	
		SimpleHandler(NewestVideoActivity activity){
			mActivity = new WeakReference<NewestVideoActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			NewestVideoActivity curr = mActivity.get() ;
			if(curr == null){
				return ;
			}
			curr.destoryProgressDialog(curr.mProgressDialog);
			switch(msg.what){
			case -1:
				curr.showToast(curr.getString(R.string.system_inner_error)) ;
				break ;
			case -2:
				curr.showToast(curr.getString(R.string.server_error)) ;
				break ;
			case -3:
				curr.showToast(curr.getString(R.string.network_not_connect_or_busy)) ;
				break ;
			case 0:
				curr.showToast(curr.getString(R.string.no_more_datas)) ;
				break ;
			case 71:
				List<HappyInfo> list = (List<HappyInfo>)msg.obj ;
				// A null or empty list leaves mFinished false, as every non-71 code does, so no
				// further page is requested from then on.
				if(list != null && list.size() > 0){
					if(curr.mList.getAdapter() == null){
						HappyListAdapter adapter = new HappyListAdapter(curr, list) ;
						curr.mList.setAdapter(adapter) ;
					}else{
						HappyListAdapter adapter = (HappyListAdapter)curr.mList.getAdapter() ;
						adapter.addData(list) ;
					}
					curr.mFinished = true ;
				}
				break ;
			}
			super.handleMessage(msg);
		}  
	} ;  
}
