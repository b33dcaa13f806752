/*
 * Groups admission records by major name and shows one row per major, with each record's province
 * and average score on its own line. Records arrive as maps from major name to record list. put
 * merges them into a LinkedHashMap plus a names list that fixes the row order, so later pages
 * extend existing rows instead of duplicating them.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.vo.UniversityMajor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 高校专业录取: 每行一个专业, 列出各省份的平均分
 */
public class UniversityMajorListAdapter extends BaseAdapter {

	private Context mContext;
	// 专业名称, 按加入顺序
	private List<String> names = new ArrayList<String>();
	/**
	 * Keyed by the same strings as names; put and removeAll change the two together.
	 */
	private Map<String, List<UniversityMajor>> majors = new LinkedHashMap<String, List<UniversityMajor>>();

	public UniversityMajorListAdapter(Context mContext, Map<String, List<UniversityMajor>> maps) {
		this.mContext = mContext;
		put(maps);
	}

	/**
	 * A major already listed gets the new page's provinces appended to its row.
	 */
	public void addData(Map<String, List<UniversityMajor>> maps) {
		put(maps);
		notifyDataSetChanged();
	}

	public void removeAll() {
		names.clear();
		majors.clear();
		notifyDataSetChanged();
	}

	private void put(Map<String, List<UniversityMajor>> maps) {
		for (Map.Entry<String, List<UniversityMajor>> entry : maps.entrySet()) {
			// Example: a first page {计算机: [北京]} and a next page {计算机: [上海], 数学: [广东]} give row 0
			// 计算机 with 北京 then 上海, and row 1 数学.
			if (majors.containsKey(entry.getKey())) {
				majors.get(entry.getKey()).addAll(entry.getValue());
			} else {
				names.add(entry.getKey());
				// The incoming list is copied, so later appends go into this adapter's list and
				// never into the caller's map.
				majors.put(entry.getKey(), new ArrayList<UniversityMajor>(entry.getValue()));
			}
		}
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole record list of that row's major.
		return majors.get(names.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.university_major_item_layout, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_university_major_item_name);
			holder.scores = (TextView) convertView.findViewById(R.id.tv_university_major_item_scores);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = names.get(position);
		holder.name.setText(name);
		// 每个省份一行: 省份  平均分
		StringBuilder sb = new StringBuilder();
		for (UniversityMajor major : majors.get(name)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			// Each record adds one line, for example "北京  平均分：600".
			sb.append(major.getProvince_name()).append("  平均分：").append(major.getAvg_score());
		}
		holder.scores.setText(sb.toString());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView scores;
	}
}
