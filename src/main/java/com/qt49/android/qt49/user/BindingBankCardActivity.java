/*
 * Shows the form for binding a bank card, whose bank picker is a spinner filled from a fixed list
 * of six bank names.
 */
package com.qt49.android.qt49.user;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;

public class BindingBankCardActivity extends BaseActivity {

	private Spinner bankList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_bank_card_layout);
		initilization();
		this.initTopReturn(this, null);
		this.initTopMenu(this, "user");
	}
	
	private void initilization(){
		bankList = (Spinner) this.findViewById(R.id.sp_bank_list);
		
		String[] list=  new String[] {"中国银行","中国工商银行","中国建设银行","平安银行","光大银行","民生银行"}; //数据源
		// Each name becomes one row in the platform's single-line dropdown layout, in the same
		// order as the list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, list);
		bankList.setAdapter(adapter);
	}
}
