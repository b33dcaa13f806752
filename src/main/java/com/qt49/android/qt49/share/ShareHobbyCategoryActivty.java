/*
 * Shows one level of the category tree below a top-level entry, loading that level page by page.
 * onCreate reads the title, logo bitmap, categoryName and share_hobby_code from the intent, sets
 * the header, and wires up scrolling and row clicks, while initilization only shows the progress
 * dialog. onScroll drives the loading: when the last row is visible and mFinished is true,
 * mRunnable runs on a new thread, requests page mPageIndex for shareHobbyCode, and passes the
 * result to SimpleHandler. SimpleHandler appends the rows and sets mFinished back to true only
 * when the page was non-empty. Tapping a row either opens another instance of this screen one
 * level deeper or opens ShareHobbyCategoryChildActivity for a leaf.
 */
package com.qt49.android.qt49.share;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.ShareHobbySecondListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.ShareHobbyCategoryInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ShareHobbyCategoryActivty extends BaseActivity implements AbsListView.OnScrollListener {
	// shareCategoryList
	private ListView shareCategoryList;

	/**
	 * Zero-based page number sent as cup, advanced once per request.
	 */
	private int mPageIndex = 0;
	private Dialog mProgressDialog;
	/**
	 * True means another page may be requested. It is cleared while a request is in flight and
	 * stays false after an empty page, which ends paging.
	 */
	private boolean mFinished = true;
	private String title;
	private Bitmap bitmap;
	private String categoryName;
	/**
	 * Code of the node whose children this screen lists, sent as the request id.
	 */
	private String shareHobbyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_hobby_category_layout);

		// 数据意图,根据传过来的
		Intent intent = getIntent();

		// 得到第一层标题
		if (intent != null) {
			title = intent.getStringExtra("title");
			bitmap = intent.getParcelableExtra("bitmap");
			categoryName = intent.getStringExtra("categoryName");
			shareHobbyCode = intent.getStringExtra("share_hobby_code");
			// 设置第一层标题
			ImageView logo = (ImageView) findViewById(R.id.iv_share_logo);
			TextView text = (TextView) findViewById(R.id.tv_share_title);
			 
			System.out.println("title==>" + title);
			System.out.println("categoryName==>" + categoryName);
			logo.setImageBitmap(bitmap);
			text.setText(title);
			
			// Uses the inherited categoryName rather than this level's title, so every level below
			// the major-skills entry keeps that background.
			if ("专业技能".equals(categoryName)) {
				
				if (logo.getParent() != null && logo.getParent() instanceof LinearLayout) {
					((LinearLayout) logo.getParent()).setBackgroundResource(R.drawable.major_background);
				}
			}
		}

		// 设置listView
		shareCategoryList = (ListView) findViewById(R.id.lv_share_hobby_category_data);
		shareCategoryList.setDividerHeight(0);
		shareCategoryList.setOnScrollListener(this);

		// 设置item点击事件
		shareCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				if (view instanceof LinearLayout) {
					LinearLayout layout = (LinearLayout) view;
					ImageView imageView = (ImageView) layout.findViewById(R.id.iv_share_hobby_category_item_logo);
					TextView textView = (TextView) layout.findViewById(R.id.tv_share_hobby_category_item_name);
					imageView.setDrawingCacheEnabled(true);
					
					String categoryChildName = textView.getText().toString();
					Bitmap bitmap = imageView.getDrawingCache();
					// The row's tag gives the node type: "0" marks a leaf and "1" marks a node
					// that has children. Only these two values build an intent.
					String nodeType = layout.getTag().toString();
					Intent intent = null;
					if (StringUtils.equals("0", nodeType)) {//最后一层
						 intent = new Intent(ShareHobbyCategoryActivty.this, ShareHobbyCategoryChildActivity.class);
						 intent.putExtra("categoryChildName", categoryChildName);
						 intent.putExtra("categoryChildLogo", bitmap);
						 intent.putExtra("categoryName", categoryName);
						 intent.putExtra("share_hobby_code", shareHobbyCode);
						 intent.putExtra("title", title);
						 // For a leaf, the code comes from the name view's tag and is sent as
						 // categoryCode, while the parent's share_hobby_code and title travel
						 // along unchanged.
						 intent.putExtra("categoryCode", textView.getTag().toString());
					 } else if (StringUtils.equals("1", nodeType)) {
						 // A node with children reopens this same activity, with the row's tag
						 // code as the new share_hobby_code and the row's name as categoryName.
						 intent = new Intent(ShareHobbyCategoryActivty.this, ShareHobbyCategoryActivty.class);
						 intent.putExtra("title", textView.getText().toString());
						 intent.putExtra("share_hobby_code", textView.getTag().toString());
						 intent.putExtra("bitmap", bitmap);
						 intent.putExtra("categoryName", categoryChildName);
					 }
					startActivity(intent);
				}

			}
		});
		initilization();
		initTopReturn(this, null);
		initTopMenu(this, "xiang");
	}

	/**
	 * No request starts here: the first page is loaded by onScroll, because with an empty list
	 * firstVisibleItem + visibleItemCount is 0 + 0, which equals the total of 0.
	 */
	private void initilization() {
		// 显示进度条
		mProgressDialog = createProgressDialog(this);
		mProgressDialog.show();

	}

	// 网络请求第二层节点
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			Map<String, String> params = HttpUtils.getCommonMap("xiang.getciclassify");
			params.put("id", shareHobbyCode);
			params.put("cup", String.valueOf(mPageIndex));
			// id selects the parent node, cup the page, and t is always sent empty.
			params.put("t", "");
			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");

					if (StringUtils.equals("490200", respCode)) {
						// If the reply succeeds but respData is blank, what is never assigned, so
						// the handler matches no case: it only closes the dialog, and mFinished
						// stays false.
						if (StringUtils.isNotBlank(respData)) {
							List<ShareHobbyCategoryInfo> list = JSON.parseArray(respData, ShareHobbyCategoryInfo.class);
							msg.what = 80;
							msg.obj = list;
						}
					} else {
						msg.what = -1;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			// The counter advances after every attempt, failed or not, so a retry asks for the
			// next page number.
			mPageIndex++;
			mHandler.sendMessage(msg);
		}
	};
	// 数据静态handler
	Handler mHandler = new SimpleHandler(this);

		private static class SimpleHandler extends Handler {

			WeakReference<ShareHobbyCategoryActivty> mActivity;

			SimpleHandler(ShareHobbyCategoryActivty activity) {
				mActivity = new WeakReference<ShareHobbyCategoryActivty>(activity);
			}

			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				ShareHobbyCategoryActivty curr = mActivity.get();
				if (curr == null) {
					return;
				}
				curr.destoryProgressDialog(curr.mProgressDialog);
				switch (msg.what) {
				case 80:
					List<ShareHobbyCategoryInfo> list = (List<ShareHobbyCategoryInfo>) msg.obj;
					// The first page creates the adapter, and each later page is appended through
					// addData, which keeps earlier rows in place.
					if (curr.shareCategoryList.getAdapter() == null) {
						ShareHobbySecondListAdapter adapter = new ShareHobbySecondListAdapter(curr, list);
						curr.shareCategoryList.setAdapter(adapter);
					} else {
						ShareHobbySecondListAdapter adapter = (ShareHobbySecondListAdapter) curr.shareCategoryList.getAdapter();
						adapter.addData(list);
					}
					// An empty page leaves mFinished false, so scrolling to the bottom again
					// starts no further request.
					if (list == null || list.size() == 0) {
						curr.mFinished = false;
					} else {
						curr.mFinished = true;
					}
					break;
				case -1:
					// A non-success respCode is handled silently, and because mFinished stays
					// false, no more pages are requested.
					break;
				case -2:
					curr.showToast(curr.getString(R.string.system_inner_error));
					break;
				case -3:
					curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
					break;
				}
				super.handleMessage(msg);
			}
		}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int totalCount = firstVisibleItem + visibleItemCount;
		if (totalCount == totalItemCount && mFinished) {
			mFinished = false;
			Thread t = new Thread(mRunnable);
			t.start();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
