/*
 * Shows a hub screen whose buttons each open a separate college-related activity, plus a drop-down
 * menu anchored to an options icon. onCreate inflates the layout, gives every button and the icon
 * one shared click listener, then lets BaseActivity set up the top return and menu bars. Once the
 * popup is first built, the same listener also receives clicks from its entries, so one switch on
 * view id routes both the screen and the menu. The user entry either confirms a logout or sends
 * the user to login, depending on whether getUserInfo returns a user.
 */
package com.qt49.android.qt49;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.college.CollegeFakeActivity;
import com.qt49.android.qt49.college.MajorListActivity;
import com.qt49.android.qt49.college.SocietyUniversityActivity;
import com.qt49.android.qt49.college.UniversityBlackShotActivity;
import com.qt49.android.qt49.college.UniversitySelectionActivity;
import com.qt49.android.qt49.happy.HappyActivity;
import com.qt49.android.qt49.know.KnowActivity;
import com.qt49.android.qt49.share.ShareActivity;
import com.qt49.android.qt49.utils.UserInfoUtils;

public class CollegeActivity extends BaseActivity {

	private Button societyUniversity;
	private Button fakeUniversity;
	private Button studyingAbroad;
	private Button universityBlackShot;
	private Button universitySelection;
	private ImageView mBack;
	private ImageView mOptions;
	private PopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.college_layout);
		initilization();
		initTopReturn(this, null);
		initTopMenu(this, "xuexi");
	}

	/**
	 * Must run after setContentView, because each findViewById looks in the inflated college
	 * layout.
	 */
	private void initilization() {
		this.societyUniversity = ((Button) findViewById(R.id.bt_society_university));
		this.fakeUniversity = ((Button) findViewById(R.id.bt_foke_university_college));
		this.studyingAbroad = ((Button) findViewById(R.id.bt_foreign_university));
		this.universityBlackShot = ((Button) findViewById(R.id.college_blank_video));
		this.universitySelection = ((Button) findViewById(R.id.bt_apply_university));
		this.mOptions = (ImageView) findViewById(R.id.iv_know_options);
		this.societyUniversity.setOnClickListener(listener);
		this.fakeUniversity.setOnClickListener(listener);
		this.studyingAbroad.setOnClickListener(listener);
		this.universityBlackShot.setOnClickListener(listener);
		this.universitySelection.setOnClickListener(listener);
		this.mOptions.setOnClickListener(listener);
	}

	/**
	 * Most cases only pick an Intent and leave starting it to the shared check at the end. The
	 * options icon and the college and user entries handle their own navigation and leave intent
	 * null.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.iv_know_options:
				// 点击显示或隐藏下拉列表
				if (mPopupWindow == null) {
					initPopupWindow();
				} else if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					mPopupWindow.showAsDropDown(mOptions);
				}
				break;
			case R.id.bt_apply_university:
				intent = new Intent(getApplication(),
						UniversitySelectionActivity.class);
				break;
			case R.id.bt_foreign_university:
				intent = new Intent(getApplication(), MajorListActivity.class);
				break;
			case R.id.bt_society_university:
				intent = new Intent(CollegeActivity.this,
						SocietyUniversityActivity.class);
				break;
			case R.id.bt_foke_university_college:
				intent = new Intent(CollegeActivity.this,
						CollegeFakeActivity.class);
				break;
			case R.id.college_blank_video:
				intent = new Intent(getApplication(),
						UniversityBlackShotActivity.class);
				break;
			// These ids get this listener only inside initPopupWindow, so mPopupWindow already
			// exists by the time any of them fires.
			case R.id.tv_index:
				mPopupWindow.dismiss();
				intent = new Intent(CollegeActivity.this, MainActivity.class);
				break;
			case R.id.tv_know:
				mPopupWindow.dismiss();
				intent = new Intent(CollegeActivity.this, KnowActivity.class);
				break;
			case R.id.tv_happy:
				mPopupWindow.dismiss();
				intent = new Intent(CollegeActivity.this, HappyActivity.class);
				break;
			case R.id.tv_share:
				mPopupWindow.dismiss();
				intent = new Intent(CollegeActivity.this, ShareActivity.class);
				break;
			// Starts a fresh copy of this activity and finishes the current one, which rebuilds
			// the screen and drops the existing popup.
			case R.id.tv_college: {
				mPopupWindow.dismiss();
				Intent mIntent = new Intent(CollegeActivity.this,
						CollegeActivity.class);
				startActivity(mIntent);
				finish();
				break;
			}
			// A user who is logged in gets a confirmation dialog. A user who is not logged in goes
			// straight to login, and this activity finishes.
			case R.id.tv_user: {
				if (getUserInfo() != null) {
					AlertDialog.Builder b = new AlertDialog.Builder(
							CollegeActivity.this);
					b.setTitle(getApplication().getString(
							R.string.app_name));
					b.setMessage("确定要退出登录吗?");
					b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming wipes the stored user configuration and the in-memory
							// SimpleCache before login opens, so the next screen sees no signed-in
							// user.
							UserInfoUtils.destroyUserInfoConfig(CollegeActivity.this);
							SimpleCache.clear();
							Intent mIntent = new Intent(getApplication(),
									LoginActivity.class);
							startActivity(mIntent);
							finish();
							
						}
					});
					b.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					b.create();
					b.show();
				} else {
					mPopupWindow.dismiss();
					Intent mIntent = new Intent(CollegeActivity.this,
							LoginActivity.class);
					startActivity(mIntent);
					finish();
				}

				break;
			}
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	};

	/**
	 * Inflates the menu at full width and content height and shows it under the options icon at
	 * once. It then labels the user entry by login state: with a user, the entry shows the logout
	 * text and is tagged "logout"; otherwise it keeps its layout text and is tagged "login". The
	 * listener branches on getUserInfo, not on these tags.
	 */
	private void initPopupWindow() {
		View view = getLayoutInflater().inflate(
				R.layout.popup_college_layout, null);
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.showAsDropDown(mOptions);
		TextView mIndex = (TextView) view.findViewById(R.id.tv_index);
		TextView mKnow = (TextView) view.findViewById(R.id.tv_know);
		TextView mHappy = (TextView) view.findViewById(R.id.tv_happy);
		TextView mShare = (TextView) view.findViewById(R.id.tv_share);
		TextView mCollege = (TextView) view.findViewById(R.id.tv_college);
		TextView mUser = (TextView) view.findViewById(R.id.tv_user);
		if (getUserInfo() != null) {
			mUser.setText(getString(R.string.popup_field_logout));
			mUser.setTag("logout");
		} else {
			mUser.setTag("login");
		}
		mIndex.setOnClickListener(listener);
		mKnow.setOnClickListener(listener);
		mHappy.setOnClickListener(listener);
		mShare.setOnClickListener(listener);
		mCollege.setOnClickListener(listener);
		mUser.setOnClickListener(listener);
	}

}
