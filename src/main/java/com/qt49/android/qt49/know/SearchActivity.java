/*
 * Runs keyword searches over topics and shows the results with a total count, adding further pages
 * as the list is scrolled to its end. It can also run one tag search when started with a
 * "userSelectedTags" extra. Both searches run on worker threads and report to mHandler with a
 * coded Message: 114 for a keyword page, 147 for a tag page, 0 for no usable data, -2 for a parse
 * failure and -3 for an empty response. mSearchSeq, mPageIndex and mFinished are shared with the
 * workers. Each press of the search button raises the sequence so that older replies are dropped,
 * resets paging and attaches the scroll listener that drives loading.
 */
package com.qt49.android.qt49.know;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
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
import com.qt49.android.qt49.adapter.KnowListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.KnowInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * ClassName:SearchActivity Description: 搜索页面
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private static final String TAG = "SearchActivity";
	private Context mContext;
	private LinearLayout searchLayout;
	private ListView searchResult;
	private TextView searchResultNum;
	private Button search;
	private ImageView publishTopic;
	private Button advanceSearch;
	//搜索框
	private EditText mSearchContent;

	private Dialog mProgressDialog;

	// 当前页 默认 第一页
	private int mPageIndex = 0;
	//是否加载完成  默认完成
	private boolean mFinished = true;
	//当前搜索序号
	private int mSearchSeq = 0;
	
	//高级搜索参数
	private String mUserSelectedTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.know_search_layout);
		mUserSelectedTags = getIntent().getStringExtra("userSelectedTags");
		if(StringUtils.isNotBlank(mUserSelectedTags)){
			// The tags are sent Base64-encoded as "t", built from the text's bytes in the platform
			// default charset.
			mUserSelectedTags = Base64.encodeToString(mUserSelectedTags.getBytes(), Base64.DEFAULT);
		}
		initialization();
		initTopReturn(this, null);
		initTopMenu(this, "zhi");
	}

	private void initialization() {
		mContext = this;
		searchResult = (ListView) findViewById(R.id.lv_know_search_result);
		searchResultNum = (TextView) findViewById(R.id.tv_know_search_result_num);
		search = (Button) findViewById(R.id.bt_know_search);
		searchLayout = (LinearLayout) findViewById(R.id.ll_know_search);
		publishTopic = (ImageView) findViewById(R.id.tv_know_publish_topic);
		advanceSearch = (Button)findViewById(R.id.bt_advance_search);
		mSearchContent = (EditText) findViewById(R.id.et_search_keyword);

		searchResult.setDividerHeight(0);
		mProgressDialog = createProgressDialog(this);

		search.setOnClickListener(listener);
		publishTopic.setOnClickListener(listener);
		advanceSearch.setOnClickListener(listener);
		searchResult.setOnItemClickListener(this);
		
		if(StringUtils.isNotBlank(mUserSelectedTags)){
			if (searchResult.getAdapter() != null) {
				KnowListAdapter adapter = (KnowListAdapter) searchResult.getAdapter();
				adapter.removeAll();
				searchResult.setAdapter(null);
			}
			searchLayout.setVisibility(View.VISIBLE);
			showProgressDialog(mProgressDialog);
			if (searchResult.getAdapter() != null) {
				KnowListAdapter adapter = (KnowListAdapter) searchResult.getAdapter();
				adapter.removeAll();
				searchResultNum.setText("0");
				mPageIndex = 0;
				mFinished = true;
			}
			// This path attaches no scroll listener, so only the first tag page loads unless the
			// user then runs a keyword search, which clears these rows.
			Thread t = new Thread(mRunnable4AdvanceSearch);
			t.start();
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.tv_know_publish_topic:
				// 跳转到发布话题页面
				intent = new Intent(mContext, PublishTopicActivity.class);
				break;
			case R.id.bt_know_search:
				//显示search
				searchLayout.setVisibility(View.VISIBLE);
				showProgressDialog(mProgressDialog);
				if(searchResult.getAdapter() != null){
					KnowListAdapter adapter = (KnowListAdapter)searchResult.getAdapter();
					//移除结果集中的数据
					adapter.removeAll();
					searchResultNum.setText("0");
				}
				//查询起始位置回零
				mSearchSeq++;
				mPageIndex = 0;
				//重置加载标识
				mFinished = true;
				//加载滚动事件
				searchResult.setOnScrollListener(scrollListener);
				break;
			case R.id.bt_advance_search:
				// Advanced search needs a login; without a user, login() is called and no screen
				// opens.
				if(SearchActivity.this.getUserInfo() == null){
					SearchActivity.this.login(SearchActivity.this);
				}else{
					//高级搜索 跳转AdvanceSearchActivity
					intent = new Intent(mContext,AdvanceSearchActivity.class);
				}
				break;

			default:
				break;
			}
			if (null != intent) {
				startActivity(intent);
			}
		}
	};
	
	/**
	 * An empty keyword is sent as "t" = "", which asks for all topics. mPageIndex advances when
	 * a page with results is shown.
	 */
	Runnable mRunnable = new Runnable() {


		@Override
		public void run() {
			// Both values are copied before the network call, so a new search during the call
			// cannot change the page sent, and the reply is tagged with the search it belongs to.
			final int seq = mSearchSeq;
			final int page = mPageIndex;
			Map<String,String> params = HttpUtils.getCommonMap("zhi.all");
			String subject = "";
			if(TextUtils.isEmpty(mSearchContent.getText())){
				subject = "";
			}else{
				subject = mSearchContent.getText().toString();
			}
			//标签为空检索全部
			if(!StringUtils.isNotBlank(subject)){
				subject = "";
			}
			params.put("t",subject);
			// When nobody is logged in, "c" is sent as an empty string.
			params.put("c", getUserInfo() == null ? "" :getUserInfo().getUsername());
			params.put("d", "1");
			params.put("cup", String.valueOf(page));
			System.out.println("请求参数："+JSONObject.toJSONString(params));
			String resp = HttpUtils.post(params);
			// If respCode is not "490200" or respData is blank, what stays 0. The handler shows
			// a toast for 0 and lets paging retry.
			Message msg = mHandler.obtainMessage();
			msg.arg1 = seq;
			System.out.println("接口返回参数："+resp);
			if(StringUtils.isNotBlank(resp)){
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					// The total count is read from "totalcount" here, while the tag search reads
					// "count".
					String totalCount = j.getString("totalcount");
					if(StringUtils.equals("490200", respCode) && StringUtils.isNotBlank(respData)){
						List<KnowInfo> list = JSON.parseArray(respData, KnowInfo.class);
						Map<String , Object> map = new LinkedHashMap<String ,Object>();
						map.put("count", totalCount);
						map.put("list", list);
						msg.what = 114;
						msg.obj = map;
					}
				} catch (Exception e) {
					// -2 covers a body that fails to parse as JSON or as a KnowInfo array.
					msg.what = -2;
				}
			}else{
				// -3 covers an empty or blank response.
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * 开线程获取结果集
	 */
	Runnable mRunnable4AdvanceSearch = new Runnable() {

		@Override
		public void run() {
			Map<String , String> params = HttpUtils.getCommonMap("zhi.findByKeyWord");
			params.put("t", mUserSelectedTags);
			// Expects a logged-in user, because getUserInfo() is dereferenced without a check.
			params.put("c", getUserInfo().getUsername());
			params.put("cup", String.valueOf(mPageIndex));
			String resp = HttpUtils.post(params);
			// arg1 stays 0 here, so a 0 reply from this search passes the sequence check only
			// while mSearchSeq is still 0.
			Message msg = mHandler.obtainMessage();
			if(StringUtils.isBlank(resp)){
				msg.what = -3;
			}else{
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					String count = j.getString("count");
					System.out.println("高级搜索："+resp);
					if(StringUtils.equals("490200", respCode) && StringUtils.isNotBlank(respData)){
						List<KnowInfo> list = JSON.parseArray(respData, KnowInfo.class);
						Map<String , Object> map = new LinkedHashMap<String ,Object>();
						map.put("count", count);
						map.put("list", list);
						msg.what = 147;
						msg.obj = map;
					}
				} catch (Exception e) {
					msg.what = -2;
					Log.e(TAG, "error: "+e.getMessage());
					e.printStackTrace();
				}
			}
			mHandler.sendMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Example: search A sets the sequence to 1 and search B sets it to 2; A's reply
			// carries arg1 1, so it is dropped before the dialog is touched, and the dialog stays
			// up until B's reply. The -2 and -3 codes are not filtered and close the dialog
			// whichever search sent them.
			if ((msg.what == 114 || msg.what == 0) && msg.arg1 != mSearchSeq) {
				return;
			}
			destoryProgressDialog(mProgressDialog);
			switch (msg.what) {
			case 0:
				showToast("暂无搜索结果");
				mFinished = true;
				break;
			// After -3 or -2, mFinished stays false, so scrolling requests nothing until the
			// search button resets it.
			case -3:
				showToast(getString(R.string.network_not_connect_or_busy));
				break;
			case -2:
				showToast(getString(R.string.system_inner_error));
				break;
			case 114:
				Map<String , Object> map = (Map<String , Object>)msg.obj;
				String count = map.get("count").toString();
				List<KnowInfo> list = (List<KnowInfo>) map.get("list");
				System.out.println("count==>"+count);
				// A blank count shows as "0".
				if(StringUtils.isNotBlank(count)){
					searchResultNum.setText(count);
				}else{
					searchResultNum.setText("0");
				}
				if(null != list && !list.isEmpty()){
					if(searchResult.getAdapter() == null){
						KnowListAdapter adapter = new KnowListAdapter(SearchActivity.this,list);
						searchResult.setAdapter(adapter);
					}else{
						//修改listview的结果集
						KnowListAdapter adapter = (KnowListAdapter)searchResult.getAdapter();
						adapter.addData(list);
					}
					// The page advances here, and only when rows were added, so the next
					// end-of-list scroll asks for the following page.
					mPageIndex++;
					//表示数据已经加载完成
					mFinished = true;
				}else{
					// mFinished stays false after an empty list, so this search loads no further
					// pages.
					showToast("暂无搜索结果");
				}
				break;
			// Tag results set the count and add rows but leave mPageIndex unchanged.
			case 147:
				System.out.println("高级搜索结果：");
				if(msg.obj != null){
					map = (Map<String , Object>)msg.obj;
					String _count = String.valueOf(map.get("count"));
					List<KnowInfo> _list = (List<KnowInfo>) map.get("list");
					searchResultNum.setText(_count);
					System.out.println(_count);
					if(StringUtils.isNotBlank(_count)){
						searchResultNum.setText(_count);
					}else{
						searchResultNum.setText("0");
					}
					if(null != _list && !_list.isEmpty()){
						if(searchResult.getAdapter() == null){
							KnowListAdapter adapter = new KnowListAdapter(SearchActivity.this,_list);
							searchResult.setAdapter(adapter);
						}else{
							//修改listview的结果集
							KnowListAdapter adapter = (KnowListAdapter)searchResult.getAdapter();
							adapter.addData(_list);
						}
						//表示数据已经加载完成
						mFinished = true;
					}else{
						showToast("暂无搜索结果");
					}
				}

				break;
			default:
				break;
			}
		}
	};
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: firstVisibleItem 12 plus visibleItemCount 8 makes 20, which equals
			// totalItemCount 20, so the next keyword page is requested.
			int totalCount = firstVisibleItem + visibleItemCount;
			if (totalCount == totalItemCount && mFinished) {
				// mFinished is cleared before the thread starts, so repeated scroll callbacks
				// cannot start a second request for the same page.
				mFinished = false;
				//开启线程，向后台请求下一页数据
				Thread t = new Thread(mRunnable);
				t.start();
			}
		}
	};

	/**
	 * Routes like the newest topic list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row's title view must carry its item as a JSON string in its tag; a row without a
		// tag makes toString() throw.
		TextView title = (TextView)view.findViewById(R.id.tv_know_item_title);
		String tag = title.getTag().toString();
		JSONObject j = JSONObject.parseObject(tag);
		KnowInfo item = JSONObject.toJavaObject(j, KnowInfo.class);
		Intent mIntent =null;
		if(StringUtils.equals("1", item.getIs_select())){
			if(StringUtils.equals("1", j.getString("flag"))){
				mIntent = new Intent(this.getApplication(), KnowDetail4VoteResultActivity.class);
				mIntent.putExtra("know_details_id", item.getId());
				mIntent.putExtra("has_vote", item.getFlag());
			}else{
				mIntent = new Intent(this.getApplication(), KnowDetailVoteActivity.class);
				mIntent.putExtra("know_details_id", item.getId());
				mIntent.putExtra("has_vote", item.getFlag());
			}
		}else{
			mIntent = new Intent(this.getApplication(), KnowDetailActivity.class);
			mIntent.putExtra("know_details_id", item.getId());
		}
		if(mIntent != null){
			mIntent.putExtra("jt_type", item.getJt_type());
			startActivity(mIntent);
		}
	}
}
