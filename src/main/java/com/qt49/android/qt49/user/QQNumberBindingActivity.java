/*
 * Shows the user's bound QQ number, taken from the UserInfo passed in the starting Intent, under
 * the shared top bar and user menu.
 */
package com.qt49.android.qt49.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.vo.UserInfo;

/**
 * 验证QQ页面
 */
public class QQNumberBindingActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBack;
    private UserInfo userInfo;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.binded_qq_number_layout );
        Intent intent = getIntent();
        if (intent != null) {
            // Both the flag and the user object come from Intent extras. The number is shown only
            // when "is_verify_qq" is true, and userInfo must then be present.
            boolean hasVerifyQQ = intent.getBooleanExtra("is_verify_qq" , false);
            userInfo = (UserInfo)intent.getSerializableExtra("userInfo");
            // The top bar and menu are set up only when an Intent exists.
            initTopReturn(QQNumberBindingActivity.this, null);
            initTopMenu(this,"user");
            if (hasVerifyQQ) {
                TextView mQQNumber = (TextView) findViewById(R.id.tv_account_security_qq_number);
                mQQNumber.setText(userInfo.getBind_qq());
            }
        }

    }

    /**
     * Registers no views, so this listener does nothing.
     */
    @Override
    public void onClick( View v )
    {

    }
}
