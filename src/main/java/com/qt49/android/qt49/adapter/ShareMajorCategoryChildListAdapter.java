/*
 * Binds resource records to the rows of a third-level skill list, each showing a picture, a file
 * name and a play count. The resources field is public and refers to the caller's own list, so
 * outside code sees the same records that addData, removeAll and remove change in place before
 * calling notifyDataSetChanged. getView sets every row field on each call because rows are
 * recycled. The title's tag holds the resource id, and the play count's tag holds file_app_kinds.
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
 * 技能专业--三级列表adapter 显示列表中的具体数据
 */

public class ShareMajorCategoryChildListAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * 以全局的形式，可以供外界调用
	 */
	public List<ResourceInfo> resources;

	public ShareMajorCategoryChildListAdapter(Context mContext, List<ResourceInfo> resources) {
		this.mContext = mContext;
		this.resources = resources;
	}

	public void addData(List<ResourceInfo> resources) {
		this.resources.addAll(resources);
		this.notifyDataSetChanged();
	}

	public void removeAll() {
		resources.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * position must be within 0..getCount()-1, or List.remove throws IndexOutOfBoundsException.
	 */
	public void remove(int position) {
		resources.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.resources.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.share_category_child_list_view_item, parent, false);
		}
		ImageView logo = (ImageView) convertView.findViewById(R.id.iv_category_child_list_view_item_pic);
		TextView childTitle = (TextView) convertView.findViewById(R.id.tv_category_child_list_view_item_title);
		TextView playCount = (TextView) convertView.findViewById(R.id.item_play_count);
		ResourceInfo info = this.resources.get(position);
		childTitle.setText(StringUtils.isNotBlank(info.getOriginal_filename())?info.getOriginal_filename():"");
		childTitle.setTag(info.getRes_id());
		playCount.setTag(info.getFile_app_kinds());
		// A null count shows "0"; otherwise the count's decimal text is shown, so 7 shows "7".
		playCount.setText(info.getCount() == null?"0":String.valueOf(info.getCount()));
		//加载图片
		if(StringUtils.isNotBlank(info.getPic_url())){
			// A picture is loaded only for a non-blank URL. With a blank URL the ImageView shows
			// the placeholder.
			String picUrl = ImageUtils.getImageUrl(info.getPic_url());
			// With no size override, Glide sizes the decoded picture to the ImageView itself
			// before center-cropping.
			Glide.with(this.mContext).load(picUrl)
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.centerCrop()
				.placeholder(R.drawable.image_place_background)
				.crossFade()
				.into(logo);
		} else {
			// Cancels any load still pending on this recycled view so a previous row's picture
			// cannot arrive later and replace the placeholder.
			Glide.clear(logo);
			logo.setImageResource(R.drawable.image_place_background);
		}
		return convertView;
	}

}
