/*
 * Builds the advanced-search screen from two sources: a list of common categories fetched from the
 * server with "corepg.find", and the user's chosen tags. The chosen tags come from the shared
 * Constants.USER_SELECTED_TAGS map and from the "user_selected_tags" extra. Every chosen tag is
 * shown as a row, appended to userSelecteds as "id_value," and counted in userDefinedTagCount.
 * Tapping a category opens TagListActivity with that count, and the back button passes the
 * collected tags to SearchActivity and clears the shared selection collections. onCreate must call
 * init before processingUserSelectedTags, because the rows are added to a layout that init looks
 * up.
 */
package com.qt49.android.qt49.know;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.TagListActivity;
import com.qt49.android.qt49.constants.Constants;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.TagLibraryInfo;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AdvanceSearchActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "AdvanceSearchActivity";
	private LinearLayout mCommonCategories;//常用分类
	private LinearLayout mUserSelectedTags;//用户自选标签
	private Button mBack;
	
	/**
	 * Written by the background task and read in onPostExecute; it is set to true only when the
	 * response text fails to parse.
	 */
	private boolean isError = false;
	
	private Dialog mProgressDialog;
	
	private String user_selected_tags;
	
	/**
	 * Counts every row added to mUserSelectedTags, whether it came from the shared map or from the
	 * extra; it is sent to TagListActivity as "user_defined_tag_count".
	 */
	private int userDefinedTagCount = 0;//用户自定义标签数量
	
	/**
	 * Collects "id_value," for each chosen tag in display order; onClick strips the last comma
	 * before passing it on.
	 */
	private StringBuffer userSelecteds;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.know_advance_search);
        initTopMenu(this, "zhi");
        initTopReturn(this, null);
        
        user_selected_tags = getIntent().getStringExtra("user_selected_tags");
        userSelecteds = new StringBuffer();
        Log.v(TAG, "用户已选择的标签为：" + user_selected_tags);
        init();
        // Runs after init, so mUserSelectedTags is already looked up and the category fetch has
        // started; a null or blank extra adds no rows.
        processingUserSelectedTags(user_selected_tags);
    }
    
    /**
     * 处理用户已选择的标签
     * @param data
     */
    private void processingUserSelectedTags(String data){
    	// When the extra is blank nothing is shown, not even tags already held in the shared map.
    	if(StringUtils.isNotBlank(data)){
    		// StringUtils.split treats each character of the second argument as a separator, so
    		// any run of '$' splits the text and empty pieces are dropped; "3->Art$$$$$5->Music"
    		// gives ["3->Art", "5->Music"].
    		String[] tags = StringUtils.split(data, "$$$$$");
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		//加载用户预先选择的标签,预先加载用户
    		if(Constants.USER_SELECTED_TAGS != null && Constants.USER_SELECTED_TAGS.size() > 0){
    			// Tags chosen earlier are listed first; they are only read here and are not put
    			// into the map again.
    			for(Map.Entry<String,String> entry : Constants.USER_SELECTED_TAGS.entrySet()){
    				TextView mText = new TextView(this);
        			mText.setLayoutParams(lp);
        			mText.setBackgroundResource(R.drawable.know_advance_search_item_02);
    				mText.setText(entry.getValue());
    				mText.setTag(entry.getKey());
    				mText.setGravity(Gravity.CENTER_VERTICAL);
    				mText.setPadding(80, 0, 0, 0);
    				mText.setTextSize(16.0f);
    				mText.setTextColor(ColorStateList.valueOf(0xff4e4e4e));
    				mUserSelectedTags.addView(mText);//正式显示
    				userSelecteds.append(entry.getKey()).append("_").append(entry.getValue()).append(",");
    				//递增
    				userDefinedTagCount = userDefinedTagCount + 1;
    			}
    		}
    		
			for(int i=0; i<tags.length; i++){
				// Split once on the whole "->" separator. For example "3->Art" gives
				// ["3", "Art"]. Entries without a value are skipped.
				String[] child = StringUtils.splitByWholeSeparator(tags[i], "->", 2);
				System.out.println(tags[i]);
				if(child.length < 2){
					continue;
				}
				String id = child[0];
				String value = child[1];
				// An id already in the shared map is skipped, whether it was listed by the loop
				// above or appeared earlier in this string, so each id gets one row.
				if(Constants.USER_SELECTED_TAGS.containsKey(id)){
					continue;
				}
				TextView mText = new TextView(this);
    			mText.setLayoutParams(lp);
    			mText.setBackgroundResource(R.drawable.know_advance_search_item_02);
				mText.setText(value);
				mText.setTag(id);
				mText.setGravity(Gravity.CENTER_VERTICAL);
				mText.setPadding(80, 0, 0, 0);
				mText.setTextSize(16.0f);
				mText.setTextColor(ColorStateList.valueOf(0xff4e4e4e));
				mUserSelectedTags.addView(mText);
				// Recording the id here is what lets a repeated id later in the same string be
				// skipped.
				Constants.USER_SELECTED_TAGS.put(id, value);
				userSelecteds.append(id).append("_").append(value).append(",");
				//递增
				userDefinedTagCount = userDefinedTagCount + 1;
			}
    	}
    }
    
    private void init(){
    	mCommonCategories = (LinearLayout) findViewById(R.id.common_categories);
    	mUserSelectedTags = (LinearLayout) findViewById(R.id.user_selected_tags);
    	mBack = (Button) findViewById(R.id.selected_tag_back);
    	mProgressDialog = createProgressDialog(this);
    	mBack.setOnClickListener(this);
    	GetTagPrimaryList task = new GetTagPrimaryList();
		// From API 11, execute() runs tasks one at a time on a shared serial executor, so the pool
		// executor is used to let this fetch run alongside other tasks.
		if(Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else {
			task.execute();
		}
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.selected_tag_back:
				// Example: "3_Art,5_Music," becomes "3_Art,5_Music" once the last character is
				// cut; an empty buffer means no tag was loaded, and the user stays on this screen.
				String tagStr = userSelecteds.toString();
				if(StringUtils.isBlank(tagStr)){
					showToast("请至少选择一个标签");
				}else {
					tagStr = tagStr.substring(0, tagStr.length() -1);
					Log.v(TAG, "选择的标签为：" + tagStr);
					//清空数据
					Constants.USER_SELECTED_TAGS.clear();
					Constants.SELECTED_TAG.clear();
					Constants.SELECTED_LIST.clear();
					
					Intent mIntent = new Intent(this, SearchActivity.class);
					mIntent.putExtra("userSelectedTags", tagStr);
					startActivity(mIntent);
					finish();
				}
				
				break;
		}
	}
	
	private class GetTagPrimaryList extends AsyncTask<Void, Void, JSONObject>{

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			//1、定义参数并且发起网络请求
			Map<String,String> mParams = HttpUtils.getCommonMap("corepg.find");
			//2、获取结果并且解析
			String resp = HttpUtils.post(mParams);
			// A blank body yields null, which onPostExecute reports as a network problem.
			if(StringUtils.isBlank(resp)){
				//服务器可能连接失败，或者服务器繁忙，系统内部错误
				object = null;
			}else {
				try{
					object = JSONObject.parseObject(resp);
					isError = false;//说明没有出现异常
				}catch(Exception ex){
					Log.e(TAG, ex.getMessage());
					ex.printStackTrace();
					isError = true;//出现了异常
					object = null;
				}
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			//3、处理结果
			if(result == null){
				showToast(getString(R.string.network_not_connect_or_busy));
			}else {
				if(isError){
					showToast(getString(R.string.system_inner_error));
				}else {
					String respCode = result.getString("respCode");
					String respData = result.getString("respData");
					// Rows are built only for the success code "490200" with a non-blank respData;
					// any other reply leaves the category list empty without a message.
					if(StringUtils.equals("490200", respCode) && StringUtils.isNotBlank(respData)){
						List<TagLibraryInfo> list = JSON.parseArray(respData, TagLibraryInfo.class);
						if(list != null && list.size() > 0){
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							for(TagLibraryInfo ti : list){
								TextView mText = new TextView(AdvanceSearchActivity.this);
								mText.setLayoutParams(lp);
								mText.setBackgroundResource(R.drawable.tag_settings_12);
								mText.setText(ti.getGroup_name());
								mText.setPadding(60, 0, 20, 0);
								mText.setTextSize(18.0f);
								// The group key stored as the view tag is read back by the click
								// handler below and sent as "tag_key".
								mText.setTag(ti.getGroup_key());
								mText.setTextColor(ColorStateList.valueOf(0xff656565));
								mText.setGravity(Gravity.CENTER_VERTICAL);
								mText.setOnClickListener(new View.OnClickListener(){

									@Override
									public void onClick(View v) {
										TextView mView = (TextView) v;
										String tagKey = v.getTag().toString();
										Intent mIntent = new Intent(AdvanceSearchActivity.this, TagListActivity.class);
										mIntent.putExtra("tag_key", tagKey);//获取相应的标签的信息
										// userDefinedTagCount is read when the row is tapped, so
										// it includes every row added by
										// processingUserSelectedTags.
										mIntent.putExtra("user_defined_tag_count", userDefinedTagCount);
										mIntent.putExtra("mobile", getUserInfo().getMobile());//用户手机号
										mIntent.putExtra("from", 2458);
										mIntent.putExtra("tag_name", mView.getText().toString());
										startActivity(mIntent);
									}
									
								});
								mCommonCategories.addView(mText);
							}
						}
					}
				}
			}
		}
		
	} 

}
