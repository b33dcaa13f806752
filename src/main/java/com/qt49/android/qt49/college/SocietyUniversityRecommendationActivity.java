/*
 * Pages a list from the "shjy.getList" service, with "d" set to "3", into a ListView, and opens
 * SocietyUniversityDetailActivity for a tapped row. A scroll listener starts a worker thread when
 * the last row is visible and mFinish shows no fetch running. The worker posts the request,
 * advances mPageIndex for any non-blank reply and sends the raw text to a static Handler on the UI
 * thread. The Handler parses it, then creates or extends the adapter and decides whether another
 * fetch may start. A progress dialog opened at start is closed on each reply.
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

public class SocietyUniversityRecommendationActivity extends BaseActivity
{
	private ListView	societyUniversityRecommendationList;
	private Dialog	mProgressDialog;
		
	/**
	 * Passed as "cup". Begins at 0 and moves forward after each request that got a reply.
	 */
	private int				mPageIndex	= 0;
	/**
	 * One request in flight at a time. It is cleared before the worker starts and restored after a
	 * non-empty page is added, a blank reply or a code other than "490200", so paging stops at the
	 * end of the list.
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
			// The last row is visible when firstItem plus visibleCount reaches totalCount; an
			// empty list gives 0 + 0 == 0, so the first page loads without a scroll.
			int lastItemIndex = visibleCount + firstItem;
			if (lastItemIndex == totalCount)
			{
				if (mFinish)
				{
					// Cleared on the UI thread before the worker starts, so more scroll events
					// during the request start no second thread.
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
			params.put("d", "3");
			// mPageIndex is advanced below on this worker once any reply arrives: after cup 0 is
			// answered, the next fetch sends cup 1 whatever the reply held.
			params.put("cup", String.valueOf(mPageIndex));
			String result = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(result))
			{
				mPageIndex++;
				// handleMessage parses only 55. A blank result is still sent, with what = 0,
				// which shows the failure and ends the request.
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
		this.setContentView(R.layout.society_university_recommendation_layout);
		initilization();
	}

	private void initilization()
	{
		societyUniversityRecommendationList=(ListView)this.findViewById(R.id.lv_society_university_recommendation_result);
		societyUniversityRecommendationList.setDividerHeight(0);
		
		mProgressDialog = createProgressDialog(this);
		mProgressDialog.show();
		
		societyUniversityRecommendationList.setOnScrollListener(scrollListener);
		societyUniversityRecommendationList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// The row must be a LinearLayout; the tag on its title view, turned into a string,
				// is the id handed to the detail screen.
				LinearLayout recommentLayout=(LinearLayout) view;
				TextView article=(TextView)recommentLayout.findViewById(R.id.tv_society_unversity_item_title);
				Intent societyUniversityDetailIntent=new Intent(SocietyUniversityRecommendationActivity.this,SocietyUniversityDetailActivity.class);
				societyUniversityDetailIntent.putExtra("society_university_id", article.getTag().toString());
				SocietyUniversityRecommendationActivity.this.startActivity(societyUniversityDetailIntent);
			}

		});
	}
	
	/**
	 * Only a WeakReference to the activity is held, so pending messages do not keep it alive, and
	 * messages after it is collected are skipped.
	 */
	static class SimpleHandler extends Handler
	{
		WeakReference<SocietyUniversityRecommendationActivity> mActivity;

		SimpleHandler(SocietyUniversityRecommendationActivity activity)
		{
			mActivity = new WeakReference<SocietyUniversityRecommendationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			SocietyUniversityRecommendationActivity curr = mActivity.get();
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
						// Text that is not a JSON object goes to the catch, which only closes the
						// dialog.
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
						if (StringUtils.isNotBlank(respData))
						{
							List<SocietyUniversityInfo> societyUniversityList = JSON.parseArray(respData,SocietyUniversityInfo.class);
							if (societyUniversityList != null
									&& societyUniversityList.size() > 0)
							{
								// The first non-empty page sets a new adapter and later pages go
								// through addData; the cast holds because the list's adapter is
								// set only here.
								if(curr.societyUniversityRecommendationList.getAdapter()==null){
									SocietyUniversityAdapter	adapter=new SocietyUniversityAdapter (curr,societyUniversityList);
									curr.societyUniversityRecommendationList.setAdapter(adapter);
								}else{
									SocietyUniversityAdapter	adapter = (SocietyUniversityAdapter) curr.societyUniversityRecommendationList.getAdapter();
									adapter.addData(societyUniversityList);
								}
								curr.mFinish = true;
							}
						}
						else
						{
							// A blank respData shows the no-more-data message and keeps mFinish
							// cleared, so scrolling requests nothing more.
							curr.showToast("没有更多的数据可供加载");
						}
					}
					else
					{
						// Another code reopens fetching without a message; mPageIndex was already
						// advanced on the worker, so the next bottom scroll asks for the following
						// cup.
						curr.mFinish = true;
					}

					break;
				}
			}

			super.handleMessage(msg);
		}
	}
}
