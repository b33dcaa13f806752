/*
 * Spinner adapter for ProvinceInfo items. ArrayAdapter inflates and recycles the rows, and each
 * row's text is then overwritten with the province name instead of the item's toString.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.qt49.android.qt49.vo.ProvinceInfo;

import java.util.List;

/**
 * 省份下拉框: 行布局由调用者给出 (如 simple_spinner_item), 每行显示省份名称
 */
public class ProvinceListAdapter extends ArrayAdapter<ProvinceInfo> {

	public ProvinceListAdapter(Context context, int resource, List<ProvinceInfo> provinces) {
		super(context, resource, provinces);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires the given row layout to be a single TextView.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getPname());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The open drop-down list shows the same province name.
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItem(position).getPname());
		return view;
	}
}
