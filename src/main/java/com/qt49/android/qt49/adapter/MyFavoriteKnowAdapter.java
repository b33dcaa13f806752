/*
 * Shows KnowInfo favorites as rows with a title, the favorite date and a cover picture from
 * core_url, sends taps to one of three detail screens, and lets the user cancel a favorite. A
 * confirmed cancel disables the row's button and runs RemoveFavoriteRunnable on a new thread. That
 * runnable posts the removal and sends one message to mHandler. mHandler, on the adapter's
 * creating thread, either drops the row whose store id matches or shows an error toast and rebinds
 * the rows. remove, removeAll and addData edit the caller's list in place and redraw.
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
import com.qt49.android.qt49.know.KnowDetail4VoteResultActivity;
import com.qt49.android.qt49.know.KnowDetailActivity;
import com.qt49.android.qt49.know.KnowDetailVoteActivity;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.vo.KnowInfo;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MyFavoriteKnowAdapter extends BaseAdapter {
	private static final String TAG = "MyFavoriteKnowAdapter";
	
	/**
	 * MessageWhat
	 */
	private static final int REMOVE_FAVORITE_FOR_KNOW_SUCCESS = 65583; // 我的收藏->删除->成功
	
	private Context mContext;
	/**
	 * Shared with the caller, since only the reference is kept.
	 */
	private List<KnowInfo> list;
	
	public MyFavoriteKnowAdapter(Context mContext, List<KnowInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	/**
	 * The clear also empties the caller's list; nothing is notified when the list is already empty
	 * or null.
	 */
	public void removeAll() {
		if(list != null && list.size() > 0) {
			list.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Calls from mHandler pass an index found in the list; any other caller must keep position
	 * within 0..size-1 or List.remove throws.
	 */
	public void remove(int position) {
		if(list != null && list.size() > 0) {
			list.remove(position);
			notifyDataSetChanged();
		}
	}
	
	public void addData(List<KnowInfo> list) {
		// Appends the incoming data, also when the list is empty; a null list ignores it.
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
		// Only a null convertView inflates a new row; a reused one is rewritten field by field
		// below.
		View view = convertView;
		if(view == null) {
			LayoutInflater li = LayoutInflater.from(mContext);
			view = li.inflate(R.layout.my_favorite_know_list_item_layout, null);
		}
		
		ImageView pic = (ImageView) view.findViewById(R.id.iv_my_favorite_know_pic);
		TextView title = (TextView) view.findViewById(R.id.tv_my_favorite_know_title);
		TextView time = (TextView) view.findViewById(R.id.tv_my_favorite_know_favorite_time);
		Button cancelFavorite = (Button) view.findViewById(R.id.bt_my_favorite_know_cancel);
		// Undoes the disable done on a confirmed cancel, so rebinding after a failure makes the
		// button usable again.
		cancelFavorite.setEnabled(true);
		
		// Captured as final by the row and button listeners created in this call.
		final KnowInfo item = list.get(position);
		
		title.setText(StringUtils.isNotBlank(item.getTitle()) ? item.getTitle() : "");
		// Blank text is replaced with an empty string so a recycled row does not show the last
		// item's values.
		time.setText(StringUtils.isNotBlank(item.getCre_date()) ? item.getCre_date() : "");
		
		//--------------------------------------------------------------------------------------------------
		// 客户端加载图片
		if(StringUtils.isNotBlank(item.getCore_url())) {
			String __image_url = ImageUtils.getImageUrl(item.getCore_url());
			Glide.with(mContext)
				.load(__image_url)  
				.diskCacheStrategy(DiskCacheStrategy.RESULT)  
				.centerCrop()
				.centerCrop()  
				.placeholder(R.drawable.image_place_background)  
				.crossFade()  
				.into(pic);
		}else {
			// Stops any pending load for this reused ImageView before the placeholder is set, so a
			// late image cannot overwrite it.
			Glide.clear(pic);
			pic.setImageResource(R.drawable.image_place_background);
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = null;
				// An is_select of "1" leads to a vote screen: flag 1 opens the result screen and
				// any other flag the voting screen, both receiving flag as has_vote. Any other
				// is_select, including null, opens the plain detail screen. Example: is_select "1"
				// with flag 0 opens KnowDetailVoteActivity with has_vote 0.
				if(StringUtils.equals("1", item.getIs_select())) {
					if(item.getFlag() == 1) {
						mIntent = new Intent(mContext, KnowDetail4VoteResultActivity.class);
						mIntent.putExtra("know_details_id", item.getId());
						mIntent.putExtra("has_vote", item.getFlag());
					}else {
						mIntent = new Intent(mContext, KnowDetailVoteActivity.class);
						mIntent.putExtra("know_details_id", item.getId());
						mIntent.putExtra("has_vote", item.getFlag());
					}
				}else {
					mIntent = new Intent(mContext, KnowDetailActivity.class);
					mIntent.putExtra("know_details_id", item.getId());
				}
				// Every branch above sets mIntent, so this check always passes, and jt_type is
				// added for all three screens.
				if(mIntent != null) {
					mIntent.putExtra("jt_type", item.getJt_type());
					mContext.startActivity(mIntent);
				}
			}
		});
		
		cancelFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(mContext);
				// This dialog is titled with the app name.
				b.setTitle(mContext.getString(R.string.app_name));
				b.setMessage("确定要取消收藏吗?");
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Blocks a second request for the same favorite until a rebind re-enables
						// the button.
						v.setEnabled(false);
						// The favorite is sent by store id, which is also how mHandler finds the
						// row afterwards.
						Thread t = new Thread(new RemoveFavoriteRunnable(position, item.getStore_id()));
						t.start();
					}
				});
				
				// Cancel only closes the dialog; no request is started.
				b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				b.create();
				b.show();
			}
		});
		
		return view;
	}
	
	/**
	 * Every row reports itself enabled, so the list treats all rows as clickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	/**
	 * Created on the adapter's thread, whose Looper it binds to, so worker results reach the list
	 * on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REMOVE_FAVORITE_FOR_KNOW_SUCCESS:
				if(msg.obj != null) {
					// obj is the favoriteId from run(); the row is looked up by it, since other
					// removals may have shifted positions meanwhile.
					String favoriteId = String.valueOf(msg.obj);
					// Stops at the first matching store id; if none matches, nothing is removed
					// and the success toast still appears.
					for(int i = 0; i < list.size(); i++) {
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
				// Rebinding after a blank reply re-enables the disabled cancel button.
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
			// The request reuses the shared user.dst parameter map with ids set to the store id;
			// HttpUtils.post returns the reply string on this worker thread.
			Map<String, String> params = HttpUtils.getCommonMap("user.dst");
			params.put("ids", favoriteId);
			
			String resp = HttpUtils.post(params);
			// Obtained from mHandler so that sendMessage targets it; a blank reply sets -3 and a
			// parse exception -2.
			Message msg = mHandler.obtainMessage();
			
			if(StringUtils.isNotBlank(resp)) {
				try {
					JSONObject jsonObj = JSONObject.parseObject(resp);
					String respCode = jsonObj.getString("respCode");
					if(StringUtils.equals("490200", respCode)) {		// 删除成功
						msg.what = REMOVE_FAVORITE_FOR_KNOW_SUCCESS;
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
			// The message is always sent. Any respCode other than "490200" is reported as -2, which
			// shows a toast and rebinds the rows so the cancel button is enabled again.
			mHandler.sendMessage(msg);
		}
	}

}
