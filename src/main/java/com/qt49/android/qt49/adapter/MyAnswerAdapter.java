/*
 * Binds a list of Answer items to ListView rows. Each row shows the asker's photo, the question
 * title, the answer date and the answer text, with a delete button. The adapter keeps the list it
 * was given and changes it in place through addData, remove and removeAll. Each of these calls
 * notifyDataSetChanged so the list view rebinds. Tapping delete opens a confirm dialog; its
 * positive button calls remove for the position the row was bound to, then shows a toast. No
 * request is sent, so deletion only changes the local list.
 */
package com.qt49.android.qt49.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.ImageLoader;
import com.qt49.android.qt49.config.AppConfig;
import com.qt49.android.qt49.config.ProductType;
import com.qt49.android.qt49.vo.Answer;

import java.util.List;

/**
 * 
 *
 * @project COM.QT49.ANDROID.QT49
 * @description 我的回答—类别 ListView Adapter
 */
public class MyAnswerAdapter extends BaseAdapter {
	
	private static final String TAG = "MyAnswerAdapter";
	
	private Context context;
	/**
	 * The caller's list object itself is kept, so later changes from either side show in the rows.
	 * It must not be null, since getCount calls size on it.
	 */
	private List<Answer> answers;
	
	public MyAnswerAdapter(Context context, List<Answer> answers) {
		this.context = context;
		this.answers = answers;
	}
	
	/**
	 * @description 添加数据
	 */
	public void addData(List<Answer> answers) {
		// New answers are appended, also when the current list is empty. On a null list the call
		// does nothing.
		if (null != this.answers) {
			this.answers.addAll(answers);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * @description 删除一条数据
	 */
	public void remove(int position) {
		// The size check only covers the empty case. A position outside the list still makes
		// List.remove throw.
		if (null != answers && answers.size() > 0) {
			answers.remove(position);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * @description 删除所有数据
	 */
	public void removeAll() {
		if (null != answers && answers.size() > 0) {
			answers.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the Answer at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		final Button answerDelete;
		
		// Rows handed back by the list view are reused, and only a missing view is inflated.
		// Passing parent with attach false keeps the item layout's own layout parameters.
		if (null == view) {
			view = LayoutInflater.from(context).inflate(R.layout.my_answer_list_item_layout, parent, false);
		}
			
		ImageView user_logo = (ImageView) view.findViewById(R.id.iv_my_answer_list_user_logo);
		
		TextView question_name = (TextView) view.findViewById(R.id.tv_my_answer_question_name);
		
		TextView answer_time = (TextView) view.findViewById(R.id.tv_my_answer_answer_time);
		
		TextView answer_result = (TextView) view.findViewById(R.id.tv_my_answer_result);
		
		// 删除我的回答按钮
		answerDelete = (Button) view.findViewById(R.id.bt_my_answer_delete);
		
		Answer answer = answers.get(position);
		
		String user_logo_url = answer.getPhotopath();
		// getPhotopath must not be null. A path that does not start with "http" gets the server
		// address, joined as AppConfig.MODE chooses. In any other mode it is passed on unchanged.
		if (!user_logo_url.startsWith("http")) {
			// 开发
			if (ProductType.DEVELOPER == AppConfig.MODE) {
				// For example, a path "img/a.png" becomes the server URL plus "/img/a.png" in
				// developer and test modes, and the server URL plus "img/a.png" in release mode.
				user_logo_url = AppConfig.getServerUrl() + "/" + user_logo_url;
			}
			// 测试
			else if (ProductType.TEST == AppConfig.MODE) {
				user_logo_url = AppConfig.getServerUrl() + "/" + user_logo_url;
			}
			// 发布
			else if (ProductType.RELEASE == AppConfig.MODE) {
				user_logo_url = AppConfig.getServerUrl() + user_logo_url;
			}
		}
		
		ImageLoader loader = new ImageLoader(context);
		loader.DisplayImage(user_logo_url, user_logo);
		
		question_name.setText(answer.getTitle());
		
		answer_time.setText(answer.getAns_date_str());
		
		answer_result.setText(answer.getAns());
		
		// 点击删除我的回答
		answerDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				
				builder.setTitle(context.getApplicationContext().getString(R.string.app_name));
				builder.setMessage("确定要删除？");
				
				// 删除我的回答
				builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// remove calls notifyDataSetChanged, so the rows rebind and every later
						// answer moves up by one position.
						remove(position);
						Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
					}
				});
				
				builder.setNegativeButton("取消", null);
				builder.create();
				
				builder.show();
			}
		});
		
		return view;
	}
}
