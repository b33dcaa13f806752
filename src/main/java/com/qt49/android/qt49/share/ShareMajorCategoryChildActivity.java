/*
 * Shows a paged list of resources for one child category and loads further pages as the user
 * scrolls to the bottom. onCreate reads the category code, names and logo from the launching
 * Intent, and initialization wires the list listeners and shows a progress dialog. When the last
 * row is visible and mFinished is true, onScroll starts a thread running mRunnable, which posts
 * the page index to the server and sends a result code to SimpleHandler on the main thread. The
 * handler creates or extends the adapter and reopens loading only after a non-empty page. Tapping
 * a row opens ShareMajorDetailActivity for that row's resource.
 */
package com.qt49.android.qt49.share;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.ShareMajorCategoryChildListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.ResourceInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 分享-某个类别下的二级子类别ListView
 * 
 */
public class ShareMajorCategoryChildActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private ImageView mBack;
	public Button mSearch;
	public Button mPublish;

	private String categoryCode;
	private String categoryName;

	private ListView mMajorChildList;
	private Dialog mProgressDialog;

	private TextView mZyjnListForZero;

	/**
	 * Zero-based page number sent as "cup"; mRunnable advances it after every request, whatever
	 * the outcome.
	 */
	private int mPageIndex = 0;
	/**
	 * Loading gate: true lets onScroll start a request, it is cleared while one runs, and it stays
	 * false after an empty or failed result.
	 */
	private boolean mFinished = true;

	private String title;
	private String childCategoryTitle;
	private Bitmap bitmap;
	/**
	 * Index just past the last visible row, as computed by onScroll; the handler checks it for
	 * zero to decide whether to show the empty-list text.
	 */
	private int totalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_major_category_child_layout);

		Intent intent = this.getIntent();
		if (null != intent) {
			categoryName = intent.getStringExtra("categoryName");
			title = intent.getStringExtra("title");
			categoryCode = intent.getStringExtra("categoryCode");

			LinearLayout layout = (LinearLayout) findViewById(R.id.ll_share_hobby_category_child);

			// The background depends on which of the two category names was passed; any other name
			// keeps the layout's default.
			if("兴趣爱好".equals(categoryName)) {
				layout.setBackgroundResource(R.drawable.share_background);
			}

			if("专业技能".equals(categoryName)) {
				layout.setBackgroundResource(R.drawable.major_background);
			}

			ImageView childCategoryLogo = (ImageView) findViewById(R.id.iv_share_category_child_logo);
			TextView childCategoryName = (TextView) findViewById(R.id.tv_share_category_child_name);

			// The same logo and child name are passed on to the detail screen in onItemClick.
			bitmap = intent.getParcelableExtra("categoryChildLogo");
			childCategoryTitle = intent.getStringExtra("categoryChildName");

			childCategoryLogo.setImageBitmap(bitmap);
			childCategoryName.setText(childCategoryTitle);
		}

		initTopReturn(this, null);
		initTopMenu(this, "xiang");

		initialization();
	}

	/**
	 * 初始化组件
	 */
	private void initialization() {

		mMajorChildList = (ListView) findViewById(R.id.lv_category_child_data);
		mZyjnListForZero = (TextView) findViewById(R.id.zyjn_list_for_zero);

		mProgressDialog = createProgressDialog(this);
		mMajorChildList.setDividerHeight(0);
		showProgressDialog(mProgressDialog);

		// Registering the listener makes the list report a scroll right away; with no rows, 0 + 0
		// equals 0, so onScroll starts the first page load.
		mMajorChildList.setOnScrollListener(this);
		mMajorChildList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		TextView title = (TextView) arg1.findViewById(R.id.tv_category_child_list_view_item_title);
		// The resource id for the detail screen is read from the title view's tag.
		String tag = (String) title.getTag().toString();

		Intent mIntent = new Intent(ShareMajorCategoryChildActivity.this, ShareMajorDetailActivity.class);
		mIntent.putExtra("share_major_res_id", tag);
		mIntent.putExtra("share_parent_category_name", childCategoryTitle);
		mIntent.putExtra("share_parent_category_pic", bitmap);
		startActivity(mIntent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible row 5 with 8 rows visible gives 13; if the list holds 13 rows,
		// the bottom has been reached.
		totalCount = firstVisibleItem + visibleItemCount;
		if (totalCount == totalItemCount && mFinished) {
			// Cleared before the thread starts, so scroll callbacks during the request do not
			// start a second one.
			mFinished = false;

			// 获取网络数据
			Thread t = new Thread(mRunnable);
			t.start();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("zyjn.getxqahlist");
			params.put("id", categoryCode);
			// The category name is sent Base64-encoded using the platform's default charset bytes.
			params.put("t", Base64.encodeToString(categoryName.getBytes(), Base64.DEFAULT));
			params.put("cup", String.valueOf(mPageIndex));

			String resp = HttpUtils.post(params);

			// Result codes: 85 means a parsed list, -1 a server code other than success, -2 a
			// parse error, and -3 a blank response.
			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");

					// Only this response code counts as success; respData is then parsed as a JSON
					// array of ResourceInfo.
					if (StringUtils.equals("490200", respCode)) {
						List<ResourceInfo> list = JSON.parseArray(respData, ResourceInfo.class);
						msg.what = 85;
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
			// Advances before the result is posted, so the next request asks for the following
			// page (0, 1, 2, ...).
			mPageIndex++;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * the UI thread.
	 */
	private Handler mHandler = new SimpleHandler(this);

	private static class SimpleHandler extends Handler {
		/**
		 * A weak reference means a pending message does not keep a destroyed activity alive;
		 * handleMessage returns early if it has been collected.
		 */
		WeakReference<ShareMajorCategoryChildActivity> mActivity;

		SimpleHandler(ShareMajorCategoryChildActivity activity) {
			mActivity = new WeakReference<ShareMajorCategoryChildActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ShareMajorCategoryChildActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}

			// The progress dialog is dismissed on every result, whichever code arrives.
			curr.destoryProgressDialog(curr.mProgressDialog);

			switch (msg.what) {
			case 85:
				List<ResourceInfo> list = (List<ResourceInfo>) msg.obj;

				// The first successful page creates the adapter; later pages are appended to it.
				if (curr.mMajorChildList.getAdapter() == null) {
					ShareMajorCategoryChildListAdapter adapter = new ShareMajorCategoryChildListAdapter(curr, list);
					curr.mMajorChildList.setAdapter(adapter);
				} else {
					ShareMajorCategoryChildListAdapter adapter = (ShareMajorCategoryChildListAdapter) curr.mMajorChildList.getAdapter();
					adapter.addData(list);
				}
				// A null or empty page leaves mFinished false, so reaching the bottom again sends
				// no more requests.
				if (null != list && list.size() > 0) {
					curr.mFinished = true;
				} else {
					curr.mFinished = false;
				}
				break;
			case -1:
				// The empty-list text replaces the list only when no rows were shown, i.e. the
				// first request got a non-success code.
				if (curr.totalCount == 0) {
					curr.mZyjnListForZero.setVisibility(View.VISIBLE);
					curr.mMajorChildList.setVisibility(View.GONE);
				}
				break;
			case -2:
				curr.showToast(curr.getString(R.string.system_inner_error));
				break;
			case -3:
				curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
				break;
			default:
				curr.showToast(curr.getString(R.string.get_data_failure));
				break;
			}
			super.handleMessage(msg);
		}
	}
}
