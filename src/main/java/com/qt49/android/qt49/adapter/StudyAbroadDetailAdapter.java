/*
 * Expandable list for one StudyingAbroad entry with three fixed groups: average cost, success rate
 * and description. Each group holds a single child with that field's text. getChild picks the
 * field by group position and getChildView shows it. getGroupView draws the title from TITLES with
 * an expand arrow.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.vo.StudyingAbroad;

import org.apache.commons.lang.StringUtils;

/**
 * 留学信息 (国家或学校): 平均费用、成功率、简介各为一组, 展开后显示内容
 */
public class StudyAbroadDetailAdapter extends BaseExpandableListAdapter {

	/**
	 * The group order here must match the cases in getChild: 0 is cost, 1 is rate and 2 is
	 * description.
	 */
	private static final String[] TITLES = { "平均费用", "成功率", "简介" };

	private Context mContext;
	private StudyingAbroad studyingAbroad;

	public StudyAbroadDetailAdapter(Context mContext, StudyingAbroad studyingAbroad) {
		this.mContext = mContext;
		this.studyingAbroad = studyingAbroad;
	}

	@Override
	public int getGroupCount() {
		return TITLES.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return TITLES[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		switch (groupPosition) {
		case 0:
			return StringUtils.defaultString(studyingAbroad.getAvgCost());
		case 1:
			// 成功率为百分数
			return StringUtils.isBlank(studyingAbroad.getSuccessRate()) ? "" : studyingAbroad.getSuccessRate() + "%";
		// Group 2, and any higher position, falls through to the description.
		default:
			return StringUtils.defaultString(studyingAbroad.getDescript());
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.study_abroad_detail_group_item_layout, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.tv_study_abroad_detail_item_title);
		// The arrow is "▼ " when the group is open and "▶ " when it is closed, e.g. "▶ 成功率".
		title.setText((isExpanded ? "▼ " : "▶ ") + getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.study_abroad_detail_child_item_layout, parent, false);
		}
		TextView content = (TextView) convertView.findViewById(R.id.tv_study_abroad_detail_item_content);
		content.setText(getChild(groupPosition, childPosition).toString());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are for display only and cannot be selected.
		return false;
	}
}
