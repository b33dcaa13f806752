/*
 * Top screen of the share section. The title comes from a string resource id in the intent, and
 * the logo and background are chosen by comparing that title with fixed strings. The list fills
 * page by page from the "zyjn.getxqahclassify" call. Scrolling to the last visible row starts
 * mRunnable on a new thread, and its single Message reaches SimpleHandler on the main thread. The
 * handler dismisses the progress dialog, creates or extends a ShareHobbyPrimaryListAdapter and
 * reopens paging. A tapped row's name, tag code and logo, plus this screen's title, are sent to
 * MajorCategoryActivty.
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
import com.qt49.android.qt49.adapter.ShareHobbyPrimaryListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.ShareHobbyInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MajorTechnologyActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private ImageView mBack;

	private ListView shareHobbyListView;

	private TextView mTitle;

	private ImageView mLogo;

	/**
	 * Set to the displayed title and passed on as "categoryName", which MajorCategoryActivty
	 * compares against the same literal.
	 */
	private String categoryName;

	private Dialog mProgressDialog;

	/**
	 * Sent as "cup". The worker thread raises it whenever the reply was non-blank, even if the
	 * code check or parsing failed, but not after a blank reply.
	 */
	private int mPageIndex = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.share_major_technology_layout);
		mTitle = (TextView) findViewById(R.id.tv_share_title);
		mLogo = (ImageView) findViewById(R.id.iv_share_logo);
		Intent intent = getIntent();
		if (intent != null) {
			// The extra must hold a string resource id. The fallback 0 is not a valid id, so
			// getString would throw Resources.NotFoundException.
			int resource = intent.getIntExtra("topic_title", 0);
			String title = getString(resource);
			mTitle.setText(title);
			categoryName = title;
			if ("兴趣爱好".equals(title)) {// 如果是兴趣爱好，特殊处理
				mLogo.setImageResource(R.drawable.hobby_logo);
			}
			if ("专业技能".equals(title)) {// 如果是专业技能，特殊处理
				mLogo.setImageResource(R.drawable.major_logo);
				if (mLogo.getParent() != null && mLogo.getParent() instanceof LinearLayout) {
					LinearLayout layout = (LinearLayout) mLogo.getParent();
					layout.setBackgroundResource(R.drawable.major_background);
				}
			}
		}
		initilization();
		initTopReturn(this, null);
		initTopMenu(this, "xiang");
	}

	private void initilization() {
		shareHobbyListView = (ListView) findViewById(R.id.lv_share_hobby_data);
		mProgressDialog = createProgressDialog(this);
		// Stays on screen until the first reply is handled; SimpleHandler dismisses it for every
		// outcome.
		showProgressDialog(mProgressDialog);
		shareHobbyListView.setDividerHeight(0);
		shareHobbyListView.setOnScrollListener(this);
		shareHobbyListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * True while another page may be requested. It is cleared before each request and set again
	 * only by a non-empty page.
	 */
	private boolean mFinished = true;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With an empty list, 0 + 0 equals 0, so the first scroll callback loads page 0. With
		// first 3, visible 5 and total 8, 8 == 8 starts the next page.
		int totalCount = firstVisibleItem + visibleItemCount;
		if (totalCount == totalItemCount && mFinished) {
			mFinished = false;
			Thread t = new Thread(mRunnable);
			t.start();
		}
	}

	Runnable mRunnable = new Runnable() {
		public void run() {
			Map<String, String> paras = HttpUtils.getCommonMap("zyjn.getxqahclassify");
			paras.put("cup", String.valueOf(mPageIndex));
			String result = HttpUtils.post(paras);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(result)) {
				try {
					JSONObject jsonObject = JSONObject.parseObject(result);
					String respCode = jsonObject.getString("respCode");
					String respData = jsonObject.getString("respData");
					if (StringUtils.equals("490200", respCode)) {
						// A success code with blank respData leaves msg.what at the obtained
						// message's default 0. The handler's default branch reports that as
						// get_data_failure.
						if (StringUtils.isNotBlank(respData)) {
							List<ShareHobbyInfo> list = JSON.parseArray(respData, ShareHobbyInfo.class);
							msg.what = 82;
							msg.obj = list;
						}
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
				}
				mPageIndex++;
			} else {
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
	};

	Handler mHandler = new SimpleHandler(this);

	/**
	 * Holds the activity through a WeakReference and drops the message if the activity is gone.
	 */
	private static class SimpleHandler extends Handler {
		WeakReference<MajorTechnologyActivity> mActivity;

		SimpleHandler(MajorTechnologyActivity activity) {
			mActivity = new WeakReference<MajorTechnologyActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			MajorTechnologyActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.destoryProgressDialog(activity.mProgressDialog);
			// Outcome codes: 82 is a parsed list, -1 a non-matching respCode (no toast), -2 an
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
			case 82:
				List<ShareHobbyInfo> list = (List<ShareHobbyInfo>) msg.obj;
				// The first page creates the adapter; later pages append through addData.
				if (activity.shareHobbyListView.getAdapter() == null) {
					ShareHobbyPrimaryListAdapter adapter = new ShareHobbyPrimaryListAdapter(activity, list);
					activity.shareHobbyListView.setAdapter(adapter);
				} else {
					ShareHobbyPrimaryListAdapter adapter = (ShareHobbyPrimaryListAdapter) activity.shareHobbyListView.getAdapter();
					adapter.addData(list);
				}
				// A null or empty page, or any non-82 outcome, leaves mFinished false, so this
				// activity instance loads no more pages.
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg1 instanceof LinearLayout) {
			LinearLayout layout = (LinearLayout) arg1;
			TextView name = (TextView) layout.findViewById(R.id.tv_share_hobby_item_name);
			ImageView image = (ImageView) layout.findViewById(R.id.iv_share_hobby_logo);
			// Enabling the drawing cache makes getDrawingCache return the logo as drawn. It is
			// sent as the "bitmap" extra that MajorCategoryActivty shows in its header.
			image.setDrawingCacheEnabled(true);
			String title = name.getText().toString();
			Bitmap bm = image.getDrawingCache();
			Intent intent = new Intent(this, MajorCategoryActivty.class);
			intent.putExtra("title", title);
			// These keys match the ones MajorCategoryActivty reads. The code comes from the name
			// view's tag.
			intent.putExtra("share_hobby_code", name.getTag().toString());
			intent.putExtra("bitmap", bm);
			intent.putExtra("categoryName", categoryName);
			startActivity(intent);
		}
	}
}
