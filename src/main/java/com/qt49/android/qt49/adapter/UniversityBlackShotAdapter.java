/*
 * Binds university post records to rows showing a thumbnail, a title, a category icon and name,
 * and a preview count. The caller's list is kept by reference. addData, removeAll and remove edit
 * it in place and call notifyDataSetChanged. getView fills a recycled or new row and resets the
 * category fields and the thumbnail before setting them, so nothing from an earlier row is left
 * behind. The category name's tag carries the record id only when jt_type is one of the three
 * known values.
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
import com.qt49.android.qt49.vo.UniversityBlackShotInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UniversityBlackShotAdapter extends BaseAdapter {
	private Context mContext;
	private List<UniversityBlackShotInfo> list;
	public UniversityBlackShotAdapter(Context mContext,List<UniversityBlackShotInfo> list){
		this.mContext = mContext;
		this.list = list;
	}
	public void addData(List<UniversityBlackShotInfo> list){
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}
	public void removeAll(){
		this.list.clear();
		this.notifyDataSetChanged();
	}
	
	public void remove(int position){
		// Only an empty list is guarded; position must still be in range, or List.remove throws
		// IndexOutOfBoundsException.
		if(list != null && list.size()>0){
			this.list.remove(position);
			this.notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return this.list.size();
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
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.university_black_shot_list_item_layout, parent, false);
		}
		ImageView picture = (ImageView) convertView.findViewById(R.id.iv_university_black_shot_item_pic);
		TextView title = (TextView) convertView.findViewById(R.id.tv_university_black_shot_item_title);
		ImageView categoryPic = (ImageView) convertView.findViewById(R.id.iv_university_black_shot_item_category_pic);
		TextView categoryName = (TextView) convertView.findViewById(R.id.tv_university_black_shot_item_category_name);
		TextView playTimes = (TextView) convertView.findViewById(R.id.tv_university_black_shot_play_times);
		
		//获取具体的记录值
		UniversityBlackShotInfo info = this.list.get(position);
		// A blank title clears the title text.
		if(StringUtils.isNotBlank(info.getTitle())){
			title.setText(info.getTitle());
		}else{
			title.setText("");
		}
		// Resets these first because the row may be recycled; a blank or unknown jt_type would
		// otherwise keep the previous row's category.
		categoryName.setText("");
		categoryName.setTag(null);
		categoryPic.setImageDrawable(null);
		if(StringUtils.isNotBlank(info.getJt_type())){
			// jt_type "1" means picture, "0" text and "2" video. Any other value leaves the
			// category name, tag and icon cleared.
			if(StringUtils.equals(info.getJt_type(), "1")){//图片
				categoryName.setText("图片");
				categoryName.setTag(info.getId());
				categoryPic.setImageResource(R.drawable.my_favoriete_category_01);
			}else if(StringUtils.equals(info.getJt_type(), "0")){//文字
				categoryName.setText("文字");
				categoryName.setTag(info.getId());
				categoryPic.setImageResource(R.drawable.my_favorite_category_pic_06);
			}else if(StringUtils.equals(info.getJt_type(), "2")){//视频
				categoryName.setText("视频");
				categoryName.setTag(info.getId());
				categoryPic.setImageResource(R.drawable.my_favorite_category_pic_03);
			}
		}
		
		//加载缩略图
		if(StringUtils.isNotBlank(info.getPic_url())){
			String picUrl = ImageUtils.getImageUrl(info.getPic_url());
			// The thumbnail is sized to the view and center-cropped, with the placeholder shown
			// while it loads.
			Glide.with(this.mContext).load(picUrl)
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.crossFade()
				.placeholder(R.drawable.image_place_background)
				.centerCrop()
				.into(picture);
		}else{
			// Cancels any load still pending on the recycled view so a previous row's thumbnail
			// cannot land after the drawable is cleared.
			Glide.clear(picture);
			picture.setImageDrawable(null);
		}
		// A null preview count shows "0", otherwise its decimal text, so 42 shows "42".
		if(info.getPreview_counts() != null ){
			playTimes.setText(String.valueOf(info.getPreview_counts()));
		}else{
			playTimes.setText("0");
		}
		
		return convertView;
	}

}
