/*
 * Shows a fixed catalogue of four exchangeable goods from parallel arrays of titles, point prices
 * and struck-through market prices. getCount follows titles.length. The picture array is empty, so
 * the layout's own image stays in place.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qt49.android.qt49.R;

public class IntegralListAdapter extends BaseAdapter {

    private Context mContext;

    private String[] titles = {"中国移动  10元充值卡  全国各市通用","中国联通  10元充值卡  全国各市通用","进口宝马  X313款  xDrive20i 豪华型","北京奔驰  C级15款 C200 CGI 时尚型"};
    private String[] integrals = {"2200","2200","257000","345841"};
    private String[] marketPrices = {"￥10","￥10","￥10","￥10"};
    private int[] pics = {};

    public IntegralListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return titles.length;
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
            // A view is inflated only when none is reused; a reused one is bound again below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.integral_store_list_item_layout, null);
        }
        ImageView pic = (ImageView)convertView.findViewById(R.id.iv_integral_list_item_commodity_pic);
        TextView title = (TextView)convertView.findViewById(R.id.tv_integral_list_item_title);
        TextView integral = (TextView)convertView.findViewById(R.id.tv_integral_list_item_integral);
        TextView marketPrice = (TextView)convertView.findViewById(R.id.tv_integral_list_item_market_price);
        // setFlags replaces the paint's whole flag set with only the strike-through flag, which
        // draws the market price crossed out. It is set on every bind, reused rows included.
        marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The guard skips the picture when pics has no entry for this index. With the empty array
        // this holds for every row.
        if (position < pics.length) {
            pic.setImageResource(pics[position]);
        }
        title.setText(titles[position]);
        integral.setText(integrals[position]);
        marketPrice.setText(marketPrices[position]);
        return convertView;
    }
}
