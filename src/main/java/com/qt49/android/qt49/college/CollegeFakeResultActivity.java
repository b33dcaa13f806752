/*
 * Shows whether a university name is recorded as fake and lets the user check another name.
 * onCreate takes the name from the fake_university_name extra. initilization binds the views, sets
 * the reference link text and calls loadData, which shows a dialog and runs mRunnable on a new
 * thread. The runnable posts the Base64-encoded name and forwards any non-empty response to
 * SimpleHandler. The handler writes the name and one of three verdicts, and shows or hides the
 * complaint button. The apply view checks a new name the same way as the search screen, stores it
 * in fakeUniversityName and calls loadData again.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.ChineseProcessor;
import com.qt49.android.qt49.utils.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CollegeFakeResultActivity extends BaseActivity {

	private ImageView mBack;

	private TextView mResultFakeUniversityName;

	private EditText mFakeUniversityName;

	private TextView mFakeUniversityResult;

	/**
	 * Shared between the click listener, which writes it, and the worker thread, which reads it
	 * when building the request.
	 */
	private String fakeUniversityName;

	private Button fakeComplaint;

	private LinearLayout mFakeUniversityCheck;

	private TextView fakeCollegeReferencesUrl;

	private Dialog mProgressDialog;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = null;

			switch (v.getId()) {
			case R.id.bt_college_fake_apply:

				if (TextUtils.isEmpty(mFakeUniversityName.getText())) {
					showToast("大学名称不能为空");
					return;
				}

				if (StringUtils.isBlank(mFakeUniversityName.getText().toString())) {
					showToast("大学名称不能为空");
					return;
				}

				if(!ChineseProcessor.isHasChinese(mFakeUniversityName.getText().toString())) {
					showToast("虚假大学名称查询目前仅支持中文,请重新输入");
					return;
				}

				// The name is stored before loadData so that the new thread sends this value
				// rather than the previous one.
				fakeUniversityName = mFakeUniversityName.getText().toString();

				loadData();
				break;

			case R.id.bt_college_fake_result_complaints:
				intent = new Intent(getApplication(),CollegeFakeComplaintsActivity.class);
				break;
			default:
				break;
			}

			if(intent != null){
				startActivity(intent);
			}
		}

	};

	/**
	 * Each call creates a new dialog and replaces mProgressDialog. The handler dismisses whichever
	 * dialog the field holds when the message arrives.
	 */
	private void loadData() {
		mProgressDialog = createProgressDialog(this);
		showProgressDialog(mProgressDialog);
		Thread t = new Thread(mRunnable);
		t.start();
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			Map<String, String> params = HttpUtils
					.getCommonMap("xjdx.getVitual");

			params.put("b",
					Base64.encodeToString(fakeUniversityName.getBytes(),
							Base64.DEFAULT));

			String resp = HttpUtils.post(params);
			// For an empty response, what stays 0, so the handler's default branch only dismisses
			// the dialog.
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isNotBlank(resp)) {
				msg.what = 54;
				msg.obj = resp;
			} else {
				showToast("查询失败");
			}
			mHandler.sendMessage(msg);

		}
	};

	private Handler mHandler = new SimpleHandler(this);

	static class SimpleHandler extends Handler {

		WeakReference<CollegeFakeResultActivity> mActivity;

		SimpleHandler(CollegeFakeResultActivity activity) {
			mActivity = new WeakReference<CollegeFakeResultActivity>(activity);
		}

		public void handleMessage(Message msg) {

			CollegeFakeResultActivity current = mActivity.get();
			if (current == null) {
				return;
			}

			switch (msg.what) {
			case 54:

				JSONObject json = JSONObject.parseObject(msg.obj.toString());

				String respCode = json.getString("respCode");

				// fastjson's getIntValue reads a missing value as 0, and that leads to the third
				// verdict below.
				int respData = json.getIntValue("respData");

				int flag = json.getIntValue("flag");

				// The name is written before the code is checked, so it appears even when respCode
				// does not match.
				current.mResultFakeUniversityName
						.setText(current.fakeUniversityName);

				current.mProgressDialog.dismiss();

				if (StringUtils.equals("490200", respCode)) {

					System.out.println("respData----------111" + respData);

					// respData > 0 takes precedence over flag. The complaint button is hidden in
					// the first two outcomes and shown in the third.
					if (respData > 0) {

						current.mFakeUniversityResult.setText("为虚假大学,请勿报名!");

						current.fakeComplaint.setVisibility(View.GONE);

					} else {
						// Example: respData 2 gives the fake verdict, respData 0 with flag 1 gives
						// the registered verdict, and both 0 gives the unregistered verdict.
						if (flag > 0) {

							current.mFakeUniversityResult
									.setText("在中国教育网有备案,是正规大学，可放心报名!");
							current.fakeComplaint.setVisibility(View.GONE);
						} else {
							current.mFakeUniversityResult
									.setText("在中国教育网无备案，请谨慎报名!");
							current.fakeComplaint.setVisibility(View.VISIBLE);
						}

					}

				}

				break;
			// Reached by the empty-response message, whose what is 0.
			default:
				current.mProgressDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.college_fake_result_layout);
		if (getIntent() != null) {

			fakeUniversityName = getIntent().getStringExtra(
					"fake_university_name");
			System.out.println(fakeUniversityName);
		}
		initilization();
		initTopReturn(this, null);
		initTopMenu(this, "xuexi");

	}

	private void initilization() {

		fakeCollegeReferencesUrl = (TextView) findViewById(R.id.tv_fake_references_url);
		fakeComplaint = (Button) findViewById(R.id.bt_college_fake_result_complaints);
		mFakeUniversityCheck = (LinearLayout) findViewById(R.id.bt_college_fake_apply);
		mFakeUniversityName = (EditText) findViewById(R.id.et_college_fake_name);
		mResultFakeUniversityName = (TextView) findViewById(R.id.tv_fake_result_college_name);
		mFakeUniversityResult = (TextView) findViewById(R.id.tv_fake_search_result);
		// Html.fromHtml turns the anchor markup into a link span, and LinkMovementMethod makes
		// that span respond to taps.
		fakeCollegeReferencesUrl.setText(Html
				.fromHtml("<a href='http://www.chinaedunet.com'>详情请参照中国教育网</a>"));
		fakeCollegeReferencesUrl.setMovementMethod(LinkMovementMethod
				.getInstance());
		fakeComplaint.setOnClickListener(listener);
		mFakeUniversityCheck.setOnClickListener(listener);

		// The first query runs immediately with the name passed in the intent, without waiting for
		// a tap.
		loadData();

	}
}
