/*
 * Lets the user assemble up to five tags, shown as rows, and passes them on to the next screen.
 * Tags come from three places: a delimited string in the intent, text typed into a popup, and
 * server replies. The server replies are fetched on worker threads and delivered to SimpleHandler
 * as message codes. Rows in mUserDefinedTags pair with entries in the static map mTags (id to
 * name) and with the static counter userDefinedTagCount, which onCreate, the popup and removeTag
 * keep in step. A long press removes a row after confirmation, and the back button encodes mTags
 * with concatUserSelectedTag and starts the screen chosen by the "from" extra.
 */
package com.qt49.android.qt49;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.know.PublishTopicActivity;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.TagInfo;
import com.qt49.android.qt49.vo.TagLibraryInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public class TagSettingsActivity extends BaseActivity implements OnLongClickListener{
	
	private static final String TAG = "TagSettingsActivity";
	
	/**
	 * One click handler for the add-tag area and the back button, dispatched by view id;
	 * initialization attaches it to both views.
	 */
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.iv_add_user_define_tags:
				// Tags already on screen count toward the limit, so at 5 the popup is not opened
				// at all.
				if(userDefinedTagCount>=5){
					showToast(getString(R.string.user_defined_tag_max_limit));
				}else{
					// The first click builds and shows the popup in initPopupWindow. Later clicks
					// only toggle it, so the same instance keeps its typed fields until the
					// popup's apply button sets it back to null.
					if(mPopupWindow == null) {
						initPopupWindow();
					} else {
						if(mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						} else {
							mPopupWindow.showAtLocation(mAddTag, Gravity.CENTER, 200, 200);
						}
					}
				}
				break;
			case R.id.bt_setting_tag_back:
				// Only from values 2457 and 2459 build an intent; any other value leaves mIntent
				// null, and the click neither navigates nor finishes.
				Intent mIntent = null;
				if(from == 2457) {
					mIntent = new Intent(TagSettingsActivity.this,RegisterSettingUsernameActivity.class);
					mIntent.putExtra("register_mobile", registerMobile);
					String result = concatUserSelectedTag();
					mIntent.putExtra("user_selected_tags", result);
					mIntent.putExtra("from", 2457);
				} else if(from == 2459){
					mIntent = new Intent(TagSettingsActivity.this,PublishTopicActivity.class);
					// Both paths send the same encoded tag string, but only this one also passes
					// the counter.
					String result = concatUserSelectedTag();
					mIntent.putExtra("user_selected_tags", result);
					mIntent.putExtra("userDefinedTagCount", userDefinedTagCount);
					mIntent.putExtra("from", 2459);
				}
				if(mIntent != null) {
					startActivity(mIntent);
					// finish runs after startActivity, so this screen leaves the back stack, while
					// the static fields keep the tags for the next instance.
					finish();
				}
				break;
			}
		}
	};
	
	private Context mContext;
	
	private Button settingsTagBack;
	
	private LinearLayout mUserDefinedTags;
	
	private LinearLayout mTagLibraries;
	
	private LinearLayout mAddTag;
	
	private PopupWindow mPopupWindow;
	
	/**
	 * Static so that SimpleHandler, a static nested class, and the library row listener can read
	 * it; each onCreate overwrites it from the "mobile" extra.
	 */
	static String registerMobile;
	
	private Button mUserDefineTagApply;
	
	/**
	 * Entry code from the "from" extra, -1 when absent. It decides which requests initialization
	 * starts, whether the add area is hidden, and where the back button goes.
	 */
	static int from;
	
	/**
	 * Selection string in the "$$$$$" and "->" form that processUserSelectedTags parses.
	 */
	private String userSelectedTags;
	
	/**
	 * Static, so tags survive across instances of this screen; onCreate rebuilds the rows from it
	 * when no selection string is passed in. RegisterActivity empties it when a registration starts.
	 */
	static Map<String,String> mTags;
	
	private Dialog mProgressDialog;
	
	/**
	 * Static tag count compared against 5 by the add click, the popup and its buttons. Adds
	 * increment it, removeTag decrements it, and message 124 replaces it outright.
	 */
	static int userDefinedTagCount;

	private TextView text_zdybq;
	private TextView text_flpd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_settings_layout);
		// Each start rewrites the static entry fields, so a new instance replaces whatever an
		// earlier one left there.
		registerMobile = getIntent().getStringExtra("mobile");
		from = getIntent().getIntExtra("from", -1);
		userSelectedTags = getIntent().getStringExtra("user_selected_tags");
		initialization();
		initBottomBtn(this);
		// A passed selection string takes precedence; otherwise rows are redrawn from whatever
		// mTags still holds. The counter is not touched here because it is static and already
		// counts those entries.
		if(StringUtils.isNotBlank(userSelectedTags)) {
			processUserSelectedTags(userSelectedTags);
		} else {
			if (mTags != null) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				for (Map.Entry<String, String> entry : mTags.entrySet()) {
					TextView mText = new TextView(this);
					mText.setLayoutParams(lp);
					mText.setTextSize(18);
					mText.setGravity(Gravity.CENTER_VERTICAL);
					mText.setText(entry.getValue());
					mText.setTag(entry.getKey());
					mText.setPadding(140, 0, 20, 0);
					mText.setBackgroundResource(R.drawable.tag_settings_04);
					mText.setTextColor(ColorStateList.valueOf(0xFF868686));
					mText.setOnLongClickListener(this);
					mUserDefinedTags.addView(mText);
				}
			}
		}
		
	}

	/**
	 * First draws a row for every entry already in mTags, then appends each new id/name pair from
	 * data. Pairs whose id is already a key are skipped, which keeps the map and the rows free of
	 * duplicate ids.
	 */
	private void processUserSelectedTags(String data) {
		if(StringUtils.isNotBlank(data)) {
			// StringUtils.split treats each character of the separator as a delimiter and merges
			// adjacent ones, so "12->Java$$$$$34->Go" gives ["12->Java", "34->Go"], and each of
			// those splits at its first "->" into [id, name].
			String[] list = StringUtils.split(data, "$$$$$");
			if(list != null && list.length > 0) {
				if(mTags == null ) {
					mTags = new ConcurrentHashMap<String, String>();
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				for(Map.Entry<String, String> entry : mTags.entrySet()) {
					TextView mText = new TextView(this);
					mText.setLayoutParams(lp);
					mText.setTextSize(18);
					mText.setGravity(Gravity.CENTER_VERTICAL);
					mText.setText(entry.getValue());
					mText.setTag(entry.getKey());
					mText.setPadding(140, 0, 20, 0);
					mText.setBackgroundResource(R.drawable.tag_settings_04);
					mText.setTextColor(ColorStateList.valueOf(0xFF868686));
					mText.setOnLongClickListener(this);
					mUserDefinedTags.addView(mText);
				}
				// The count grows only for pieces that are actually added below, so pieces skipped
				// as blank, malformed or already present do not count toward the limit of 5.
				for(int i=0; i<list.length; i++) {
					String str = list[i];
					if(StringUtils.isNotBlank(str)) {
						// The limit of 2 keeps any later "->" inside the name, so "7->a->b" gives
						// id "7" and name "a->b". A piece without "->" yields one element and is
						// dropped.
						String[] child = StringUtils.splitByWholeSeparator(str, "->", 2);
						if(child != null && child.length > 1) {
							String tagId = child[0];
							String tagName = child[1];
							if(!mTags.containsKey(tagId) && StringUtils.isNotBlank(tagId) && StringUtils.isNotBlank(tagName)) {
								TextView mText = new TextView(this);
								mText.setLayoutParams(lp);
								mText.setTextSize(18);
								mText.setGravity(Gravity.CENTER_VERTICAL);
								mText.setText(tagName);
								mText.setTag(tagId);
								mText.setPadding(140, 0, 20, 0);
								mText.setBackgroundResource(R.drawable.tag_settings_04);
								mText.setTextColor(ColorStateList.valueOf(0xFF868686));
								mText.setOnLongClickListener(this);
								mTags.put(tagId, tagName);
								userDefinedTagCount = userDefinedTagCount +1;
								mUserDefinedTags.addView(mText);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 对界面上各个控件进行初始化设置
	 */
	private void initialization(){
		mContext = this;
		settingsTagBack = (Button) findViewById(R.id.bt_setting_tag_back);
		mAddTag = (LinearLayout) findViewById(R.id.iv_add_user_define_tags);
		mUserDefinedTags = (LinearLayout) findViewById(R.id.ll_user_defined_tags);
		mTagLibraries = (LinearLayout) findViewById(R.id.ll_tag_Libraries);
		// The dialog is shown below and dismissed by the first message SimpleHandler receives,
		// whichever request finishes first.
		mProgressDialog = createProgressDialog(this);
		//设置文本字体为粗体
		text_zdybq = (TextView) findViewById(R.id.text_zdybq);
		text_flpd = (TextView) findViewById(R.id.text_flpd);
		if(text_zdybq != null && text_flpd != null){
			TextPaint tp1 = text_zdybq.getPaint();
			TextPaint tp2 = text_flpd.getPaint();
			tp1.setFakeBoldText(true);
			tp2.setFakeBoldText(true);
		}
		settingsTagBack.setOnClickListener(listener);
		mAddTag.setOnClickListener(listener);
		showProgressDialog(mProgressDialog);
		// When from is 2459 the add-tag area is hidden, leaving only the library rows and any
		// passed-in tags.
		if(-1 != from && 2459 == from) {
			mAddTag.setVisibility(View.GONE);
		}
		// Only from 2457 also fetches the saved tags (message 122). The library list (message 123)
		// is requested on every start, and each request runs on its own thread and reports through
		// mHandler.
		if(2457 == from) {
			Thread thread = new Thread(mRunnable);
			thread.start();
		}
		
		Thread thread = new Thread(mRunnable4FindTagPrimaryList);
		thread.start();
	}

	/**
	 * 初始化pipupWindow对象及其控件
	 */
	private void initPopupWindow() {
		// Checks the shared counter again before inflating, so no popup is built once 5 tags
		// exist.
		if(userDefinedTagCount>=5){
			showToast("您已添加完5个擅长标签不能再添加了");
		}else if(mPopupWindow == null) {
			LayoutInflater inflater = getLayoutInflater();
			if(null != inflater) {
				View view = inflater.inflate(R.layout.popup_user_define_tag_layout, null);
				if(null != view) {
					mPopupWindow = new PopupWindow(view, 
							LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					mPopupWindow.setFocusable(true);
					// A background drawable lets the focusable popup close when the user touches
					// outside it.
					mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					mPopupWindow.setAnimationStyle(R.style.animation);
					mPopupWindow.showAtLocation(mAddTag, Gravity.CENTER, 200, 200);
					mUserDefineTagApply = (Button) view.findViewById(R.id.bt_user_define_tag_add_options);
					Button mAddTagApply = (Button) view.findViewById(R.id.bt_user_tag_apply);
					final LinearLayout tagOptions = (LinearLayout) view.findViewById(R.id.ll_tags);
					mUserDefineTagApply.setOnClickListener(new OnClickListener(){
	
						@Override
						public void onClick(View v) {
							// The check adds the open input fields to the saved count. With 3
							// saved tags and 2 fields the total is 5, so the button is greyed out
							// and disabled; with 1 field it is 4, and a second field is added.
							// Each field is single-line and capped at 30 characters.
							int tagCount = tagOptions.getChildCount();
							tagCount += userDefinedTagCount;
							if(userDefinedTagCount >= 5) {
								showToast("您已添加完5个擅长标签不能再添加了");
							} else if(tagCount >= 5) {
								showToast("最多只能添加5个擅长标签");
								mUserDefineTagApply.setEnabled(false);
								mUserDefineTagApply.setBackgroundResource(R.drawable.shape4gray);
							} else {
								EditText tagOption = new EditText(TagSettingsActivity.this);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								lp.setMargins(60, 10, 60, 0);
								tagOption.setLayoutParams(lp);
								tagOption.setHint(R.string.tag_edit_hint);
								tagOption.setBackgroundResource(R.drawable.bg_edittext);
								tagOption.setGravity(Gravity.CENTER);
								tagOption.setSingleLine(true);
								InputFilter[] filters = {new InputFilter.LengthFilter(30)};
								tagOption.setFilters(filters);
								tagOptions.addView(tagOption);
							}
						}
					});
					
					mAddTagApply.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// mTags is still null if no tags were passed in or loaded before this
							// click.
							if(mTags == null) {
								mTags = new ConcurrentHashMap<String, String>();
							}
							// The counter is checked once, before the loop. Inside, each non-empty
							// field becomes a row whose id is a UUID with its dashes removed, 32
							// hex characters.
							if(userDefinedTagCount <5){
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								for(int i=0; i<tagOptions.getChildCount(); i++) {
									View mView = tagOptions.getChildAt(i);
									if(mView instanceof EditText) {
										EditText mTag = (EditText) mView;
										// An empty field stops the loop with its 1-based position
										// in the message. The fields before it have already been
										// added as rows and removed, and the popup stays open.
										if(TextUtils.isEmpty(mTag.getText())) {
											showToast("擅长标签"+ (i+1) +"内容不能为空");
											return;
										}
										String tagValue = mTag.getText().toString();
										String tagId = UUID.randomUUID().toString().replace("-", "");
										TextView mText = new TextView(TagSettingsActivity.this);
										mText.setLayoutParams(lp);
										mText.setTextSize(18);
										mText.setGravity(Gravity.CENTER_VERTICAL);
										mText.setText(tagValue);
										mText.setTag(tagId);
										mText.setPadding(140, 0, 20, 0);
										mText.setBackgroundResource(R.drawable.tag_settings_04);
										mText.setTextColor(ColorStateList.valueOf(0xFF868686));
										mText.setOnLongClickListener(TagSettingsActivity.this);
										mTags.put(tagId, tagValue);
										userDefinedTagCount = userDefinedTagCount +1;
										mUserDefinedTags.addView(mText);
										tagOptions.removeView(mTag);
										// removeView shifts later children down by one, so i steps
										// back to read the next field at the same index.
										i--;
									}
								}
								// Nulling the popup makes the next add click build a fresh one
								// with no fields.
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}else{
								showToast(getString(R.string.user_defined_tag_max_limit));
								// Here the popup is only dismissed and kept, so its fields come
								// back on the next add click.
								mPopupWindow.dismiss();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Asks for confirmation and then removes the pressed row through removeTag. It returns true in
	 * every case, so the long press is always consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if(v instanceof TextView) {
			TextView mText = (TextView) v;
			// The view tag holds the id set when the row was built: a passed id, a UUID, or an id
			// from mTags.
			final String tagId = mText.getTag().toString();
			if(StringUtils.isNotBlank(tagId)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TagSettingsActivity.this);
				builder.setTitle(getString(R.string.app_name));
				builder.setMessage("确定要删除标签\""+ mText.getText().toString() +"\"吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeTag(tagId);
					}
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create();
				builder.show();
			}
		}
		return true;
	}
	
	/**
	 * Scans every row and removes each one whose tag equals tagId, along with its mTags entry. The
	 * counter drops once per removed row.
	 */
	private void removeTag(String tagId) {
		if(StringUtils.isNotBlank(tagId)) {
			for(int i=0; i<mUserDefinedTags.getChildCount(); i++) {
				View v = mUserDefinedTags.getChildAt(i);
				if(StringUtils.equals(v.getTag().toString(), tagId)) {
					mUserDefinedTags.removeView(v);
					mTags.remove(tagId);
					userDefinedTagCount = userDefinedTagCount -1;
				}
			}
		}
	}
	
	/**
	 * Built during construction on the main thread, so messages posted by the worker runnables are
	 * handled on that thread.
	 */
	Handler mHandler = new SimpleHandler(this);
	
	/**
	 * Holds the activity weakly so a pending message does not keep it alive; a message that
	 * arrives after it has been collected is dropped.
	 */
	static class SimpleHandler extends Handler {
		WeakReference<TagSettingsActivity> mActivity;

		SimpleHandler(TagSettingsActivity activity) {
			mActivity = new WeakReference<TagSettingsActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final TagSettingsActivity curr = mActivity.get();
			if(curr == null) {
				return;
			}
			// Every message dismisses the progress dialog first. That includes code 0, which is
			// sent when the server answered with a respCode other than "490200".
			curr.destoryProgressDialog(curr.mProgressDialog);
			switch(msg.what) {
			// -3 comes from a blank response and -2 from an exception while parsing, in either
			// runnable.
			case -3:
				curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
				break;
			case -2:
				curr.showToast(curr.getString(R.string.system_inner_error));
				break;
			// Saved tags: ids already in mTags are skipped, and each other tag adds a row, bumps
			// the counter and enters the map. These rows get no long-click listener.
			case 122:
				List<TagInfo> tags = (List<TagInfo>) msg.obj;
				if(tags != null && tags.size() > 0) {
					if(mTags == null) {
						mTags = new ConcurrentHashMap<String, String>();
					}
					LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp.setMargins(60, 5, 30, 5);
					for(TagInfo tag : tags) {
						if(!mTags.containsKey(tag.getTag_id())){
							TextView mTag = new TextView(curr);
							mTag.setLayoutParams(lp);
							mTag.setBackgroundResource(R.drawable.user_defined_tag_background_02);
							mTag.setTextSize(18);
							mTag.setPadding(140, 0, 0, 0);
							mTag.setGravity(Gravity.CENTER_VERTICAL);
							mTag.setTextColor(ColorStateList.valueOf(0xEE868686));
							mTag.setText(tag.getTag_name());
							mTag.setTag(tag.getTag_id());
							curr.mUserDefinedTags.addView(mTag);
							userDefinedTagCount = userDefinedTagCount +1;
							mTags.put(tag.getTag_id(), tag.getTag_name());
						}
					}
				}
				break;
			// Library groups get one clickable row each, tagged with the group key. A click opens
			// TagListActivity with the key, the group name, the counter, the mobile number and
			// from. The back button is made visible once at least one group has arrived.
			case 123:
				final List<TagLibraryInfo> list = (List<TagLibraryInfo>) msg.obj;
				if(list != null && list.size() > 0) {
					LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					for(TagLibraryInfo item : list) {
						TextView mTag = new TextView(curr);
						mTag.setLayoutParams(lp);
						mTag.setBackgroundResource(R.drawable.tag_settings_12);
						mTag.setText(item.getGroup_name());
						mTag.setPadding(60, 0, 20, 0);
						mTag.setTextSize(18);
						mTag.setTag(item.getGroup_key());
						mTag.setTextColor(ColorStateList.valueOf(0xFF656565));
						mTag.setGravity(Gravity.CENTER_VERTICAL);
						mTag.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								TextView mView = (TextView) v;
								String tagKey = v.getTag().toString();
								Intent mIntent = new Intent(curr, TagListActivity.class);
								mIntent.putExtra("tag_key", tagKey);
								mIntent.putExtra("user_defined_tag_count", userDefinedTagCount);
								mIntent.putExtra("mobile", registerMobile);
								mIntent.putExtra("from", from);
								mIntent.putExtra("tag_name", mView.getText().toString());
								curr.startActivity(mIntent);
							}
						});
						curr.mTagLibraries.addView(mTag);
					}
					curr.settingsTagBack.setVisibility(View.VISIBLE);
				}
				break;
			// Sets the counter to the list size instead of adding to it, and adds rows without
			// entering them in mTags. It then closes and drops the popup and restores the
			// add-field button's enabled state and normal background.
			case 124:
				List<TagInfo> userDefinedTags = (List<TagInfo>) msg.obj;
				if(userDefinedTags != null && userDefinedTags.size() > 0) {
					userDefinedTagCount = userDefinedTags.size();
					LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp.setMargins(60, 5, 30, 5);
					for(TagInfo tag: userDefinedTags) {
						TextView mTag = new TextView(curr);
						mTag.setLayoutParams(lp);
						mTag.setBackgroundResource(R.drawable.user_defined_tag_background_02);
						mTag.setTextSize(18);
						mTag.setPadding(140, 0, 0, 0);
						mTag.setGravity(Gravity.CENTER_VERTICAL);
						mTag.setTextColor(ColorStateList.valueOf(0xEE868686));
						mTag.setText(tag.getTag_name());
						mTag.setTag(tag.getTag_id());
						curr.mUserDefinedTags.addView(mTag);
					}
				}
				curr.showToast(curr.getString(R.string.add_user_define_tag_success));
				curr.mPopupWindow.dismiss();
				curr.mPopupWindow = null;
				curr.mUserDefineTagApply.setEnabled(true);
				curr.mUserDefineTagApply.setBackgroundResource(R.drawable.shape);
				break;
			case 125:
				curr.showToast(curr.getString(R.string.add_user_define_tag_failure));
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	Runnable mRunnable = new Runnable(){

		@Override
		public void run() {
			// Posts "tags.get" with the mobile number. A reply with respCode "490200" and
			// non-blank respData becomes message 122 carrying the parsed TagInfo list.
			Map<String, String> params = HttpUtils.getCommonMap("tags.get");
			params.put("m", registerMobile);
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			// A blank reply sends -3, while any other respCode leaves the message code at 0.
			if(StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					if(StringUtils.equals("490200", respCode) && StringUtils.isNotBlank(respData)) {
						List<TagInfo> tags = JSON.parseArray(respData, TagInfo.class);
						msg.what = 122;
						msg.obj = tags;
					}
					
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
		
	};
	
	Runnable mRunnable4FindTagPrimaryList = new Runnable() {
		
		@Override
		public void run() {
			// Same flow as mRunnable but for "corepg.find" with no extra parameter; a good reply
			// becomes message 123 with TagLibraryInfo items.
			Map<String, String> params = HttpUtils.getCommonMap("corepg.find");
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			if(StringUtils.isNotBlank(resp)) {
				try {
					JSONObject j = JSONObject.parseObject(resp);
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					if(StringUtils.equals("490200", respCode) && StringUtils.isNotBlank(respData)) {
						List<TagLibraryInfo> libraries = JSON.parseArray(respData, TagLibraryInfo.class);
						msg.what = 123;
						msg.obj = libraries;
					}
					
				} catch (Exception ex) {
					Log.e(TAG, "error:" + ex.getMessage(), ex);
					msg.what = -2;
				}
			} else {
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Encodes mTags as id_name pairs joined by commas and cuts the final comma, so {12=Java,
	 * 34=Go} gives "12_Java,34_Go". Pair order follows the map's iteration order, and the result
	 * is "" when there are no tags.
	 */
	private String concatUserSelectedTag() {
		if(mTags == null || mTags.isEmpty()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String, String> entry : mTags.entrySet()) {
			sb.append(entry.getKey()).append("_").append(entry.getValue()).append(",");
		}
		String result = sb.toString();
		return result.substring(0, result.length() - 1);
	}

}
