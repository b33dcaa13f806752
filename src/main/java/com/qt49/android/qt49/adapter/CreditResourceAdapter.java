/*
 * Adapter that binds a list of ResourceInfo items to rows showing the file name and an image
 * loaded with Glide from the item's url. Rows are recycled through a ViewHolder kept in the view's
 * tag. Every bind resets both the text and the image, so a reused row carries nothing over from
 * its previous item.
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
import com.qt49.android.qt49.vo.ResourceInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 众筹项目资料 (横向列表): 资料图片及其文件名
 */
public class CreditResourceAdapter extends BaseAdapter {

	private Context mContext;
	private List<ResourceInfo> resources;

	public CreditResourceAdapter(Context mContext, List<ResourceInfo> resources) {
		this.mContext = mContext;
		this.resources = resources;
	}

	@Override
	public int getCount() {
		return resources.size();
	}

	@Override
	public Object getItem(int position) {
		return resources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.credit_resource_item_layout, parent, false);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.iv_credit_resource_item_pic);
			holder.name = (TextView) convertView.findViewById(R.id.tv_credit_resource_item_name);
			// The holder is stored on the row, so later binds of the recycled view skip the
			// findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ResourceInfo res = resources.get(position);
		// A null file name is shown as an empty string.
		holder.name.setText(StringUtils.defaultString(res.getOriginal_filename()));
		if (StringUtils.isNotBlank(res.getAbsolute_url())) {
			String imageUrl = ImageUtils.getImageUrl(res.getAbsolute_url());
			Glide.with(mContext).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop()
					.placeholder(R.drawable.image_place_background).crossFade().into(holder.pic);
		} else {
			// Clearing cancels any load still pending for this recycled ImageView, so a download
			// finishing for an earlier item cannot replace the placeholder.
			Glide.clear(holder.pic);
			holder.pic.setImageResource(R.drawable.image_place_background);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView pic;
		TextView name;
	}
}
