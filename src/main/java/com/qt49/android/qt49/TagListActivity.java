/*
 * Shows a paged list of tags loaded from the server and lets the user pick up to five, counting
 * tags passed in through the intent, before handing the picks to another screen. When the list end
 * is visible, onScroll starts a worker thread running mRunnable, which posts the current pageIndex
 * and parses the JSON reply. The worker sends a Message to SimpleHandler on the main thread, which
 * fills or extends the adapter, closes the dialog and resets the finish flag that keeps loads from
 * overlapping. Item clicks keep userSelectedTags, the shared Constants collections and
 * userDefinedTagCount in step, and onClick joins the picks and routes by the "from" extra.
 */
package com.qt49.android.qt49;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.adapter.TagListAdapter;
import com.qt49.android.qt49.constants.Constants;
import com.qt49.android.qt49.know.AdvanceSearchActivity;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.TagLibraryInfo;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TagListActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "TagListActivity";

	private ListView mListView;
	private Button mApply;

	private String tagKey;
	private String mobile;
	private int pageIndex;
	private int from;
	/**
	 * Starts as the number of tags already chosen elsewhere and rises or falls with each toggle
	 * here, so the five-tag limit covers both.
	 */
	private int userDefinedTagCount;
	/**
	 * True when no page request is running and another may start; the worker thread never writes
	 * it, only onScroll and the handler do.
	 */
	private boolean finish;
	private Map<String, Object> userSelectedTags;
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_list_layout);

		tagKey = getIntent().getStringExtra("tag_key");
		from = getIntent().getIntExtra("from",-1);
		userDefinedTagCount = getIntent().getIntExtra("user_defined_tag_count", 0);
		mobile = getIntent().getStringExtra("mobile");

		initialization();
	}

	private void initialization() {
		mListView = (ListView) findViewById(R.id.lv_tag_list);
		mApply = (Button) findViewById(R.id.bt_tag_apply);
		mProgressDialog = createProgressDialog(this);
		// A userDefinedTagCount above 5 gives a negative capacity, which LinkedHashMap rejects
		// with IllegalArgumentException; insertion order decides the order of the apply string.
		userSelectedTags = new LinkedHashMap<String, Object>(5 - userDefinedTagCount);

		mListView.setAdapter(null);
		pageIndex = 0;
		// With no adapter the list is empty, so first + visible equals total (0 == 0) and the
		// first onScroll call loads page 0.
		finish = true;

		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mApply.setOnClickListener(this);
		mApply.setVisibility(View.INVISIBLE);
	}



	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// load the next page once the end of the list is visible and no request is running
		int totalCount = firstVisibleItem + visibleItemCount;
		// Example: first 10, visible 8, total 18 gives 18 == 18, so the next page loads.
		if (totalCount == totalItemCount && finish) {
			finish = false;
			showProgressDialog(mProgressDialog);

			Thread t = new Thread(mRunnable);
			t.start();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView mTag = (TextView) view.findViewById(R.id.tv_item_tag_name);
		// The tag id comes from the view's tag object and the name from its text, both set by the
		// adapter.
		String tagId = mTag.getTag().toString();
		String tagName=mTag.getText().toString();
		// At the limit, only deselecting is allowed: with a count of 5, tapping a chosen tag still
		// drops it to 4.
		if (userDefinedTagCount >= 5 && !userSelectedTags.containsKey(tagId)) {
			showToast("您最多只能选择5个标签");
		} else {
			// Tapping a chosen tag undoes the selection in the local map, the shared Constants
			// collections and the highlight.
			if (userSelectedTags.containsKey(tagId)) {
				userSelectedTags.remove(tagId);
				Constants.SELECTED_LIST.remove(tagName);
				Constants.SELECTED_TAG.remove(tagName);
				Log.v(TAG,"selected_tag: "+Constants.SELECTED_TAG);
				Constants.USER_SELECTED_TAGS.remove(tagId);
				mTag.setBackground(null);
				userDefinedTagCount--;
			} else {
				if (userDefinedTagCount >= 5) {
					showToast("您最多只能选择5个标签");
				} else {
					userSelectedTags.put(tagId, tagName);
					mTag.setBackgroundColor(0XFFF98A11);
					Constants.SELECTED_LIST.add(tagName);
					Constants.SELECTED_TAG.put(tagName,tagId);
					userDefinedTagCount++;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_tag_apply:
				// entries joined as "id->name", separated by "$$$$$"
				StringBuffer sb = new StringBuffer();
				for (Map.Entry<String, Object> entry : userSelectedTags.entrySet()) {
					sb.append(entry.getKey()).append("->").append(entry.getValue()).append("$$$$$");
				}

				String result = null;
				if (userSelectedTags != null && userSelectedTags.size() > 0) {
					// Cuts the trailing five-character separator: {"7":"A","9":"B"} becomes
					// "7->A$$$$$9->B". With no picks, result stays null and the extra below
					// becomes "".
					result = sb.toString().substring(0, sb.toString().length() - 5);
				}
				System.out.println("result==>"+result);
				System.out.println("from==>"+from);

				Intent mIntent = null;
				// A "from" value matching no case, such as the -1 default, starts nothing and
				// keeps this screen open.
				switch (from) {
					case 2457:
						System.out.println("类型类型");
						mIntent = new Intent(this, TagSettingsActivity.class);
						mIntent.putExtra("mobile", mobile);
						mIntent.putExtra("from",2457);
						mIntent.putExtra("user_selected_tags", StringUtils.isNotBlank(result) ? result : "");
						break;
					case 2459:
						System.out.println("发布时选择");
						mIntent = new Intent(this, TagSettingsActivity.class);
						mIntent.putExtra("mobile", mobile);
						mIntent.putExtra("from",2459);
						mIntent.putExtra("user_selected_tags", StringUtils.isNotBlank(result) ? result : "");
						break;
					case 2458:
						System.out.println("高级搜索");
						mIntent = new Intent(this, AdvanceSearchActivity.class);
						mIntent.putExtra("mobile", mobile);
						mIntent.putExtra("from",2458);
						mIntent.putExtra("user_selected_tags", StringUtils.isNotBlank(result) ? result : "");
						break;
				}

				if (mIntent != null) {
					startActivity(mIntent);
					this.finish();
				}
				break;
		}
	}

	/**
	 * Holds the activity weakly so a queued reply does not keep a destroyed activity alive; a
	 * reply arriving after it is collected is dropped.
	 */
	private static class SimpleHandler extends Handler {

		WeakReference<TagListActivity> mActivity;

		SimpleHandler(TagListActivity activity) {
			mActivity = new WeakReference<TagListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TagListActivity curr = mActivity.get();
			if (null != curr) {
				// Every reply closes the dialog, including the empty one sent when the response
				// code does not match.
				curr.destoryProgressDialog(curr.mProgressDialog);

				switch (msg.what) {
					case 129:
						List<TagLibraryInfo> list = (List<TagLibraryInfo>) msg.obj;
						if (null != list && list.size() > 0) {
							// The first non-empty page creates the adapter; later pages are
							// appended to it.
							if (null == curr.mListView.getAdapter()) {
								TagListAdapter adapter = new TagListAdapter(curr, list);
								curr.mListView.setAdapter(adapter);
							} else {
								TagListAdapter adapter = (TagListAdapter) curr.mListView.getAdapter();
								adapter.addAll(list);
							}
							curr.finish = true;

							// The apply button stays hidden until at least one page of tags has
							// been shown.
							if (curr.mApply.getVisibility() == View.INVISIBLE) {
								curr.mApply.setVisibility(View.VISIBLE);
							}
						} else {
							// An empty page leaves finish false, so paging stops for good. The -3
							// and -2 branches set it back to true, so a later scroll retries.
							curr.finish = false;
						}
						break;
					case -3:
						curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
						curr.finish = true;
						break;
					case -2:
						curr.showToast(curr.getString(R.string.system_inner_error));
						curr.finish = true;
						break;
					default:
						curr.finish = true;
						break;
				}
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Created on the main thread during field setup, so handleMessage runs on the UI thread, where
	 * touching the views is allowed.
	 */
	Handler mHandler = new SimpleHandler(this);

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("corep.find");
			params.put("gp", tagKey);
			params.put("pn", mobile);
			// pageIndex is the page to request; it rises only after a successful reply with data,
			// so a failed request asks for the same page again.
			params.put("cup", String.valueOf(pageIndex));

			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");

					// Only this response code yields 129; any other code leaves what at 0, and the
					// handler's default branch handles it.
					if (StringUtils.equals("490200", respCode)) {
						msg.what = 129;
						if (StringUtils.isNotBlank(respData)) {
							pageIndex++;

							// A successful reply with blank respData sends 129 with no list, which
							// the handler treats as the end of the data.
							List<TagLibraryInfo> list = JSON.parseArray(respData, TagLibraryInfo.class);

							msg.obj = list;
						}
					}
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					// Any parse failure is reported as -2, and a blank response as -3, so the
					// handler can show the matching toast.
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			// Always sent so the progress dialog is closed. When what stays 0 (a refused reply) the
			// handler sets finish back to true, so a later scroll retries.
			mHandler.sendMessage(msg);
		}
	};
}
