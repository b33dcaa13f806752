/*
 * Shows crowd-funding projects in detailed rows: title, publish and end dates, a status label
 * taken from the status code, progress percent, supporter count, surplus days, amount, a progress
 * bar of money against target, and a picture loaded by Glide. Rows are recycled, and every text is
 * set again on each bind. getItem returns the record itself. addData, removeAll and remove change
 * the caller's list and notify the list view.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.ImageUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.vo.CrowdFundingInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

public class CrowdFundingListAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private List<CrowdFundingInfo> list;

	public CrowdFundingListAdapter(Context context,List<CrowdFundingInfo> list) {
		this.mContext = context;
		this.list = list;
	}
	
	public void addData(List<CrowdFundingInfo> list){
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}
	
	public void removeAll(){
		this.list.clear();
		this.notifyDataSetChanged();
	}
	
	public void remove(int position){
		this.list.remove(position);
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		// The position must be in range, or List.get throws.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {

		View view = convertView;
		if(view==null){
			
			view = LayoutInflater.from(mContext).inflate(R.layout.item_crowd_funding_layout, parent, false);
		}
		
		//项目title
		TextView mTitle = (TextView)view.findViewById(R.id.item_title);
		
		//项目发布时间
		TextView mPublishTime = (TextView)view.findViewById(R.id.item_publish_time);
		
		//项目结束时间
		TextView mEndTime = (TextView)view.findViewById(R.id.item_end_time);
		
		//当前状态
		TextView  mCurrentStatus = (TextView)view.findViewById(R.id.item_current_status);
		
		//处理进度
		TextView mProcess = (TextView)view.findViewById(R.id.crowd_funding_process);
		
		//众筹人数
		TextView mSupports = (TextView)view.findViewById(R.id.tv_my_favorite_crowd_funding_invest_people_count);
		
		//剩余天数
		TextView mSurplusDay = (TextView)view.findViewById(R.id.crowd_funding_surplus_day);
		
		//当前金额
		TextView mCrowdFundingAmount = (TextView)view.findViewById(R.id.crowd_funding_amount);
		TextView mCrowdFundingProcessing = (TextView)view.findViewById(R.id.crowd_funding_processing);
		
		//众筹进度条
		ProgressBar mProcessing = (ProgressBar)view.findViewById(R.id.pb_crowd_funding_process);
		
		//项目图片
		ImageView mProjectPic = (ImageView)view.findViewById(R.id.crowd_funding_project_pic);
		
		CrowdFundingInfo item = list.get(position);
		
		// Both dates are parsed as yyyy-MM-dd HH:mm and shown as their yyyy-MM-dd part. If either
		// is missing or fails to parse, both texts are left empty.
		try
		{
			// DateUtils.parseDate throws on null input or on text that matches no pattern. Both
			// cases land in the catch below.
			Date startTime = DateUtils.parseDate(item.getCheck_date(), new String[]{"yyyy-MM-dd HH:mm"});
			Date endTime = DateUtils.parseDate(item.getDay(), new String[]{"yyyy-MM-dd HH:mm"});
			
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			
			// The string resources are templates, each filled by String.format with one value.
			mPublishTime.setText(String.format(mContext.getString(R.string.crowd_funding_publish_time), df.format(startTime)));
			mEndTime.setText(String.format(mContext.getString(R.string.crowd_funding_end_time), df.format(endTime)));
			
		} catch (Exception e)
		{
			mPublishTime.setText("");
			mEndTime.setText("");
			e.printStackTrace();
		}
		mTitle.setText(item.getTitle());
		
		
		String status = "";
		// Five known codes each map to a fixed label. Any other code, including null, leaves
		// status empty, so the template shows with a blank value.
		if(StringUtils.equals("1", item.getCrowd_status())){
			status = "助力中";
		}else if(StringUtils.equals("2", item.getCrowd_status())){
			status = "成功";
		}else if(StringUtils.equals("0", item.getCrowd_status())){
			status = "审核中";
		}else if(StringUtils.equals("-1", item.getCrowd_status())){
			status = "审核不通过";
		}else if(StringUtils.equals("-2", item.getCrowd_status())){
			status = "助力失败";
		}
		
		
		mCurrentStatus.setText(String.format(mContext.getString(R.string.crowd_funding_current_status), status));
		mCrowdFundingProcessing.setText(status);
		
		// Shows the value as String.valueOf prints it, followed by "%". For example, 45 gives
		// "45%".
		mProcess.setText(String.format(mContext.getString(R.string.crowd_funding_processing), new StringBuilder(String.valueOf(item.getSurplus_percent()))
												.append("%").toString()));
		
		// Each template's format specifier must accept the type the getter returns, or
		// String.format throws.
		mSupports.setText(String.format(mContext.getString(R.string.crowd_funding_support_count), item.getCount()));
		mSurplusDay.setText(String.format(mContext.getString(R.string.crowd_funding_surplus_day), item.getSurplus_days()));
		mCrowdFundingAmount.setText(String.format(mContext.getString(R.string.crowd_funding_invest_amount), item.getMoney()));
		
		// Max is the target amount and progress is the raised amount. Any fraction is dropped by
		// the (int) casts. ProgressBar clamps progress to max, so an over-funded project shows a
		// full bar.
		mProcessing.setMax((int)item.getMoney_dest());
		mProcessing.setProgress((int)item.getMoney());

		// Without a picture path, nothing is loaded and the placeholder is shown.
		if(StringUtils.isNotBlank(item.getFront_pic_path())){
			String imageUrl = ImageUtils.getImageUrl(item.getFront_pic_path());

			Glide.with(mContext).load(imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop()
            .placeholder(R.drawable.image_place_background).crossFade().into(mProjectPic);
		}else{
			// Cancels any Glide load still pending for this recycled view, so it cannot overwrite
			// the placeholder.
			Glide.clear(mProjectPic);
			mProjectPic.setImageResource(R.drawable.image_place_background);
		}
	return view;
	}

}
