/*
 * Displays a grid or list of images from ResourceInfo entries, one ImageView per row. addData,
 * removeAll and remove edit the list passed to the constructor in place and each calls
 * notifyDataSetChanged. getView loads the row's absolute URL through ImageUtils and Glide, keeping
 * the downloaded source on disk, and shows the placeholder for rows without a URL.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.vo.ResourceInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ImageResourceAdapter extends BaseAdapter {

    private Context mContext;
    private List<ResourceInfo> resources;

    public ImageResourceAdapter(Context mContext, List<ResourceInfo> resources) {
        this.mContext = mContext;
        this.resources = resources;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    public void addData(List<ResourceInfo> resources) {
        this.resources.addAll(resources);
        notifyDataSetChanged();
    }

    public void removeAll() {
        this.resources.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Index-based removal, so a position outside the list throws IndexOutOfBoundsException.
        this.resources.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the other adapters here, this returns the ResourceInfo itself, so callers can
        // cast the result.
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_resources, parent, false);
        }
        ResourceInfo res = resources.get(position);
        ImageView image = (ImageView)convertView.findViewById(R.id.item_image);
        // Rows with a blank URL skip loading and show the placeholder.
        if (StringUtils.isNotBlank(res.getAbsolute_url())) {
            String imageUrl = ImageUtils.getImageUrl(res.getAbsolute_url());
            // DiskCacheStrategy.SOURCE keeps the original downloaded data on disk rather than the
            // resized result, so the same image shown at other sizes needs no new download.
            Glide.with(mContext).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.image_place_background).crossFade().into(image);
        } else {
            Glide.clear(image);
            image.setImageResource(R.drawable.image_place_background);
        }
        return convertView;
    }
}
