/*
 * Lists points-store goods with title, points, market price, VIP price and picture. addData
 * appends to the constructor's list in place and calls notifyDataSetChanged. getView picks the
 * layout variant by the hosting context when a row is first inflated. It then binds the fields and
 * turns a relative picture path into a full URL according to AppConfig.MODE before handing it to
 * ImageLoader.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.ImageLoader;
import com.qt49.android.qt49.config.AppConfig;
import com.qt49.android.qt49.config.ProductType;
import com.qt49.android.qt49.integral.IntegralStoreMoneyActivity;
import com.qt49.android.qt49.vo.IntegralStoreList;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 积分商城 列表 Adapter
 */
public class IntegralStoreListAdapter extends BaseAdapter {

    private Context mContext;
    private List<IntegralStoreList> list;

    public IntegralStoreListAdapter(Context mContext, List<IntegralStoreList> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public void addData(List<IntegralStoreList> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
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
        View view = convertView;
        ImageView pic;
        TextView title;
        TextView market_price;
        TextView integral;
        TextView vip_price;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.integral_store_list_view_item_layout, parent, false);
            // In IntegralStoreMoneyActivity the money section is hidden and the VIP price section
            // shown. This runs only on inflation, and recycled rows keep it because the adapter's
            // context never changes.
            if (mContext instanceof IntegralStoreMoneyActivity) {
                LinearLayout moneyHide = (LinearLayout)view.findViewById(R.id.integral_store_money_hide);
                moneyHide.setVisibility(View.GONE);
                LinearLayout vipHide = (LinearLayout)view.findViewById(R.id.integral_store_vip_price_hide);
                vipHide.setVisibility(View.VISIBLE);
            }
            pic = (ImageView)view.findViewById(R.id.iv_integral_store_item_pic);
            title = (TextView)view.findViewById(R.id.tv_integral_store_item_title);
            market_price = (TextView)view.findViewById(R.id.tv_integral_mark_price);
            integral = (TextView)view.findViewById(R.id.tv_integral_integral);
            vip_price = (TextView)view.findViewById(R.id.tv_integral_vip_price);
        } else {
            pic = (ImageView)view.findViewById(R.id.iv_integral_store_item_pic);
            title = (TextView)view.findViewById(R.id.tv_integral_store_item_title);
            market_price = (TextView)view.findViewById(R.id.tv_integral_mark_price);
            integral = (TextView)view.findViewById(R.id.tv_integral_integral);
            vip_price = (TextView)view.findViewById(R.id.tv_integral_vip_price);
        }
        IntegralStoreList item = list.get(position);
        if (StringUtils.isNotBlank(item.getGoods_name())) {
            title.setText(item.getGoods_name());
        } else {
            title.setText("");
        }
        // The goods id is stored as a string tag on the title. It must not be null here, since
        // toString is called on it directly.
        title.setTag(item.getGoods_id().toString());
        integral.setText(String.valueOf(item.getIntegral()));
        market_price.setText(String.valueOf(item.getMarket_price()));
        vip_price.setText(String.valueOf(item.getVip_price()));
        if (StringUtils.isNotBlank(item.getPic_url())) {
            String imageUrl = item.getPic_url();
            // URLs already starting with "http" (including https) are used as-is. Relative paths
            // get the server address, joined as AppConfig.MODE chooses.
            if (!StringUtils.startsWith(imageUrl, "http")) {
                // With getServerUrl() returning S and a path "img/a.jpg", developer and test modes
                // give "S/img/a.jpg". A mode matching none of the three leaves the relative path
                // unchanged.
                if (ProductType.DEVELOPER == AppConfig.MODE) {
                    imageUrl = AppConfig.getServerUrl() + "/" + imageUrl;
                } else if (ProductType.TEST == AppConfig.MODE) {
                    imageUrl = AppConfig.getServerUrl() + "/" + imageUrl;
                } else if (ProductType.RELEASE == AppConfig.MODE) {
                    // This join adds no "/" while the other two do, so the stored path is joined
                    // exactly as given.
                    imageUrl = AppConfig.getServerUrl() + imageUrl;
                }
            }
            // A new ImageLoader is created for every bound row that has a picture URL.
            ImageLoader loader = new ImageLoader(mContext);
            loader.DisplayImage(imageUrl, pic);
        } else {
            // A blank picture URL shows the ic_empty drawable, so a recycled row does not keep the
            // previous item's image.
            pic.setImageResource(R.drawable.ic_empty);
        }
        return view;
    }
}
