/*
 * Third level of the share category tree. The header shows the child name and logo bitmap sent by
 * MajorCategoryActivty on a fixed background. The list fills page by page from the
 * "zyjn.getciclassify" call, with the incoming category code as "id". Reaching the last row starts
 * mRunnable on a new thread, and its Message goes to SimpleHandler on the main thread. The handler
 * dismisses the progress dialog, creates or extends a ShareMajorCategoryAdapter and reopens
 * paging. A tapped row's name, logo and tag code, along with the inherited names, go to
 * ShareMajorCategoryChildActivity.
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
import com.qt49.android.qt49.adapter.ShareMajorCategoryAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.ShareMajorCategoryInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MajorThirdCategoryActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private ImageView mBack;

	/**
	 * This field and title are received from the previous screen and only passed on; neither
	 * styles this screen.
	 */
	private String categoryName;

	private String title;
	/** 列表 */
	private ListView mMajorList;

	private Dialog mProgressDialog;

	/**
	 * Page sent as "cup". It is raised only once respCode equals "490200", so a blank or
	 * non-matching reply does not advance it.
	 */
	private int mPageIndex = 0;

	/**
	 * Request "id" parameter, taken from the previous screen's row tag. It is null if the extra is
	 * absent.
	 */
	private String categoryCode;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.share_major_third_category_layout);
		Intent intent = getIntent();
		if (intent != null) {
			categoryName = intent.getStringExtra("categoryName");
			title = intent.getStringExtra("title");
			categoryCode = intent.getStringExtra("categoryCode");
			LinearLayout logoLayout = (LinearLayout) findViewById(R.id.ll_share_hobby_category_child);
			// The background is set whatever category arrives, unlike MajorCategoryActivty, which
			// checks the category name first.
			logoLayout.setBackgroundResource(R.drawable.major_background);
			Bitmap bitmap = (Bitmap) intent.getParcelableExtra("categoryChildLogo");
			String childCategoryTitle = intent.getStringExtra("categoryChildName");
			ImageView childCategoryLogo = (ImageView) findViewById(R.id.iv_share_category_child_logo);
			TextView childCategoryName = (TextView) findViewById(R.id.tv_share_category_child_name);
			childCategoryLogo.setImageBitmap(bitmap);
			childCategoryName.setText(childCategoryTitle);
		}
		initTopReturn(this, null);
		initTopMenu(this, "xiang");
		initialization();
	}

	private void initialization() {
		mMajorList = (ListView) findViewById(R.id.lv_category_child_data);
		mMajorList.setDividerHeight(0);
		mProgressDialog = createProgressDialog(this);
		// Closed by SimpleHandler when the first reply of any kind arrives.
		showProgressDialog(mProgressDialog);
		mMajorList.setOnScrollListener(this);
		mMajorList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg1 instanceof LinearLayout) {
			LinearLayout layout = (LinearLayout) arg1;
			ImageView imageView = (ImageView) layout.findViewById(R.id.iv_share_hobby_category_item_logo);
			TextView textView = (TextView) layout.findViewById(R.id.tv_share_hobby_category_item_name);
			// The drawing cache lets the displayed logo be sent as a Bitmap extra.
			imageView.setDrawingCacheEnabled(true);
			String categoryChildName = textView.getText().toString();
			Bitmap bitmap = imageView.getDrawingCache();
			Intent intent = new Intent(this, ShareMajorCategoryChildActivity.class);
			intent.putExtra("categoryChildName", categoryChildName);
			intent.putExtra("categoryChildLogo", bitmap);
			intent.putExtra("categoryName", categoryName);
			intent.putExtra("title", title);
			// These key names mirror the ones this class reads in onCreate, so the next screen
			// receives the same set of extras one level down.
			intent.putExtra("categoryCode", textView.getTag().toString());
			startActivity(intent);
		}
	}

	/**
	 * Paging gate: cleared before each request, and set back to true only by a non-empty page in
	 * the handler.
	 */
	private boolean mFinished = true;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first 0, visible 6, total 6 starts a load. Mid-list, first 2, visible 6, total
		// 20 gives 8 != 20, so nothing happens.
		int totalCount = firstVisibleItem + visibleItemCount;
		if (totalCount == totalItemCount && mFinished) {
			mFinished = false;
			Thread t = new Thread(mRunnable);
			t.start();
		}
	}

	Runnable mRunnable = new Runnable() {
		public void run() {
			Map<String, String> paras = HttpUtils.getCommonMap("zyjn.getciclassify");
			paras.put("id", categoryCode);
			paras.put("cup", String.valueOf(mPageIndex));
			paras.put("t", "");
			String result = HttpUtils.post(paras);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(result)) {
				try {
					JSONObject jsonObject = JSONObject.parseObject(result);
					String respCode = jsonObject.getString("respCode");
					String respData = jsonObject.getString("respData");
					if (StringUtils.equals("490200", respCode)) {
						// The page advances before parsing, so if parseArray then throws, the page
						// is still counted while msg.what becomes -2.
						mPageIndex++;
						List<ShareMajorCategoryInfo> list = JSON.parseArray(respData, ShareMajorCategoryInfo.class);
						msg.what = 84;
						msg.obj = list;
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
	};

	Handler mHandler = new SimpleHandler(this);

	/**
	 * Keeps the activity weakly so a queued message cannot hold it in memory. If it is gone, the
	 * message is ignored.
	 */
	private static class SimpleHandler extends Handler {
		WeakReference<MajorThirdCategoryActivity> mActivity;

		SimpleHandler(MajorThirdCategoryActivity activity) {
			mActivity = new WeakReference<MajorThirdCategoryActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			MajorThirdCategoryActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.destoryProgressDialog(activity.mProgressDialog);
			// Outcome codes: 84 is a parsed list, -1 a non-matching respCode (silent), -2 an
			// exception and -3 a blank reply. Any other value shows the generic failure toast.
			switch (msg.what) {
			case -2:
				activity.showToast(activity.getString(R.string.system_inner_error));
				break;
			case -3:
				activity.showToast(activity.getString(R.string.network_not_connect_or_busy));
				break;
			case -1:
				break;
			case 84:
				List<ShareMajorCategoryInfo> list = (List<ShareMajorCategoryInfo>) msg.obj;
				// The first page creates the adapter; later pages are appended with addData.
				if (activity.mMajorList.getAdapter() == null) {
					ShareMajorCategoryAdapter adapter = new ShareMajorCategoryAdapter(activity, list);
					activity.mMajorList.setAdapter(adapter);
				} else {
					ShareMajorCategoryAdapter adapter = (ShareMajorCategoryAdapter) activity.mMajorList.getAdapter();
					adapter.addData(list);
				}
				// A null or empty page, or any error branch, leaves mFinished false, so later
				// scrolling requests nothing more.
				if (list != null && list.size() > 0) {
					activity.mFinished = true;
				} else {
					activity.mFinished = false;
				}
				break;
			default:
				activity.showToast(activity.getString(R.string.get_data_failure));
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

}
