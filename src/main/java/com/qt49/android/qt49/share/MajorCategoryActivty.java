/*
 * Shows the second level of the share category tree. The header shows the title and logo bitmap
 * sent by MajorTechnologyActivity, and the list fills page by page from the "zyjn.getciclassify"
 * call, keyed by the incoming code. When the last row is visible, onScroll starts mRunnable on a
 * new thread. The runnable posts one Message to SimpleHandler, which on the main thread closes the
 * progress dialog, builds or extends the adapter and reopens paging. Tapping a row forwards its
 * name, logo and tag code, plus this screen's names, to MajorThirdCategoryActivity.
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

public class MajorCategoryActivty extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private ImageView mBack;

	/**
	 * Passed on unchanged to the next screen, and also compared with a literal to choose the
	 * header background.
	 */
	private String categoryName;
	/** 列表 */
	private ListView shareCategoryList;

	private Dialog mProgressDialog;

	private String title;

	/**
	 * Page number sent as "cup". Only the worker thread changes it, adding one after every request
	 * whatever the outcome.
	 */
	private int mPageIndex = 0;

	/**
	 * Tag code of the row tapped on the previous screen, sent as the "id" request parameter. It
	 * stays null if the extra is missing.
	 */
	private String shareHobbyCode;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.share_major_category_layout);
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
			Bitmap bitmap = (Bitmap) intent.getParcelableExtra("bitmap");
			categoryName = intent.getStringExtra("categoryName");
			shareHobbyCode = intent.getStringExtra("share_hobby_code");
			ImageView logo = (ImageView) findViewById(R.id.iv_share_logo);
			TextView text = (TextView) findViewById(R.id.tv_share_title);
			logo.setImageBitmap(bitmap);
			text.setText(title);
			if ("专业技能".equals(categoryName)) {// 如果是专业技能，特殊处理
				// The background changes only when the logo sits directly inside a LinearLayout;
				// otherwise the layout's own background stays.
				if (logo.getParent() != null && logo.getParent() instanceof LinearLayout) {
					LinearLayout layout = (LinearLayout) logo.getParent();
					layout.setBackgroundResource(R.drawable.major_background);
				}
			}
		}
		shareCategoryList = (ListView) findViewById(R.id.lv_share_hobby_category_data);
		shareCategoryList.setDividerHeight(0);
		initTopReturn(this, null);
		initTopMenu(this, "xiang");
		initilization();
	}

	private void initilization() {
		// Shown here and closed in SimpleHandler when the first reply arrives, whatever its
		// outcome.
		mProgressDialog = createProgressDialog(this);
		mProgressDialog.show();
		shareCategoryList.setOnScrollListener(this);
		shareCategoryList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Rows that are not LinearLayouts are ignored.
		if (arg1 instanceof LinearLayout) {
			LinearLayout layout = (LinearLayout) arg1;
			ImageView imageView = (ImageView) layout.findViewById(R.id.iv_share_hobby_category_item_logo);
			TextView textView = (TextView) layout.findViewById(R.id.tv_share_hobby_category_item_name);
			// Enabling the drawing cache lets getDrawingCache return the logo as drawn, so it can
			// travel as a Parcelable extra.
			imageView.setDrawingCacheEnabled(true);
			String categoryChildName = textView.getText().toString();
			Bitmap bitmap = imageView.getDrawingCache();
			Intent intent = new Intent(this, MajorThirdCategoryActivity.class);
			intent.putExtra("categoryChildName", categoryChildName);
			intent.putExtra("categoryChildLogo", bitmap);
			intent.putExtra("categoryName", categoryName);
			intent.putExtra("title", title);
			// The code comes from the name view's tag, not its text. These key names match what
			// MajorThirdCategoryActivity reads in onCreate.
			intent.putExtra("categoryCode", textView.getTag().toString());
			startActivity(intent);
		}
	}

	/**
	 * Paging gate: true means another page may be requested. onScroll clears it before starting a
	 * request, and only a non-empty page sets it back.
	 */
	private boolean mFinished = true;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first 5, visible 10, total 15 gives 15 == 15, so a load starts. While the list
		// is still empty, 0 + 0 == 0 starts the load of page 0.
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
			paras.put("id", shareHobbyCode);
			paras.put("cup", String.valueOf(mPageIndex));
			paras.put("t", "");
			String result = HttpUtils.post(paras);
			Message msg = mHandler.obtainMessage();
			// The outcome is coded in msg.what: 83 is a parsed list, -1 a respCode other than
			// "490200", -2 a parse exception and -3 a blank reply.
			if (StringUtils.isNotBlank(result)) {
				try {
					JSONObject jsonObject = JSONObject.parseObject(result);
					String respCode = jsonObject.getString("respCode");
					String respData = jsonObject.getString("respData");
					if (StringUtils.equals("490200", respCode)) {

						List<ShareMajorCategoryInfo> list = JSON.parseArray(respData, ShareMajorCategoryInfo.class);
						msg.what = 83;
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
			mPageIndex++;
			mHandler.sendMessage(msg);
		}
	};

	Handler mHandler = new SimpleHandler(this);

	/**
	 * Holds the activity weakly so a pending message does not keep a finished activity alive. If
	 * the activity has been collected, the message is dropped.
	 */
	private static class SimpleHandler extends Handler {
		WeakReference<MajorCategoryActivty> mActivity;

		SimpleHandler(MajorCategoryActivty activity) {
			mActivity = new WeakReference<MajorCategoryActivty>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			MajorCategoryActivty activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// Dismissed for every outcome before the switch, so the first reply always removes the
			// dialog.
			activity.destoryProgressDialog(activity.mProgressDialog);
			switch (msg.what) {
			case -2:
				activity.showToast(activity.getString(R.string.system_inner_error));
				break;
			case -3:
				activity.showToast(activity.getString(R.string.network_not_connect_or_busy));
				break;
			case -1:
				break;
			case 83:
				List<ShareMajorCategoryInfo> list = (List<ShareMajorCategoryInfo>) msg.obj;
				// The first page creates the adapter; later pages append to it through addData.
				if (activity.shareCategoryList.getAdapter() == null) {
					ShareMajorCategoryAdapter adapter = new ShareMajorCategoryAdapter(activity, list);
					activity.shareCategoryList.setAdapter(adapter);
				} else {
					ShareMajorCategoryAdapter adapter = (ShareMajorCategoryAdapter) activity.shareCategoryList.getAdapter();
					adapter.addData(list);
				}
				// A null or empty page leaves mFinished false, so scrolling starts no further
				// loads. The same holds after any error branch, since only this case sets it true.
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

}
