/*
 * Binds a list of balance detail records to list rows and fills four text views per row from the
 * record at that position. A recycled row is reused when the list view supplies one. The adapter
 * keeps the caller's list by reference. addData, removeAll and remove change that list and then
 * call notifyDataSetChanged so the list view redraws. getItem and getItemId both return the
 * position, not the record.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.vo.BalanceDetailInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BalanceDetailListAdapter extends BaseAdapter
{

	private Context mContext;

	/**
	 * Held by reference, so changes made here show in the caller's list too.
	 */
	private List<BalanceDetailInfo> list;

	public BalanceDetailListAdapter(Context mContext,
			List<BalanceDetailInfo> list)
	{
		this.mContext = mContext;
		this.list = list;
	}

	public void addData(List<BalanceDetailInfo> list)
	{

		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	public void removeAll()
	{
		this.list.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * The position must be from 0 to size-1, or List.remove throws IndexOutOfBoundsException.
	 */
	public void remove(int position)
	{
		this.list.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return this.list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		View view = convertView;

		if (view == null)
		{

			view = LayoutInflater.from(mContext).inflate(
					R.layout.balance_detail_list_item_layout, parent, false);
		}

		TextView detail_des = (TextView) view
				.findViewById(R.id.tv_balance_detail_item_title);
		TextView flag = (TextView) view
				.findViewById(R.id.tv_balance_detail_item_flag);
		TextView score = (TextView) view
				.findViewById(R.id.tv_balance_detail_item_score);
		TextView credate = (TextView) view
				.findViewById(R.id.tv_balance_detail_item_create_time);

		// The position comes from the list view and stays below getCount.
		BalanceDetailInfo item = this.list.get(position);

		detail_des.setText(item.getType_details());

		// Only "N" and "Y" set the sign. Any other value, including null, leaves the flag text as
		// the reused view last showed it.
		if (StringUtils.equals(item.getAdd_flag(), "N"))
			flag.setText("-");

		if (StringUtils.equals(item.getAdd_flag(), "Y"))
			flag.setText("+");

		// Shown without a sign; the sign goes in the separate flag view.
		score.setText(String.valueOf(item.getMoney_num()));

		// A blank date writes empty text, so a recycled row does not keep its previous date.
		credate.setText(StringUtils.isNotBlank(item.getCre_date()) ? item
				.getCre_date() : "");

		return view;
	}

}
