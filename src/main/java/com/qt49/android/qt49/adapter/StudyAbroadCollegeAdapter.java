/*
 * Expandable list over StudyingAbroad entries in which every group has exactly one child, and both
 * stand for the same entry. The group row shows the country name with an arrow for its expanded
 * state. The child row shows the cost, the success rate and the flag image. Tapping a child starts
 * StudyingAbroadDetailsDetailActivity with the entry's name, its code and the logo bitmap as
 * currently drawn.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.ImageLoader;
import com.qt49.android.qt49.college.StudyingAbroadDetailsDetailActivity;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.vo.StudyingAbroad;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 留学国家的学校列表: 每所学校一组, 展开后显示校徽、平均费用和成功率, 点击打开学校详情
 */
public class StudyAbroadCollegeAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<StudyingAbroad> colleges;

	public StudyAbroadCollegeAdapter(Context mContext, List<StudyingAbroad> colleges) {
		this.mContext = mContext;
		this.colleges = colleges;
	}

	@Override
	public int getGroupCount() {
		return colleges.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// There is always one child, so childPosition is 0 and getChild ignores it.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return colleges.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the same entry as getGroup.
		return colleges.get(groupPosition);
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
		// Ids are positions, so they stay stable only while the list is unchanged.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.study_abroad_college_group_item_layout, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_study_abroad_college_item_name);
		// "▼ " marks an expanded group and "▶ " a collapsed one; a null country name leaves only
		// the arrow.
		name.setText((isExpanded ? "▼ " : "▶ ") + StringUtils.defaultString(colleges.get(groupPosition).getCountryName()));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.study_abroad_college_child_item_layout, parent, false);
		}
		final ImageView logo = (ImageView) convertView.findViewById(R.id.iv_study_abroad_college_item_logo);
		TextView cost = (TextView) convertView.findViewById(R.id.tv_study_abroad_college_item_cost);
		TextView rate = (TextView) convertView.findViewById(R.id.tv_study_abroad_college_item_rate);
		final StudyingAbroad college = colleges.get(groupPosition);
		cost.setText("平均费用：" + StringUtils.defaultString(college.getAvgCost()));
		// The rate gets a percent sign: "85" shows as "成功率：85%", and a blank rate shows as "成功率："
		// alone.
		rate.setText("成功率：" + (StringUtils.isBlank(college.getSuccessRate()) ? "" : college.getSuccessRate() + "%"));
		// The placeholder is set first, so a recycled child never shows the previous entry's flag
		// while the new one loads.
		logo.setImageResource(R.drawable.image_place_background);
		if (StringUtils.isNotBlank(college.getFlag())) {
			ImageLoader imageLoader = new ImageLoader(mContext);
			imageLoader.DisplayImage(ImageUtils.getImageUrl(college.getFlag()), logo);
		}
		// 学校详情页以 country_ 开头的键读取学校名称、代码和校徽
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, StudyingAbroadDetailsDetailActivity.class);
				// Enabling the drawing cache lets getDrawingCache below return a bitmap of the
				// logo as it currently appears.
				logo.setDrawingCacheEnabled(true);
				mIntent.putExtra("country_name", college.getCountryName());
				mIntent.putExtra("country_code", college.getCountry_code());
				mIntent.putExtra("country_logo_image", logo.getDrawingCache());
				mContext.startActivity(mIntent);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
