/*
 * Lists the comments for the item named by the detailId extra, loading them page by page as the
 * user scrolls. When the last row is visible and finish allows it, onScroll starts mRunnable on a
 * new Thread. mRunnable posts the request with detailId and pageIndex and sends MyHandler a code.
 * The handler turns that code into new or appended rows and a new finish value. The add-comment
 * view hands detailId to AddCommentActivity and closes this screen, and that activity opens a
 * fresh list after a successful post.
 */
package com.qt49.android.qt49.happy.piece;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.PieceCommentAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.PieceCommentInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 评论列表 。
 */
public class CommentListActivity extends BaseActivity implements OnClickListener, OnScrollListener {

	private static final String TAG = CommentListActivity.class.getSimpleName();
	private ListView mComments;
	private TextView mAddComment;
	private ImageView mBack;

	/**
	 * Used as the id both for the page request and for the add-comment screen.
	 */
	private String detailId;
	private Dialog mProgressDialog;
	/*-----------------------------------------------------------*/
	/* true: 可以正常加载下一页面的数据 ; false: 已经没有数据 , 不需要加载下一页面的数据 .*/

	private boolean finish = true;

	/*-----------------------------------------------------------*/

	private int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.piece_comment_list_layout2);
		detailId = getIntent().getStringExtra("detailId");
		init();
	}

	private void init() {
		mProgressDialog = createProgressDialog(this);
		mComments = (ListView) findViewById(R.id.comment_list);
		mAddComment = (TextView) findViewById(R.id.item_add_comment);
		mBack = (ImageView) findViewById(R.id.common_back_view);

		mBack = (ImageView) findViewById(R.id.common_back_view);

		mComments.setOnScrollListener(this);
		mAddComment.setOnClickListener(this);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		switch (v.getId()) {
		case R.id.item_add_comment:
			mIntent = new Intent(this, AddCommentActivity.class);
			mIntent.putExtra("detailId", detailId);
			break;
		default:
			break;
		}
		// Only the add-comment view sets an intent; this screen then closes, and a new list is
		// opened after a successful post.
		if (mIntent != null) {
			startActivity(mIntent);
			finish();
		}

	}

	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = HttpUtils.getCommonMap("commentforhot.list");
			params.put("id", detailId);
			// cup is the zero-based page number; pageIndex grows only after a non-empty page, so a
			// failed request repeats the same page.
			params.put("cup", String.valueOf(pageIndex));
			params.put("t", "0");
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if (StringUtils.isBlank(resp)) {
				msg.what = -3;
			} else {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					// 110 carries a non-empty page in obj; 4096 means no more comments, whether
					// from an empty list, blank data or a non-success code; -3 is a blank reply
					// and -2 a parse failure.
					if (StringUtils.equals("490200", respCode) && StringUtils.isNotBlank(respData)) {
						List<PieceCommentInfo> list = JSON.parseArray(respData, PieceCommentInfo.class);
						if (list != null && list.size() > 0) {
							pageIndex++;
							msg.what = 110;
							msg.obj = list;
						} else {
							msg.what = 4096;
						}
					} else {
						msg.what = 4096;
					}
				} catch (Exception ex) {
					msg.what = -2;
					ex.printStackTrace();
				}
			}
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Bound to the main thread at construction; MyHandler keeps only a weak reference, so a
	 * pending message does not keep a closed screen alive.
	 */
	private Handler mHandler = new MyHandler(this);

	private static class MyHandler extends Handler {
		WeakReference<CommentListActivity> mActivity;

		MyHandler(CommentListActivity activity) {
			mActivity = new WeakReference<CommentListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommentListActivity curr = mActivity.get();
			if (curr == null) {
				return;
			}
			curr.destoryProgressDialog(curr.mProgressDialog);

			// -3 and -2 leave finish as onScroll set it, false, so after an error scrolling starts
			// no more requests.
			switch (msg.what) {
			case -3:
				curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
				break;
			case -2:
				curr.showToast(curr.getString(R.string.system_inner_error));
				break;
			case 110:
				if (msg.obj == null) {
					return;
				}
				@SuppressWarnings("unchecked")
				List<PieceCommentInfo> list = (List<PieceCommentInfo>) msg.obj;
				Log.v(TAG, " list " + list);
				if (list != null && list.size() > 0) {
					curr.finish = true;
					// The first page creates the adapter; later pages are added to the same
					// adapter through add.
					if (curr.mComments.getAdapter() == null) {
						PieceCommentAdapter adapter = new PieceCommentAdapter(curr, list);
						curr.mComments.setAdapter(adapter);
					} else {
						PieceCommentAdapter adapter = (PieceCommentAdapter) curr.mComments.getAdapter();
						adapter.add(list);
					}
				} else {
					curr.finish = false;
				}
				break;

			// Catches 4096 and any other code, including 0, and stops paging.
			default:
				curr.finish = false;
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int totalCount = firstVisibleItem + visibleItemCount;
		// e.g. first 8 + visible 5 == total 13; an empty list also matches with 0 + 0 == 0, so the
		// first page loads here too.
		if (totalCount == totalItemCount) {
			if (finish) {
				finish = false;
				mProgressDialog.show();
				new Thread(mRunnable).start();
			}
		}
	}

}
