/*
 * Lists crowd-funding items with title, money, surplus percent, surplus days and a front picture,
 * reusing recycled rows. Picture paths that are not http URLs get the server URL according to
 * AppConfig.MODE. A new ImageLoader then displays the picture, and items without a path show
 * ic_empty. addData appends to the caller's list and notifies. getItem returns the position.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.ImageLoader;
import com.qt49.android.qt49.config.AppConfig;
import com.qt49.android.qt49.config.ProductType;
import com.qt49.android.qt49.vo.CrowdFundingInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CrowdFundingAdapter extends BaseAdapter
{
	private Context mContext;

	private List<CrowdFundingInfo> list;

	public CrowdFundingAdapter(Context mContext,
			List<CrowdFundingInfo> list)
	{
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return this.list.size();
	}
	
	public void addData(List<CrowdFundingInfo> list){
		this.list.addAll(list);
		this.notifyDataSetChanged();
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
	public View getView(int position, View convertView,
			ViewGroup parent)
	{
		View view = convertView;
		
		// Both branches below run the same lookups, so a recycled row is searched again on every
		// bind.
		ImageView pic;
		
		TextView title;
		TextView money;
		TextView surplus_percent;
		TextView surplus_days;

		if (view == null)
		{
			view = LayoutInflater.from(mContext).inflate(
					R.layout.crowd_funding_list_view_item_layout,
					parent, false);
			
			pic = (ImageView) view
					.findViewById(R.id.iv_crowd_funding_item_pic);
			title = (TextView) view
					.findViewById(R.id.tv_crowd_funding_item_title);
			money = (TextView) view
					.findViewById(R.id.tv_crowd_funding_item_money);
			surplus_percent = (TextView) view
					.findViewById(R.id.tv_crowd_funding_item_surplus_percent);
			surplus_days = (TextView) view
					.findViewById(R.id.tv_crowd_funding_item_surplus_days);

		}else{
			
			pic = (ImageView) view
					.findViewById(R.id.iv_crowd_funding_item_pic);
			title = (TextView) view
					.findViewById(R.id.tv_crowd_funding_item_title);
			money = (TextView) view
					.findViewById(R.id.tv_crowd_funding_item_money);
			surplus_percent = (TextView) view
					.findViewById(R.id.tv_crowd_funding_item_surplus_percent);
			surplus_days = (TextView) view
					.findViewById(R.id.tv_crowd_funding_item_surplus_days);

		}
		
		
		CrowdFundingInfo item = list.get(position);

		// A blank title clears the reused view's previous title, and the tag below is
		// still updated.
		if (StringUtils.isNotBlank(item.getTitle()))
		{
			title.setText(item.getTitle());
		}else{
			title.setText("");
		}
		// The three numbers are shown as String.valueOf prints them, with no formatting.
		money.setText(String.valueOf(item
				.getMoney()));
		surplus_percent.setText(String.valueOf(item
				.getSurplus_percent()));
		surplus_days.setText(String.valueOf(item
								.getSurplus_days()));
		// getId() must not be null here, because toString is called on it.
		title.setTag(item
				.getId().toString());
		
		if(StringUtils.isNotBlank(item.getFront_pic_path())){
			String imageUrl = item.getFront_pic_path();
			// Paths not starting with "http" get the server address, joined as AppConfig.MODE
			// chooses. The release join adds no "/", so the path must begin with "/". Any other
			// mode leaves the path unchanged.
			if(!StringUtils.startsWith(imageUrl,"http")){
				if(ProductType.DEVELOPER == AppConfig.MODE){
					imageUrl = AppConfig.getServerUrl() + "/" + imageUrl;
				}else if(ProductType.TEST==AppConfig.MODE){
					imageUrl = AppConfig.getServerUrl() + "/" + imageUrl;
				}else if(ProductType.RELEASE==AppConfig.MODE){
					// Example: with server URL S, DEVELOPER turns "img/a.jpg" into "S/img/a.jpg",
					// while RELEASE needs "/img/a.jpg" to reach the same result.
					imageUrl = AppConfig.getServerUrl() + imageUrl;
				}
			}
			// A new ImageLoader is built on every bind that has a picture.
			ImageLoader loader = new ImageLoader(mContext);
			loader.DisplayImage(imageUrl, pic);
		}else{
			// Also replaces the picture a recycled row showed before.
			pic.setImageResource(R.drawable.ic_empty);
		}

		return view;
	}
}
