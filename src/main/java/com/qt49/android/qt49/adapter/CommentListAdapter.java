/*
 * Shows comments with the author, the text, a praise count and an avatar, and lets a logged-in
 * user praise a comment. A tap on the praise area first looks up the user. With no user it opens
 * LoginActivity. Otherwise a new thread posts a "praise.save" request carrying the comment id, the
 * user name and the model type given to the constructor. A Handler created during the tap turns
 * the outcome into a toast and, on success, raises the shown count by one. addData, removeAll and
 * remove change the caller's list and notify the list view.
 */
package com.qt49.android.qt49.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.utils.UserInfoUtils;
import com.qt49.android.qt49.view.CircleImageView;
import com.qt49.android.qt49.vo.CommentInfo;
import com.qt49.android.qt49.vo.UserInfo;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CommentListAdapter extends BaseAdapter
{
	private static final String TAG = "CommentListAdapter";
	
	private Context mContext;

	private List<CommentInfo> commentList;
	
	/**
	 * Sent unchanged as the "mt" parameter of every praise request.
	 */
	private String modelType;

	public CommentListAdapter(Context mContext,
			List<CommentInfo> commentList,String mType)
	{
		this.mContext = mContext;
		this.modelType = mType;
		this.commentList = commentList;
	}

	public void addData(List<CommentInfo> commentList)
	{

		this.commentList.addAll(commentList);
		this.notifyDataSetChanged();
	}

	public void removeAll()
	{
		commentList.clear();
		this.notifyDataSetChanged();
	}

	public void remove(int position)
	{
		commentList.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return this.commentList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		View view = convertView;

		if (view == null)
		{

			view = LayoutInflater.from(mContext).inflate(
					R.layout.happy_detail_comment_list_view_item_layout,
					parent, false);
		}

		CircleImageView userLogo = (CircleImageView) view
				.findViewById(R.id.iv_category_child_comment_user_logo);
		TextView userName = (TextView) view
				.findViewById(R.id.tv_category_child_comment_user_name);
		TextView comment = (TextView) view
				.findViewById(R.id.tv_category_child_comment);
		final TextView commentPraiseCount = (TextView) view
				.findViewById(R.id.tv_category_child_comment_zhi_count);

		LinearLayout commentPraise = 
				(LinearLayout) view
						.findViewById(R.id.iv_comment_praise);
		
		final CommentInfo item = this.commentList.get(position);

		// A blank author falls back to a fixed placeholder name, and blank content shows as empty
		// text.
		userName.setText(StringUtils.isNotBlank(item.getRemark_user()) ? item
				.getRemark_user() : "匿名");
		comment.setText(StringUtils.isNotBlank(item.getRemark_content()) ? item
				.getRemark_content() : "");

		// A null count shows "0", which keeps the Integer.valueOf parse on success valid.
		commentPraiseCount.setText(item.getLike_counts() == null ? "0" : String
				.valueOf(item.getLike_counts()));
		
		String imageUrl = ImageUtils.getImageUrl(item.getPhotopath());
		commentPraise.setTag(item.getId());

		// Glide center-crops the avatar to 100x100, caches that transformed result on disk, shows
		// the placeholder while loading and cross-fades the image in.
		Glide.with(mContext).load(imageUrl)
				.centerCrop().override(100, 100)
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.placeholder(R.drawable.loading11).crossFade().into(userLogo);

		commentPraise.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("HandlerLeak")
			@Override
			public void onClick(View v)
			{
				// No user from the cache or from the stored file means the user is logged out, so
				// the tap goes to login.
				if(getUserInfo()==null){
					Intent mIntent = new Intent(mContext,LoginActivity.class);
					mContext.startActivity(mIntent);
				}else{
					// Created inside onClick on the main thread, so this no-argument Handler binds
					// to that thread's Looper, and handleMessage can show toasts and update views.
					final Handler mHandler = 
							new Handler(){
								@Override
								public void handleMessage(Message msg)
								{	
									// The codes come from the worker below: -2 means the response
									// failed to parse, -3 an empty response, 113 success and -10
									// any other respCode.
									switch(msg.what){
									case -2:
										showToast(R.string.system_inner_error);
										break;
									case -3:
										showToast(R.string.network_not_connect_or_busy);
										break;
									case 113:
										showToast(R.string.parise_success);
										// Adds one to the number currently displayed. For example,
										// "4" becomes "5". The text must therefore parse as an
										// integer.
										commentPraiseCount
										.setText(String
												.valueOf((Integer
														.valueOf(commentPraiseCount
																.getText()
																.toString()) + 1)));
										break;
									case -10:
										showToast(R.string.parise_failure);
									}
								}
							};
					Runnable mRunnable = 
							new Runnable()
							{
								@Override
								public void run()
								{
									// Builds the request parameters on the worker thread; only the
									// Message travels back to the UI.
									Map<String,String>params  = HttpUtils.getCommonMap("praise.save");
									params.put("id",item.getId());
									params.put("uid",getUserInfo().getUsername());
									params.put("mt",modelType);
									
									String resp = HttpUtils.post(params);
									
									Message msg = mHandler.obtainMessage();
									
									// A blank response gives -3. Otherwise respCode "490200" gives
									// 113, and any other value, including a missing respCode,
									// gives -10. Any exception while parsing is logged and gives
									// -2.
									if (StringUtils.isNotBlank(resp)) {
										try {
											
											String respCode = JSONObject.parseObject(resp).getString("respCode");	
											if(StringUtils.equals("490200", respCode)){
												msg.what = 113;
											}else{
												msg.what = -10;
											}
										} catch (Exception ex) {
											Log.e(TAG, "error:" + ex.getMessage(), ex);
											msg.what = -2;
										}
									} else {
										msg.what = -3;
									}
									//让Handler通知主线程
									mHandler.sendMessage(msg);
								}
							};
							Thread t = new Thread(mRunnable);
							t.start();
				}
			}
		});
		return view;
	}

	/**
	 * Checks SimpleCache under "user_info" first, then the app-private file "qt49_user_info_json",
	 * read through UserInfoUtils. A missing file returns null, and the value read from the file is
	 * not put into the cache.
	 */
	private UserInfo getUserInfo()
	{
		Object obj = SimpleCache.get("user_info");
		UserInfo userInfo = null;
		if (obj != null)
		{
			userInfo = (UserInfo) obj;
		} else
		{
			InputStream input;
			try
			{
				input = mContext
						.openFileInput("qt49_user_info_json");
				userInfo = UserInfoUtils.toUserInfo(input);
			} catch (FileNotFoundException e)
			{
			}
		}
		return userInfo;
	}
	
	/**
	 * Loads the string resource and shows it as a short toast.
	 */
	private void showToast(int resId){
		Toast.makeText(
				mContext,
				mContext.getString(resId), Toast.LENGTH_SHORT)
				.show();
	}
}
