/*
 * Binds society university records to rows showing a picture, a name and a preview count. addData
 * appends records in place and then calls notifyDataSetChanged. The list passed in is kept by
 * reference, and no method removes records. For each position, getView inflates a row if none is
 * recycled and looks up its three child views. It then writes the name, id tag and count, and
 * builds a full picture URL from a relative or absolute pic_url before handing it to a new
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
import com.qt49.android.qt49.vo.SocietyUniversityInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SocietyUniversityAdapter extends BaseAdapter {
	private Context mContext;
	private List<SocietyUniversityInfo> list;
	public SocietyUniversityAdapter(Context mContext,List<SocietyUniversityInfo> list){
		this.mContext  = mContext;
		this.list = list;
		
	}
	@Override
	public int getCount() {
		return list.size();
	}

	//添加数据
	public void addData(List<SocietyUniversityInfo> list){
		this.list.addAll(list);
		this.notifyDataSetChanged();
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
		ImageView picture;
		TextView universityTitle;
		TextView universityPlayTimes;
		// Both branches look up the same three child views; only the inflation differs.
		if(convertView == null){
			convertView =  LayoutInflater.from(this.mContext).inflate(R.layout.society_university_list_view_item_layout, parent,false);
			picture = (ImageView) convertView.findViewById(R.id.iv_society_unversity_item_pic);
			universityTitle = (TextView) convertView.findViewById(R.id.tv_society_unversity_item_title);
			universityPlayTimes = (TextView) convertView.findViewById(R.id.tv_society_university_play_times);
		}else{
			picture = (ImageView) convertView.findViewById(R.id.iv_society_unversity_item_pic);
			universityTitle = (TextView) convertView.findViewById(R.id.tv_society_unversity_item_title);
			universityPlayTimes = (TextView) convertView.findViewById(R.id.tv_society_university_play_times);
		}
		//获取具体的记录信息数据
		SocietyUniversityInfo info = this.list.get(position);
		// A blank name clears the title text.
		if(StringUtils.isNotBlank(info.getGxyl_name())){
			universityTitle.setText(info.getGxyl_name());
		}else{
			universityTitle.setText("");
		}
		// gxyl_id must not be null, since toString is called on it; its string form is kept in the
		// title's tag.
		universityTitle.setTag(info.getGxyl_id().toString());
		if(info.getPreview_counts() != null){
			universityPlayTimes.setText(String.valueOf(info.getPreview_counts()));
		}else{
			// A null preview count shows "0", otherwise its decimal text, so 15 shows "15".
			universityPlayTimes.setText("0");
		}
		if(StringUtils.isNotBlank(info.getPic_url())){
			//加载网络图片
			String url = info.getPic_url();
			// Only relative paths get the server address, joined as AppConfig.MODE chooses. The
			// development and test joins add "/". The release join does not, so its path must
			// start with "/". A mode outside these three leaves the URL relative.
			if(!StringUtils.startsWith(url, "http")){
				//开发环境
				if (ProductType.DEVELOPER == AppConfig.MODE) {
					// With server address S and pic_url "img/a.png", this gives "S/img/a.png",
					// while a pic_url beginning "http" is passed on unchanged.
					url = AppConfig.getServerUrl() + "/" + url;
				}else if (ProductType.TEST == AppConfig.MODE) {// 测试环境
					url = AppConfig.getServerUrl() + "/" + url;
				}else if(ProductType.RELEASE == AppConfig.MODE){
					url = AppConfig.getServerUrl() + url;
				}
			}
			
			// A new ImageLoader is created for every row bound.
			ImageLoader loader = new ImageLoader(mContext);
			loader.DisplayImage(url, picture);
		}else {
			// A blank pic_url loads nothing and shows the ic_empty drawable instead.
			picture.setImageResource(R.drawable.ic_empty);
		}
		return convertView;
	}
}
