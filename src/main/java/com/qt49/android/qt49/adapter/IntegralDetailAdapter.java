/*
 * Fills a points-history list from three fixed parallel arrays of names, point changes and times,
 * one row per index. getCount uses names.length, so integrals and times must have at least that
 * many entries. Negative changes get their own text colour.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qt49.android.qt49.R;

public class IntegralDetailAdapter extends BaseAdapter {

    private String[] names = {"回复主题123432","发贴","发教程","兑换BMW","发教程","发贴","发贴","发贴","发贴","发贴","发贴","发贴"};
    private String[] integrals = {"+2","+5","+10","-105221","+10","+5","+5","+5","+5","+5","+5","+5"};
    private String[] times = {"2015-02-30","2015-02-30","2015-02-30","2015-02-30","2015-02-30","2015-02-30","2015-02-30","2015-02-30","2015-02-30","2015-02-30","2015-02-30","2015-02-30"};
    private Context context;

    public IntegralDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return names.length;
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
        // A new row is inflated on every call and convertView is not used. This is why a positive
        // entry needs no colour reset: it never inherits a colour from an earlier row.
        View convertView_ = LayoutInflater.from(context).inflate(R.layout.integral_detail_list_item_layout, null);
        TextView name = (TextView)convertView_.findViewById(R.id.tv_integral_detail_item_name);
        TextView integral = (TextView)convertView_.findViewById(R.id.tv_integral_detail_item_integral);
        TextView time = (TextView)convertView_.findViewById(R.id.tv_integral_detail_item_time);
        name.setText(names[position]);
        time.setText(times[position]);
        String curr = integrals[position];
        // A change counts as negative only by its leading "-" character, for example "-105221".
        // Those rows get the ARGB text colour 0xFF82B24C, and other rows keep the layout's colour.
        if (curr.startsWith("-") ) {
            int textColor = 0xFF82B24C;
            integral.setTextColor(textColor);
            integral.setText(curr);
        } else {
            integral.setText(curr);
        }
        return convertView_;
    }
}
