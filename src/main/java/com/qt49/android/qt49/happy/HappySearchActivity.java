/*
 * Runs a keyword search against the "le.all" service and shows the matches page by page in a list.
 * Pressing the search button bumps a search id, clears old results and attaches the scroll
 * listener. Reaching the list's end then starts a worker thread that posts the keyword, sort "-1"
 * and the page index, and sends the parsed page back through a handler. The handler, on the main
 * thread, drops replies tagged with an older search id, appends fresh pages to the adapter, and
 * re-arms loading only when a page came back non-empty.
 */
package com.qt49.android.qt49.happy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.HappyListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.HappyInfo;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 搜索页面
 */
public class HappySearchActivity extends BaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {

	private static final String TAG = "HappySearchActivity";

	private ImageView search;

	private ImageView publish;

	private ListView searchResult;

	private Button searchApply;

	private TextView searchResultCount;

	private EditText mSearchKeyword;

	private Dialog mProgressDialog;

	/**
	 * Page number sent as "cup". Each new search resets it to 0, and the handler raises it by one
	 * for each reply of the current search, whatever the outcome.
	 */
	private int mPageIndex = 0 ;
	
	/**
	 * Gate for loading: true means no request is in flight and more pages may follow. onScroll
	 * clears it before starting a thread, and only a non-empty page sets it back.
	 */
	private boolean mFinished = true ;
	
	/**
	 * Counts search-button presses so that replies from an earlier search can be told apart and
	 * discarded. It is written on the main thread and read by the worker, hence volatile.
	 */
	private volatile int mSearchId = 0 ;
	
	LinearLayout ll_happy_search_form , ll_happy_search_result_tipts ;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happy_search_layout);
		initilization();
		initTopReturn(this, null) ;
		initTopMenu(this, "le") ;
	}

	private void initilization() {
		searchResult = (ListView) findViewById(R.id.lv_happy_search_result);
		search = (ImageView) findViewById(R.id.iv_happy_search_search);
		publish = (ImageView) findViewById(R.id.iv_happy_search_publish);
		searchApply = (Button) findViewById(R.id.bt_happy_search);
		searchResultCount = (TextView) findViewById(R.id.tv_happy_search_result_count);
		mSearchKeyword = (EditText)findViewById(R.id.et_happy_search_keyword);
		mProgressDialog = this.createProgressDialog(this);
		ll_happy_search_form = (LinearLayout)findViewById(R.id.ll_happy_search_form) ;
		ll_happy_search_result_tipts = (LinearLayout)findViewById(R.id.ll_happy_search_result_tipts) ;
		
		searchResult.setDividerHeight(0) ;
		search.setOnClickListener(this);
		searchApply.setOnClickListener(this);
		publish.setOnClickListener(this);
		
		searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The detail screen of the item's kind (the jt_type tag: "2" video, "0" words, else pictures).
				String jtType = view.findViewById(R.id.item_play_count).getTag().toString() ;
				Intent intent = new Intent(HappySearchActivity.this, StringUtils.equals("2", jtType) ? HappyDetailOfVideoActivity.class
						: StringUtils.equals("0", jtType) ? HappyDetailWenziActivity.class : HappyDetailActivity.class);
				View titleView = view.findViewById(R.id.tv_category_child_list_view_item_title) ;
				String detailId = titleView.getTag().toString() ;
				intent.putExtra("happy_details_id", detailId) ;
				startActivity(intent) ;
			}
		}) ;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last row is on screen when first visible plus visible count equals the total. With
		// an empty list this is 0 + 0 == 0, so page 0 loads as soon as the list scrolls with the
		// listener attached.
		int totalCount = firstVisibleItem + visibleItemCount ;
		if(totalCount == totalItemCount && mFinished){
			mFinished = false ;
			Thread t = new Thread(mRunnable) ;
			t.start(); 
		}
	}
	
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Snapshot the id now, so the reply is tagged with the search that started it even if
			// the button is pressed again while the request runs.
			final int searchId = mSearchId ;
			Map<String,String> params = HttpUtils.getCommonMap("le.all") ;
			// "-1" 综合排序 ， "0"按最热 , "1" 按最新
			String keyword = (TextUtils.isEmpty(mSearchKeyword.getText()))?"":mSearchKeyword.getText().toString() ;
			params.put("t", keyword) ;
			params.put("d", "-1") ;
			params.put("cup", String.valueOf(mPageIndex)) ;
			String resp = HttpUtils.post(params) ;
			// msg.what picks the handler branch: 114 for a parsed page, 121 for a respCode other
			// than "490200", -2 for a parse failure and -3 for a blank response. A success code
			// with blank respData leaves what at 0, which no case handles, so only the page index
			// and the dialog are touched.
			Message msg = mHandler.obtainMessage() ;
			msg.arg1 = searchId ;
			if(StringUtils.isNotBlank(resp)){
				try{
					JSONObject j = JSONObject.parseObject(resp) ;
					String respCode = j.getString("respCode") ;
					String respData = j.getString("respData") ;
					String count = j.getString("totalcount") ;
					if(StringUtils.equals("490200", respCode)){
						if(StringUtils.isNotBlank(respData)){
							List<HappyInfo> list = JSON.parseArray(respData,HappyInfo.class) ;
							// Count and list travel together in one map because a Message carries
							// a single obj.
							Map<String,Object> map = new LinkedHashMap<String,Object>() ;
							map.put("count", count) ;
							map.put("list", list) ;
							msg.what = 114 ;
							msg.obj = map ;
						}
					}else{
						msg.what = 121 ;
					}
				}catch(Exception ex){
					Log.e(TAG, "error:"+ex.getMessage(), ex) ;
					msg.what = -2 ;
				}
			}else{
				msg.what = -3 ;
			}
			mHandler.sendMessage(msg) ;
		}
	} ;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_happy_search:
			mSearchId++ ;
			// Only an existing adapter is emptied, and the progress dialog is shown only then, so
			// the very first search runs without it.
			if(searchResult.getAdapter() != null){
				HappyListAdapter adapter = (HappyListAdapter)searchResult.getAdapter() ;
				adapter.cleanAll() ;
				showProgressDialog(mProgressDialog) ;
			}
			mPageIndex = 0 ;
			mFinished = true ;
			// The scroll listener is attached only here, so no page is fetched before the first
			// search. Because mFinished was just reset, the next onScroll at the list end starts a
			// page-0 request.
			searchResult.setOnScrollListener(this) ;
			break ;
		case R.id.iv_happy_search_search:
			if(ll_happy_search_form.getVisibility() != View.VISIBLE){
				ll_happy_search_form.setVisibility(View.VISIBLE) ;
			}
			break;
		case R.id.iv_happy_search_publish:
			Intent mIntent = new Intent(this, HappyPublishActivity.class);
	        startActivity(mIntent);
			break ;
		}
	}
	
	
	Handler mHandler = new SimpleHandler(this) ; 
	
	/**
	 * Static, with a weak reference, so queued messages do not keep the activity alive; once it is
	 * gone, messages are ignored.
	 */
	private static class SimpleHandler extends Handler {
		
		WeakReference<HappySearchActivity> mActivity ;
	
		SimpleHandler(HappySearchActivity activity){
			mActivity = new WeakReference<HappySearchActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			HappySearchActivity curr = mActivity.get() ;
			if(curr == null){
				return ;
			}
			// A reply whose arg1 differs from the current id belongs to a superseded search. It is
			// dropped before it can touch the page index or the list.
			if(msg.arg1 != curr.mSearchId){
				return ;
			}
			// Counts every reply of the current search, failures included. After a failed page,
			// the next load therefore asks for the following page.
			curr.mPageIndex += 1 ;
			curr.destoryProgressDialog(curr.mProgressDialog);
			switch(msg.what){
			case -2:
				curr.showToast(curr.getString(R.string.system_inner_error)) ;
				break ;
			case -3:
				curr.showToast(curr.getString(R.string.network_not_connect_or_busy)) ;
				break ;
			case 114:
				Map<String,Object> map = (Map<String,Object>)msg.obj ;
				String count = map.get("count").toString() ;
				List<HappyInfo> list = (List<HappyInfo>)map.get("list") ;
				curr.searchResultCount.setText(count);
				// The first page of the first search creates the adapter. Later pages, including
				// page 0 of later searches, are appended to the adapter that was emptied on the
				// button press.
				if(curr.searchResult.getAdapter() == null){
					HappyListAdapter adapter = new HappyListAdapter(curr, list) ;
					curr.searchResult.setAdapter(adapter) ;
				}else{
					HappyListAdapter adapter = (HappyListAdapter)curr.searchResult.getAdapter() ;
					adapter.addData(list) ;
				}
				curr.ll_happy_search_result_tipts.setVisibility(View.VISIBLE) ;
				// A null or empty page leaves mFinished false, which stops further loads until the
				// search button is pressed again.
				if(list != null && list.size() > 0){
					curr.mFinished = true ;
				}else{
					curr.mFinished = false ;
				}
				break ;
			case 121:
				curr.searchResultCount.setText("0");
				curr.showToast("没有找到您搜索的内容");
				break ;
			}
			super.handleMessage(msg);
		}
	} ;
}
