/*
 * Binds UniversitySelectionInfo items to rows showing the college logo, name, location and level,
 * recycling rows through a tagged ViewHolder. The list passed in is kept, not copied, so addData
 * and removeAll change that same list before asking the view to redraw.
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
import com.qt49.android.qt49.vo.UniversitySelectionInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 高校优选列表. addData and removeAll change the caller's list and refresh the view.
 */
public class UniversitySelectionAdapter extends BaseAdapter {

	private Context mContext;
	private List<UniversitySelectionInfo> list;

	public UniversitySelectionAdapter(Context mContext, List<UniversitySelectionInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void addData(List<UniversitySelectionInfo> data) {
		this.list.addAll(data);
		notifyDataSetChanged();
	}

	public void removeAll() {
		// Clearing the caller's list also empties the adapter, since both refer to the same
		// object.
		this.list.clear();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.university_selection_item_layout, parent, false);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_university_selection_item_college_logo);
			holder.name = (TextView) convertView.findViewById(R.id.tv_university_selection_college_name);
			holder.area = (TextView) convertView.findViewById(R.id.tv_university_selection_item_area);
			holder.level = (TextView) convertView.findViewById(R.id.tv_university_selection_item_level);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UniversitySelectionInfo item = list.get(position);
		// 点击时学校名称和校徽传给详情页
		holder.name.setText(StringUtils.isNotBlank(item.getCollege_name()) ? item.getCollege_name() : "");
		// Province and city are joined with one space, e.g. "广东 广州"; if both are missing, the text
		// is a single space.
		holder.area.setText(StringUtils.defaultString(item.getCollege_province_name()) + " "
				+ StringUtils.defaultString(item.getCollege_city_name()));
		// The level and the xz field are joined the same way.
		holder.level.setText(StringUtils.defaultString(item.getLevel()) + " " + StringUtils.defaultString(item.getXz()));
		if (StringUtils.isNotBlank(item.getCollege_logo_url())) {
			String imageUrl = ImageUtils.getImageUrl(item.getCollege_logo_url());
			// Glide loads the logo asynchronously and shows the placeholder until it arrives; no
			// crop is applied.
			Glide.with(mContext).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.RESULT)
					.placeholder(R.drawable.image_place_background).crossFade().into(holder.logo);
		} else {
			// 复用的行不保留上一所学校的校徽
			Glide.clear(holder.logo);
			holder.logo.setImageResource(R.drawable.image_place_background);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView logo;
		TextView name;
		TextView area;
		TextView level;
	}
}
