/*
 * Binds tags to rows that show each tag's property value and highlight it when
 * Constants.SELECTED_TAG has that value as a key. That shared map is read on every bind, so a
 * change to it shows only after the rows are redrawn, for example through notifyDataSetChanged.
 * removeAll and remove do nothing on a null or empty list, and otherwise they edit the list in
 * place and notify.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.constants.Constants;
import com.qt49.android.qt49.vo.TagLibraryInfo;

import java.util.List;

/**
 * 标签列表adapter
 */
public class TagListAdapter extends BaseAdapter {
	private Context mContext;
	private List<TagLibraryInfo> libraries;
	public TagListAdapter(Context mContext, List<TagLibraryInfo> libraries){
		this.mContext = mContext;
		this.libraries = libraries;
	}
	//移除所有的item项
	public void removeAll(){
		if(this.libraries != null && !this.libraries.isEmpty()){
			libraries.clear();
			this.notifyDataSetChanged();
		}
	}
	
	public void remove(int position){
		if(this.libraries != null && !this.libraries.isEmpty()){
			// The guard covers only an empty list; position must still be in range, or List.remove
			// throws IndexOutOfBoundsException.
			libraries.remove(position);
			this.notifyDataSetChanged();
		}
	}
	
	 /**
	  *  仅当当前列表未包含全部新的item项时才添加
	  */
	public void addAll(List<TagLibraryInfo> libraries){
		// Adds the whole batch when any item is missing by equals, so duplicates are appended: [a,
		// b] plus [b, c] gives [a, b, b, c]. An empty batch is always contained and adds nothing.
		if(!this.libraries.containsAll(libraries)){
			this.libraries.addAll(libraries);
			this.notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return this.libraries.size();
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
		if(convertView == null){
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_tag_list_layout, parent, false);
		}
		TagLibraryInfo info = this.libraries.get(position);
		TextView mTag = (TextView) convertView.findViewById(R.id.tv_item_tag_name);
	
		mTag.setBackground(null);
		//绘制标签
		mTag.setText(info.getProperty_value());
		mTag.setTag(info.getPid());
		// Every bind sets the background, so a recycled row never keeps another tag's highlight.
		if(Constants.SELECTED_TAG.containsKey(info.getProperty_value())){
			
			mTag.setBackgroundColor(0xFFF98A11);
		}else{
			mTag.setBackground(null);
		}
		
		return convertView;
	}

}
