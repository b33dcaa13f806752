/*
 * Shows ScoreDetailInfo entries as rows with a description, a sign, an amount and a creation date.
 * The amount and the sign sit in separate views, so the sign comes only from add_flag. addData,
 * removeAll and remove change the constructor's list in place and notify the ListView.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.vo.ScoreDetailInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 笑益分详细Adapter
 *
 */
public class ScoreDetailListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ScoreDetailInfo> list;

    public ScoreDetailListAdapter(Context mContext,List<ScoreDetailInfo> list){
        this.mContext = mContext;
        this.list = list;
    }

    public void addData(List<ScoreDetailInfo> list) {
        // Appends to the list the constructor received, so the caller's list changes as well.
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
            // Inflates without attaching to the parent, because the ListView adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.score_detail_list_item_layout, parent, false);
        }

        TextView detail_des = (TextView) convertView.findViewById(R.id.tv_score_detail_item_title);
        TextView flag = (TextView) convertView.findViewById(R.id.tv_score_detail_item_flag);
        TextView score = (TextView) convertView.findViewById(R.id.tv_score_detail_item_score);
        TextView credate = (TextView) convertView.findViewById(R.id.tv_score_detail_item_create_time);


        ScoreDetailInfo item = list.get(position);
        detail_des.setText(item.getType_details());
        // An add_flag of "N" shows a minus sign and "Y" shows a plus sign. Any other value shows no
        // sign.
        flag.setText("");
        if(StringUtils.equals(item.getAdd_flag(),"N")){
            flag.setText("-");
        }

        if(StringUtils.equals(item.getAdd_flag(),"Y")){
            flag.setText("+");
        }
        // The amount is shown unsigned. For example, add_flag "N" with score_num 10 displays "-"
        // and "10" in their own views.
        score.setText(String.valueOf(item.getScore_num()));
        // A blank or null date shows as empty.
        credate.setText(StringUtils.isNotBlank(item.getCre_date()) ? item.getCre_date() : "");

        return convertView;
    }


}
