/*
 * Binds vote results to list rows: each row shows the option's 1-based number and text, a progress
 * bar from 0 to 100, and the count with its share of totalVote. Rows reuse their inflated views
 * through a ViewHolder kept in the view's tag.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.vo.VoteInfo;

import java.util.List;

/**
 * 投票结果: 每个选项的票数及其占总票数的比例
 */
public class VoteListAdapter extends BaseAdapter {

	private Context mContext;
	private List<VoteInfo> votes;
	// 总票数
	private int totalVote;

	/**
	 * votes is stored as passed, so getCount and getView read the caller's list. A totalVote of 0
	 * or less makes every row show 0%.
	 */
	public VoteListAdapter(Context mContext, List<VoteInfo> votes, int totalVote) {
		this.mContext = mContext;
		this.votes = votes;
		this.totalVote = totalVote;
	}

	@Override
	public int getCount() {
		return votes.size();
	}

	@Override
	public Object getItem(int position) {
		return votes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder, so only a fresh row is inflated and has
		// its child views looked up.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.vote_list_item_layout, parent, false);
			holder = new ViewHolder();
			holder.option = (TextView) convertView.findViewById(R.id.tv_vote_item_option);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.pb_vote_item_count);
			holder.count = (TextView) convertView.findViewById(R.id.tv_vote_item_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VoteInfo vote = votes.get(position);
		// 选项从 1 开始编号, 与投票页一致
		holder.option.setText((position + 1) + "." + vote.getVote());
		holder.option.setTextColor(mContext.getResources().getColor(R.color.vote_options_text_color));
		// A null count is shown as 0 votes.
		int count = vote.getVote_count() == null ? 0 : vote.getVote_count();
		// Integer division truncates: 3 of 8 votes gives 300 / 8 = 37%.
		int percent = totalVote > 0 ? count * 100 / totalVote : 0;
		holder.bar.setMax(100);
		holder.bar.setProgress(percent);
		holder.count.setText(count + "票 (" + percent + "%)");
		return convertView;
	}

	static class ViewHolder {
		TextView option;
		ProgressBar bar;
		TextView count;
	}
}
