/*
 * Lists posts of category 1 (marked "newest" by the existing comment) in an endless list that
 * fetches another page when scrolled to the bottom. Each fetch runs mRunnable on a new thread. It
 * posts "dxhjt.getList" with the page number in "cup" and hands the parsed rows to SimpleHandler
 * on the main thread, which appends them and reopens the mFinished gate. Tapping a row uses the
 * category label in its view to open the video, text or picture screen, passing the label's tag as
 * the id.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.UniversityBlackShotAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.UniversityBlackShotInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NewestUniversityBlackShotActivity extends BaseActivity{

	// 限制重复加载
	private boolean mFinished = true;
	/**
	 * Zero-based page number sent as "cup". The worker increments it after each request, whether
	 * or not that request succeeded.
	 */
	private int mPageIndex = 0;
	/**
	 * Sent as "d"; it is fixed at 1 here.
	 */
	private int categoryName = 1;
	private int type = -1;   // -1:表示全部
	private ListView universityBlackShotList;
	private Dialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newest_univerisity_black_shot_layout);
		initilization();
	}

	private void initilization(){
		universityBlackShotList = (ListView) findViewById(R.id.lv_newest_university_black_shot_result);
		mProgressDialog = createProgressDialog(this);
		// The dialog opens before the first request, and SimpleHandler closes it when any message
		// arrives.
		showProgressDialog(mProgressDialog);

		universityBlackShotList.setDividerHeight(0);
		// Setting the listener makes the empty list report a scroll right away. Because 0 + 0
		// equals 0, the first page fetch begins here.
		universityBlackShotList.setOnScrollListener(scrollListener);

		//列表单击事件
		universityBlackShotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 进入高校视频、文字、图片页面
				TextView categoryName = (TextView)((LinearLayout) view).findViewById(R.id.tv_university_black_shot_item_category_name);
				if("视频".equals(categoryName.getText())){
					Intent intent = new Intent(NewestUniversityBlackShotActivity.this.getApplication(), VideoOfUniversityBlackShotActivity.class);
					intent.putExtra("university_black_shot_id",categoryName.getTag().toString());
					startActivity(intent);
				}
				if("文字".equals(categoryName.getText())){
					Intent intent = new Intent(NewestUniversityBlackShotActivity.this.getApplication(), CharacterOfUniversityBlackShotActivity.class);
					intent.putExtra("university_black_shot_id",categoryName.getTag().toString());
					startActivity(intent);
				}
				if("图片".equals(categoryName.getText())){
					Intent intent = new Intent(NewestUniversityBlackShotActivity.this.getApplication(), PictureOfUniversityBlackShotActivity.class);
					intent.putExtra("university_black_shot_id",categoryName.getTag().toString());
					startActivity(intent);
				}
			}
		});

	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener(){
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			int totalCount = firstVisibleItem + visibleItemCount;
			// The gate is cleared on the main thread before the thread starts, so repeated scroll
			// events at the bottom start only one request.
			if(totalCount == totalItemCount && mFinished){
				mFinished = false;
				Thread t = new Thread(mRunnable);
				t.start();
			}
		}
	};

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Looper.prepare();
			Map<String,String> params = HttpUtils.getCommonMap("dxhjt.getList");

			params.put("t","");
			// 类别 d : 1-最新 ，2-最热
			params.put("d", String.valueOf(categoryName));
			// 类型 e：-1 表示全部
			if(-1 == type){
				params.put("e", "");
			}
			else{
				params.put("e",String.valueOf(type));
			}
			params.put("cup",String.valueOf(mPageIndex));
			String resp = HttpUtils.post(params);
			// Incremented before the response is examined, so a page that failed is skipped and
			// the next fetch takes the page after it.
			mPageIndex++;
			// msg.what remains 0 unless a non-empty list parses. Every other outcome reaches the
			// default branch, which just closes the dialog and leaves mFinished false, so loading
			// stops.
			Message msg = mHandler.obtainMessage();
			if(StringUtils.isNotBlank(resp)){
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					if(StringUtils.equals("490200", respCode)){
						if(StringUtils.isNotBlank(respData)){
							List<UniversityBlackShotInfo> list = JSON.parseArray(respData, UniversityBlackShotInfo.class);
							if(null != list && list.size() > 0){
								msg.what = 66;
								msg.obj = list;
							}
							else{
								showToast("暂无数据");
							}
						}
						else{
							showToast("暂无数据");
						}
					}
				} catch (Exception e) {
					msg.what = 0;
				}
			}
			else{
				showToast("查询失败");
			}
			mHandler.sendMessage(msg);
			Looper.myLooper().quit();
			Looper.loop();
		}
	};

	private Handler mHandler = new SimpleHandler(this);

	/**
	 * The weak reference lets the activity be collected while messages are still queued. A message
	 * that finds it gone is ignored.
	 */
	private static class SimpleHandler extends Handler {
		WeakReference<NewestUniversityBlackShotActivity> mActivity;
		SimpleHandler(NewestUniversityBlackShotActivity activity) {
			mActivity = new WeakReference<NewestUniversityBlackShotActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			NewestUniversityBlackShotActivity curr = mActivity.get();
			if(curr == null){
				return;
			}
			switch(msg.what){
				case 66:
					curr.mProgressDialog.dismiss();
					List<UniversityBlackShotInfo> list = (List<UniversityBlackShotInfo>)msg.obj;
					// An adapter is created for the first page; later pages are added to the
					// existing one.
					if(curr.universityBlackShotList.getAdapter() == null){
						UniversityBlackShotAdapter adapter = new UniversityBlackShotAdapter(curr,list);
						curr.universityBlackShotList.setAdapter(adapter);
					}
					else{
						UniversityBlackShotAdapter adapter = (UniversityBlackShotAdapter)curr.universityBlackShotList.getAdapter();
						adapter.addData(list);
					}
					// mFinished is set back to true only at this point, after a non-empty page.
					curr.mFinished = true;
					break;
				default:
					curr.mProgressDialog.dismiss();
					break;
			}
			super.handleMessage(msg);
		}
	}
}
