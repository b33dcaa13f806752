/*
 * Binds major category records to rows that reuse the hobby category row layout, showing a logo,
 * the zyjn name and an optional count. The list passed in is kept by reference. addData, removeAll
 * and remove change it in place and call notifyDataSetChanged so the list view redraws. getView
 * fills a recycled or newly inflated row from the record at the given position and stores the
 * department code in the name view's tag. The row view's own tag is never set here.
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
import com.qt49.android.qt49.vo.ShareMajorCategoryInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ShareMajorCategoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<ShareMajorCategoryInfo> list;
	public ShareMajorCategoryAdapter(Context mContext,List<ShareMajorCategoryInfo> list){
		this.mContext = mContext;
		this.list = list;
	}
	public void addData(List<ShareMajorCategoryInfo> list){
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}
	public void removeAll(){
		list.clear();
		this.notifyDataSetChanged();
	}
	/**
	 * position must be within 0..getCount()-1, or List.remove throws IndexOutOfBoundsException.
	 */
	public void remove(int position){
		list.remove(position);
		this.notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.share_hobby_category_list_ivew_item, parent, false);
		}
		ImageView categoryLogo = (ImageView) convertView.findViewById(R.id.iv_share_hobby_category_item_logo);
		TextView categoryName = (TextView) convertView.findViewById(R.id.tv_share_hobby_category_item_name);
		TextView categoryDataSize = (TextView) convertView.findViewById(R.id.tv_share_hobby_category_item_count);
		//获取具体的数据记录值
		ShareMajorCategoryInfo info = this.list.get(position);
		categoryName.setText(StringUtils.isNotBlank(info.getZyjn_name())?info.getZyjn_name():"");
		categoryName.setTag(info.getDepartment_code());
		// Null and zero both give an empty count text, while a count of 3 shows "(3)条".
		if(info.getCounts() != null && info.getCounts() !=0L){
			categoryDataSize.setText("("+info.getCounts()+")"+"条");
		}else{
			categoryDataSize.setText("");
		}
		//加载logo
		String picUrl = ImageUtils.getImageUrl(info.getPic_url());
		// The logo is decoded at 50 by 50 pixels, center-cropped, and shown over the placeholder
		// with a cross-fade.
		Glide.with(this.mContext).load(picUrl)
			.diskCacheStrategy(DiskCacheStrategy.RESULT)
			.override(50, 50)
			.centerCrop()
			.placeholder(R.drawable.image_place_background)
			.crossFade()
			.into(categoryLogo);
		return convertView;
	}

}
