/*
 * Lists the user's favorited crowdfunding projects. Each row shows the title, percent, status
 * text, a progress bar of raised against target money, backer count and days left. The cancel
 * button confirms in a dialog, then runs FetchDataTask in the background to post the project id
 * and the cached user's name. Back on the main thread the task removes that project and rebinds
 * only when the reply has respCode "490200" and respData "1"; any other parsed reply shows a
 * failure toast. The support button opens the project's detail activity and finishes the hosting
 * activity, so the adapter's context must be an Activity.
 */
package com.qt49.android.qt49.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.crowd.CrowdFundingDetails;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.vo.CrowdFundingInfo;
import com.qt49.android.qt49.vo.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * 
 *
 * @project COM.QT49.ANDROID.QT49
 * @description 我的收藏—众筹
 */
public class MyFavoriteCrowdFundingAdapter extends BaseAdapter {
    
    private static final String TAG = "MyFavoriteCrowdFundingAdapter";
    
	private Context mContext;
	private List<CrowdFundingInfo> list;
	
	public MyFavoriteCrowdFundingAdapter(Context mContext, List<CrowdFundingInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	/**
	 * Unlike the sibling adapters, these three methods have no null or empty checks. The list must
	 * not be null, and remove needs a position inside the list.
	 */
	public void addData(List<CrowdFundingInfo> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	public void removeAll() {
		list.clear();
		notifyDataSetChanged();
	}
	
	public void remove(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the CrowdFundingInfo itself, unlike getItemId, which returns the position.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		if (null == view) {
			
			view = LayoutInflater.from(mContext).inflate(R.layout.my_favorite_crowd_funding_list_item_layout, parent, false);
		}
		final CrowdFundingInfo item = list.get(position);
		
		ImageView pic = (ImageView) view.findViewById(R.id.iv_my_favorite_crowd_funding_item_pic);
		TextView title = (TextView) view.findViewById(R.id.tv_my_favorite_crowd_funding_item_title);
		
		TextView process = (TextView) view.findViewById(R.id.tv_my_favorite_crowd_funding_process_num);
		
		ImageView processStatusPic = (ImageView) view.findViewById(R.id.iv_my_favorite_crowd_funding_process_pic);
		TextView processStauts = (TextView) view.findViewById(R.id.tv_my_favorite_crowd_funding);
		
		ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_my_favorite_crowd_funding_process);
		
		TextView investedAmount = (TextView) view.findViewById(R.id.tv_my_favorite_crowd_funding_has_invest_amount);
		TextView investedPeopleCount = (TextView) view.findViewById(R.id.tv_my_favorite_crowd_funding_invest_people_count);
		TextView investExpireDays = (TextView) view.findViewById(R.id.tv_my_favorite_crowd_funding_expire_days);
		
		// 取消收藏
		Button cancel = (Button) view.findViewById(R.id.bt_my_favorite_crowd_funding_cancel);
		// 支持
		Button support = (Button) view.findViewById(R.id.bt_my_favorite_crowd_funding_support);
		
		title.setText(StringUtils.isBlank(item.getTitle()) ? "" : item.getTitle());
		
		// 百分比
		process.setText(item.getSurplus_percent() + "%");
		
		// Status values other than the five below leave the text unset, so a reused row keeps the
		// previous status.
		if (StringUtils.isNotBlank(item.getCrowd_status())) 
		{
			// 助力中
			if (StringUtils.equals("1", item.getCrowd_status())) {
				processStauts.setText("助力中");
			}
			// 完成
			else if (StringUtils.equals("2", item.getCrowd_status())) {
				processStauts.setText("完成");
			}
			// 审核不通过
			else if (StringUtils.equals("-1", item.getCrowd_status())) {
				processStauts.setText("审核不通过");
			}
			// 助力失败
			else if (StringUtils.equals("-2", item.getCrowd_status())) {
				processStauts.setText("助力失败");
			}
			// 审核中
			else if (StringUtils.equals("0", item.getCrowd_status())) {
				processStauts.setText("审核中");
			}
		}
		
		// 进度
		pb.setMax((int)(item.getMoney_dest()));
		pb.setProgress((int)(item.getMoney()));
		
		investedAmount.setText(String.valueOf(item.getMoney()));
		investedPeopleCount.setText(String.valueOf(item.getCount()));
		investExpireDays.setText(String.valueOf(item.getSurplus_days()));
		
		
		// Every row gets the same status picture; only the status text varies.
		processStatusPic.setImageResource(R.drawable.my_favorite_crowd_funding_process_status_pic_03);
		
		if (StringUtils.isNotBlank(item.getFront_pic_path()))
		{
			String imageUrl = ImageUtils.getImageUrl(item.getFront_pic_path());
			
			// SOURCE caches the original download on disk, and transformed sizes are made from
			// that copy.
			Glide.with(mContext).load(imageUrl)
			 .diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop()
			 .placeholder(R.drawable.image_place_background).crossFade()
			 .into(pic);
		}
		else
		{
			// Clearing drops any load still pending for a reused view, so it cannot replace the
			// placeholder later.
			Glide.clear(pic);
			pic.setImageResource(R.drawable.image_place_background);
		}
		
		// 取消收藏
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(mContext);
				
				b.setTitle(mContext.getString(R.string.app_name));
				b.setMessage("确定要取消收藏吗?");
				
				b.setPositiveButton("确定", new AlertDialog.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						FetchDataTask task = new FetchDataTask();
						// The item is set before the task starts so doInBackground can read it.
						// onPostExecute removes by object, so rows that shift meanwhile do not
						// matter.
						task.item = item;
						
						// executeOnExecutor only exists from HONEYCOMB on. There the thread pool
						// is passed so this task does not wait behind other tasks queued with
						// execute.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						   task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
						else
						   task.execute(position);
						
					}
				});
				b.setNegativeButton("取消", null);
				
				b.create();
				b.show();
			}
		});
		
		// 支持
		support.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, CrowdFundingDetails.class);
				mIntent.putExtra("crowd_id", item.getId());
				
				mContext.startActivity(mIntent);
				
				// The cast needs an Activity context. With any other Context it throws after the
				// detail activity has already been started.
				Activity curr = (Activity) mContext;
				curr.finish();
			}
		});
		
		return view;
	}
	
	/**
	 * @description 取消收藏
	 *
	 */
	private class FetchDataTask extends AsyncTask<Integer, Void, JSONObject>  {
	    
	    private int position;
	    
	    private CrowdFundingInfo item;
	    
	    /**
	     * params[0] is the row index at the time of the tap. The item is set on the main thread
	     * before the task starts.
	     */
	    protected JSONObject doInBackground(Integer... params) {
	    	// object stays null when item is null, the reply is blank or parsing fails.
	    	// onPostExecute then does nothing, so no toast appears.
	    	JSONObject object = null;
	    	
	    	Map<String, String> map = HttpUtils.getCommonMap("crowd.deleteCrowd");
	    	
	    	CrowdFundingInfo item = this.item;
	    	if (null != item) {
	    		// Saved for reference; onPostExecute removes the item this request was made for.
	    		position = params[0];
	    		
	    		// The UserInfo cached under "user_info" must be present, since its username is
	    		// sent as "nu".
	    		UserInfo userInfo = (UserInfo) SimpleCache.get("user_info");
	    		
	    		// 众筹编号
	    		map.put("b", item.getId());
	    		map.put("nu", userInfo.getUsername());
	    		
	    		Log.v(TAG, "请求参数：" + JSONObject.toJSONString(map));
	    		
	    		String resp = HttpUtils.post(map);
	    		
	    		Log.v(TAG, "取消收藏接口返回：" + resp);
	    		
	    		if (!StringUtils.isBlank(resp)) {
	    			try {
	    				object = JSONObject.parseObject(resp);
	    			} catch (JSONException e) {
	    				Log.e(TAG, "取消收藏接口返回解析失败", e);
	    			}
	    		}
	    	}
	    	return object;
	    }
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    protected void onPostExecute(JSONObject result) {
	        super.onPostExecute(result);
	        
	        if (null != result) {
	        	// getString returns null for a missing key, which fails both equals checks and
	        	// leads to the failure toast.
	        	String respCode = result.getString("respCode");
	        	String respData = result.getString("respData");
	        	
	        	if (StringUtils.equals("490200", respCode)) {
	        		// 成功
	        		if (StringUtils.equals("1", respData)) {
	        			// Removes by equals rather than by index, so the right project goes even
	        			// if rows moved. If it is already gone, the list stays unchanged.
	        			list.remove(item);
	        			notifyDataSetChanged();
	        			Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_LONG).show();
	        		}
	        		// 失败
	        		else {
	        			Toast.makeText(mContext, "取消收藏失败", Toast.LENGTH_LONG).show();
	        		}
	        	} else {
        			Toast.makeText(mContext, "取消收藏失败", Toast.LENGTH_LONG).show();
	        	}
	        	
	        }
	    }
	}
}
