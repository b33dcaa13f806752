/*
 * Shows ResultShareInfo entries as rows with a praise count, a name and a thumbnail loaded by
 * Glide. Each row's title view carries the item's gxyl_id as its tag. addData, removeAll and
 * remove change the list passed to the constructor in place, then call notifyDataSetChanged so the
 * ListView redraws.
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
import com.qt49.android.qt49.vo.ResultShareInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 分享结果-按钮点击后的结果Adapter
 *
 */
public class ResultShareListAdapter extends BaseAdapter {

    private static final String TAG = "ResultShareListAdapter";
    private Context mContext;
    private List<ResultShareInfo> list;

    public ResultShareListAdapter(Context mContext,List<ResultShareInfo> list){
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Appends to the same list object the constructor received, so the caller's list grows too.
     */
    public void addData(List<ResultShareInfo> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void removeAll() {
        this.list.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes by index, and an out-of-range position throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.result_share_list_view_item_layout, parent, false);
        }

        TextView praisesum = (TextView) convertView.findViewById(R.id.result_share_list_item_praisesum);
        ImageView pic_url = (ImageView) convertView.findViewById(R.id.iv_category_child_list_view_item_pic);
        TextView title = (TextView) convertView.findViewById(R.id.tv_category_child_list_view_item_title);


        ResultShareInfo item = list.get(position);
        // A null praise count shows as "0", and a blank name shows as empty.
        praisesum.setText(item.getPraisesum() == null ? "0" : String.valueOf(item.getPraisesum()));
        title.setText(StringUtils.isNotBlank(item.getGxyl_name()) ? item.getGxyl_name() : "");
        // Tags the title view with the item's gxyl_id.
        title.setTag(item.getGxyl_id());

        if (StringUtils.isNotBlank(item.getPic_url())) {

            // ImageUtils.getImageUrl turns the stored pic_url into the address Glide loads. Glide
            // caches the transformed 100x100 center-cropped result on disk and shows a
            // placeholder, then a cross-fade.
            String imageUrl = ImageUtils.getImageUrl(item.getPic_url());
            Glide.with(mContext)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .override(100, 100)
                    .centerCrop()
                    .placeholder(R.drawable.image_place_background)
                    .crossFade()
                    .into(pic_url);
        } else {
            // Clearing cancels any pending load on a recycled view, so an earlier row's image
            // cannot arrive later. The view is then left empty.
            Glide.clear(pic_url);
            pic_url.setImageDrawable(null);
        }


        return convertView;
    }
}
