/*
 * Shows a paged list of black-shot entries, loading the next page when the user scrolls to the
 * end. The scroll listener starts mRunnable on a new thread once the last row is visible and
 * mFinished is true. The runnable posts page mPageIndex and sends the outcome to SimpleHandler,
 * which adds the rows on the main thread. mFinished is the shared gate: it is cleared before a
 * load starts and set again only when a page with rows arrives, so at most one load runs at a
 * time.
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.UniversityBlackShotAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.UniversityBlackShotInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 大学黑镜头 全部：d=1，类型 e 为空（全部类型），滚动到底部时加载下一页。点击按分类名打开视频、文字或图片页面。
 */
public class AllUniversityBlackShotActivity extends BaseActivity{

	// 限制重复加载
	private boolean mFinished = true;
	/**
	 * Page number sent as cup. It starts at 0 and rises by one after every request, whether or not
	 * the request succeeded.
	 */
	private int mPageIndex = 0;
	private int type = -1;   // -1:表示全部
	private ListView universityBlackShotList;
	private Dialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_university_black_shot_layout);
		// A missing extra keeps -1, which sends an empty e.
		type = getIntent().getIntExtra("type", -1);
		initilization();
	}

	private void initilization(){
		universityBlackShotList = (ListView) findViewById(R.id.lv_all_university_black_shot_result);
		// SimpleHandler dismisses this dialog on the first reply of any kind.
		mProgressDialog = createProgressDialog(this);
		showProgressDialog(mProgressDialog);

		universityBlackShotList.setDividerHeight(0);
		// 列表为空时 0 + 0 == 0，设置监听后即加载第一页
		universityBlackShotList.setOnScrollListener(scrollListener);

		//列表单击事件
		universityBlackShotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 进入高校视频、文字、图片页面
				TextView categoryName = (TextView) view.findViewById(R.id.tv_university_black_shot_item_category_name);
				// The row's category text picks the target page; text matching none of the three
				// opens nothing. The same TextView's tag must hold the entry id, since toString is
				// called on it.
				Intent intent = null;
				if("视频".equals(categoryName.getText())){
					intent = new Intent(getApplication(), VideoOfUniversityBlackShotActivity.class);
				}
				if("文字".equals(categoryName.getText())){
					intent = new Intent(getApplication(), CharacterOfUniversityBlackShotActivity.class);
				}
				if("图片".equals(categoryName.getText())){
					intent = new Intent(getApplication(), PictureOfUniversityBlackShotActivity.class);
				}
				if(intent != null){
					intent.putExtra("university_black_shot_id",categoryName.getTag().toString());
					startActivity(intent);
				}
			}
		});
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener(){
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// The last row is visible when first plus visible equals total: with rows 10 to 19 of
			// 20 on screen, 10 + 10 == 20.
			int totalCount = firstVisibleItem + visibleItemCount;
			if(totalCount == totalItemCount && mFinished){
				mFinished = false;
				Thread t = new Thread(mRunnable);
				t.start();
			}
		}
	};

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String,String> params = HttpUtils.getCommonMap("dxhjt.getList");
			params.put("t","");
			// 类别 d : 1-最新 ，2-最热；全部按最新排列
			params.put("d", "1");
			// 类型 e：-1 表示全部
			params.put("e", -1 == type ? "" : String.valueOf(type));
			params.put("cup",String.valueOf(mPageIndex));
			String resp = HttpUtils.post(params);
			// The index advances before the reply is checked, so a failed page is not requested
			// again with the same index.
			mPageIndex++;
			// what 66 带回数据，其余带回提示文字
			Message msg = mHandler.obtainMessage();
			// With no reply, the message keeps what 0 and the failure text. A parsed reply with
			// another respCode or no rows carries the no-data text instead.
			msg.obj = "查询失败";
			if(StringUtils.isNotBlank(resp)){
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respData = j.getString("respData");
					msg.obj = "暂无数据";
					if(StringUtils.equals("490200", j.getString("respCode")) && StringUtils.isNotBlank(respData)){
						List<UniversityBlackShotInfo> list = JSON.parseArray(respData, UniversityBlackShotInfo.class);
						if(null != list && list.size() > 0){
							msg.what = 66;
							msg.obj = list;
						}
					}
				} catch (Exception e) {
					msg.what = 0;
					msg.obj = "查询失败";
				}
			}
			mHandler.sendMessage(msg);
		}
	};

	private Handler mHandler = new SimpleHandler(this);

	/**
	 * The weak reference keeps queued messages from holding the activity.
	 */
	private static class SimpleHandler extends Handler {
		WeakReference<AllUniversityBlackShotActivity> mActivity;
		SimpleHandler(AllUniversityBlackShotActivity activity) {
			mActivity = new WeakReference<AllUniversityBlackShotActivity>(activity);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			AllUniversityBlackShotActivity curr = mActivity.get();
			if(curr == null){
				return;
			}
			curr.destoryProgressDialog(curr.mProgressDialog);
			// Only what 66 sets mFinished back. After any other outcome, further scrolling starts
			// no load.
			if(66 == msg.what){
				List<UniversityBlackShotInfo> list = (List<UniversityBlackShotInfo>)msg.obj;
				// 第一页创建适配器，之后的页追加
				if(curr.universityBlackShotList.getAdapter() == null){
					UniversityBlackShotAdapter adapter = new UniversityBlackShotAdapter(curr,list);
					curr.universityBlackShotList.setAdapter(adapter);
				}
				else{
					UniversityBlackShotAdapter adapter = (UniversityBlackShotAdapter)curr.universityBlackShotList.getAdapter();
					adapter.addData(list);
				}
				curr.mFinished = true;
			}else{
				curr.showToast(msg.obj.toString());
			}
			super.handleMessage(msg);
		}
	}
}
