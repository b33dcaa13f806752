/*
 * Binds each reward tier of a crowd-funding project to a row showing its amount, support counts
 * and reward text, and sends the row's support button either to login or to the support screen.
 * getView formats the row's strings from the PayBackInfo at that position. The click listener
 * keeps that item and asks getUserInfo whether a user is known, which checks the in-memory
 * SimpleCache entry before the saved user file. The list is held by reference and is never changed
 * here.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.crowd.CrowdFundingToSupportActivity;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.utils.UserInfoUtils;
import com.qt49.android.qt49.vo.PayBackInfo;
import com.qt49.android.qt49.vo.UserInfo;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class CrowdFundingPayBackAdapter extends BaseAdapter {

    private Context mContext;
    private List<PayBackInfo> list;

    public CrowdFundingPayBackAdapter(Context mContext, List<PayBackInfo> list) {
        this.mContext = mContext;
        this.list = list;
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
        if (convertView == null) {
            // A recycled convertView is reused as is. Inflating with the parent but attachToRoot
            // false lets the parent's layout params apply without adding the row to it twice.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_crown_project_pay_back_layout, parent, false);
        }
        TextView mSupport = (TextView)convertView.findViewById(R.id.tv_item_support);
        TextView mSupportInfo = (TextView)convertView.findViewById(R.id.tv_item_crowd_funding_support_info);
        TextView expectFee = (TextView)convertView.findViewById(R.id.tv_item_expect_fee);
        TextView deliveryTime = (TextView)convertView.findViewById(R.id.tv_item_delivery_return_time);
        TextView mMark = (TextView)convertView.findViewById(R.id.tv_item_crowd_funding_mark);
        Button toSupport = (Button)convertView.findViewById(R.id.bt_item_to_support);
        // Declared final because the click listener below captures it, so each button acts on the
        // tier it was last bound to.
        final PayBackInfo item = list.get(position);
        // This is the remaining figure shown next to the count, for example support_counts 10 and
        // count 3 give times 7.
        int times = Integer.valueOf(item.getSupport_counts()) - Integer.valueOf(item.getCount());
        // The string resource is a format pattern filled with the money as a long, then parsed as
        // HTML, so the resource text can carry markup such as colour or bold.
        mSupport.setText(Html.fromHtml(String.format(mContext.getString(R.string.crowd_funding_support_title),Long.valueOf(item.getCrowd_money()))));
        // The pattern takes two integers in this order: the count first and the computed remainder
        // second.
        mSupportInfo.setText(Html.fromHtml(String.format(mContext.getString(R.string.crowd_funding_support_info),Integer.valueOf(item.getCount()),Integer.valueOf(times))));
        // A blank reward text is set to an empty string rather than skipped, so a recycled row
        // never keeps the previous tier's text.
        mMark.setText(StringUtils.isBlank(item.getReward_desc())? "":item.getReward_desc());
        // A new listener is set on every bind, replacing the one a recycled row had, so the button
        // always uses the current item.
        toSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No user from cache or file means not logged in, so the login screen is opened
                // instead of the support flow.
                if (getUserInfo() == null) {
                    Intent mIntent=new Intent(mContext,LoginActivity.class);
                    mContext.startActivity(mIntent);
                } else {
                    if (getUserInfo() == null) {
                        Intent mIntent=new Intent(mContext,LoginActivity.class);
                        Toast.makeText(mContext, "请先登录！", Toast.LENGTH_SHORT).show();
                        mContext.startActivity(mIntent);
                    } else {
                        // The extras "crowdFundingId" and "crowdFundingSupportMoney" carry the
                        // tier's id and amount to the support screen under these exact keys.
                        Intent mIntent = new Intent(mContext, CrowdFundingToSupportActivity.class);
                        mIntent.putExtra("crowdFundingId",item.getId());
                        mIntent.putExtra("crowdFundingSupportMoney",item.getCrowd_money());
                        mContext.startActivity(mIntent);
                    }

                }
            }
        });

        return convertView;
    }
    /**
     * Returns the cached UserInfo if present, otherwise parses the saved file. A missing file
     * yields null. A value parsed from the file is not put back into SimpleCache here, so every
     * call without a cache entry reads the file again.
     */
    private UserInfo getUserInfo() {
        // 从缓存中获取用户信息
        Object cache = SimpleCache.get("user_info");
        UserInfo info = null;
        if (cache != null) {
            info = (UserInfo) cache;
        } else {
            InputStream in = null;
            try {
                in = mContext.openFileInput("qt49_user_info_json");
                info = UserInfoUtils.toUserInfo(in);
            } catch (FileNotFoundException e) {
                // no saved user info: treated as not logged in
            }
        }
        return info;
    }

    /**
     * Shows a short toast with the text of the given string resource.
     */
    private void showToast(int resId) {
        Toast.makeText(mContext, mContext.getString(resId), Toast.LENGTH_SHORT).show();
    }

}
