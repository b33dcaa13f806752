/*
 * Shows a paged list of topics that grows as the user reaches the bottom, and opens a detail
 * screen for a tapped row. onScroll starts a worker thread running mRunnable when the last row is
 * visible and no request is pending. mRunnable posts the request and sends a coded Message to
 * SimpleHandler, which appends the page to a KnowListAdapter on the main thread. mFinished is the
 * gate shared between them: onScroll clears it before each request and the handler sets it again.
 * Leaving the app from this screen takes two Back presses within two seconds.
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
import com.qt49.android.qt49.BVideoViewBaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.KnowListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.KnowInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
* 类名称：NewestTopicActivity
* 类描述：最新话题列表
 */
public class NewestTopicActivity extends BVideoViewBaseActivity implements AbsListView.OnScrollListener {

	private ListView newestTopicList;
	private Dialog mProgressDialog;
	//当前页 默认 第一页
	private int mPageIndex = 0;
	//是否加载完成  默认完成
	private boolean mFinished = true;

	/**
	 * Time of the last Back press that showed the exit toast.
	 */
	private long exitTime = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only Back is consumed here and returns true; every other key goes to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) // System.currentTimeMillis()无论何时调用，肯定大于2000
			{
				Toast.makeText(getApplicationContext(), "再按一次退出前途光明",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Example: presses at 10000 ms and 11500 ms are 1500 apart, so the second one
				// exits; a second press at 12500 ms is 2500 apart and only shows the toast again.
				finish();
				// System.exit ends the whole process after finish(), including any load thread
				// still running.
				System.exit(0);
			}
			flag = true;
		}else {
			//其他按键交给父类处理
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.know_newest_layout);
		initilization();
	}


	private void initilization() {
		newestTopicList = (ListView)findViewById(R.id.lv_know_newest_topic_list);
		// One dialog is created here and reused for every page load; onScroll shows it and the
		// handler dismisses it.
		mProgressDialog = createProgressDialog(this);
		newestTopicList.setDividerHeight(0);
		//监听listview滚动
		newestTopicList.setOnScrollListener(this);
		newestTopicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LinearLayout layout = (LinearLayout)view;
				TextView title = (TextView)layout.findViewById(R.id.tv_know_item_title);
				// Each row's title view must carry its item as a JSON string in its tag; a row
				// without a tag makes toString() throw.
				String tag = title.getTag().toString();
				JSONObject j = JSONObject.parseObject(tag);
				KnowInfo item = JSONObject.toJavaObject(j, KnowInfo.class);
				Intent mIntent =null;
				if(StringUtils.equals("1", item.getIs_select())){
					// flag is read from the raw JSON, not from the KnowInfo; "1" opens the vote
					// result screen, and any other value, including a missing one, opens the
					// voting screen.
					if(StringUtils.equals("1", j.getString("flag"))){
						mIntent = new Intent(getApplication(), KnowDetail4VoteResultActivity.class);
						mIntent.putExtra("know_details_id", item.getId());
						mIntent.putExtra("has_vote", item.getFlag());
					}else{
						mIntent = new Intent(getApplication(), KnowDetailVoteActivity.class);
						mIntent.putExtra("know_details_id", item.getId());
						mIntent.putExtra("has_vote", item.getFlag());
					}
				}else{
					mIntent = new Intent(getApplication(), KnowDetailActivity.class);
					mIntent.putExtra("know_details_id", item.getId());
				}
				if(mIntent != null){
					// jt_type is added whichever screen was chosen.
					mIntent.putExtra("jt_type", item.getJt_type());
					startActivity(mIntent);
				}
			}
		});
	}
	
	/**
	 * Runs on a worker thread. It requests page mPageIndex, and advances the page only when a page
	 * arrives.
	 */
	Runnable mRunnable = new Runnable() {


		@Override
		public void run() {
			// Request for "zhi.all": "c" carries the username, or an empty string when nobody is
			// logged in, and "cup" carries the page index, starting at 0.
			Map<String,String> params = HttpUtils.getCommonMap("zhi.all");
			params.put("t","");
			params.put("d","1");
			if(getUserInfo() != null)
				params.put("c",getUserInfo().getUsername());
			else 
				params.put("c","");
			params.put("cup",String.valueOf(mPageIndex));
			String resp = HttpUtils.post(params);
			// obtainMessage starts with what = 0, so a respCode other than "490200" is reported
			// the same way as an empty page.
			Message msg = mHandler.obtainMessage();
			if(StringUtils.isNotBlank(resp)){
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					if(StringUtils.equals("490200", respCode)){
						if(StringUtils.isNotBlank(respData)){
							List<KnowInfo> list = JSON.parseArray(respData, KnowInfo.class);
							msg.what = 68;
							msg.obj = list;
							mPageIndex++;
						}else{
							msg.what = 0;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// -2 covers a body that fails to parse as JSON or as a KnowInfo array.
					msg.what = -2;
				}
			}else{
				// -1 covers an empty or blank response.
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
		}
	};
		
	/**
	 * The Handler is built while the activity is constructed, so its messages are handled on the
	 * main thread.
	 */
	Handler mHandler = new SimpleHandler(this);

	/**
	 * The weak reference keeps queued messages from holding the activity; once it has been
	 * collected, handleMessage drops them.
	 */
	private static class SimpleHandler extends Handler {

		WeakReference<NewestTopicActivity> mActivity;

		SimpleHandler(NewestTopicActivity activity) {
			mActivity = new WeakReference<NewestTopicActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			NewestTopicActivity curr = mActivity.get();
			if(curr == null){
				return;
			}
			// The dialog is closed before the switch, so every outcome ends the loading state on
			// screen.
			curr.destoryProgressDialog(curr.mProgressDialog);
			switch (msg.what) {
			case -1:
				curr.mFinished = true;
				curr.showToast(curr.getString(R.string.server_error));
				break;
			case -2:
				curr.mFinished = true;
				curr.showToast(curr.getString(R.string.server_error));
				break;
			// mFinished is not reset here, so after an empty page or an unexpected respCode
			// scrolling requests nothing more.
			case 0:
				curr.showToast(curr.getString(R.string.no_more_datas));
				break;
			case 68:
				List<KnowInfo> list = (List<KnowInfo>) msg.obj;
				// mFinished is set back to true when a non-empty page arrives or a request fails.
				// After an empty page, scrolling loads nothing more.
				if(null != list && list.size() > 0){
					// The first page creates the adapter; later pages are appended to it.
					if(curr.newestTopicList.getAdapter() == null){
						KnowListAdapter adapter = new KnowListAdapter(curr,list);
						curr.newestTopicList.setAdapter(adapter);
					}else{
						//修改listview的结果集
						KnowListAdapter adapter = (KnowListAdapter)curr.newestTopicList.getAdapter();
						adapter.addData(list);
					}
					//表示数据已经加载完成
					curr.mFinished = true;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 12 plus visibleItemCount 8 makes 20, which equals
		// totalItemCount 20, so the list is at its end; with an empty list, 0 + 0 equals 0, so
		// page 0 loads.
		int totalCount = firstVisibleItem + visibleItemCount;
		if(totalCount == totalItemCount && mFinished){
			mFinished = false;
			// The dialog is shown before the thread starts, so the handler always has a visible
			// dialog to dismiss.
			showProgressDialog(mProgressDialog);
			//开启线程
			Thread t = new Thread(mRunnable);
			t.start();
		}
	}

}
