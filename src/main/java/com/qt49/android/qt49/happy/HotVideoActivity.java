/*
 * Shows the hottest entries of the "le.all" service as an endless list. The progress dialog is
 * shown at start and the scroll listener is attached. Reaching the end of the list, which is empty
 * at first, starts a worker thread that posts sort "0" and the current page, then reports the
 * outcome to a handler on the main thread. The handler hides the dialog, shows a toast for an
 * error or the end of data, and appends a non-empty page to the adapter before re-arming loading.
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
 *  最热视频
 */
public class HotVideoActivity extends BaseActivity implements AbsListView.OnScrollListener , AdapterView.OnItemClickListener {

	private ListView mList ;
	
	private Dialog mProgressDialog ;
	
	/**
	 * True when no request is in flight and more pages may come. It is cleared in onScroll and set
	 * again only after a non-empty page.
	 */
	private Boolean mFinished = true ;
	
	/**
	 * Page sent as "cup". The worker raises it by one after each post, whether or not the reply is
	 * usable.
	 */
	private Integer mPageIndex = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happy_hot_video_layout) ;
		initialization();
	}

	private void initialization(){
		mList = (ListView)findViewById(R.id.lv_happy_hot_video_list) ;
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
			params.put("d", "0") ;
			params.put("cup", String.valueOf(mPageIndex)) ;
			String resp = HttpUtils.post(params) ;
			// Raised even when the request failed, so any later request asks for the next page
			// rather than the same one.
			mPageIndex += 1 ; 
			// Codes for the handler: 71 for a parsed page, 0 for a success code with blank
			// respData (no more data), -1 for another respCode, -2 for a parse failure and -3 for
			// a blank response.
			Message msg = mHandler.obtainMessage() ;
			if(StringUtils.isNotBlank(resp)){
				try{
					JSONObject j = JSONObject.parseObject(resp) ;
					String respCode = j.getString("respCode") ;
					String respData = j.getString("respData") ;
					if(StringUtils.equals("490200", respCode)){
						if(StringUtils.isNotBlank(respData)){
							List<HappyInfo> list = JSON.parseArray(respData,HappyInfo.class) ;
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
		// The last row is on screen when first visible plus visible count equals the total. An
		// empty list gives 0 + 0 == 0, which loads page 0.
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
		// pictures) with the id taken from the title view's tag.
		String jtType = arg1.findViewById(R.id.item_play_count).getTag().toString() ;
		Intent intent = new Intent(HotVideoActivity.this , StringUtils.equals("2", jtType) ? HappyDetailOfVideoActivity.class
				: StringUtils.equals("0", jtType) ? HappyDetailWenziActivity.class : HappyDetailActivity.class) ;
		View titleView = arg1.findViewById(R.id.tv_category_child_list_view_item_title) ;
		String id = titleView.getTag().toString() ;
		intent.putExtra("happy_details_id", id) ;
		startActivity(intent); 
	}
	
	Handler mHandler = new SimpleHandler(this) ;
	
	/**
	 * Static, with a weak reference, so pending messages do not keep the activity alive; if it is
	 * gone, they are dropped.
	 */
	private static class SimpleHandler extends Handler {  
		
		WeakReference<HotVideoActivity> mActivity ;
	
		SimpleHandler(HotVideoActivity activity){
			mActivity = new WeakReference<HotVideoActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			HotVideoActivity curr = mActivity.get() ;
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
				// Only a non-empty page re-arms mFinished. Every other outcome leaves it false, so
				// scrolling no longer starts requests.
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
