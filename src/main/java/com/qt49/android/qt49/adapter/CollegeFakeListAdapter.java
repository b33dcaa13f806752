/*
 * Lists FakeUniversity records, showing each one's name and area in a recycled or newly inflated
 * row. Each row's detail text opens CollegeFakeDetailActivity and passes the record's name and id
 * as intent extras. addData appends to the caller's list, which the adapter holds by reference,
 * and then notifies the list view. getItem returns the position rather than the record.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.college.CollegeFakeDetailActivity;
import com.qt49.android.qt49.vo.FakeUniversity;

import java.util.List;

public class CollegeFakeListAdapter extends BaseAdapter
{

	private Context mContext;

	private List<FakeUniversity> list;

	public CollegeFakeListAdapter(Context mContext,
			List<FakeUniversity> list)
	{
		this.mContext = mContext;
		this.list = list;
	}

	public void addData(List<FakeUniversity> list)
	{
		this.list.addAll(list);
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
	public View getView(final int position,
			View convertView, ViewGroup parent)
	{

		View view = convertView;

		if (view == null)
		{

			view = LayoutInflater.from(mContext).inflate(
					R.layout.college_fake_list_item_layout, parent, false);
		}
			
		TextView collegeName =  (TextView)view.findViewById(R.id.tv_college_fake_list_item_college_name);
		TextView location =     (TextView)view.findViewById(R.id.tv_college_fake_list_item_location);
		TextView detail =       (TextView)view.findViewById(R.id.tv_college_fake_list_item_go_detail);

		// Final so the click listener captures this row's record. A recycled row gets a new
		// listener on every bind, so a tap never opens a record the row showed earlier.
		final FakeUniversity item = this.list.get(position);
		
		collegeName.setText(item.getName());
		location.setText(item.getArea());
		
		detail.setTag(item.getName());
		detail.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The extra keys are plain strings, so whatever reads them must use exactly these
				// names.
				Intent mIntent = new Intent(mContext,CollegeFakeDetailActivity.class);
				mIntent.putExtra("fakeUniversityName", item.getName());
				mIntent.putExtra("fake_university_id", item.getId());
				
				mContext.startActivity(mIntent);
			}
		});
		return view;
	}
}
