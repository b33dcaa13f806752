/*
 * Pages a list from the "shjy.getList" service, with "d" set to "2", into a ListView, and opens
 * SocietyUniversityDetailActivity when a row is tapped. A scroll listener starts a worker thread
 * whenever the last row is visible and no fetch is running. The worker posts the request and
 * passes the raw reply to a static Handler on the UI thread. The Handler parses the JSON, then
 * fills or extends the adapter. mPageIndex and mFinish are the state these three parts share, and
 * a progress dialog shown at start is closed on each reply.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.SocietyUniversityAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.SocietyUniversityInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SocietyUniversityHeatActivity extends BaseActivity
{
	private ListView	societyUniversityHeatList;
	private Dialog	mProgressDialog;
		
	/**
	 * Sent as "cup". Starts at 0 and is advanced after every request that got a reply.
	 */
	private int				mPageIndex	= 0;
	/**
	 * Allows one fetch at a time. It is cleared before a thread starts and set again after a
	 * non-empty page has been added or a request returned nothing.
	 */
	private boolean			mFinish		= true;
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1)
		{

		}

		@Override
		public void onScroll(AbsListView arg0, int firstItem, int visibleCount,
				int totalCount)
		{
			// firstItem plus visibleCount equals totalCount only when the last row is on screen;
			// with an empty list 0 + 0 == 0, so the first page is requested before any scrolling.
			int lastItemIndex = visibleCount + firstItem;
			if (lastItemIndex == totalCount)
			{
				// Clearing mFinish on the UI thread before the thread starts means repeated
				// onScroll calls during a pending request start no second thread.
				if (mFinish)
				{
					mFinish = false;
					Thread t = new Thread(mRunnable);
					t.start();
				}
			}
		}
	};
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run()
		{

			Map<String, String> params = HttpUtils.getCommonMap("shjy.getList");
			params.put("t", "");
			params.put("d", "2");
			// mPageIndex is incremented below on this worker for any non-blank reply: once cup 0
			// gets a reply, the next fetch sends cup 1, even if that reply fails to parse or has
			// another code.
			params.put("cup", String.valueOf(mPageIndex));
			String result = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(result))
			{
				mPageIndex++;
				// 55 carries a response body. A blank result is sent with what left at 0, which
				// shows the failure, dismisses the dialog and allows another fetch.
				msg.what = 55;
				msg.obj = result;
			}
			mHandler.sendMessage(msg);
		}
	};
	private Handler mHandler = new SimpleHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.society_university_heat_layout);
		initlization();
	}

	private void initlization()
	{
		societyUniversityHeatList=(ListView)this.findViewById(R.id.lv_society_university_heat_result);
		societyUniversityHeatList.setDividerHeight(0);
		
		mProgressDialog = createProgressDialog(this);
		mProgressDialog.show();
		
		societyUniversityHeatList.setOnScrollListener(scrollListener);
		societyUniversityHeatList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// The cast needs each row to be a LinearLayout; the detail id is the toString of
				// the tag on the row's title view, so the adapter has to set that tag.
				LinearLayout layout=(LinearLayout) view;
				TextView article=(TextView)layout.findViewById(R.id.tv_society_unversity_item_title);
				Intent societyUniversityDetailIntent=new Intent(SocietyUniversityHeatActivity.this,SocietyUniversityDetailActivity.class);
				societyUniversityDetailIntent.putExtra("society_university_id", article.getTag().toString());
				SocietyUniversityHeatActivity.this.startActivity(societyUniversityDetailIntent);
			}

		});
	}
	
	/**
	 * Holds the activity only through a WeakReference, so pending messages do not keep it alive;
	 * messages arriving after it is collected are dropped.
	 */
	static class SimpleHandler extends Handler
	{
		WeakReference<SocietyUniversityHeatActivity> mActivity;

		SimpleHandler(SocietyUniversityHeatActivity activity)
		{
			mActivity = new WeakReference<SocietyUniversityHeatActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			SocietyUniversityHeatActivity curr = mActivity.get();
			if (curr == null)
			{
				return;
			}
			switch (msg.what)
			{
				case 0:
				{
					curr.mProgressDialog.dismiss();
					curr.showToast("查询失败");
					curr.mFinish = true;
					break;
				}
				case 55:
				{
					JSONObject jsonObj;
					try
					{
						// A reply that is not a JSON object ends in the catch, which only closes
						// the dialog.
						jsonObj = JSONObject.parseObject(msg.obj
								.toString());
					}
					catch (JSONException e)
					{
						curr.mProgressDialog.dismiss();
						break;
					}
					String respCode = jsonObj.getString("respCode");
					String respData = jsonObj.getString("respData");
					curr.mProgressDialog.dismiss();
					if (StringUtils.equals("490200", respCode))
					{
						// With a blank respData, mFinish stays cleared, so later scrolls start no
						// further request.
						if (StringUtils.isNotBlank(respData))
						{
							List<SocietyUniversityInfo> societyUniversityList = JSON.parseArray(respData,SocietyUniversityInfo.class);
							if (societyUniversityList != null
									&& societyUniversityList.size() > 0)
							{
								// The first non-empty page creates the adapter and later pages go
								// through addData; the cast holds because the list gets its
								// adapter only here.
								if(curr.societyUniversityHeatList.getAdapter()==null){
									SocietyUniversityAdapter	adapter=new SocietyUniversityAdapter (curr,societyUniversityList);
									curr.societyUniversityHeatList.setAdapter(adapter);
								}else{
									SocietyUniversityAdapter	adapter = (SocietyUniversityAdapter) curr.societyUniversityHeatList.getAdapter();
									adapter.addData(societyUniversityList);
								}
								curr.mFinish = true;
							}
						}
						else
						{
							curr.showToast("没有更多的数据可供加载");
						}
					}

					break;
				}
			}

			super.handleMessage(msg);
		}
	}
}
