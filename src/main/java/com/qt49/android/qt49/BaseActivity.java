/*
 * Provides a shared Activity base whose helpers subclasses call after inflating their layouts.
 * initBottomBtn, initTopReturn and initTopMenu look up header views by id and attach click
 * listeners that start other activities, finish the current one or toggle a dropdown menu. The
 * bottom-bar Button fields are never assigned here, so a subclass must set them before calling
 * initBottomBtn, or they get no listener. The options PopupWindow is built on the first tap of
 * initTopMenu's listener and kept in mPopupWindow for later toggles. Other helpers read the stored
 * UserInfo, manage progress dialogs, check connectivity and filter text input.
 */
package com.qt49.android.qt49;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.happy.HappyActivity;
import com.qt49.android.qt49.integral.IntegralStoreActivity;
import com.qt49.android.qt49.know.KnowActivity;
import com.qt49.android.qt49.share.ShareActivity;
import com.qt49.android.qt49.user.UserActivity;
import com.qt49.android.qt49.utils.NetworkUtils;
import com.qt49.android.qt49.utils.UserInfoUtils;
import com.qt49.android.qt49.view.LoadingDialog;
import com.qt49.android.qt49.vo.UserInfo;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;

public class BaseActivity extends Activity {
	
	/**
	 * Bottom-bar buttons are not assigned in this class, and initBottomBtn only attaches its
	 * listener to those that are non-null at the moment it runs.
	 */
	protected Button bottom_zhuli;
	protected Button bottom_main;
	protected Button bottom_jifen;
	protected Button bottom_xuexi;
	protected Button bottom_person;
	
	protected ImageView common_back_view;
	protected ImageView mOptions;
	
	protected TextView simple_index_title;
	
	/**
	 * This stays null until initPopupWindow creates it and is reused afterwards; initTopMenu's
	 * listener uses the null check to decide between building and toggling.
	 */
	protected PopupWindow mPopupWindow;
	
	/**
	 * One listener dispatches on view identity. The main, xuexi and person buttons start
	 * MainActivity, CollegeActivity or UserActivity with a string resource id as the "title"
	 * extra, zhuli and jifen only toast, back finishes from, and options toggles mPopupWindow.
	 * Unlike initTopMenu, this listener does nothing on an options tap while mPopupWindow is still
	 * null.
	 */
	protected void initBottomBtn(final Activity from, final Class dest){
		
		OnClickListener listener = new OnClickListener(){
			@Override
			public void onClick(View v) {				
				Intent intent = null;
				if (v == bottom_zhuli) {
					showToast(BaseActivity.this.getString(R.string.not_available));
				} else if(v == bottom_main){
					intent = new Intent(from,MainActivity.class);
					intent.putExtra("title",R.string.main_title);
				} else if(v == bottom_jifen){
					showToast(BaseActivity.this.getString(R.string.not_available));
				} else if(v == bottom_xuexi){
					intent = new Intent(from,CollegeActivity.class);
					intent.putExtra("title", R.string.integral_store_title);
				} else if(v == bottom_person){
					intent = new Intent(from,UserActivity.class);
					intent.putExtra("title", R.string.user_center_index_title);
				} else if(v == common_back_view) {
					from.finish();
				} else if(v == mOptions && mPopupWindow!=null) {
					if(mPopupWindow != null && mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}else{
						mPopupWindow.showAsDropDown(mOptions);
					}
					
				}
				
				// Only the navigation branches set intent, so toast, back and options taps start
				// nothing.
				if(intent!=null){
					startActivity(intent);
				}
			}
		
		};
		// Views are looked up when this runs, so it must follow setContentView; an id missing from
		// the layout yields null, and that view is simply left unwired.
		mOptions = (ImageView)findViewById(R.id.iv_know_options);
		common_back_view = (ImageView)findViewById(R.id.common_back_view);
		simple_index_title = (TextView)findViewById(R.id.simple_index_title);
		if(simple_index_title != null){
			simple_index_title.getPaint().setFakeBoldText(true); 
		}
		if(bottom_main != null){
			bottom_main.setOnClickListener(listener);
		}
		if(bottom_xuexi != null){
			bottom_xuexi.setOnClickListener(listener);
		}
		if(bottom_jifen != null){
			bottom_jifen.setOnClickListener(listener);
		}
		if(bottom_person != null){
			bottom_person.setOnClickListener(listener);
		}
		if(bottom_zhuli != null){
			bottom_zhuli.setOnClickListener(listener);
		}
		if(common_back_view != null){
			common_back_view.setOnClickListener(listener);
		}
		
		if(mOptions != null){
			mOptions.setOnClickListener(listener);
		}
	}
	
	/**
	 * This uses the same dispatch as the two-argument overload but has no options handling. When
	 * the tapped tab's activity is already the current class, finish() closes this activity (not
	 * from) before the new instance starts.
	 */
	protected void initBottomBtn(final Activity from){
		
		OnClickListener listener = new OnClickListener(){
			@Override
			public void onClick(View v) {				
				Intent intent = null;
				if (v == bottom_zhuli) {
					showToast(BaseActivity.this.getString(R.string.not_available));
				} else if(v == bottom_main){
					intent = new Intent(from,MainActivity.class);
					intent.putExtra("title",R.string.main_title);
				} else if(v == bottom_jifen){
					showToast(BaseActivity.this.getString(R.string.not_available));
				} else if(v == bottom_xuexi){
					intent = new Intent(from,CollegeActivity.class);
					intent.putExtra("title", R.string.integral_store_title);
					// Exact class equality is used rather than instanceof, so a subclass of
					// CollegeActivity is not finished here.
					if(from.getClass() == CollegeActivity.class){
						finish();
					}
				} else if(v == bottom_person){
					intent = new Intent(from,UserActivity.class);
					intent.putExtra("title", R.string.user_center_index_title);
					if(from.getClass() == UserActivity.class){
						finish();
					}
				} else if(v == common_back_view) {
					from.finish();
				} 
				if(intent != null){
					startActivity(intent);
				}
			}
		
		};
		// mOptions is not looked up here, so it keeps whatever an earlier call assigned.
		common_back_view = (ImageView)findViewById(R.id.common_back_view);
		simple_index_title = (TextView)findViewById(R.id.simple_index_title);
		if(simple_index_title != null){
			simple_index_title.getPaint().setFakeBoldText(true); 
		}
		if(bottom_main != null){
			bottom_main.setOnClickListener(listener);
		}
		if(bottom_xuexi != null){
			bottom_xuexi.setOnClickListener(listener);
		}
		if(bottom_jifen != null){
			bottom_jifen.setOnClickListener(listener);
		}
		if(bottom_person != null){
			bottom_person.setOnClickListener(listener);
		}
		if(bottom_zhuli != null){
			bottom_zhuli.setOnClickListener(listener);
		}
		if(common_back_view != null){
			common_back_view.setOnClickListener(listener);
		}
	}
		
	
	protected boolean isNetworkConnected(){
		return NetworkUtils.isNetworkConnected(this);
	}
	
	/**
	 * Opens the system wireless settings screen by explicit component name; startActivity throws
	 * ActivityNotFoundException if the device has no such component.
	 */
	protected void setNetwork() {
		Intent mIntent = new Intent("/");
		ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
		mIntent.setComponent(comp);
		mIntent.setAction("android.intent.action.VIEW");
		startActivity(mIntent);
	}

	/**
	 * Returns true when an active network reports itself available. Otherwise it shows a yes/no
	 * alert offering to open settings and returns false at once, without waiting for the user's
	 * choice.
	 */
	public boolean CheckNetworkState(){
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		// A null active network means no connection, which leaves flag false and triggers the
		// alert.
		if (cwjManager.getActiveNetworkInfo() != null)
			flag = cwjManager.getActiveNetworkInfo().isAvailable();

		if (!flag){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("网络状态");
			builder.setMessage("当前网络不可用,是否设置网络?");

			builder.setPositiveButton("是", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					// API levels above 13 open the general settings page and older ones the
					// wireless page; for example, SDK_INT 14 takes the first branch and 13 takes
					// the second.
					if(Build.VERSION.SDK_INT>13){
						startActivity(new Intent(Settings.ACTION_SETTINGS));
					}else{
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}
			});

			builder.setNegativeButton("否", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					dialog.cancel();
				}
			});

			builder.create();
			builder.show();
		}
		return flag;
	}
	
	/**
	 * Returns a new editor on the private "qt49_user_info" preferences; writes persist only after
	 * the caller calls commit or apply.
	 */
	protected Editor getEditor(){
		SharedPreferences sp = this.getSharedPreferences("qt49_user_info", this.MODE_PRIVATE);
		Editor editor = sp.edit();
		return editor;
	}
	
	protected void showToast(String content){
		Toast.makeText(this, content,Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Checks SimpleCache under "user_info" first, then parses the private file
	 * "qt49_user_info_json" through UserInfoUtils. It returns null when the cache is empty and the
	 * file does not exist, and initPopupWindow treats null as logged out.
	 */
	protected UserInfo getUserInfo(){
		UserInfo userInfo = null;
		Object obj = SimpleCache.get("user_info");
		if(obj!=null){
			userInfo = (UserInfo)obj;
		}else{
			try {
				InputStream is = openFileInput("qt49_user_info_json");
				userInfo = UserInfoUtils.toUserInfo(is);
			} catch (FileNotFoundException e) {
			}
		}
		return userInfo;
	}
	
	protected Dialog createProgressDialog(Context mContext){					
		LoadingDialog dialog =  new LoadingDialog(this);	
		return dialog.createDialog(this);			
	}
	
	/**
	 * Accepts null and dismisses only a dialog that is currently showing, so it can be called more
	 * than once.
	 */
	protected void destoryProgressDialog(Dialog mProgressDialog){
		if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
	}	
	
	/**
	 * Shows the dialog only if it is non-null and not already visible, so repeated calls do not
	 * reopen it.
	 */
	protected void showProgressDialog(final Dialog mProgressDialog){
		if(mProgressDialog != null && !mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
	}	
	
	/**
	 * Finishing right after starting LoginActivity removes this activity, so back does not return
	 * to it.
	 */
	protected void login(Context mContext){
		Intent mIntent = new Intent(mContext, LoginActivity.class);
		startActivity(mIntent);
		finish();
	}
	
	/**
	 * The filter rejects these characters one at a time using indexOf; the set includes both ASCII
	 * and full-width punctuation.
	 */
	private String blockCharacterSet = "~`@#$%^&*()-_+=[]\\/;【】。，？、——￥?'\"？’”,.";
	protected InputFilter filter = new InputFilter() { 
		public CharSequence filter(CharSequence source, int start, int end, 
				Spanned dest, int dstart, int dend) {   
			// Each inserted character is checked against blockCharacterSet, and the inserted text
			// is dropped if any of them is listed. Returning "" drops the input, and null
			// keeps it unchanged.
			if (source != null && containsBlockedChar(source, start, end)) { 
				return "";   
			} else if(EmojiUtils.containsEmoji(""+source)){
				return "";  
			}
			return null;  
		}
	};
	
	/**
	 * Scans only the inserted range [start, end), so an empty range (a deletion) returns false.
	 */
	private boolean containsBlockedChar(CharSequence source, int start, int end) {
		for (int i = start; i < end; i++) {
			if (blockCharacterSet.indexOf(source.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * 获得屏幕的高度（单位DIP）
	 * @return
	 */
	public int getHeightDip(){
		DisplayMetrics outMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int height = outMetrics.heightPixels;
		float density = outMetrics.density;
		// Converts pixels to dp and rounds by adding 0.5 before truncating: 1000 px at density 1.5
		// gives 666.67 + 0.5 = 667.17, which becomes 667.
		int height_dip = (int)(height/density + 0.5f);
		return height_dip;
	}
	
	/**
	 * 初始化二级悬浮框
	 */
	private void initPopupWindow(final Activity from,String model_type){
		View view = getLayoutInflater().inflate(R.layout.popup_college_layout, null);
		
		mPopupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		// The popup is shown as soon as it is created, so the tap that builds it also displays it;
		// later taps go through the toggle in initTopMenu.
		mPopupWindow.showAsDropDown(mOptions);
		
		TextView mIndex = (TextView)view.findViewById(R.id.tv_index);
		TextView mKnow = (TextView)view.findViewById(R.id.tv_know);
		TextView mHappy = (TextView)view.findViewById(R.id.tv_happy);
		TextView mShare = (TextView)view.findViewById(R.id.tv_share);
		TextView mCollege = (TextView)view.findViewById(R.id.tv_college);
		TextView mUser = (TextView)view.findViewById(R.id.tv_user);
		TextView mZhuli = (TextView)view.findViewById(R.id.tv_zhuli);
		TextView mUserInfo = (TextView)view.findViewById(R.id.tv_user_info);
		TextView mShopping = (TextView)view.findViewById(R.id.tv_shopping);
		
		// Login state is read once here to set the tv_user label and tag, and the popup is reused
		// afterwards rather than rebuilt.
		UserInfo info = getUserInfo();
		if(info!=null){
			mUser.setText(getString(R.string.popup_field_logout));
			mUser.setTag("logout");
		}else{
			mUser.setTag("login");
		}
		
		LinearLayout popupLinearLayout = (LinearLayout)view.findViewById(R.id.popup_linearLayout);
		
		// Each navigation entry dismisses the popup before starting its activity, and the single
		// startActivity call at the end handles whichever intent was set.
		OnClickListener popListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent innerIntent = null;
		        switch (v.getId()) {
		            case R.id.tv_index:
		            	mPopupWindow.dismiss();
		            	innerIntent = new Intent(from,MainActivity.class);
		                break;
		            case R.id.tv_know:
		            	mPopupWindow.dismiss();
		            	innerIntent = new Intent(from,KnowActivity.class);
		                break;
		            case R.id.tv_happy:
		            	mPopupWindow.dismiss();
		            	innerIntent = new Intent(from,HappyActivity.class);
		                break;
		            case R.id.tv_share:
		            	mPopupWindow.dismiss();
		            	innerIntent = new Intent(from,ShareActivity.class);
		                break;
		            case R.id.tv_college:
		            	mPopupWindow.dismiss();
		            	innerIntent = new Intent(from,CollegeActivity.class);
		        		break;
		            case R.id.tv_zhuli:
		            	mPopupWindow.dismiss();
		            	innerIntent = new Intent(from,CrowdFundingActivity.class);
		        		break;
		            case R.id.tv_shopping:
		            	mPopupWindow.dismiss();
		            	innerIntent = new Intent(from,IntegralStoreActivity.class);
		        		break;
		            case R.id.tv_user_info:
		            	mPopupWindow.dismiss();
		            	innerIntent = new Intent(from,UserActivity.class);
		        		break;
		            case R.id.tv_user:
		            	// Login is checked again at tap time. If logged in, a confirm dialog
		            	// appears whose OK clears the stored user config and SimpleCache, then
		            	// opens LoginActivity. If logged out, it goes straight to LoginActivity.
		            	// This branch does not dismiss the popup.
		            	if(getUserInfo()!=null){
		            		AlertDialog.Builder b = new AlertDialog.Builder(from);
		            		b.setTitle(BaseActivity.this.getApplication().getString(R.string.app_name));
		            		b.setMessage("确定要退出登录吗?");
		            		b.setPositiveButton("确定", new DialogInterface.OnClickListener(){
		            			@Override
		            			public void onClick(DialogInterface dialog, int which){
		            				UserInfoUtils.destroyUserInfoConfig(from);
		            				SimpleCache.clear();
		            				Intent mIntent = new Intent(BaseActivity.this.getApplication(),LoginActivity.class);
		            				startActivity(mIntent);
		            			}
		            		});

		            		b.setNegativeButton("取消", new DialogInterface.OnClickListener(){
		            			@Override
		            			public void onClick(DialogInterface dialog, int which){
		            				dialog.cancel();
		            			}
		            		});

		            		b.create();
		            		b.show();
		            	}else{
		            		innerIntent = new Intent(from,LoginActivity.class);
		            	}
		        		break;
		            default:
		                break;
		        }
		        if(innerIntent != null){
		        	startActivity(innerIntent);
		        }
			}
		};
		
		
		mIndex.setOnClickListener(popListener);
		mKnow.setOnClickListener(popListener);
		mHappy.setOnClickListener(popListener);
		mShare.setOnClickListener(popListener);
		mCollege.setOnClickListener(popListener);
		mUser.setOnClickListener(popListener);
		mZhuli.setOnClickListener(popListener);
		mShopping.setOnClickListener(popListener);
		
		//如果没有登录则删除个人资料的链接
		if(getUserInfo()==null){
			// When logged out, the profile entry is removed from the layout; otherwise it receives
			// the listener, which it was deliberately skipped for above.
			popupLinearLayout.removeView(mUserInfo);
		}else{
			mUserInfo.setOnClickListener(popListener);
		}
		//删除当前页面自身的跳转链接
		if(StringUtils.equals("zhi", model_type)){
			// StringUtils.equals returns false for a null model_type, so null or an unknown value
			// removes nothing, and at most one entry is removed.
			popupLinearLayout.removeView(mKnow);
		}else if(StringUtils.equals("le", model_type)){
			popupLinearLayout.removeView(mHappy);
		}else if(StringUtils.equals("xiang", model_type)){
			popupLinearLayout.removeView(mShare);
		}else if(StringUtils.equals("xuexi", model_type)){
			popupLinearLayout.removeView(mCollege);
		}else if(StringUtils.equals("zhuli", model_type)){
			popupLinearLayout.removeView(mZhuli);
		}else if(StringUtils.equals("jifen", model_type)){
			popupLinearLayout.removeView(mShopping);
		}
	}
	
	/**
	 * Returns the installed package's integer versionCode, logged under the tag QT49, or 1 if the
	 * lookup throws NameNotFoundException.
	 */
	protected int getVersionName(){
		PackageManager pm = this.getPackageManager();
		int versionCode = 1;
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			Log.v("QT49", "当前app版本为："+pi.versionCode);
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}	
		return versionCode;
	}
	
	
	/**
	 * 初始化顶部返回按钮
	 */
	protected void initTopReturn(final Activity from,final Class returnActivity){
		OnClickListener onClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {				
				Intent intent = null;
				if(v == common_back_view) {
					//如果没有预设返回路径则直接返回
					if(returnActivity==null){
						from.finish();
					}else{
						// With a target, the new activity is created through this activity's
						// startActivity after from has been asked to finish.
						intent = new Intent(from,returnActivity);
						from.finish();
					}
				} 
				if(intent!=null){
					startActivity(intent);
				}
			}		
		};
		// Setting a listener replaces the one initBottomBtn attached to the back view, so
		// whichever of the two runs last decides the back behaviour.
		common_back_view = (ImageView)findViewById(R.id.common_back_view);
		if(common_back_view != null){
			common_back_view.setOnClickListener(onClickListener);
		}
	}	
	
	/**
	 * 初始化右上角悬浮菜单
	 */
	protected void initTopMenu(final Activity from,final String model_type){
		// Handles three states: no popup yet builds and shows it, a showing popup is dismissed,
		// and a hidden one is shown again below mOptions.
		OnClickListener onClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {				
				if(v == mOptions) {
					if(mPopupWindow == null){
						initPopupWindow(from,model_type);
					}else if(mPopupWindow != null && mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}else{
						mPopupWindow.showAsDropDown(mOptions);
					}
				}
			}		
		};
		// Any listener that initBottomBtn earlier put on mOptions is replaced by this one.
		mOptions = (ImageView)findViewById(R.id.iv_know_options);
		if(mOptions != null){
			mOptions.setOnClickListener(onClickListener);
		}
	}	
	
	
	/**
	 * Applies fake bold to the TextView with the given id and ignores ids that are not in the
	 * layout.
	 */
	protected void bolderText(int textViewId){
		TextView title_text = (TextView)this.findViewById(textViewId);
		if(title_text != null){
			title_text.getPaint().setFakeBoldText(true);
		}	
	}
	
	
	
}
