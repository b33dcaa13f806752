/*
 * Pages a list from the "shjy.getList" service, with "d" set to "1", into a ListView, and opens
 * SocietyUniversityDetailActivity when a row is tapped. A scroll listener starts a worker thread
 * once the last row is visible and no fetch is running. The worker posts the request and hands the
 * raw reply to a static Handler on the UI thread. The Handler parses the reply and fills or
 * extends the adapter. Unlike the worker, it is the only place that advances mPageIndex, so a page
 * that fails is asked for again with the same cup.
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

public class SocietyUniversityLatestActivity extends BaseActivity
{
	private ListView	societyUniversityLatestList;
	private Dialog	mProgressDialog;
		
	/**
	 * Sent as "cup". Starts at 0 and is incremented after every page that arrived.
	 */
	private int				mPageIndex	= 0;
	/**
	 * Keeps fetches one at a time. It is cleared on the UI thread before starting a thread, and
	 * set again once a non-empty page has been shown or a post failed.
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
			// The sum equals totalCount only when the last row shows; an empty list gives 0 + 0 ==
			// 0, which requests the first page without scrolling.
			int lastItemIndex = visibleCount + firstItem;
			if (lastItemIndex == totalCount)
			{
				if (mFinish)
				{
					// mFinish is cleared before the thread starts so further onScroll calls while
					// waiting start no second request.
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
			params.put("d", "1");
			// Read on the worker but incremented only in handleMessage after rows are shown: if
			// cup 0 fails, the next fetch sends cup 0 again.
			params.put("cup", String.valueOf(mPageIndex));
			String result = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(result))
			{
				// 55 carries the reply. When the result is blank, the message still goes out with
				// what = 0, which shows the failure, dismisses the dialog and allows another fetch.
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
		this.setContentView(R.layout.society_university_latest_layout);
		initilization();
	}

	private void initilization()
	{
		societyUniversityLatestList=(ListView)this.findViewById(R.id.lv_society_university_latest_result);
		societyUniversityLatestList.setDividerHeight(0);
		
		mProgressDialog = createProgressDialog(this);
		mProgressDialog.show();
		
		societyUniversityLatestList.setOnScrollListener(scrollListener);
		societyUniversityLatestList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Each row must be a LinearLayout, and its title view must carry a tag, whose
				// toString becomes the id passed to the detail screen.
				LinearLayout layout=(LinearLayout) view;
				TextView article=(TextView)layout.findViewById(R.id.tv_society_unversity_item_title);
				Intent societyUniversityDetailIntent=new Intent(SocietyUniversityLatestActivity.this,SocietyUniversityDetailActivity.class);
				societyUniversityDetailIntent.putExtra("society_university_id", article.getTag().toString());
				SocietyUniversityLatestActivity.this.startActivity(societyUniversityDetailIntent);
			}

		});
	}
	
	/**
	 * The WeakReference keeps queued messages from holding the activity; once it is collected,
	 * messages are ignored.
	 */
	static class SimpleHandler extends Handler
	{
		WeakReference<SocietyUniversityLatestActivity> mActivity;

		SimpleHandler(SocietyUniversityLatestActivity activity)
		{
			mActivity = new WeakReference<SocietyUniversityLatestActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			SocietyUniversityLatestActivity curr = mActivity.get();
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
						// If the reply is not a JSON object, the catch only closes the dialog.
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
						// A blank respData shows the no-more-data message and leaves mFinish
						// cleared, so scrolling sends no further request.
						if (StringUtils.isNotBlank(respData))
						{
							List<SocietyUniversityInfo> societyUniversityList = JSON.parseArray(respData,SocietyUniversityInfo.class);
							if (societyUniversityList != null
									&& societyUniversityList.size() > 0)
							{
								// The first non-empty page creates the adapter and later pages are
								// appended with addData; the cast relies on the list getting its
								// adapter only here.
								if(curr.societyUniversityLatestList.getAdapter()==null){
									SocietyUniversityAdapter	adapter=new SocietyUniversityAdapter (curr,societyUniversityList);
									curr.societyUniversityLatestList.setAdapter(adapter);
								}else{
									SocietyUniversityAdapter	adapter = (SocietyUniversityAdapter) curr.societyUniversityLatestList.getAdapter();
									adapter.addData(societyUniversityList);
								}
								// Advancing after the page is shown ties cup to pages received:
								// once pages 0 and 1 are shown, the next fetch sends cup 2.
								curr.mPageIndex++;
								curr.mFinish = true;
							}
						}
						else
						{
							curr.showToast("没有更多的数据可供加载");
						}
					}
					else
					{
						// Any code other than "490200" is shown as a failure and reopens fetching
						// at the same cup.
						curr.showToast("查询失败");
						curr.mFinish = true;
					}

					break;
				}
			}

			super.handleMessage(msg);
		}
	}
}
