/*
 * Shows knowledge topics as rows with a picture, a shortened title and a publish date. addData,
 * removeAll and remove edit the constructor's list in place and each calls notifyDataSetChanged.
 * getView also stores the whole item as a JSON string in the title's tag, so code holding the view
 * can rebuild the full KnowInfo from it.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.vo.KnowInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class KnowListAdapter extends BaseAdapter {

    private Context mContext;
    private List<KnowInfo> list;

    public KnowListAdapter(Context mContext, List<KnowInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void addData(List<KnowInfo> data) {
        this.list.addAll(data);
        notifyDataSetChanged();
    }
    public void removeAll() {
        this.list.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Removal is by index, so a position outside the list throws IndexOutOfBoundsException.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.know_list_item_layout, parent, false);
        }
        ImageView knowPic = (ImageView)convertView.findViewById(R.id.iv_know_item_pic);
        TextView knowTitle = (TextView)convertView.findViewById(R.id.tv_know_item_title);
        TextView publishTime = (TextView)convertView.findViewById(R.id.tv_know_item_publish_time);
        KnowInfo item = list.get(position);
        String titleStr = StringUtils.isNotBlank(item.getTitle()) ? item.getTitle() : "";
        // Titles of 20 characters or more are cut to their first 20 and given "...". A
        // 25-character title becomes 23 characters, and a title of exactly 20 still gets the
        // "...".
        if (titleStr.length() >= 20) {
            titleStr = StringUtils.substring(item.getTitle(),0,20) + "...";
        }
        knowTitle.setText(titleStr);
        // fastjson serialises the full KnowInfo, not the shortened title, so the tag holds every
        // field that has a getter.
        String knowItem = JSONObject.toJSON(item).toString();
        knowTitle.setTag(knowItem);
        publishTime.setText(StringUtils.isNotBlank(item.getCre_date()) ? item.getCre_date() : "");
        // The cover path goes through ImageUtils first, and a blank result skips Glide.
        String imageUrl = ImageUtils.getImageUrl(item.getCore_url());
        if (StringUtils.isNotBlank(imageUrl)) {
            // DiskCacheStrategy.RESULT stores the transformed, sized image on disk, so repeat
            // scrolling decodes from that rather than the original.
            Glide.with(mContext).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade().into(knowPic);
        } else {
            Glide.clear(knowPic); // a recycled row drops the previous topic's picture
        }
        return convertView;
    }
}
