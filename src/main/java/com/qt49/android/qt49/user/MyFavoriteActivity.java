/*
 * Runs in two modes, chosen by the favorite_kind extra. Without it, the activity hosts five tabs
 * in a ViewPager through a LocalActivityManager, and three of those tabs are this same class
 * started with a kind. With a kind, it shows a list that loads page by page: reaching the end
 * starts mRunnable on a worker thread, which posts find.store with the user name, kind and page
 * number, and the handler passes the storelist text to showFavorites. The finish flag and
 * pageIndex are shared by the scroll callback, the worker and the handler, and they stop a second
 * request while one is pending.
 */
package com.qt49.android.qt49.user;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.ActivityPagerAdapter;
import com.qt49.android.qt49.adapter.MyFavoriteCollegeAdapter;
import com.qt49.android.qt49.adapter.MyFavoriteHappyAdapter;
import com.qt49.android.qt49.adapter.MyFavoriteKnowAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.FavoriteInfo;
import com.qt49.android.qt49.vo.HappyInfo;
import com.qt49.android.qt49.vo.KnowInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 我的收藏：知、乐、享、学、助力五个页卡。
 * 不带 favorite_kind 时为带页卡的页面；带 favorite_kind（find.store 的种类：002 知，003 乐，001 学）时
 * 为其中一页，分页列出该种类的收藏。享、助力两页为 MyFavoriteShareActivity、FavoriteCrowdFundingActivity。
 */
public class MyFavoriteActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private static final String TAG = "MyFavoriteActivity";

	/**
	 * 模拟activity管理器
	 */
	private LocalActivityManager manager = null;

	/**
	 * Null in tab-host mode; in list mode one of 002, 003 or 001, sent as id to find.store and
	 * used to pick the adapter.
	 */
	private String kind;

	/**
	 * Set only in list mode.
	 */
	private ListView mFavorites;

	/**
	 * Zero-based page number sent as cup; the worker increments it after each non-empty storelist,
	 * so the next request asks for the following page.
	 */
	private int pageIndex = 0;

	/**
	 * 为 true 时可以加载下一页；请求开始时置 false，只有取到非空的一页后才恢复
	 */
	private boolean finish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kind = getIntent().getStringExtra("favorite_kind");
		// No kind means this instance is the tab host.
		if (kind == null) {
			setContentView(R.layout.my_favorite_layout);
			manager = new LocalActivityManager(this, true);
			// 必须先执行dispatchCreate()方法进行恢复操作.
			manager.dispatchCreate(savedInstanceState);
			TextView[] tabs = { (TextView) findViewById(R.id.tv_my_favorite_know),
					(TextView) findViewById(R.id.tv_my_favorite_happy),
					(TextView) findViewById(R.id.tv_my_favorite_share),
					(TextView) findViewById(R.id.tv_my_favorite_college),
					(TextView) findViewById(R.id.tv_my_favorite_crowd_funding) };
			// Intents pair with tabs by position: 002 with know, 003 with happy, then share, 001
			// with college, and crowd funding last.
			ActivityPagerAdapter.attach(manager, (ViewPager) findViewById(R.id.vp_my_favorite), tabs,
					page("002"), page("003"),
					new Intent(this, MyFavoriteShareActivity.class),
					page("001"),
					new Intent(this, FavoriteCrowdFundingActivity.class));
			initTopReturn(this, null);
			initTopMenu(this, "user");
		} else {
			setContentView(R.layout.my_favorite_list_layout);
			mFavorites = (ListView) findViewById(R.id.lv_my_favorite);
			mFavorites.setDividerHeight(0);
			// 设置监听时即回调一次 onScroll(0, 0, 0)，加载第一页
			mFavorites.setOnScrollListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		// The pages go with their host.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	/**
	 * Builds one list page: this same activity with favorite_kind set, so page("003") opens the
	 * happy list.
	 */
	private Intent page(String kind) {
		Intent intent = new Intent(this, MyFavoriteActivity.class);
		intent.putExtra("favorite_kind", kind);
		return intent;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads when the last item is visible, for example first 5 plus visible 5 equals total 10;
		// the first callback, 0 + 0 == 0, loads page 0.
		if (firstVisibleItem + visibleItemCount == totalItemCount && finish) {
			// Cleared before the thread starts, so further scroll callbacks during the same
			// gesture start no second request.
			finish = false;
			Thread t = new Thread(mRunnable);
			t.start();
		}
	}

	/**
	 * 133 带回一页 storelist；-2 解析出错，-3 无响应；storelist 为空时 what 为 0，不再加载
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("find.store");
			// Runs on the worker thread, reading getUserInfo(), kind and pageIndex here.
			params.put("t", getUserInfo().getUsername());
			params.put("id", kind);
			params.put("cup", String.valueOf(pageIndex));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				try {
					String storelist = JSONObject.parseObject(resp).getString("storelist");
					if (StringUtils.isNotBlank(storelist)) {
						// Incremented on the worker as soon as a non-empty storelist arrives, so a
						// later request asks for the next page.
						pageIndex += 1;
						msg.what = 133;
						msg.obj = storelist;
					}
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					// After -2 or -3 the handler only shows a toast; finish is not set back to
					// true here.
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * 按种类交给对应的收藏适配器，第一页建立适配器，以后各页追加
	 */
	private void showFavorites(String storelist) {
		// A null adapter means this is the first page and the adapter is created; later pages are
		// appended to it with addData.
		ListAdapter adapter = mFavorites.getAdapter();
		int count;
		// Any kind other than 002 or 003, including 001, is parsed as college favorites.
		if (StringUtils.equals("002", kind)) {
			List<KnowInfo> list = JSON.parseArray(storelist, KnowInfo.class);
			if (adapter == null) {
				mFavorites.setAdapter(new MyFavoriteKnowAdapter(this, list));
			} else {
				((MyFavoriteKnowAdapter) adapter).addData(list);
			}
			count = list.size();
		} else if (StringUtils.equals("003", kind)) {
			List<HappyInfo> list = JSON.parseArray(storelist, HappyInfo.class);
			if (adapter == null) {
				mFavorites.setAdapter(new MyFavoriteHappyAdapter(this, list));
			} else {
				((MyFavoriteHappyAdapter) adapter).addData(list);
			}
			count = list.size();
		} else {
			List<FavoriteInfo.CollegeInfo> list = JSON.parseArray(storelist, FavoriteInfo.CollegeInfo.class);
			if (adapter == null) {
				mFavorites.setAdapter(new MyFavoriteCollegeAdapter(this, list));
			} else {
				((MyFavoriteCollegeAdapter) adapter).addData(list);
			}
			count = list.size();
		}
		// 空的一页表示没有更多收藏
		finish = count > 0;
	}

	/**
	 * Created while the activity is constructed, so messages are handled on the UI thread, where
	 * showFavorites may touch the ListView.
	 */
	Handler mHandler = new SimpleHandler(this);

	/**
	 * A static class holding a weak reference, so pending messages do not hold the activity;
	 * messages that arrive after it is collected are dropped.
	 */
	private static class SimpleHandler extends Handler {

		WeakReference<MyFavoriteActivity> mActivity;

		SimpleHandler(MyFavoriteActivity activity) {
			mActivity = new WeakReference<MyFavoriteActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyFavoriteActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			switch (msg.what) {
			case 133:
				// storelist is parsed here on the UI thread, and finish is set again from the page
				// size.
				curr.showFavorites((String) msg.obj);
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
}
