/*
 * Binds study-abroad country records to rows showing a flag, a country name, an average cost and a
 * success rate. The caller's list is kept by reference. addData ignores a null or empty list and
 * otherwise appends and calls notifyDataSetChanged, so the list view redraws only when something
 * was added. getView fills a recycled or new row from the record at the position. It resolves a
 * relative flag path against the server address and hands the result to a new ImageLoader.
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

import java.util.List;

public class StudyingAbroadAdapter extends BaseAdapter {
	private Context mContext;
	private List<StudyingAbroad> foreigns;
	public StudyingAbroadAdapter(Context mContext,List<StudyingAbroad> foreigns){
		this.mContext = mContext;
		this.foreigns = foreigns;
		
	}
	@Override
	public int getCount() {
		return this.foreigns.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//直接添加数据
	public void addData(List<StudyingAbroad> list){
		// Returning early skips notifyDataSetChanged when there is nothing to add.
		if(list == null || list.isEmpty())
			return;
		this.foreigns.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.studying_abroad_list_item_layout, parent, false);
		}
		ImageView countryLogo = (ImageView) convertView.findViewById(R.id.iv_studying_abroad_list_item_country_logo);
		TextView countryName = (TextView) convertView.findViewById(R.id.tv_studying_abroad_list_item_country_name);
		TextView fee = (TextView) convertView.findViewById(R.id.tv_studying_abroad_list_item_fee);
		TextView rate = (TextView) convertView.findViewById(R.id.tv_study_abroad_list_item_success_rate);
		//获取具体的数据记录值
		StudyingAbroad streaming = foreigns.get(position);
		countryName.setText(streaming.getCountryName());
		// The country code is kept in the name view's tag.
		countryName.setTag(streaming.getCountry_code());
		fee.setText(String.valueOf(streaming.getAvgCost()));
		// Shows the rate's string form with "%" appended.
		rate.setText(streaming.getSuccessRate()+"%");
		// getFlag must not return null, because startsWith is called on the result with no blank
		// check first.
		String countryUrl = streaming.getFlag();//具体国家的旗帜的url
		//加载本地或者，网络图片
		if(!countryUrl.startsWith("http")){
			//开发环境
			if (ProductType.DEVELOPER == AppConfig.MODE) {
				// Relative flag paths get the server address, joined as AppConfig.MODE chooses.
				// The release join adds no "/", so the flag path needs a leading "/". An unlisted
				// mode leaves the path unchanged.
				countryUrl = AppConfig.getServerUrl() + "/" + countryUrl;
			}else if (ProductType.TEST == AppConfig.MODE) {// 测试环境
				// For a flag path "flags/x.png" in test mode with server address S, the URL
				// becomes "S/flags/x.png".
				countryUrl = AppConfig.getServerUrl() + "/" + countryUrl;
			}else if(ProductType.RELEASE == AppConfig.MODE){
				countryUrl = AppConfig.getServerUrl() + countryUrl;
			}
		}
		// A new ImageLoader is created on every bind.
		ImageLoader loader = new ImageLoader(this.mContext);
		loader.DisplayImage(countryUrl, countryLogo);
		
		
		return convertView;
	}

}
