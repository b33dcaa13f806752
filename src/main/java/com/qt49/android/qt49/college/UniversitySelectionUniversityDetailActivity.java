/*
 * Shows a university's detail screen: the launching intent supplies the logo and name, then a
 * background thread posts the Base64-encoded name to the "bkdx.getCollegeInfo" service and sends
 * the first returned record to a handler. The handler fills in the location, type, founding date,
 * fee, reference site and admissions phone. It also stores the record id on the name view's tag
 * and in SimpleCache, and the comment button reads that tag. The admissions phone and the call
 * button each start a call intent.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.UniversitySelectionInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UniversitySelectionUniversityDetailActivity  extends  BaseActivity {
	private ImageView mBack;
	private ImageView mUniversityLogo;
	private TextView mUniversityName;
	private TextView mUniversityDetailsLocation ;
	private TextView  mUniversityDetailsUrl;
	private TextView  mUniversityDetailsType;
	private TextView  mUniversityCreatedTime;
	private TextView  mUniversityZsTel;
	private TextView  mStudyingFee;
	private Button mCommentApply;
	private Dialog mProgressDialog;
	private TextView mCallButton;
	
	/**
	 * Shared by the comment button and the admissions phone view; the comment case only prepares
	 * an intent, while the phone case starts its call itself.
	 */
	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent mIntent = null;
			switch (v.getId()) {
				case R.id.bt_comment_apply:
					// 高校信息尚未加载完成时不跳转
					Object currentCollegeId = mUniversityName.getTag();
					if (currentCollegeId != null) {
						mIntent = new Intent(getApplication(), CommentListActivity.class);
						mIntent.putExtra("college_id", currentCollegeId.toString());
					}
					break;
				case R.id.tv_university_details_zs_tel:
					if(!TextUtils.isEmpty( mUniversityZsTel.getText())){
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ mUniversityZsTel.getText().toString() ));
						startActivity(intent);
					}
					break;
			}
			
			// Only the comment case sets mIntent, and only when a load has tagged the name view.
			if (mIntent != null)
				startActivity(mIntent);
		}
	};
	
	/**
	 * Runs on the thread started in initialization and always sends exactly one message. Its what
	 * is 64 only when respCode is "490200" and respData parses to a non-empty list; on every other
	 * path it keeps obtainMessage's default of 0, which the handler uses only to close the
	 * progress dialog.
	 */
	Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("bkdx.getCollegeInfo");
			// Base64.DEFAULT appends a line break to the encoded name, and getBytes uses the
			// platform charset.
			params.put("b", Base64.encodeToString(mUniversityName.getText().toString().getBytes(), Base64.DEFAULT));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if(StringUtils.isNotBlank(resp)){
				try {
					JSONObject j = JSONObject.parseObject(resp); 
					String respCode =  j.getString("respCode");
					String respData = j.getString("respData");
					
					if(StringUtils.equals("490200", respCode)){//请求处理成功
						if(StringUtils.isNotBlank(respData)){
							List<UniversitySelectionInfo> list = JSON.parseArray(respData, UniversitySelectionInfo.class);
							if((list!=null)&&(list.size()>0)){
								msg.what = 64;
								msg.obj = list.get(0);
							}else{
								showToast("暂无数据");
							}
						}else{
							showToast("暂无数据");
						}
					}else{
						showToast(j.getString("respInfo"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("查询失败");
				}
			}else{
				showToast("查询失败");
			}
			
			// Sent on every path so the handler closes the progress dialog even after a failed
			// query.
			mHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	
		setContentView(R.layout.university_selection_university_detail_layout);
		
		Intent intent = this.getIntent();
		if(intent!=null){
			// The logo arrives as a Bitmap parcelable, and the name is later used as the query
			// key.
			Bitmap bm = (Bitmap) intent.getParcelableExtra("university_logo");
			String university_name = intent.getStringExtra("university_name");
			
			mUniversityLogo = (ImageView) findViewById(R.id.iv_university_selection_detail_university_logo);
			mUniversityName = (TextView) findViewById(R.id.tv_university_selection_detail_university_name);
			
			mUniversityLogo.setImageBitmap(bm);
			mUniversityName.setText(university_name);
		}
		// Must come after the name is set, because it starts the thread that reads the name view's
		// text.
		initialization();
		// 添加 头部和菜单
		initTopReturn(UniversitySelectionUniversityDetailActivity.this, null);
		initTopMenu(UniversitySelectionUniversityDetailActivity.this, "xuexi");
	}

	private void initialization() {
		mUniversityDetailsLocation = (TextView) findViewById(R.id.tv_university_details_location);
		if(mUniversityDetailsLocation != null){
			mUniversityDetailsLocation.getPaint().setFakeBoldText(true);
		}
		mUniversityDetailsUrl = (TextView) findViewById(R.id.tv_university_details_url);
		mUniversityDetailsType = (TextView) findViewById(R.id.tv_university_details_type);
		mUniversityCreatedTime = (TextView) findViewById(R.id.tv_university_details_university_created_time);
		mUniversityZsTel = (TextView) findViewById(R.id.tv_university_details_zs_tel);
		mStudyingFee = (TextView) findViewById(R.id.tv_university_detials_studying_fee);
		mCommentApply = (Button)findViewById(R.id.bt_comment_apply);
		mProgressDialog = createProgressDialog(getApplication());
		// 添加监听器
		mCommentApply.setOnClickListener(listener);
		
		Thread t = new Thread(mRunnable);
		t.start();
		// 添加 电话监听器
		mUniversityZsTel.setOnClickListener(listener);
		
		mCallButton = (TextView) findViewById(R.id.btn_call);
		mCallButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dials the button's text as-is, with no empty check, unlike the admissions phone
				// case.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mCallButton.getText()));
				startActivity(intent);
				
			}
		});
		
	}
	
	Handler mHandler = new SimpleHandler(this);
	
	/**
	 * Holds the activity weakly so a pending message does not keep a finished activity alive; once
	 * it is collected, messages are passed to the base class untouched.
	 */
	private static class SimpleHandler extends Handler {
		WeakReference<UniversitySelectionUniversityDetailActivity> mActivity;
		SimpleHandler(UniversitySelectionUniversityDetailActivity activity){
			mActivity = new WeakReference<UniversitySelectionUniversityDetailActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			UniversitySelectionUniversityDetailActivity curr = mActivity.get();
			if (curr == null) {
				super.handleMessage(msg);
				return;
			}
			// Runs for every message, so the dialog closes whether or not data arrived.
			curr.destoryProgressDialog(curr.mProgressDialog);
			
			switch (msg.what) {
				case 64:
					curr.mProgressDialog.dismiss();
					UniversitySelectionInfo item = (UniversitySelectionInfo) msg.obj;
					/// 高校所属 省份
					String loc = "";
					if(StringUtils.isNotBlank(item.getCollege_province_name())){
						loc = item.getCollege_province_name();
					}
					if(StringUtils.isNotBlank(item.getCollege_province_name())&& StringUtils.isNotBlank(item.getCollege_city_name()) ){
						loc = loc + "-"+ item.getCollege_city_name();
					}else if(StringUtils.isNotBlank(item.getCollege_city_name())){
						loc = item.getCollege_city_name();
					}
						curr.mUniversityDetailsLocation.setText(loc);
						curr.mUniversityName.setTag(item.getId());
						// The comment button reads the id from the name view's tag, so the comment
						// list opens only after a successful load.
						SimpleCache.put("currentCollegeId",item.getId());
					// 重点类型
					if(StringUtils.isNotBlank(item.getProtected_type())){
						curr.mUniversityDetailsType.setText(item.getProtected_type());
					}
					// 高校创建时间
					if(StringUtils.isNotBlank(item.getCollege_created_date())){
						curr.mUniversityCreatedTime.setText(item.getCollege_created_date());
					}
					// 学费
					if(StringUtils.isNotBlank(item.getCurrent_study_fee())){
						curr.mStudyingFee.setText(item.getCurrent_study_fee());
					}
					// 参考网站
					curr.mUniversityDetailsUrl.setText(StringUtils.isNotBlank(item.getCollege_reference_url())?item.getCollege_reference_url():"");
					// 招生办电话
					if(StringUtils.isNotBlank(item.getRecruit_students())){
						// The field holds HTML, and only the text of its first <p> is used.
						// indexOf > 0 requires a label before the full-width colon, and a limit of
						// 2 splits only at the first colon. For example, "Tel：027-1234：5" yields
						// "027-1234：5".
						Document doc = Jsoup.parseBodyFragment(item.getRecruit_students());
						Elements list = doc.getElementsByTag("p");
						if((list!=null)&&(list.size()>0)){
							Element node = list.get(0);
							String value = node.text();
							if(StringUtils.isNotBlank(value)&&(value.indexOf("：")>0)){
								String tel = value.split("：", 2)[1];
								if(StringUtils.isNotBlank(tel)){
									curr.mUniversityZsTel.setText(tel);
								}
							}
						}
					}
					break;

			}
			super.handleMessage(msg);
		}
		
	};
}
