/*
 * Shows the final registration screen with the user id passed in the "user_id" extra. It offers
 * two buttons, one for the user center and one for the main screen, and each opens its screen and
 * finishes this one.
 */
package com.qt49.android.qt49;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qt49.android.qt49.user.UserActivity;
import org.apache.commons.lang.StringUtils;

public class RegisterFinishActivity extends BaseActivity {

	private TextView mUserId;
	private Button mUserCenter;
	private Button mIndex;
	private String registerUserId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_finish_layout);
		
		Intent mIntent = getIntent();
		// The extra may be absent, which leaves registerUserId null.
		if(mIntent!=null){
			registerUserId = mIntent.getStringExtra("user_id");
		}
		
		initialization();
	}

	private void initialization() {
		mUserId = (TextView) findViewById(R.id.tv_register_finished_user_id);
		mUserCenter = (Button) findViewById(R.id.bt_user_center);
		mIndex = (Button) findViewById(R.id.bt_index);
		// A blank or missing id leaves the label with its layout text.
		if(StringUtils.isNotBlank(registerUserId)){
			mUserId.setText(registerUserId);
		}
		
		mUserCenter.setOnClickListener(listener);
		mIndex.setOnClickListener(listener);
		
		initBottomBtn(this, RegisterSettingUsernameActivity.class);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent = null;
			if(v==mUserCenter){
				intent = new Intent(getApplication(),UserActivity.class);
			}
			if(v==mIndex){
				intent = new Intent(getApplication(),MainActivity.class);
			}
			
			// Only the two buttons set an intent, and leaving through either finishes this
			// activity so it is removed from the back stack.
			if(intent!=null){
				startActivity(intent);
				finish();
			}
		}
	};
}
