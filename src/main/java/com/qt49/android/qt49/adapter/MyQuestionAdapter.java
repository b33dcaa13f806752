/*
 * Lists Question items as rows with a title and a creation time, recycling rows through a tagged
 * ViewHolder. The adapter keeps the list it is given, so addData appends to the caller's own list
 * and then tells the ListView to redraw.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.vo.Question;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 我的提问列表: 问题标题和提问时间
 */
public class MyQuestionAdapter extends BaseAdapter {

	private Context context;
	private List<Question> questions;

	public MyQuestionAdapter(Context context, List<Question> questions) {
		this.context = context;
		this.questions = questions;
	}

	/**
	 * Each call appends after the rows already shown rather than replacing them.
	 */
	public void addData(List<Question> data) {
		this.questions.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_question_list_item_layout, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_my_question_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_my_question_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Question question = questions.get(position);
		// A null title or date becomes empty text, so a recycled row never keeps the previous
		// question's values.
		holder.title.setText(StringUtils.defaultString(question.getTitle()));
		holder.time.setText(StringUtils.defaultString(question.getCre_date()));
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView time;
	}
}
