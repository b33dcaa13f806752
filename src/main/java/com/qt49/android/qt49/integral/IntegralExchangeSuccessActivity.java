/*
 * Shows the exchange-success screen with the shared top return button and user menu, and nothing
 * else.
 */
package com.qt49.android.qt49.integral;

import android.os.Bundle;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;

public class IntegralExchangeSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_exchange_success_layout);
		initTopReturn(this, null);
		initTopMenu(this, "user");
	}
}
