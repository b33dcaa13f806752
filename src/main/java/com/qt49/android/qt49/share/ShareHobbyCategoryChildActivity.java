/*
 * Lists the resources under one leaf category, loading them page by page as the user scrolls, and
 * opens ShareCategoryChildDetailActivity for a tapped entry. onCreate takes the category code,
 * names and logo bitmap from the intent, builds the header, list and progress dialog, and
 * registers the scroll and click listeners. onScroll starts mRunnable on a new thread when the
 * bottom of the list is reached and mFinished allows it. mRunnable posts the list request for page
 * mPageIndex and sends the outcome to SimpleHandler, which appends rows, shows the empty-list
 * text, or shows a toast.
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
import com.qt49.android.qt49.adapter.ShareHobbyListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.ResourceInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ShareHobbyCategoryChildActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private static final String TAG = "ShareHobbyCategoryChildActivity";
	private ListView mHobbyList;
	private TextView mListZero;
	private Dialog mProgressDialog;
	private int mPageIndex = 0;
	/**
	 * True means another page may be requested. It is cleared while a request runs and stays false
	 * after an empty page.
	 */
	private boolean mFinished = true;
	/**
	 * The index just past the last visible row, as recorded by the latest onScroll. The handler
	 * reads it to tell whether anything is shown at all.
	 */
	private int totalCount = 0;

	private String title;
	private String categoryCode;
	private String shareHobbyCode;
	private String categoryName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_hobby_category_child_layout);
		Intent intent = getIntent();

		// All view setup, including the listeners, happens only when an intent is present.
		if (intent != null) {
			categoryName = intent.getStringExtra("categoryName");
			title = intent.getStringExtra("title");
			categoryCode = intent.getStringExtra("categoryCode");
			shareHobbyCode = intent.getStringExtra("share_hobby_code");

			LinearLayout childLayout = (LinearLayout) findViewById(R.id.ll_share_hobby_category_child);
			childLayout.setBackgroundResource(R.drawable.share_background);

			initTopReturn(this, null);
			initTopMenu(this, "xiang");

			ImageView childCategoryLogo = (ImageView) findViewById(R.id.iv_share_category_child_logo);
			TextView childCategoryName = (TextView) findViewById(R.id.tv_share_category_child_name);

			Bitmap bitmap = intent.getParcelableExtra("categoryChildLogo");
			String childCategoryTitle = intent.getStringExtra("categoryChildName");

			childCategoryLogo.setImageBitmap(bitmap);
			childCategoryName.setText(childCategoryTitle);

			mHobbyList = (ListView) findViewById(R.id.lv_category_child_data);
			mHobbyList.setDividerHeight(0);
			// Registering the scroll listener is what starts the first load: with an empty list, 0
			// + 0 equals the total of 0 in onScroll.
			mHobbyList.setOnScrollListener(this);
			mListZero = (TextView) findViewById(R.id.list_for_zero);

			mProgressDialog = createProgressDialog(this);
			showProgressDialog(mProgressDialog);

			mHobbyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView titleView = (TextView) view.findViewById(R.id.tv_category_child_list_view_item_title);
					// The title view's tag holds the resource id that the detail screen receives
					// as res_id.
					String resId = titleView.getTag().toString();
					Intent intent = new Intent(ShareHobbyCategoryChildActivity.this, ShareCategoryChildDetailActivity.class);
					// The header name and bitmap read in onCreate are forwarded, so the detail
					// screen shows the same category header.
					intent.putExtra("categoryChildName", childCategoryTitle);
					intent.putExtra("categoryChildLogo", bitmap);
					intent.putExtra("categoryName", categoryName);
					intent.putExtra("res_id", resId);
					intent.putExtra("res_title", titleView.getText().toString());
					startActivity(intent);
				}
			});
		}
	}

	// 数据静态handler
	Handler mHandler = new SimpleHandler(this);

		private static class SimpleHandler extends Handler {

			WeakReference<ShareHobbyCategoryChildActivity> mActivity;

			SimpleHandler(ShareHobbyCategoryChildActivity activity) {
				mActivity = new WeakReference<ShareHobbyCategoryChildActivity>(activity);
			}

			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				ShareHobbyCategoryChildActivity curr = mActivity.get();
				if (curr == null) {
					return;
				}
				curr.destoryProgressDialog(curr.mProgressDialog);
				switch (msg.what) {
				case 81:

					List<ResourceInfo> list = (List<ResourceInfo>) msg.obj;

					if (curr.mHobbyList.getAdapter() == null) {
						ShareHobbyListAdapter adapter = new ShareHobbyListAdapter(curr, list);
						curr.mHobbyList.setAdapter(adapter);
					} else {
						ShareHobbyListAdapter adapter = (ShareHobbyListAdapter) curr.mHobbyList.getAdapter();
						// Later pages are appended to the existing adapter instead of replacing
						// it.
						adapter.addData(list);
					}
					if (list == null || list.size() == 0) {
						curr.mFinished = false;
					} else {
						curr.mFinished = true;
					}
					break;
				case -1:
					
					// A rejected reply hides the list and shows the empty-list text only when
					// nothing was visible. For example, if the first request fails, totalCount is
					// still 0 and the empty text appears, but a failure on page 3 leaves the
					// loaded rows on screen.
					if (curr.totalCount == 0) {
						curr.mListZero.setVisibility(View.VISIBLE);

						curr.mHobbyList.setVisibility(View.GONE);
					}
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

	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			Map<String, String> params = HttpUtils.getCommonMap("xiang.getxqahlist");
			// The request is scoped by categoryCode, not by shareHobbyCode. t is always sent
			// empty, and cup is the page number.
			params.put("id", categoryCode);
			params.put("t", "");
			params.put("cup", String.valueOf(mPageIndex));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");

					System.out.println("respCode---123456---:" + respCode);

					if (StringUtils.equals("490200", respCode)) {
						// Only respCode 490200 is parsed as a ResourceInfo list. Any other code
						// maps to -1, and a parse exception maps to -2.
						List<ResourceInfo> list = JSON.parseArray(respData, ResourceInfo.class);
						msg.what = 81;
						msg.obj = list;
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
			// The page counter advances after every attempt, success or not.
			mPageIndex++;
			mHandler.sendMessage(msg);
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// totalCount is stored in the field so that the handler can later check whether any row
		// was visible. Clearing mFinished below keeps repeated scroll callbacks from starting
		// overlapping requests.
		totalCount = firstVisibleItem + visibleItemCount;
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
