/*
 * Shows the top level of the share catalogue. onCreate styles the header from a title string
 * resource named in the launching intent, then initilization shows a progress dialog and runs
 * mRunnable on a new thread. mRunnable posts the classify request and sends mHandler a Message
 * whose what is 79 with a parsed ShareHobbyInfo list, -1 for a rejected or unparsable reply, or -3
 * for a blank reply. On the main thread, SimpleHandler dismisses the dialog and then either fills
 * the ListView or shows a toast. Tapping a row opens ShareHobbyCategoryActivty with that row's
 * name, tag code and logo bitmap, plus this screen's title.
 */
package com.qt49.android.qt49.share;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

/**
 * 兴趣爱好 
 * 
 */
public class ShareHobbyActivity extends BaseActivity {
	private ImageView mLogo;
	private TextView mTitle;
	private ListView shareHobbyListView;
	private ImageView mBack;
	private Dialog mProgressDialog;
	/**
	 * Holds the resolved header text, which is forwarded to every next screen as categoryName so
	 * that those screens can also apply the major-skills background.
	 */
	private String categoryName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_hobby_layout);

		mTitle = (TextView) findViewById(R.id.tv_share_title);
		mLogo = (ImageView) findViewById(R.id.iv_share_logo);

		Intent intent = getIntent();
		if (intent != null) {
			// The extra is a string resource id, not text, and getString turns it into the title
			// that both the header and categoryName use.
			int titleResId = intent.getIntExtra("topic_title", 0);

			String title = getString(titleResId);
			mTitle.setText(title);
			
			categoryName = title;
			
			// The logo is picked by comparing the resolved title text, so a title matching neither
			// string keeps the layout's default logo.
			if ("兴趣爱好".equals(title)) {
				mLogo.setImageResource(R.drawable.hobby_logo);
			}
			if ("专业技能".equals(title)) {
				mLogo.setImageResource(R.drawable.major_logo);

				// The background goes on the logo's parent, and only when that parent is a
				// LinearLayout.
				if (mLogo.getParent() != null && mLogo.getParent() instanceof LinearLayout) {
					((LinearLayout) mLogo.getParent()).setBackgroundResource(R.drawable.major_background);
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
		mProgressDialog.show();

		shareHobbyListView.setDividerHeight(0);
		// The request runs on its own thread so the network call stays off the main thread, and
		// the dialog shown just above is dismissed by SimpleHandler whatever the outcome.
		Thread t = new Thread(mRunnable);
		t.start();

		shareHobbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view instanceof LinearLayout) {
					LinearLayout layout = (LinearLayout) view;
					TextView name = (TextView) layout.findViewById(R.id.tv_share_hobby_item_name);
					ImageView image = (ImageView) layout.findViewById(R.id.iv_share_hobby_logo);
					// Enabling the drawing cache lets getDrawingCache return a bitmap of the row's
					// logo, which is passed on so the next screen can show the same image.
					image.setDrawingCacheEnabled(true);
					String title = name.getText().toString();
					Bitmap bm = image.getDrawingCache();
					Intent intent = new Intent(ShareHobbyActivity.this, ShareHobbyCategoryActivty.class);
					intent.putExtra("title", title);
					// The name view's tag carries the entry's code, which the next screen sends as
					// the id of its own request.
					intent.putExtra("share_hobby_code", name.getTag().toString());
					intent.putExtra("bitmap", bm);
					intent.putExtra("categoryName", categoryName);
					startActivity(intent);
				}
			}
		});
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mBack) {
				finish();
			}
		}
	};

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			// The reply is JSON with respCode and respData, and only respCode 490200 counts as
			// success, in which case respData is parsed as a ShareHobbyInfo array.
			Map<String, String> params = HttpUtils.getCommonMap("xiang.getxqahclassify");
			String resp = HttpUtils.post(params);

			Message msg = mHandler.obtainMessage();

			if (StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");

					if (StringUtils.equals("490200", respCode)) {
						List<ShareHobbyInfo> list = JSON.parseArray(respData, ShareHobbyInfo.class);
						msg.what = 79;
						msg.obj = list;
					} else {
						msg.what = -1;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					msg.what = -1;
				}
			} else {
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Created when the field initializers run, before onCreate, so it already exists when the
	 * worker thread finishes.
	 */
	private Handler mHandler = new SimpleHandler(this);

		/**
		 * The class is static and holds the activity through a WeakReference, so a pending message
		 * does not keep a closed screen alive, and a message that arrives after the activity has
		 * been collected is dropped.
		 */
		private static class SimpleHandler extends Handler {

			WeakReference<ShareHobbyActivity> mActivity;

			@SuppressWarnings("unused")
			SimpleHandler(ShareHobbyActivity activity) {
				mActivity = new WeakReference<ShareHobbyActivity>(activity);
			}

			public void handleMessage(Message msg) {

				ShareHobbyActivity curr = mActivity.get();
				if (curr == null) {
					return;
				}
				// The dialog is dismissed before the switch, so it closes on success and on every
				// error code.
				curr.destoryProgressDialog(curr.mProgressDialog);
				switch (msg.what) {
				case 79:
					List<ShareHobbyInfo> list = (List<ShareHobbyInfo>) msg.obj;
					ShareHobbyPrimaryListAdapter adapter = new ShareHobbyPrimaryListAdapter(curr, list);
					curr.shareHobbyListView.setAdapter(adapter);
					break;
				case -1:
					curr.showToast("获取失败");
					break;
				case -3:
					curr.showToast("网络错误");
					break;
				default:
					curr.showToast("暂无数据");
				}

				super.handleMessage(msg);
			}
		}
	
}
