/*
 * Binds a list of HappyInfo favorites into rows showing a title, the favorite date and a
 * Glide-loaded picture, and lets the user open a detail screen or cancel the favorite. Cancelling
 * asks for confirmation, disables that row's button and starts a thread running
 * RemoveFavoriteRunnable. That runnable posts the request and reports the outcome as one message
 * to mHandler. The handler runs on the thread that built the adapter and either removes the row
 * with the matching store id or shows an error toast and rebinds. The list given to the
 * constructor is shared with the caller and changed in place.
 */
package com.qt49.android.qt49.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.happy.HappyDetailActivity;
import com.qt49.android.qt49.happy.HappyDetailOfVideoActivity;
import com.qt49.android.qt49.happy.HappyDetailWenziActivity;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.vo.HappyInfo;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MyFavoriteHappyAdapter extends BaseAdapter {
	private static final String TAG = "MyFavoriteHappyAdapter";
	/**
	 * Message code for a confirmed removal, kept apart from the -3 and -2 codes that mHandler also
	 * handles.
	 */
	private static final int REMOVE_FAVORITE_FOR_HAPPY_SUCCESS = 65567; // 我的收藏->删除->成功
	
	private Context mContext;
	/**
	 * Only the reference is stored, so changes made here and by the caller act on the same list.
	 */
	private List<HappyInfo> list;
	
	public MyFavoriteHappyAdapter(Context mContext, List<HappyInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	/**
	 * 必须在UI线程中执行
	 * @param position
	 */
	public void remove(int position) {
		if(list != null && list.size() > 0) {
			list.remove(position);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Empties the caller's list too, since it is the same object; it notifies only when there was
	 * something to clear.
	 */
	public void removeAll() {
		if(list != null && list.size() > 0) {
			list.clear();
			notifyDataSetChanged();
		}
	}
	
	public void addData(List<HappyInfo> list) {
		// New items are appended to the existing list, even when it is empty. A null list
		// leaves the incoming data unused.
		if(this.list != null) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old contents, so every view below is written again on each
		// call.
		View view = convertView;
		if(view == null) {
			LayoutInflater li = LayoutInflater.from(mContext);
			view = li.inflate(R.layout.my_favorite_happy_list_item_layout, null);
		}
		
		ImageView pic = (ImageView) view.findViewById(R.id.iv_my_favorite_happy_item_pic);
		TextView title = (TextView) view.findViewById(R.id.tv_my_favorite_happy_title);
		TextView favoriteTime = (TextView) view.findViewById(R.id.tv_my_favorite_happy_favorite_time);
		Button cancelFavorite = (Button) view.findViewById(R.id.bt_my_favorite_happy_cancel_favorite);
		// A confirmed cancel disables this button; re-enabling it on each bind lets a reused view,
		// or a row rebound after a failed request, be tapped again.
		cancelFavorite.setEnabled(true);
		
		// Final so the listeners below capture this bind's item; the next bind of the same view
		// installs new listeners.
		final HappyInfo item = list.get(position);
		
		// 赋值
		title.setText(StringUtils.isNotBlank(item.getGxyl_name()) ? item.getGxyl_name() : "");
		// Blank values become empty text instead of being skipped, so a recycled row never keeps
		// the previous item's title or date.
		favoriteTime.setText(StringUtils.isNotBlank(item.getCreate_date()) ? item.getCreate_date() : "");
		
		//--------------------------------------------------------------------------------------------------
		// 客户端加载图片
		if(StringUtils.isNotBlank(item.getPic_url())) {
			String __image_url = ImageUtils.getImageUrl(item.getPic_url());
			Glide.with(mContext)
				.load(__image_url)  
				.diskCacheStrategy(DiskCacheStrategy.RESULT)  
				.centerCrop()
				.centerCrop()  
				.placeholder(R.drawable.image_place_background)  
				.crossFade()  
				.into(pic);
		}else {
			// Cancels any load still aimed at this recycled ImageView, so an earlier row's picture
			// cannot replace the placeholder later.
			Glide.clear(pic);
			pic.setImageResource(R.drawable.image_place_background);
		}
		
		//--------------------------------------------------------------------------------------------------
		// 监听器
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = null;
				// A jt_type of "2" opens the video detail screen, "0" the words detail screen; any other
				// value, including null, opens the plain detail screen.
				if(StringUtils.equals("2", item.getJt_type())) {
					mIntent = new Intent(mContext, HappyDetailOfVideoActivity.class);
				}else if(StringUtils.equals("0", item.getJt_type())) {
					mIntent = new Intent(mContext, HappyDetailWenziActivity.class);
				}else {
					mIntent = new Intent(mContext, HappyDetailActivity.class);
				}
				mIntent.putExtra("happy_details_id", item.getGxyl_id());
				mContext.startActivity(mIntent);
			}
			
		});
		
		cancelFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(mContext);
				b.setMessage("确定要取消收藏吗?");
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button is disabled before the thread starts, so the same favorite
						// cannot be sent again while its request runs; a later rebind re-enables
						// it.
						v.setEnabled(false);
						// The server and mHandler both identify the favorite by its store id, not
						// by the position.
						Thread t = new Thread(new RemoveFavoriteRunnable(position, item.getStore_id()));
						t.start();
					}
				});
				b.setNegativeButton("取消", null);
				b.create();
				b.show();
			}
		});
		
		return view;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the adapter, so list
	 * edits and toasts caused by worker results run there.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REMOVE_FAVORITE_FOR_HAPPY_SUCCESS:
				if(msg.obj != null) {
					// obj carries the store id set in run(); the row is looked up again here
					// because earlier removals may have shifted positions.
					String favoriteId = String.valueOf(msg.obj);
					// Only the first row with a matching store id is removed; with no match the
					// list is unchanged, but the success toast still shows.
					for(int i = 0; list != null && i < list.size(); i++) {
						if(StringUtils.equals(favoriteId, list.get(i).getStore_id())) {
							remove(i);
							break;
						}
					}
					showToast(R.string.remove_favorite_success);
				}
				break;
			case -3:	// 无响应
				showToast(R.string.network_not_connect_or_busy);
				// An empty reply also rebinds the rows, re-enabling the cancel button for a retry.
				notifyDataSetChanged();
				break;
			case -2:	// 解析出错
				showToast(R.string.system_inner_error);
				notifyDataSetChanged();
				break;
			}
		}
		
	};
	
	private void showToast(int resId) {
		Toast.makeText(mContext, mContext.getString(resId), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 执行删除某个收藏
	 */
	private class RemoveFavoriteRunnable implements Runnable {
		private int position;
		private String favoriteId;
		
		RemoveFavoriteRunnable(int position, String favoriteId) {
			this.position = position;
			this.favoriteId = favoriteId;
		}
		
		@Override
		public void run() {
			// Adds the store id as ids to the common user.dst parameters, then waits on this
			// worker thread for HttpUtils.post to return the reply string.
			Map<String, String> params = HttpUtils.getCommonMap("user.dst");
			params.put("ids", favoriteId);
			
			String resp = HttpUtils.post(params);
			// The message comes from mHandler's pool, so sendMessage delivers it to that handler;
			// a blank reply becomes -3 and a parse exception -2.
			Message msg = mHandler.obtainMessage();
			
			if(StringUtils.isNotBlank(resp)) {
				try {
					JSONObject jsonObj = JSONObject.parseObject(resp);
					String respCode = jsonObj.getString("respCode");
					if(StringUtils.equals("490200", respCode)) {		// 删除成功
						msg.what = REMOVE_FAVORITE_FOR_HAPPY_SUCCESS;
						msg.obj = this.favoriteId;
					}else {
						msg.what = -2;
					}
				}catch(Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;
				}
			}else {
				msg.what = -3;
			}
			// Any respCode other than "490200" is reported as -2, which shows a toast and
			// rebinds the rows so the cancel button is enabled again.
			mHandler.sendMessage(msg);
		}
	}
	
}
