/*
 * Withdrawal screen: it sets up the shared header and menu, and tapping the bank card image opens
 * BindingBankCardActivity.
 */
package com.qt49.android.qt49.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;

/**
 * 提现
 */
public class WithdrawalActivity extends BaseActivity {

	private ImageView bindingBankCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawal_layout);
		// 初始化组件
		initilization();
		// 头部标题返回键
		initTopReturn(this, null);
		// 头部底部菜单公共部分
		initTopMenu(this, "user");
	}

	/**
	 * The click starts the binding screen without finishing this one, so Back returns here.
	 */
	private void initilization() {
		bindingBankCard = (ImageView) findViewById(R.id.iv_recharge_binding_bank_card);
		
		bindingBankCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(WithdrawalActivity.this,BindingBankCardActivity.class);
                startActivity(intent);
			}
		});
	}
}
