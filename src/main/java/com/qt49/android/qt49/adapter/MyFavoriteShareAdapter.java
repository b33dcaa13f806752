/*
 * Lists ShareInfo favorites with a title, the favorite date and a picture. A row tap opens a
 * detail screen chosen by model_type, and the user can cancel a favorite. After the dialog is
 * confirmed, the row's button is disabled and RemoveFavoriteRunnable posts the removal on a new
 * thread. It reports exactly one message to mHandler. On the adapter's creating thread, that
 * handler deletes the row whose store id matches, or shows an error toast and rebinds so the
 * button works again. The list given to the constructor is shared and edited in place.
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
import com.qt49.android.qt49.share.ResultShareDetailActivity;
import com.qt49.android.qt49.share.ShareCategoryChildDetailActivity;
import com.qt49.android.qt49.share.ShareMajorDetailActivity;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.vo.ShareInfo;

import java.util.List;
import java.util.Map;

public class MyFavoriteShareAdapter extends BaseAdapter {
	private static final String TAG = "MyFavoriteShareAdapter";
	
	/**
	 * MessageWhat
	 */
	private static final int REMOVE_FAVORITE_FOR_SHARE_SUCCESS = 65551; // 我的收藏->删除->成功
	
	private Context mContext;
	/**
	 * The caller's list itself, not a copy, so all edits below change it.
	 */
	private List<ShareInfo> list;
	
	public MyFavoriteShareAdapter(Context mContext, List<ShareInfo> list) {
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
	 * The caller's list is emptied too, and a redraw happens only if it held items.
	 */
	public void removeAll() {
		if(list != null && list.size() > 0) {
			list.clear();
			notifyDataSetChanged();
		}
	}
	
	public void addData(List<ShareInfo> list) {
		// The new list is appended, also when this list is empty; a null list ignores the
		// incoming data.
		if(this.list != null) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		// Row count tracks the shared list directly, so adds and removals show after the next
		// notify.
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
		// A recycled view is used as is; everything it shows is reset by the code below.
		View view = convertView;
		if(view == null) {
			LayoutInflater li = LayoutInflater.from(mContext);
			view = li.inflate(R.layout.my_favorite_share_list_item_layout, null);
		}
		
		ImageView pic = (ImageView) view.findViewById(R.id.iv_my_favorite_share_item_pic);
		TextView title = (TextView) view.findViewById(R.id.tv_my_favorite_share_title);
		TextView time = (TextView) view.findViewById(R.id.tv_my_favorite_share_favorite_time);
		Button cancelFavorite = (Button) view.findViewById(R.id.bt_my_favorite_share_cancel_favorite);
		// Re-enabled on each bind, since a confirmed cancel disables it and a failed request is
		// answered by a rebind.
		cancelFavorite.setEnabled(true);
		
		final ShareInfo item = list.get(position);
		
		title.setText(StringUtils.isNotBlank(item.getGxyl_name()) ? item.getGxyl_name() : "");
		// Blank fields are written as empty strings so a recycled row never keeps stale text.
		time.setText(StringUtils.isNotBlank(item.getCreate_date()) ? item.getCreate_date() : "");
		
		//--------------------------------------------------------------------------------------------------
		String __imgae_url = null;
		if(StringUtils.isNotBlank(item.getPic_url())) {
			__imgae_url = ImageUtils.getImageUrl(item.getPic_url());
			Glide.with(mContext)
				.load(__imgae_url)  
				.diskCacheStrategy(DiskCacheStrategy.RESULT)  
				.centerCrop()
				.centerCrop()  
				.placeholder(R.drawable.image_place_background)  
				.crossFade()  
				.into(pic);
		}else {
			// Cancels any pending Glide load for this reused ImageView, then shows the
			// placeholder.
			Glide.clear(pic);
			pic.setImageResource(R.drawable.image_place_background);
		}
		
		//--------------------------------------------------------------------------------------------------
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = null;
				// These are three separate ifs, but a model_type equals at most one of "006",
				// "010" and "005", so at most one intent is built. Any other value, including
				// null, leaves mIntent null, and the tap does nothing. Example: model_type "005"
				// opens ResultShareDetailActivity with result_id set to gxyl_id.
				if(StringUtils.equals("006", item.getModel_type())) {
					// The category name, child name and logo extras are sent as empty strings;
					// only the id and title come from the item.
					mIntent = new Intent(mContext, ShareCategoryChildDetailActivity.class);
					mIntent.putExtra("categoryChildName", "");
					mIntent.putExtra("categoryChildLogo", "");
					mIntent.putExtra("categoryName", "");
					mIntent.putExtra("res_id", item.getGxyl_id());
					mIntent.putExtra("res_title", item.getGxyl_name());
				}
				if(StringUtils.equals("010", item.getModel_type())) {		// 晒主会场
					mIntent = new Intent(mContext, ShareMajorDetailActivity.class);
					mIntent.putExtra("share_major_res_id", item.getGxyl_id());
					mIntent.putExtra("share_parent_category_name", "");
					mIntent.putExtra("share_parent_category_pic", "");
				}
				if(StringUtils.equals("005", item.getModel_type())) {		// 晒结果
					mIntent = new Intent(mContext, ResultShareDetailActivity.class);
					mIntent.putExtra("result_id", item.getGxyl_id());
				}
				if(mIntent != null) {
					mContext.startActivity(mIntent);
				}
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
						// Disabling the pressed button stops a duplicate request until a rebind
						// enables it again.
						v.setEnabled(false);
						// The store id travels to the server and back in the message, so the row
						// can be found even if positions changed.
						Thread t = new Thread(new RemoveFavoriteRunnable(position, item.getStore_id()));
						t.start();
					}
				});
				// With no listener, the negative button just dismisses the dialog.
				b.setNegativeButton("取消", null);
				b.create();
				b.show();
			}
		});
		
		return view;
	}
	
	/**
	 * The no-argument Handler uses the Looper of the thread that creates the adapter, so the list
	 * is only changed there.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REMOVE_FAVORITE_FOR_SHARE_SUCCESS:
				if(msg.obj != null) {
					// obj is the favoriteId set in run(); the item's current position is looked up
					// by store_id before removal.
					int position = -1;
					for(int i = 0; list != null && i < list.size(); i++) {
						if(StringUtils.equals(String.valueOf(msg.obj), list.get(i).getStore_id())) {
							position = i;
							break;
						}
					}
					if(position >= 0) {
						remove(position);
					}
					showToast(R.string.remove_favorite_success);
				}
				break;
			case -3:	// 无响应
				showToast(R.string.network_not_connect_or_busy);
				// A blank reply also rebinds the rows, so the disabled cancel button can be
				// pressed again.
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
			// Sets ids to the store id on the common user.dst parameters; HttpUtils.post returns
			// the reply string on this worker thread.
			Map<String, String> params = HttpUtils.getCommonMap("user.dst");
			params.put("ids", favoriteId);
			
			String resp = HttpUtils.post(params);
			// Taken from mHandler's pool, so sendMessage delivers it there; a blank reply yields
			// -3 and a parse exception -2.
			Message msg = mHandler.obtainMessage();
			
			if(StringUtils.isNotBlank(resp)) {
				try {
					JSONObject jsonObj = JSONObject.parseObject(resp);
					String respCode = jsonObj.getString("respCode");
					if(StringUtils.equals("490200", respCode)) {		// 删除成功
						msg.what = REMOVE_FAVORITE_FOR_SHARE_SUCCESS;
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
			// Sent in every case. A respCode other than "490200" is reported as -2, which shows a
			// toast and rebinds the rows so the cancel button is enabled again.
			mHandler.sendMessage(msg);
		}
	}
	
}
