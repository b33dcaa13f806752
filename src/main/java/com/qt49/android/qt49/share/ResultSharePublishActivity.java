/*
 * Collects a title, a description and up to three picked images, posts them as one request, and
 * returns to the results list on success. Tapping an image slot opens a picker. onActivityResult
 * decodes the chosen picture, previews it, and stores its Base64 and file name in that slot's
 * array cells. PublishTask reads those arrays and the two text fields on a background thread and
 * reports on the main thread.
 */
package com.qt49.android.qt49.share;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.BitmapUtils;
import com.qt49.android.qt49.utils.FileUtils;
import com.qt49.android.qt49.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 发布成果分享：标题、描述和至多三张图片，以 cgfx.addCgfx 提交（字段同 le.addGxyl：t、dis、cu、mb、jt，
 * 第 n 张图片为 ckn 数据、fnn 文件名、fakn 附件类型 8）
 */
public class ResultSharePublishActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ResultSharePublishActivity";

	/**
	 * 图片位置；其下标即选择图片时的 requestCode，提交时为第 下标+1 张
	 */
	private static final int[] UPLOAD_IMAGES = { R.id.iv_result_share_upload_image_1,
			R.id.iv_result_share_upload_image_2, R.id.iv_result_share_upload_image_3 };

	private EditText mTitle;
	private EditText mDescription;
	private Button mPublishApply;
	private Dialog mProgressDialog;

	/**
	 * 各位置选中的图片（JPEG 的 Base64）和文件名，未选为 null
	 */
	private String[] uploadContents = new String[UPLOAD_IMAGES.length];
	private String[] uploadFileNames = new String[UPLOAD_IMAGES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 发布者为当前用户，未登录时先登录
		if (getUserInfo() == null) {
			login(this);
			return;
		}
		setContentView(R.layout.result_share_publish_layout);
		mTitle = (EditText) findViewById(R.id.et_result_share_publish_title);
		mDescription = (EditText) findViewById(R.id.et_result_share_publish_description);
		mPublishApply = (Button) findViewById(R.id.bt_result_share_publish_apply);
		mPublishApply.setOnClickListener(this);
		for (int id : UPLOAD_IMAGES) {
			findViewById(id).setOnClickListener(this);
		}
		mProgressDialog = createProgressDialog(this);
		initTopReturn(this, null);
		initTopMenu(this, "xiang");
	}

	@Override
	public void onClick(View v) {
		// The publish button is matched by reference; any other view is checked against the image
		// slots.
		if (v == mPublishApply) {
			if (StringUtils.isBlank(mTitle.getText().toString())) {
				showToast("成果标题不能为空");
			} else if (StringUtils.isBlank(mDescription.getText().toString())) {
				showToast("成果描述不能为空");
			} else {
				mProgressDialog.show();
				// The button stays disabled until onPostExecute re-enables it, so a second tap
				// cannot start a parallel submission.
				mPublishApply.setEnabled(false);
				// executeOnExecutor with THREAD_POOL_EXECUTOR runs the task on the shared pool
				// rather than on AsyncTask's serial default.
				new PublishTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			return;
		}
		for (int i = 0; i < UPLOAD_IMAGES.length; i++) {
			if (v.getId() == UPLOAD_IMAGES[i]) {
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/jpeg");
				startActivityForResult(getImage, i);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, missing data and request codes outside 0 to 2 leave every slot
		// unchanged.
		if (resultCode != RESULT_OK || data == null || data.getData() == null
				|| requestCode < 0 || requestCode >= UPLOAD_IMAGES.length) {
			return;
		}
		Uri selectedImage = data.getData();
		Bitmap bm = null;
		try {
			InputStream input = getContentResolver().openInputStream(selectedImage);
			bm = BitmapFactory.decodeStream(input);
			input.close();
		} catch (IOException e) {
			Log.e(TAG, "error:" + e.getMessage(), e);
		}
		if (bm == null) {
			showToast("无法读取该图片");
			return;
		}
		((ImageView) findViewById(UPLOAD_IMAGES[requestCode])).setImageBitmap(bm);
		uploadContents[requestCode] = Base64.encodeToString(BitmapUtils.bitmap2Bytes(bm), Base64.DEFAULT);
		// Picking again for a slot overwrites both its content and its name.
		uploadFileNames[requestCode] = FileUtils.getFileName(selectedImage.getPath());
	}

	/**
	 * 提交成果；respCode 490200 且 respData 为 1 表示发布成功
	 */
	private class PublishTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			Map<String, String> mParams = HttpUtils.getCommonMap("cgfx.addCgfx");
			mParams.put("t", mTitle.getText().toString().trim());
			mParams.put("dis", mDescription.getText().toString().trim());
			mParams.put("cu", getUserInfo().getUsername());
			mParams.put("mb", getUserInfo().getMobile());
			// jt：0 文字，1 图片
			String jt = "0";
			// Keys follow the slot number, not a running count: an image only in the third slot is
			// sent as ck3, fn3 and fak3, with no ck1.
			for (int i = 0; i < UPLOAD_IMAGES.length; i++) {
				if (uploadContents[i] != null) {
					mParams.put("ck" + (i + 1), uploadContents[i]);
					mParams.put("fn" + (i + 1), uploadFileNames[i]);
					mParams.put("fak" + (i + 1), "8");
					jt = "1";
				}
			}
			mParams.put("jt", jt);
			String data = HttpUtils.post(mParams);
			// A blank reply becomes null, which onPostExecute reports as a network problem.
			return StringUtils.isNotBlank(data) ? JSONObject.parseObject(data) : null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mPublishApply.setEnabled(true);
			if (result == null) {
				showToast(getString(R.string.network_not_connect_or_busy));
			} else if (StringUtils.equals("490200", result.getString("respCode"))
					&& 1 == result.getIntValue("respData")) {
				showToast("发布成功");
				// 回到成果分享列表，新发布的成果在最前
				startActivity(new Intent(ResultSharePublishActivity.this, ResultShareActivity.class));
				finish();
			} else {
				showToast("发布失败");
			}
		}
	}
}
