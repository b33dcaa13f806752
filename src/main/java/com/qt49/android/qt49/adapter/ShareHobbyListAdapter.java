/*
 * Shows ResourceInfo entries as rows with the original filename, a play count and a thumbnail
 * loaded by Glide. The title view carries res_id as its tag. addData, removeAll and remove change
 * the list passed to the constructor in place and call notifyDataSetChanged.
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
 * 分享-爱好具体功能点击后的资源结果Adapter
 *
 */
public class ShareHobbyListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ResourceInfo> list;

    public ShareHobbyListAdapter(Context mContext,List<ResourceInfo> list){
        this.mContext = mContext;
        this.list = list;
    }

    public void addData(List<ResourceInfo> list) {
        // Appends to the constructor's list object, so the caller sees the new entries too.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void removeAll() {
        this.list.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Removes by index, and an out-of-range position throws IndexOutOfBoundsException.
        this.list.remove(position);
        notifyDataSetChanged();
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

        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.share_category_child_list_view_item, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.tv_category_child_list_view_item_title);
        ImageView pic = (ImageView) convertView.findViewById(R.id.iv_category_child_list_view_item_pic);
        TextView playCount = (TextView) convertView.findViewById(R.id.item_play_count);


        ResourceInfo item = list.get(position);
        // A blank filename shows as empty, and the tag carries the item's res_id.
        title.setText(StringUtils.isNotBlank(item.getOriginal_filename()) ? item.getOriginal_filename() : "");
        title.setTag(item.getRes_id());
        // A null count shows as "0".
        playCount.setText(item.getCount() == null ? "0" : String.valueOf(item.getCount()));

        if (StringUtils.isNotBlank(item.getPic_url())) {

            // Glide loads the URL built by ImageUtils, caches the 100x100 center-cropped result on
            // disk and shows a placeholder meanwhile. No cross-fade is requested here.
            String imageUrl = ImageUtils.getImageUrl(item.getPic_url());

            Glide.with(mContext)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .override(100, 100)
                    .centerCrop()
                    .placeholder(R.drawable.image_place_background)
                    .into(pic);
        } else {
            // Cancels any pending load on a recycled view before blanking it, so a previous row's
            // thumbnail cannot appear later.
            Glide.clear(pic);
            pic.setImageDrawable(null);
        }

        return convertView;
    }
}
