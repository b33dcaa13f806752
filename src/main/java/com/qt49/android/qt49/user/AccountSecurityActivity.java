/*
 * Shows which QQ number, mobile and email are bound to the account, and sends taps to the matching
 * binding screen. The user record is read from the qt49_user_info_json file and parsed with
 * UserInfoUtils. It is then kept in userInfo and passed as the "userInfo" extra to whichever
 * screen opens.
 */
package com.qt49.android.qt49.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.IOUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.utils.UserInfoUtils;
import com.qt49.android.qt49.vo.UserInfo;

public class AccountSecurityActivity extends BaseActivity {

	private TextView bindingQQ;
	private TextView bindingMobile;
	private TextView bindingEmail;
	private ImageView mBack;
	private Context context;
	private UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_security_layout);
		initilization();
		this.initTopReturn(this, null);
		this.initTopMenu(this, "user");
	}
	
	private void initilization(){
		bindingQQ = (TextView) this.findViewById(R.id.tv_account_security_tencent_number);
		bindingMobile = (TextView) this.findViewById(R.id.tv_account_security_mobile);
		bindingEmail = (TextView) this.findViewById(R.id.tv_account_security_email);
		context = this;
		// Only the QQ and mobile rows respond to taps; the email row is for display only.
		bindingQQ.setOnClickListener(listener);
		bindingMobile.setOnClickListener(listener);
		// Precondition: this file must hold a user record, because the lines below read from
		// userInfo directly.
		byte[] userInfoJson = IOUtils.fromFileName(this, "qt49_user_info_json");
		userInfo = UserInfoUtils.toUserInfo(userInfoJson);
		
		// A blank or missing email or QQ number shows "没有绑定" instead; the mobile number is shown
		// as stored.
		if (StringUtils.isNotBlank(userInfo.getBind_email())) {
			bindingEmail.setText(userInfo.getBind_email());
		} else {
			bindingEmail.setText("没有绑定");
		}
		
		bindingMobile.setText(userInfo.getMobile());
		
		String qq = userInfo.getBind_qq();
		if (StringUtils.isNotBlank(qq)) {
			bindingQQ.setText(qq);
		} else {
			bindingQQ.setText("没有绑定");
		}
		
		this.initBottomBtn(this);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch(v.getId()) {
			case R.id.tv_account_security_tencent_number:
				String bindQQ = userInfo.getBind_qq();
				// A bound QQ opens QQNumberBindingActivity with is_verify_qq true; an unbound one
				// opens BindingQQActivity with it false.
				if (StringUtils.isNotBlank(bindQQ)) {
					intent = new Intent(AccountSecurityActivity.this,QQNumberBindingActivity.class);
					intent.putExtra("is_verify_qq", true);
					intent.putExtra("userInfo", userInfo);
				} else {
					intent = new Intent(AccountSecurityActivity.this,BindingQQActivity.class);
					intent.putExtra("is_verify_qq", false);
					intent.putExtra("userInfo", userInfo);
				}
				break;
			case R.id.tv_account_security_mobile:
				intent = new Intent(AccountSecurityActivity.this,BindingMobileActivity.class);
				intent.putExtra("userInfo", userInfo);
				break;
			}
			
			// A tap on any other view leaves intent null, so nothing starts.
			if (intent != null) {
				AccountSecurityActivity.this.startActivity(intent);
			}
		}
	};
}
