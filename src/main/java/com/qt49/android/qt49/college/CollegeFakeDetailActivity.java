/*
 * Shows the details of one university, looked up by name. onCreate reads the name from the
 * fakeUniversityName extra. initialization binds the text views, shows a progress dialog and
 * starts a thread running mRunnable. The runnable posts the Base64-encoded name and sends the
 * response to SimpleHandler. The handler parses the JSON, takes the first entry, trims its web
 * address and fills the views. Tapping the phone view starts a call, but only when the number
 * passes MobileUtils.isMobile.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.MobileUtils;
import com.qt49.android.qt49.vo.FakeUniversity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CollegeFakeDetailActivity extends BaseActivity {

	private TextView mUniversityName;
	
	private TextView mUniversityLocation;
	
	private TextView mUniversityUrl;
	
	private TextView mUniversityTel;
	
	private TextView mUniversityDesc;
	
	private String mFakeUniversityName;
	
	private ImageView mBack;
	
	private Dialog mProgressDialog;
	
	/**
	 * Only the phone view is routed here. Its text must pass MobileUtils.isMobile before an
	 * ACTION_CALL intent with a tel: URI is built. Otherwise no intent is created and nothing
	 * starts.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {		
		
			Intent mIntent = null;
			
			switch (v.getId()) {
			case R.id.tv_fake_university_tel:
				
				String phoneNum = mUniversityTel.getText().toString();
				
				if(MobileUtils.isMobile(phoneNum)){
					Uri smsToUri = Uri.parse("tel:" + phoneNum);  
					mIntent = new Intent(Intent.ACTION_CALL, smsToUri);
				}
				break;

			default:
				break;
			}
			
			 if(mIntent != null) {
				 startActivity(mIntent);	
			 }
			
		
		}
	};

	/**
	 * Runs on the thread started in initialization, so the blocking network post stays off the UI
	 * thread. Results come back through mHandler.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			Map<String, String> params = HttpUtils
					.getCommonMap("xjdx.getValue");

			// The name is sent under key b as the Base64 of its bytes. Base64.DEFAULT ends the
			// output with a newline and wraps long output.
			params.put("b",
					Base64.encodeToString(mFakeUniversityName.getBytes(),
							Base64.DEFAULT));

			String resp = HttpUtils.post(params);
			// On an empty response, what stays 0 and the handler ignores the message. The progress
			// dialog is dismissed whenever any message arrives.
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				msg.what = 53;
				msg.obj = resp;
			} else {
				showToast("数据查询失败");
			}
			mHandler.sendMessage(msg);

		}
	};

	/**
	 * The handler holds the activity only through a WeakReference, so a queued message cannot keep
	 * a destroyed activity alive. It is built while the activity is being constructed, so its
	 * messages run on that thread's looper.
	 */
	private Handler mHandler = new SimpleHandler(this);

	static class SimpleHandler extends Handler {

		WeakReference<CollegeFakeDetailActivity> mActivity;

		SimpleHandler(CollegeFakeDetailActivity activity) {
			mActivity = new WeakReference<CollegeFakeDetailActivity>(activity);
		}

		public void handleMessage(Message msg) {

			CollegeFakeDetailActivity current = mActivity.get();
			if (current == null) {
				return;
			}
			if (current.mProgressDialog != null) {
				current.mProgressDialog.dismiss();
			}

			switch (msg.what) {
			case 53:

				// msg.obj holds the raw response string that the runnable attached under code 53.
				JSONObject json = JSONObject.parseObject(msg.obj.toString());

				String respCode = json.getString("respCode");

				String respData = json.getString("respData");

				// respData is parsed as a list of FakeUniversity only when respCode equals
				// "490200". Any other code leaves the views unchanged.
				if (StringUtils.equals("490200", respCode)) {


					if (StringUtils.isNotBlank(respData)) {
						List<FakeUniversity> list = JSON.parseArray(respData, FakeUniversity.class);

						if (list != null && list.size() > 0) {
							// Only the first entry is shown, and any further entries are ignored.
							FakeUniversity item = list.get(0);

							current.mProgressDialog.dismiss();
							
							String url = item.getUrl();
							
							// cut the address off at its domain suffix
							if(StringUtils.isNotBlank(url)){
								
								if(url.indexOf(".com") > 0){
									url = url.substring(0,url.lastIndexOf(".com"));
								}else if(url.indexOf(".org") > 0){
									url = url.substring(0,url.lastIndexOf(".org"));
								}else if(url.indexOf(".edu") > 0){
									url = url.substring(0,url.lastIndexOf(".edu"));
								}else if(url.indexOf(".cn") > 0){
									url = url.substring(0,url.lastIndexOf(".cn"));
								}else if(url.indexOf(".cc") > 0){
									url = url.substring(0,url.lastIndexOf(".cc"));
								}else if(url.indexOf(".net") > 0){
									url = url.substring(0,url.lastIndexOf(".net"));
								}
								item.setUrl(url);
							}
							
							// A blank or missing field is shown as an empty string instead of null
							// or whitespace.
							current.mUniversityName.setText(StringUtils.isNotBlank(item.getName())?item.getName():"");
							current.mUniversityLocation.setText(StringUtils.isNotBlank(item.getAddress())?item.getAddress():"");
							current.mUniversityUrl.setText(StringUtils.isNotBlank(item.getUrl())?item.getUrl():"");
							current.mUniversityTel.setText(StringUtils.isNotBlank(item.getPhone())?item.getPhone():"");
							current.mUniversityDesc.setText(StringUtils.isNotBlank(item.getDescription())?item.getDescription():"");

						}

					}
				}

				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.college_fake_detail_layout);
		if(getIntent() != null){
			
			// Stays null when the extra is absent.
			mFakeUniversityName = getIntent().getStringExtra("fakeUniversityName");
			
		}
		initialization();
		initTopReturn(this,null);
		initTopMenu(this, "xuexi");
	}

	private void initialization() {
		
		
		mUniversityName = (TextView) findViewById(R.id.tv_fake_university_name);
		mUniversityLocation = (TextView) findViewById(R.id.tv_fake_university_location);
		mUniversityUrl = (TextView) findViewById(R.id.tv_fake_university_url);
		mUniversityTel = (TextView) findViewById(R.id.tv_fake_university_tel);
		mUniversityDesc = (TextView) findViewById(R.id.tv_fake_university_desc);
		
		mProgressDialog = createProgressDialog(this);
		// The dialog is shown before the thread starts. The handler dismisses it on any message,
		// including the empty-response message with what 0.
		mProgressDialog.show();
		mUniversityTel.setOnClickListener(listener);
		Thread t = new Thread(mRunnable);
		t.start();
		
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from staying attached to the activity window after it
		// is destroyed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}


	

}
