/*
 * Lets a signed-in user post a comment on an item and then returns to the screen that lists it.
 * onCreate takes either a HappyInfo or a plain detailId from the intent. When a HappyInfo is
 * present, it supplies the target id and also decides which screen opens afterwards. A tap on the
 * apply view checks the text and the login, shows the progress dialog and starts AddCommentTask.
 * That task posts the comment in the background, then on the UI thread reads the reply, closes the
 * dialog and navigates.
 */
package com.qt49.android.qt49.happy.piece;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.HappyInfo;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 添加评论的 Activity
 */
public class AddCommentActivity extends BaseActivity implements OnClickListener {

	/*--------------------视频评论--------------------*/
	private EditText mComment;
	private TextView mCommentLimit;
	private TextView mCommentApply;
	/*--------------------视频评论--------------------*/

	private HappyInfo mHappyInfo;
	private Dialog mProgressDialog;
	private String detailId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.piece_add_comment_layout);
		// May be null; doInBackground and onPostExecute then fall back to detailId.
		mHappyInfo = (HappyInfo) getIntent().getSerializableExtra("happyInfo");

		detailId = getIntent().getStringExtra("detailId");
		init();
	}

	private void init() {
		mCommentLimit = (TextView) findViewById(R.id.comment_limit);
		mComment = (EditText) findViewById(R.id.comment_content);
		mCommentApply = (TextView) findViewById(R.id.comment_apply);

		mCommentApply.setOnClickListener(this);
		mProgressDialog = createProgressDialog(this);
		mComment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows how many of 140 characters remain, e.g. 30 typed gives 110; past 140 the
				// number goes negative, e.g. 150 gives -10.
				mCommentLimit.setText(String.valueOf(140 - s.length()));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_apply:
			// Whitespace-only text counts as empty, so no request is sent for it.
			if (TextUtils.isEmpty(mComment.getText()) || StringUtils.isBlank(mComment.getText().toString().trim())) {
				showToast("评论内容不能为空");
				return;
			} else {
				if (getUserInfo() == null) {
					// Without a user the login screen opens and this screen closes, so the typed
					// text is not kept.
					login(this);
					finish();
				} else {
					mProgressDialog.show();
					// From API 11 the task runs on the shared thread pool, so it runs alongside
					// other AsyncTasks instead of waiting behind them on the default serial
					// executor.
					if (Build.VERSION.SDK_INT >= 11) {
						new AddCommentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new AddCommentTask().execute();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private class AddCommentTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			Map<String, String> mParams = HttpUtils.getCommonMap("comment.save");
			if (mHappyInfo == null) {
				mParams.put("id", detailId);
			} else {
				mParams.put("id", mHappyInfo.getGxyl_id());
			}

			mParams.put("mt", "003");
			mParams.put("ru", getUserInfo().getUsername());
			// The text is sent Base64-encoded from its bytes in the platform default charset;
			// Base64.DEFAULT wraps long output with line breaks.
			mParams.put("rc", Base64.encodeToString(mComment.getText().toString().getBytes(), Base64.DEFAULT));
			String resp = HttpUtils.post(mParams);

			// A blank reply or unparseable JSON yields null, and onPostExecute then only closes
			// the dialog, with no message shown.
			if (StringUtils.isNotBlank(resp)) {
				try {
					return JSONObject.parseObject(resp);
				} catch (JSONException e) {
					return null;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result != null) {
				String respCode = result.getString("respCode");
				String respData = result.getString("respData");
				String respInfo = result.getString("respInfo");
				// Success needs both respCode 490200 and respData 1; any other pair shows the
				// server's respInfo text.
				if (StringUtils.equals("490200", respCode) && StringUtils.equals("1", respData)) {
					showToast(getString(R.string.add_comment_success));
					mComment.setText("");
					// 返回评论列表或视频详情
					if (mHappyInfo == null) {
						// Without a HappyInfo the comment was posted on detailId, so a new comment
						// list for that id opens and starts again from page 0; finish() keeps this
						// screen off the back stack.
						Intent mIntent = new Intent(AddCommentActivity.this, CommentListActivity.class);
						mIntent.putExtra("detailId", detailId);
						startActivity(mIntent);
						finish();
					} else {
						Intent mIntent = new Intent(AddCommentActivity.this, VideoDetailActivity.class);
						mIntent.putExtra("happyInfo", mHappyInfo);
						startActivity(mIntent);
						finish();
					}
				} else {
					showToast(respInfo);
				}
			}
		}

	}
}
