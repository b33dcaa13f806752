/*
 * Binds country records to the rows of a college list, each showing a flag and a country name. The
 * constructor keeps the caller's list by reference only when it holds records. A null or empty
 * list is replaced by a new ArrayList, so getCount returns 0 instead of failing, and later
 * additions to the caller's empty list are not seen here. No method adds or removes records.
 * getView resolves a relative flag path according to AppConfig.MODE and hands it to a new
 * ImageLoader.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.ImageLoader;
import com.qt49.android.qt49.config.AppConfig;
import com.qt49.android.qt49.config.ProductType;
import com.qt49.android.qt49.vo.StudyingAbroad;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * StudyingAbroadCollegeListAdapter -- 属于列表视图view的adapter
 */

public class StudyingAbroadCollegeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<StudyingAbroad> list;
	public StudyingAbroadCollegeListAdapter(Context mContext,List<StudyingAbroad> list){
		this.mContext = mContext;
		this.list = list;
		// The replacement list is private to this adapter, so it never gains items.
		if(this.list == null || this.list.isEmpty())
			this.list = new ArrayList<>();
	}
	@Override
	public int getCount() {
		return list.size();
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
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.studying_abroad_college_child_list_item_layout, parent, false);
		}
		ImageView countryLogo = (ImageView) convertView.findViewById(R.id.iv_studying_abroad_college_item_logo);
		TextView studyAbroadCollege = (TextView) convertView.findViewById(R.id.tv_studying_abroad_college_item_college_name);
		StudyingAbroad sa = this.list.get(position);//获取具体的record
		String picUrl = sa.getFlag();
		//加载网络图片
		if(StringUtils.isNotBlank(picUrl)){
			// The flag path gets the same per-mode prefix as the other adapters. A blank flag
			// skips loading and clears the logo.
			if(!StringUtils.startsWith(picUrl, "http")){
				//开发环境
				if (ProductType.DEVELOPER == AppConfig.MODE) {
					// In development mode with server address S, the flag path "flags/x.png"
					// becomes "S/flags/x.png".
					picUrl = AppConfig.getServerUrl() + "/" + picUrl;
				}else if (ProductType.TEST == AppConfig.MODE) {// 测试环境
					picUrl = AppConfig.getServerUrl() + "/" + picUrl;
				}else if(ProductType.RELEASE == AppConfig.MODE){
					picUrl = AppConfig.getServerUrl() + picUrl;
				}
			}
			// A new ImageLoader is created for each bound row.
			ImageLoader imageLoader = new ImageLoader(mContext);
			imageLoader.DisplayImage(picUrl, countryLogo);
		}else{
			countryLogo.setImageDrawable(null);
		}
		studyAbroadCollege.setText(sa.getCountryName());
		// The country code is kept in the name view's tag.
		studyAbroadCollege.setTag(sa.getCountry_code());
		return convertView;
	}

}
