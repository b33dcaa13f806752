/*
 * Shows ShareHobbyInfo entries as rows with a department name and a logo loaded by Glide. Each
 * name view carries department_code as its tag. addData, removeAll and remove change the list
 * passed to the constructor in place and call notifyDataSetChanged.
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
import com.qt49.android.qt49.vo.ShareHobbyInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 分享-爱好具体功能点击后的目录结果Adapter
 *
 */
public class ShareHobbyPrimaryListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ShareHobbyInfo> list;

    public ShareHobbyPrimaryListAdapter(Context mContext,List<ShareHobbyInfo> list){
        this.mContext = mContext;
        this.list = list;
    }

    public void addData(List<ShareHobbyInfo> list) {
        // Appends to the constructor's list object, so the caller's list grows too.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.share_hobby_list_view_item, parent, false);
        }

        ImageView hobbyLogo = (ImageView) convertView.findViewById(R.id.iv_share_hobby_logo);
        TextView hobbyName = (TextView) convertView.findViewById(R.id.tv_share_hobby_item_name);


        ShareHobbyInfo item = list.get(position);
        // A blank name shows as empty. The department_code is kept on the view as its tag.
        hobbyName.setText(StringUtils.isNotBlank(item.getDepartment_name()) ? item.getDepartment_name() : "");
        hobbyName.setTag(item.getDepartment_code());

        if (StringUtils.isNotBlank(item.getPic_url())) {

            String imageUrl = ImageUtils.getImageUrl(item.getPic_url());

            // Logos are requested at 50x50, smaller than the thumbnails in the other lists, with
            // the transformed result cached on disk and a cross-fade once loaded.
            Glide.with(mContext)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .override(50, 50)
                    .centerCrop()
                    .placeholder(R.drawable.image_place_background)
                    .crossFade()
                    .into(hobbyLogo);
        } else {
            // Cancels any pending load on a recycled view. Unlike the other lists, a missing
            // picture shows the placeholder drawable instead of an empty view.
            Glide.clear(hobbyLogo);
            hobbyLogo.setImageResource(R.drawable.image_place_background);
        }

        return convertView;
    }
}
