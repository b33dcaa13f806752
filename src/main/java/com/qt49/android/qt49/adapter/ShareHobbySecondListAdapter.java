/*
 * Binds hobby category records to list rows, each showing a logo, a name and an optional record
 * count. The caller's list is kept by reference. addData, removeAll and remove edit that list in
 * place and then call notifyDataSetChanged, so the list view asks again for getCount and getView.
 * getView rewrites every field of a recycled row on each call. The name view's tag holds the
 * department code, and the row's own tag holds the node type.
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
import com.qt49.android.qt49.vo.ShareHobbyCategoryInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 分享空间之休闲爱好分类该adapter作为二级列表使用
 */

public class ShareHobbySecondListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ShareHobbyCategoryInfo> list;
	public ShareHobbySecondListAdapter(Context mContext,List<ShareHobbyCategoryInfo> list){
		this.mContext = mContext;
		this.list = list;
	}
	public void addData(List<ShareHobbyCategoryInfo> list){
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}
	public void removeAll(){
		list.clear();
		this.notifyDataSetChanged();
	}
	/**
	 * position must lie in 0..getCount()-1, or List.remove throws IndexOutOfBoundsException.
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
		// Returns the position itself rather than the record; the record is read from the list by
		// index.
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
		ShareHobbyCategoryInfo info = this.list.get(position);
		categoryName.setText(StringUtils.isNotBlank(info.getXqah_name())?info.getXqah_name():"");
		categoryName.setTag(info.getDepartment_code());
		// A null or zero count shows nothing, while a count of 12 shows "(12)条".
		if(info.getCounts() != null && info.getCounts() !=0L){
			categoryDataSize.setText("("+info.getCounts()+")"+"条");
		}else{
			categoryDataSize.setText("");
		}
		//加载logo
		String picUrl = ImageUtils.getImageUrl(info.getPic_url());
		// The logo is decoded at 50 by 50 pixels and center-cropped, and the placeholder shows
		// until the load ends.
		Glide.with(this.mContext).load(picUrl)
			.diskCacheStrategy(DiskCacheStrategy.RESULT)
			.override(50, 50)
			.centerCrop()
			.placeholder(R.drawable.image_place_background)
			.crossFade()
			.into(categoryLogo);
		//将节点类型记录在tag中
		convertView.setTag(info.getNode_type());
		return convertView;
	}

}
