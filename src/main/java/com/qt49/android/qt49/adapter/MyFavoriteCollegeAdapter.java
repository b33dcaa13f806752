/*
 * Shows the user's favorited college posts in a list. Each row has a picture, title, favorite
 * date, and a category icon and label picked from jt_type. Tapping a row opens a detail activity
 * chosen from model_type and jt_type. Tapping cancel asks for confirmation, disables the button
 * and starts a thread running RemoveFavoriteRunnable, which posts the store id to the server. The
 * thread reports through mHandler on the thread that created the adapter: on success it removes
 * the row with that store id and shows a toast, and any other result only rebinds the rows.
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
import com.qt49.android.qt49.college.CharacterOfUniversityBlackShotActivity;
import com.qt49.android.qt49.college.PictureOfUniversityBlackShotActivity;
import com.qt49.android.qt49.college.SocietyUniversityDetailActivity;
import com.qt49.android.qt49.college.VideoOfUniversityBlackShotActivity;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.vo.FavoriteInfo;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MyFavoriteCollegeAdapter extends BaseAdapter {
	private static final String TAG = "MyFavoriteCollegeAdapter";
	private Context mContext;
	private List<FavoriteInfo.CollegeInfo> list;
	
	/**
	 * Message code the worker sets on success and mHandler matches. It only needs to differ from
	 * -2, -3 and 0, the value obtainMessage leaves in what.
	 */
	private static final int REMOVE_FAVORITE_FOR_COLLEGE_SUCCESS = 65631;
	private final int REMOVE_FAVORITE_SUCCESS = 272;
	
	public MyFavoriteCollegeAdapter(Context mContext, List<FavoriteInfo.CollegeInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	public void addData(List<FavoriteInfo.CollegeInfo> list) {
		// Appends the new items, also when the list is empty. With a null list nothing is
		// added.
		if (null != this.list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	public void removeAll() {
		if (null != list && !list.isEmpty()) {
			list.clear();
			notifyDataSetChanged();
		}
	}
	
	public void remove(int position) {
		if (null != list && !list.isEmpty()) {
			list.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null or empty list yields 0 rows, so the list view draws nothing instead of calling
		// size on null.
		return (null != list && !list.isEmpty()) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the CollegeInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		final Button cancelFavorite;
		
		if (null == view) {
			
			// Inflated without a parent, so the root's layout parameters from the XML are not
			// applied. Reused views skip inflation.
			view = LayoutInflater.from(mContext).inflate(
					R.layout.my_favorite_college_list_item_layout, null);
			
		}
		ImageView pic = (ImageView) view.findViewById(R.id.iv_my_favoriete_college_pic);
		
		TextView title = (TextView) view.findViewById(R.id.tv_my_favorite_college_title);
		
		ImageView categoryPic = (ImageView) view.findViewById(R.id.iv_my_favorite_college_category_pic);
		
		TextView categoryName = (TextView) view.findViewById(R.id.tv_my_favorite_college_category_name);
		
		TextView favoriteTime = (TextView) view.findViewById(R.id.tv_my_favorite_college_favorite_time);

		
		cancelFavorite = (Button) view.findViewById(R.id.bt_college_cancel_favorite);
		// The confirm handler disables this button, and a reused view may still carry that state,
		// so every bind enables it again.
		cancelFavorite.setEnabled(true);
		
		final FavoriteInfo.CollegeInfo item = list.get(position);
		
		// With a blank URL, any pending Glide load on the reused view is cleared before the
		// placeholder is set, so an earlier image cannot arrive later and replace it.
		if (StringUtils.isNotBlank(item.getPic_url())) 
		{
			String imageUrl = ImageUtils.getImageUrl(item.getPic_url());
			
			Glide.with(mContext).load(imageUrl)
			 .diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop()
			 .centerCrop()
			 .placeholder(R.drawable.image_place_background).crossFade()
			 .into(pic);
			 
		}
		else
		{
			Glide.clear(pic);
			pic.setImageResource(R.drawable.image_place_background);
		}
		
		// A blank title or date is shown as empty text instead of a null or whitespace string.
		title.setText(StringUtils.isNotBlank(item.getTitle()) ? item.getTitle() : "");
		favoriteTime.setText(StringUtils.isNotBlank(item.getCre_date()) ? item.getCre_date() : "");
		
		// 分类图标和名称
		// 文字
		if (StringUtils.equals("0", item.getJt_type())) 
		{
			categoryPic.setImageResource(R.drawable.my_favorite_category_pic_06);
			categoryName.setText("文字");
		}
		// 图片
		else if (StringUtils.equals("1", item.getJt_type())) 
		{
			categoryPic.setImageResource(R.drawable.my_favoriete_category_01);
			categoryName.setText("图片");
			
		} 
		// 视频
		else if (StringUtils.equals("2", item.getJt_type())) 
		{
			categoryPic.setImageResource(R.drawable.my_favorite_category_pic_03);
			categoryName.setText("视频");
		}

		view.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent mIntent = null;
				System.out.println("item.getModel_type()"+item.getModel_type());
				// 高校-社会版
				if (StringUtils.equals(item.getModel_type(), "004")) 
				{
					mIntent = new Intent(mContext, SocietyUniversityDetailActivity.class);
					mIntent.putExtra("society_university_id", item.getId());
				}
				else if (StringUtils.equals(item.getModel_type(), "001")) 
				{
					// jt_type0文字 1图片 2视频
					if (StringUtils.equals(item.getJt_type(), "0")) 
					{
						
						mIntent = new Intent(mContext, CharacterOfUniversityBlackShotActivity.class);
						mIntent.putExtra("university_black_shot_id", item.getId());
					}
					if (StringUtils.equals(item.getJt_type(), "1")) 
					{
						mIntent = new Intent(mContext, PictureOfUniversityBlackShotActivity.class);
						mIntent.putExtra("university_black_shot_id", item.getId());
					}
					
					if (StringUtils.equals(item.getJt_type(), "2")) 
					{
						mIntent = new Intent(mContext, VideoOfUniversityBlackShotActivity.class);
						mIntent.putExtra("university_black_shot_id", item.getId());
					}
				}

				if (null != mIntent) 
				{
					mContext.startActivity(mIntent);
				}
			}
		});
		
		// 点击取消收藏
		cancelFavorite.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder b = new AlertDialog.Builder(mContext);
				
				b.setMessage("确定要取消收藏吗?");
				
				b.setPositiveButton("确定", new AlertDialog.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						// v is the cancel button from the outer click. Disabling it keeps a second
						// request from starting while this one runs, until the next bind enables
						// it again.
						v.setEnabled(false);
						
						// The store id, not the item id, is sent to the server and later used by
						// the handler to find the row.
						Thread t = new Thread(new RemoveFavoriteRunnable(position, item.getStore_id()));
						
						t.start();
					}
				});
				
				b.setNegativeButton("取消", new AlertDialog.OnClickListener() {
					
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
	 * @description HandlerMessage 
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() 
	{
        
        public void handleMessage(android.os.Message msg) 
        {
        	switch (msg.what) 
        	{
        		case REMOVE_FAVORITE_FOR_COLLEGE_SUCCESS:
			        if (null != msg.obj)
			        {
			        	// obj is set to the store id of the removed favorite. The row holding
			        	// that store id is looked up and removed.
			        	String favoriteId = String.valueOf(msg.obj);
			        	// The row is found by id rather than by the saved position, because rows
			        	// may move while the request runs. If no row matches, nothing is removed
			        	// but the toast still shows.
			        	for (int i = 0; i < getCount(); i++) {
			        		if (StringUtils.equals(favoriteId, list.get(i).getStore_id())) {
			        			remove(i);
			        			break;
			        		}
			        	}
				        showToast(R.string.remove_favorite_success); 
			        }
			        break;
			        
        		// The worker sets -3 when the reply is blank and -2 when parsing throws. Both
        		// rebind the rows, which re-enables the cancel button.
        		case -3:
        			showToast(R.string.network_not_connect_or_busy);
        			notifyDataSetChanged();
        			break;
        		case -2:
        			showToast(R.string.system_inner_error);
        			notifyDataSetChanged();
        			break;
        			
		        // Reached with what 0, a parsed reply without the success code. Only the rebind
		        // happens, with no message.
		        default:
		        	notifyDataSetChanged();
		        	break;
        	}
        }
	};
	
	/**
	 * @description 取消收藏高校
	 *
	 */
	private class RemoveFavoriteRunnable implements Runnable
	{
		private int position;
		private String favoriteId;
		
		RemoveFavoriteRunnable(int position, String favoriteId) 
		{
			this.position = position;
			this.favoriteId = favoriteId;
		}

		public void run() 
		{
			// post returns the reply body, so this thread waits for the server instead of the UI
			// thread.
			Map<String, String> params = HttpUtils.getCommonMap("user.dst");
			params.put("ids", favoriteId);
			String resp = HttpUtils.post(params);
			// obtainMessage ties the message to mHandler, so sendMessage delivers it to
			// handleMessage. what starts at 0 until set below.
			Message msg = mHandler.obtainMessage();
			
			if (StringUtils.isNotBlank(resp)) 
			{
				try 
				{
					String respCode = JSONObject.parseObject(resp).getString("respCode");
					
					// A parsed response whose respCode is not "490200" leaves what at 0, which the
					// handler only answers by rebinding the rows, so no message is shown.
					if (StringUtils.equals("490200", respCode)) 
					{
						msg.what = REMOVE_FAVORITE_FOR_COLLEGE_SUCCESS;
						msg.obj = favoriteId;
					}
				} 
				catch (Exception ex) 
				{
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;
				}
			}
			else 
			{
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * @description 显示Toast提示信息
	 */
	private void showToast(int resId) {
		Toast.makeText(mContext, mContext.getString(resId), Toast.LENGTH_SHORT).show();
	}
}
