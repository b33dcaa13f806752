/*
 * Binds HappyInfo items to rows with a cover image, a title and a publish time, recycling rows
 * through a tagged ViewHolder. addData appends to the caller's list and refreshes the view. Every
 * field is set again on each bind, because a recycled row would otherwise keep its previous
 * video's values.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.vo.HappyInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 娱乐视频列表. getItem returns the HappyInfo, which the list's click hands to the video screen.
 */
public class VideoListAdapter extends BaseAdapter {

	private Context mContext;
	private List<HappyInfo> list;

	public VideoListAdapter(Context mContext, List<HappyInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void addData(List<HappyInfo> data) {
		this.list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_list_item_layout, parent, false);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.iv_video_item_pic);
			holder.title = (TextView) convertView.findViewById(R.id.tv_video_item_title);
			holder.publishTime = (TextView) convertView.findViewById(R.id.tv_video_item_publish_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HappyInfo item = list.get(position);
		// A null title or time becomes empty text.
		holder.title.setText(StringUtils.defaultString(item.getGxyl_name()));
		holder.publishTime.setText(StringUtils.defaultString(item.getCreate_date()));
		// 视频封面
		if (StringUtils.isNotBlank(item.getPic_url())) {
			String imageUrl = ImageUtils.getImageUrl(item.getPic_url());
			// DiskCacheStrategy.SOURCE caches the downloaded original rather than the cropped
			// result. Unlike the other lists, no crossFade is applied.
			Glide.with(mContext).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop()
					.placeholder(R.drawable.image_place_background).into(holder.pic);
		} else {
			// Clearing cancels any pending load for the recycled view before the placeholder is
			// set.
			Glide.clear(holder.pic);
			holder.pic.setImageResource(R.drawable.image_place_background);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView pic;
		TextView title;
		TextView publishTime;
	}
}
