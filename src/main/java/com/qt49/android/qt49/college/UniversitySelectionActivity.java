/*
 * Shows a paged list of universities that can be narrowed by eight filters, each chosen from its
 * own popup of option cells. When a scroll reaches the end of the list, or a filter is picked
 * before any adapter exists, mRunnable starts on a new thread. It sends the filters and page
 * number through HttpUtils.post and passes the reply to SimpleHandler, which fills or extends the
 * list adapter. mFinish gates requests started by scrolling, mPageIndex holds the page to ask for
 * next, and mFilterSerial tags each request so that replies to an older filter choice are dropped.
 * Tapping a row opens a detail screen with the row's name and logo.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.UniversitySelectionAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.UniversitySelectionInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UniversitySelectionActivity extends BaseActivity {

	/**
	 * Header labels of the eight filters. Clicking one toggles its popup and then closes the
	 * others.
	 */
	private TextView mSearchProvince;
	private TextView mSearchType;
	private TextView mSearchXz;
	private TextView mSearchLy;
	private TextView mSearchLevel;
	private TextView mSearchExt;
	private TextView mSearchPeopleCount;
	private TextView mSearchPy;
	
	private ImageView mBack;
	
	/**
	 * Each popup holds one filter's option cells. After a header click at most one stays shown,
	 * because closeOtherPopups dismisses the rest.
	 */
	private PopupWindow mPopupSearchProvince;		// 搜索窗体
	private PopupWindow mPopupSearchType;			// 搜索窗体
	private PopupWindow mPopupSearchXz;				// 搜索窗体
	private PopupWindow mPopupSearchLy;				// 搜索窗体
	private PopupWindow mPopupSearchLevel;			// 搜索窗体
	private PopupWindow mPopupSearchExt;			// 搜索窗体
	private PopupWindow mPopupSearchPeopleCount;	// 搜索窗体
	private PopupWindow mPopupSearchPy;				// 搜索窗体
	
	private ListView universitySelectionList;		// 高校选择 List
	
	private Dialog mProgressDialog;

	/**
	 * Page number the next request sends as cup. It starts at 0 and is reset to 0 with every
	 * filter choice.
	 */
	private int mPageIndex = 0;
	/**
	 * True when reaching the list end may start a request. onScroll, SimpleHandler and
	 * searchItemListener write it, and all of them run on the main thread.
	 */
	private boolean mFinish = true;
	/**
	 * Counts filter choices. Each request copies it when it starts and returns it in arg1, so the
	 * handler can spot replies to an older filter set. It is volatile because the request thread
	 * reads it while the main thread changes it.
	 */
	private volatile int mFilterSerial = 0;
	
	/**
	 * Chosen filter texts, null until an option is picked. A null or blank value is sent as an
	 * empty parameter.
	 */
	private String provinceName;
	private String typeName;
	private String propertyName;
	private String subjectionName;
	private String levelName;
	private String extName;
	private String peopleCount;
	private String py;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.university_selection_layout);
		initilization();
		initTopReturn(this, null);
		initTopMenu(this, "xuexi");
	}

	/**
	 * All eight popups are built before the header listeners are attached, since listener and
	 * closeOtherPopups call isShowing on every one of them.
	 */
	private void initilization() {
		universitySelectionList =(ListView) findViewById(R.id.lv_university_selection_list);
		mSearchProvince = (TextView) findViewById(R.id.tv_search_province);
		mSearchType =(TextView) findViewById(R.id.tv_search_type);
		mSearchXz =(TextView) findViewById(R.id.tv_search_xz);
		mSearchLy =(TextView) findViewById(R.id.tv_search_ly);
		mSearchLevel =(TextView) findViewById(R.id.tv_search_level);
		mSearchExt =(TextView) findViewById(R.id.tv_search_ext);
		mSearchPeopleCount =(TextView) findViewById(R.id.tv_search_people_count);
		mSearchPy =(TextView) findViewById(R.id.tv_search_py);
		mProgressDialog = createProgressDialog(this);
		universitySelectionList.setDividerHeight(0);
		// Each root must be a LinearLayout with a header at child 0 and a tagged TableLayout at
		// child 1, the shape that searchItemClickListener binds.
		View view4Province = getLayoutInflater().inflate(R.layout.item_popup_search_provinces, null);
		View view4Type = getLayoutInflater().inflate(R.layout.item_popup_search_type, null);
		View view4Xz = getLayoutInflater().inflate(R.layout.item_popup_search_xz, null);
		View view4Ly = getLayoutInflater().inflate(R.layout.item_popup_search_ly, null);
		View view4Level = getLayoutInflater().inflate(R.layout.item_popup_search_level, null);
		View view4Ext = getLayoutInflater().inflate(R.layout.item_popup_search_ext, null);
		View view4PeopleCount = getLayoutInflater().inflate(R.layout.item_popup_search_people_count, null);
		View view4Py = getLayoutInflater().inflate(R.layout.item_popup_search_py, null);
		view4Province.setOnClickListener(searchItemClickListener);
		view4Type.setOnClickListener(searchItemClickListener);
		view4Xz.setOnClickListener(searchItemClickListener);
		view4Ly.setOnClickListener(searchItemClickListener);
		view4Level.setOnClickListener(searchItemClickListener);
		view4Ext.setOnClickListener(searchItemClickListener);
		view4PeopleCount.setOnClickListener(searchItemClickListener);
		view4Py.setOnClickListener(searchItemClickListener);
		searchItemClickListener.onClick(view4Province);
		searchItemClickListener.onClick(view4Type);
		searchItemClickListener.onClick(view4Xz);
		searchItemClickListener.onClick(view4Ly);
		searchItemClickListener.onClick(view4Level);
		searchItemClickListener.onClick(view4Ext);
		searchItemClickListener.onClick(view4PeopleCount);
		searchItemClickListener.onClick(view4Py);
		// Full width and wrap-content height, so each popup spans the screen and is as tall as its
		// option table.
		mPopupSearchProvince = new PopupWindow(view4Province,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupSearchType = new PopupWindow(view4Type,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupSearchXz = new PopupWindow(view4Xz,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupSearchLy = new PopupWindow(view4Ly,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupSearchLevel = new PopupWindow(view4Level,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupSearchExt = new PopupWindow(view4Ext,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupSearchPeopleCount = new PopupWindow(view4PeopleCount,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupSearchPy = new PopupWindow(view4Py,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		this.mProgressDialog = createProgressDialog(this);
		// Stays up until a reply for the current serial reaches SimpleHandler.
		mProgressDialog.show();
		mSearchProvince.setOnClickListener(listener);
		mSearchType.setOnClickListener(listener);
		mSearchXz.setOnClickListener(listener);
		mSearchLy.setOnClickListener(listener);
		mSearchLevel.setOnClickListener(listener);
		mSearchExt.setOnClickListener(listener);
		mSearchPeopleCount.setOnClickListener(listener);
		mSearchPy.setOnClickListener(listener);
		// With an empty list onScroll gets 0, 0 and 0, so 0 + 0 == 0. Because mFinish starts true,
		// the first such call starts the request for page 0.
		universitySelectionList.setOnScrollListener(scrollListener);
		universitySelectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's own views supply the extras, so the row layout must contain both ids,
				// or findViewById returns null.
				Intent intent = new Intent(getApplication(),UniversitySelectionUniversityDetailActivity.class);
				TextView universityName = (TextView)view.findViewById(R.id.tv_university_selection_college_name);
				ImageView universityLogo = (ImageView) view.findViewById(R.id.iv_university_selection_item_college_logo);
				// With the drawing cache enabled, getDrawingCache builds a bitmap of the logo as
				// drawn, and it is passed as a Parcelable extra.
				universityLogo.setDrawingCacheEnabled(true);
				intent.putExtra("university_name", universityName.getText().toString());
				intent.putExtra("university_logo", universityLogo.getDrawingCache());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Holds the activity through a WeakReference so queued messages do not keep it alive; once it
	 * is collected, messages are ignored.
	 */
	static class SimpleHandler extends Handler{

		WeakReference<UniversitySelectionActivity> mActivity;
		
		SimpleHandler(UniversitySelectionActivity activity) { 
			this.mActivity = new WeakReference<UniversitySelectionActivity>(activity); 
		}		
		
		@Override
		public void handleMessage( Message msg ) {
			UniversitySelectionActivity curr = mActivity.get();
			if(curr == null){
				return;
			}
			if(msg.arg1 != curr.mFilterSerial){
				// A reply to a request sent before the latest filter change is dropped.
				return;
			}
			switch ( msg.what ) {
				// 57 marks a non-blank reply. Malformed JSON only dismisses the dialog and leaves
				// mFinish false, so scrolling starts no request until a filter is chosen.
				case 57:
					JSONObject j;
					try{
						j = JSONObject.parseObject(msg.obj.toString());
					}catch(JSONException e){
						curr.mProgressDialog.dismiss();
						break;
					}
					String respCode = j.getString("respCode");
					String respData = j.getString("respData");
					curr.mProgressDialog.dismiss();
					// Example: a reply with respCode 490200 and a respData array of two entries
					// adds two rows. The first such reply creates the adapter, and later ones
					// append to it.
					if(StringUtils.equals("490200",respCode) && StringUtils.isNotBlank(respData)){
						List<UniversitySelectionInfo> list = JSON.parseArray(respData, UniversitySelectionInfo.class);
						if(curr.universitySelectionList.getAdapter() == null){
							UniversitySelectionAdapter adapter = new UniversitySelectionAdapter(curr,list);
							curr.universitySelectionList.setAdapter(adapter);
						}else{
							UniversitySelectionAdapter adapter = (UniversitySelectionAdapter)curr.universitySelectionList.getAdapter();
							adapter.addData(list);
						}
						// Set back here after a reply with respCode 490200 and a non-blank
						// respData. Any other non-blank reply leaves mFinish false, so scrolling
						// requests no further pages.
						curr.mFinish = true;
					}
					break;
				default:
					// A blank reply arrives with what 0.
					curr.mProgressDialog.dismiss();
					curr.showToast("查询失败");
					curr.mFinish = true;
					break;
			}			
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Created while the activity is constructed, so its messages run on the main thread, where the
	 * list, dialog and mFinish are touched.
	 */
	private Handler mHandler = new SimpleHandler( this );
	
	// 获取高校列表数据
	private Runnable mRunnable = new Runnable(){
		// Runs on a worker thread started by onScroll or searchItemListener and waits for
		// HttpUtils.post to return the reply text.
		@Override
		public void run() {
			// Copied first so the reply can be matched against filter changes made while the
			// request runs.
			int serial = mFilterSerial;
			Map<String, String> params = HttpUtils.getCommonMap("bkdx.getList");
			params.put("cup", String.valueOf(mPageIndex));
			params.put("t", new String(Base64.encode("".getBytes(), Base64.DEFAULT)));
			if(StringUtils.isNotBlank(provinceName)){
				// getBytes without a charset uses the platform default, and the server receives
				// the Base64 text, not the option text itself.
				params.put("cpn", Base64.encodeToString(provinceName.getBytes(), Base64.DEFAULT));
			}else{
				params.put("cpn","");
			}
			if(StringUtils.isNotBlank(typeName)){
				params.put("pt", Base64.encodeToString(typeName.getBytes(), Base64.DEFAULT));
			}else{
				params.put("pt","");
			}
			if(StringUtils.isNotBlank(propertyName)){
				params.put("xz", Base64.encodeToString(propertyName.getBytes(), Base64.DEFAULT));
			}else{
				params.put("xz","");
			}
			if(StringUtils.isNotBlank(subjectionName)){
				params.put("p", Base64.encodeToString(subjectionName.getBytes(), Base64.DEFAULT));
			}else{
				params.put("p","");
			}
			if(StringUtils.isNotBlank(levelName)){
				params.put("l", Base64.encodeToString(levelName.getBytes(), Base64.DEFAULT));
			}else{
				params.put("l", "");
			}
			if(StringUtils.isNotBlank(extName)){
				params.put("e", Base64.encodeToString(extName.getBytes(), Base64.DEFAULT));
			}else{
				params.put("e", "");
			}
			if(StringUtils.isNotBlank(peopleCount)){
				params.put("pc", Base64.encodeToString(peopleCount.getBytes(), Base64.DEFAULT));
			}else{
				params.put("pc", "");
			}
			// Unlike the other filters, py is sent as plain text.
			if(StringUtils.isNotBlank(py)){
				params.put("cen", py);
			}else{
				params.put("cen", "");
			}
			// Puts cup again, replacing the earlier value with mPageIndex as read at this point.
			params.put("cup", String.valueOf(mPageIndex));
			String resp = HttpUtils.post(params);
			Message msg = mHandler.obtainMessage();
			msg.arg1 = serial;
			// Advances only on a non-blank reply, unless a filter was picked meanwhile, so the
			// next request asks for the following page number and a blank one is asked again.
			synchronized (UniversitySelectionActivity.this) {
				// Locking on the activity pairs this check and increment with the serial bump and
				// reset in searchItemListener, so a reset to 0 cannot fall between them. Example:
				// page 0 is in flight when a filter is picked, so serial 0 no longer equals
				// mFilterSerial 1 and mPageIndex stays 0.
				if(serial == mFilterSerial && StringUtils.isNotBlank(resp)){
					mPageIndex++;
				}
			}
			if(StringUtils.isNotBlank(resp)){
				// A blank reply leaves what at 0, for which handleMessage dismisses the
				// progress dialog and shows the failure.
				msg.what = 57;
				msg.obj = resp;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Handles clicks on the eight header labels. The header's own popup toggles, then
	 * closeOtherPopups closes the others.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_close:
				if (mPopupSearchProvince.isShowing()) {
					mPopupSearchProvince.dismiss();
				}
				if(mPopupSearchType.isShowing()){
					mPopupSearchType.dismiss();
				}
				if(mPopupSearchXz.isShowing()){
					mPopupSearchXz.dismiss();
				}
				if(mPopupSearchLy.isShowing()){
					mPopupSearchLy.dismiss();
				}
				if(mPopupSearchLevel.isShowing()){
					mPopupSearchLevel.dismiss();
				}
				if(mPopupSearchExt.isShowing()){
					mPopupSearchExt.dismiss();
				}
				if(mPopupSearchPeopleCount.isShowing()){
					mPopupSearchPeopleCount.dismiss();
				}
				if(mPopupSearchPy.isShowing()){
					mPopupSearchPy.dismiss();
				}
				break;
			case R.id.tv_search_province:
				if (mPopupSearchProvince.isShowing()) {
					mPopupSearchProvince.dismiss();
				} else {
					// showAtLocation uses mSearchProvince only for its window and places the popup
					// at top gravity, offset -50 across and 200 down. Every header uses the same
					// offsets.
					mPopupSearchProvince.showAtLocation(mSearchProvince,
							Gravity.TOP, -50, 200);
				}
				break;
			case R.id.tv_search_type:
				if (mPopupSearchType.isShowing()) {
					mPopupSearchType.dismiss();
				} else {
					mPopupSearchType.showAtLocation(mSearchType,
							Gravity.TOP, -50, 200);
				}
				break;
			case R.id.tv_search_xz:
				if (mPopupSearchXz.isShowing()) {
					mPopupSearchXz.dismiss();
				} else {
					mPopupSearchXz.showAtLocation(mSearchXz,
							Gravity.TOP, -50, 200);
				}
				break;
			case R.id.tv_search_ly:
				if (mPopupSearchLy.isShowing()) {
					mPopupSearchLy.dismiss();
				} else {
					mPopupSearchLy.showAtLocation(mSearchLy,
							Gravity.TOP, -50, 200);
				}
				break;
			case R.id.tv_search_level:
				if (mPopupSearchLevel.isShowing()) {
					mPopupSearchLevel.dismiss();
				} else {
					mPopupSearchLevel.showAtLocation(mSearchLevel,
							Gravity.TOP, -50, 200);
				}
				break;
			case R.id.tv_search_ext:
				if (mPopupSearchExt.isShowing()) {
					mPopupSearchExt.dismiss();
				} else {
					mPopupSearchExt.showAtLocation(mSearchExt,
							Gravity.TOP, -50, 200);
				}
				break;
			case R.id.tv_search_people_count:
				if (mPopupSearchPeopleCount.isShowing()) {
					mPopupSearchPeopleCount.dismiss();
				} else {
					mPopupSearchPeopleCount.showAtLocation(mSearchPeopleCount,
							Gravity.TOP, -50, 200);
				}
				break;
			case R.id.tv_search_py:
				if (mPopupSearchPy.isShowing()) {
					mPopupSearchPy.dismiss();
				} else {
					mPopupSearchPy.showAtLocation(mSearchPy,
							Gravity.TOP, -50, 200);
				}
				break;
			default:
				break;
			}
			closeOtherPopups(v);
		}
		
		// Checks the clicked id against each header id, so a click from any view other than the
		// eight headers dismisses every popup.
		void closeOtherPopups(View v) {
			if (v.getId() != R.id.tv_search_province) {
				if (mPopupSearchProvince.isShowing()) {
					mPopupSearchProvince.dismiss();
				}
			}
			if(v.getId() != R.id.tv_search_type){
				if (mPopupSearchType.isShowing()) {
					mPopupSearchType.dismiss();
				}
			}
			if(v.getId() != R.id.tv_search_xz){
				if (mPopupSearchXz.isShowing()) {
					mPopupSearchXz.dismiss();
				}
			}
			if(v.getId() != R.id.tv_search_ly){
				if (mPopupSearchLy.isShowing()) {
					mPopupSearchLy.dismiss();
				}
			}
			if(v.getId() != R.id.tv_search_level){
				if (mPopupSearchLevel.isShowing()) {
					mPopupSearchLevel.dismiss();
				}
			}
			if(v.getId() != R.id.tv_search_ext){
				if (mPopupSearchExt.isShowing()) {
					mPopupSearchExt.dismiss();
				}
			}
			if(v.getId() != R.id.tv_search_people_count){
				if (mPopupSearchPeopleCount.isShowing()) {
					mPopupSearchPeopleCount.dismiss();
				}
			}
			
			if(v.getId() != R.id.tv_search_py){
				if (mPopupSearchPy.isShowing()) {
					mPopupSearchPy.dismiss();
				}
			}
		}
	};

	/**
	 * Handles a click on one option cell: it closes every popup, stores the cell's text in the
	 * filter named by the cell's tag, then restarts the listing from page 0.
	 */
	private View.OnClickListener searchItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mPopupSearchProvince.isShowing()){
				mPopupSearchProvince.dismiss();
			}
			if(mPopupSearchType.isShowing()){
				mPopupSearchType.dismiss();
			}
			if(mPopupSearchXz.isShowing()){
				mPopupSearchXz.dismiss();
			}
			if(mPopupSearchLy.isShowing()){
				mPopupSearchLy.dismiss();
			}
			if(mPopupSearchLevel.isShowing()){
				mPopupSearchLevel.dismiss();
			}
			if(mPopupSearchExt.isShowing()){
				mPopupSearchExt.dismiss();
			}
			if(mPopupSearchPeopleCount.isShowing()){
				mPopupSearchPeopleCount.dismiss();
			}
			if(mPopupSearchPy.isShowing()){
				mPopupSearchPy.dismiss();
			}
			// 获取选中的 TextView
			TextView curr =(TextView) v;
			// The tag is the TableLayout tag copied onto the cell by searchItemClickListener. A
			// tag matching none of the eight strings changes no filter but still resets paging
			// below.
			String tag = curr.getTag().toString();
			if(StringUtils.equals(getString(R.string.university_selection_search_by_province), tag)){
				provinceName =curr.getText().toString();
			}
			
			if(StringUtils.equals(getString(R.string.university_selection_search_by_type), tag)){
				typeName = curr.getText().toString();
				// indexOf <= 0 appends the suffix when the text lacks it: 综合 becomes 综合大学, while
				// 综合大学, where it is found at index 2, is kept as is.
				if(typeName.indexOf("大学") <= 0 ){
					typeName+="大学";
				}
			}
			
			if(StringUtils.equals(getString(R.string.university_selection_search_by_xz), tag)){
				propertyName = curr.getText().toString();
			}
			
			if(StringUtils.equals(getString(R.string.university_selection_search_by_ls), tag)){
				subjectionName = curr.getText().toString();
			}
			
			if(StringUtils.equals(getString(R.string.university_selection_search_by_level), tag)){
				levelName = curr.getText().toString();
			}
			
			if(StringUtils.equals(getString(R.string.university_selection_search_by_ext), tag)){
				extName = curr.getText().toString();
			}
			
			if(StringUtils.equals(getString(R.string.university_selection_search_by_pc), tag)){
				peopleCount = curr.getText().toString();
			}
			
			if(StringUtils.equals(getString(R.string.university_selection_search_by_py), tag)){
				py = curr.getText().toString();
			}
			// A new filter restarts paging at page 0 on an emptied list. When no adapter exists the
			// request is sent here; otherwise the next onScroll call that passes the check loads
			// the page.
			synchronized (UniversitySelectionActivity.this) {
				mFilterSerial++;
				mPageIndex = 0;
			}
			mFinish = true;
			if(universitySelectionList.getAdapter() != null){
				UniversitySelectionAdapter adapter =(UniversitySelectionAdapter)universitySelectionList.getAdapter();
				adapter.removeAll();
			}else{
				// Cleared before the thread starts so that onScroll, seeing the empty list, does
				// not start a second request for page 0.
				mFinish = false;
				new Thread(mRunnable).start();
			}
			// SimpleHandler dismisses it when a reply carrying the new serial arrives.
			mProgressDialog.show();
		}
	};

	// binds the option cells of a search popup to searchItemListener
	public View.OnClickListener searchItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Binding happens inside this click, which initilization also calls once for each popup
			// root view. Each later click binds the same listeners again.
			View item =(View) v;
			// A popup root that is not a LinearLayout is left unbound.
			if(item instanceof LinearLayout){
				LinearLayout layout = (LinearLayout)item;
				View header = layout.getChildAt(0);
				// Tapping the header, child 0, closes every popup.
				header.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mPopupSearchProvince.isShowing()){
							mPopupSearchProvince.dismiss();
						}
						if(mPopupSearchType.isShowing()){
							mPopupSearchType.dismiss();
						}
						if(mPopupSearchXz.isShowing()){
							mPopupSearchXz.dismiss();
						}
						if(mPopupSearchLy.isShowing()){
							mPopupSearchLy.dismiss();
						}
						if(mPopupSearchLevel.isShowing()){
							mPopupSearchLevel.dismiss();
						}
						if(mPopupSearchExt.isShowing()){
							mPopupSearchExt.dismiss();
						}
						if(mPopupSearchPeopleCount.isShowing()){
							mPopupSearchPeopleCount.dismiss();
						}
						if(mPopupSearchPy.isShowing()){
							mPopupSearchPy.dismiss();
						}
					}
				});
				View tableLayout = layout.getChildAt(1);
				if(tableLayout instanceof TableLayout){
					TableLayout pLayout = (TableLayout)tableLayout;
					// The table's tag names the filter, and each cell inherits it so
					// searchItemListener knows which field to set. Only TextViews placed directly
					// inside TableRows are bound.
					String tag = pLayout.getTag().toString();
					for (int i = 0; i < pLayout.getChildCount(); i++) {
						if(pLayout.getChildAt(i) instanceof TableRow){
							TableRow row =(TableRow)pLayout.getChildAt(i);
							for (int j = 0; j < row.getChildCount(); j++) {
								if(row.getChildAt(j) instanceof TextView){
									TextView curr =(TextView) row.getChildAt(j);
									curr.setTag(tag);
									curr.setOnClickListener(searchItemListener);
								}
							}
						}
					}
				}
			}
		}
	};
	
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: with 20 rows and rows 14 to 19 visible, 14 + 6 = 20 equals totalItemCount,
			// so the end has been reached and the next page is requested.
			int totalCount = firstVisibleItem + visibleItemCount;
			if(totalCount == totalItemCount && mFinish ){
				// Cleared before the thread starts so the repeated onScroll calls while the end
				// stays visible start only one request; SimpleHandler sets it true again.
				mFinish = false;
				Thread t = new Thread(mRunnable);
				t.start();
				
			}
		}
	};
}
