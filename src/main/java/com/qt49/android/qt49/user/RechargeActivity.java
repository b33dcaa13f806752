/*
 * Shows the static recharge layout with the shared back bar and the "user" top menu.
 */
package com.qt49.android.qt49.user;

import android.os.Bundle;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;

/**
 * 充值页面
 */
public class RechargeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_layout);
        initTopReturn(RechargeActivity.this, null);
        initTopMenu(this,"user");
    }
}
