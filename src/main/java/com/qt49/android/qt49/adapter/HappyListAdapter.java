/*
 * Shows a changeable list of HappyInfo entries as rows with a picture, a title and a praise count.
 * addData appends, cleanAll empties, and clean drops one index. Each of these edits the list
 * passed to the constructor in place and then calls notifyDataSetChanged so the list view redraws
 * from it. getView stores each item's id on the title view and its type on the count view as tags.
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
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.vo.HappyInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HappyListAdapter extends BaseAdapter {

    private Context mContext;
    private List<HappyInfo> list;

    public HappyListAdapter(Context mContext, List<HappyInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void addData(List<HappyInfo> data) {
        this.list.addAll(data);
        notifyDataSetChanged();
    }

    public void cleanAll() {
        list.clear();
        notifyDataSetChanged();
    }

    public void clean(int position) {
        // This removes by index, so a position outside the list throws IndexOutOfBoundsException.
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the HappyInfo; callers wanting the entry must read it
        // from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.share_category_child_list_view_item, parent, false);
        }
        ImageView pic = (ImageView)convertView.findViewById(R.id.iv_category_child_list_view_item_pic);
        TextView title = (TextView)convertView.findViewById(R.id.tv_category_child_list_view_item_title);
        TextView playCount = (TextView)convertView.findViewById(R.id.item_play_count);
        HappyInfo item = list.get(position);
        // The stored pic_url is turned into a loadable URL by ImageUtils before the blank check
        // below.
        String imageUrl = ImageUtils.getImageUrl(item.getPic_url());
        title.setText(StringUtils.isNotBlank(item.getGxyl_name()) ? item.getGxyl_name() : "");
        title.setTag(item.getGxyl_id());
        playCount.setTag(item.getJt_type());
        // A null praise sum shows as "0" instead of the text "null".
        playCount.setText(item.getPraisesum()==null? "0" : String.valueOf(item.getPraisesum()));
        // Glide is called only for a non-blank URL. Otherwise the placeholder is shown.
        if (StringUtils.isNotBlank(imageUrl)) {
            Glide.with(mContext).load(imageUrl).centerCrop().placeholder(R.drawable.image_place_background).crossFade().into(pic);
        } else {
            // Clearing cancels any load still aimed at this recycled ImageView, so an earlier
            // row's picture cannot arrive after the placeholder is set.
            Glide.clear(pic);
            pic.setImageResource(R.drawable.image_place_background);
        }
        return convertView;
    }
}
