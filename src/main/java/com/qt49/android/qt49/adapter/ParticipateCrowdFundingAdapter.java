/*
 * Binds a list of crowdfunding participation records to list rows, inflating a new row for each
 * position. Each row shows a title, an order code, order and payment status labels, the support
 * amount and, when a picture path is present, a picture loaded with Glide. The adapter holds the
 * caller's list by reference, so addData, removeAll and remove act directly on that list.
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
import com.qt49.android.qt49.vo.ParticipateCrowdFundingInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ParticipateCrowdFundingAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * This is the same list object the constructor received, so changes made through this adapter
     * are seen by the caller and the other way round.
     */
    private List<ParticipateCrowdFundingInfo> list;

    public ParticipateCrowdFundingAdapter(Context context, List<ParticipateCrowdFundingInfo> list) {
        this.list = list;
        mContext = context;
    }

    /**
     * Appends to the held list, then notifies observers so the attached list view redraws with the
     * new count.
     */
    public void addData(List<ParticipateCrowdFundingInfo> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the held list, after which getCount returns 0.
     */
    public void removeAll() {
        list.clear();
    }

    public void remove(int position) {
        list.remove(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: every call inflates a new row, and parent is passed only for
        // layout params because attachToRoot is false.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_participate_crowd_funding, parent,
                false);
        ParticipateCrowdFundingInfo item = list.get(position);
        ImageView mImage = (ImageView) view.findViewById(R.id.crowd_funding_project_pic);
        TextView mTitle = (TextView) view.findViewById(R.id.item_title);
        TextView mOrderNo = (TextView) view.findViewById(R.id.item_participate_crowd_funding_order_no);
        TextView mOrderStatus = (TextView) view.findViewById(R.id.item_order_status);
        TextView mPaymentStauts = (TextView) view.findViewById(R.id.item_payment_status);
        TextView mSupportAmount = (TextView) view.findViewById(R.id.item_support_amount);

        mTitle.setText(item.getTitle());
        mOrderNo.setText(String.format(mContext.getString(R.string.participate_crowd_funding_order_no), item.getOrder_code()));
        // Order status "0" and "1" map to the two labels; any other value, null included, leaves
        // the label empty, since StringUtils.equals is null-safe.
        String status = "";
        if (StringUtils.equals("0", item.getOrder_status())) {
            status = "未完成";
        } else if (StringUtils.equals("1", item.getOrder_status())) {
            status = "已完成";
        }
        mOrderStatus.setText(String.format(mContext.getString(R.string.participate_crowd_funding_order_status), status));
        // Reset here so that an unmatched payment status shows an empty label instead of the order
        // status label.
        status = "";
        
        if (StringUtils.equals("0", item.getPayment_status())) {
            status = "未完成";
        } else if (StringUtils.equals("1", item.getPayment_status())) {
            status = "已完成";
        }
        mPaymentStauts.setText(String.format(mContext.getString(R.string.participate_crowd_funding_payment_status), status));
        mSupportAmount.setText(String.format(mContext.getString(R.string.participate_crowd_funding_support_amount), Integer.valueOf(item.getCrowd_money())));
        
        // No Glide request is made for a blank path, so the row keeps the layout's own image;
        // RESULT caches the cropped, resized image on disk.
        if (StringUtils.isNotBlank(item.getFront_pic_path())) {
            Glide.with(mContext).load(ImageUtils.getImageUrl(item.getFront_pic_path()))
                 .diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().placeholder(R.drawable.image_place_background)
                 .crossFade().into(mImage);
        }
        return view;
    }

}
