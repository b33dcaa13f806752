/*
 * Lists the user's bound bank cards through BindedBankAdapter and opens BindingBankCardActivity
 * when the add icon is tapped. The top return button and the "user" top menu both come from
 * BaseActivity.
 */
package com.qt49.android.qt49.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.BindedBankAdapter;

public class BindedBankCardActivity extends BaseActivity {
	private ImageView bankCardAdd;
	private ListView bindedBankList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binded_bank_card_layout);
		initilization();
		this.initTopReturn(this, null);
		this.initTopMenu(this, "user");
	}
	
	private void initilization(){
		bankCardAdd = (ImageView) this.findViewById(R.id.iv_bank_card_add);
		bindedBankList = (ListView) this.findViewById(R.id.lv_binding_bank_result);
		// The adapter receives only the context, so its rows come from BindedBankAdapter itself.
		BindedBankAdapter adapter = new BindedBankAdapter(this);
		bindedBankList.setAdapter(adapter);
		bindedBankList.setDividerHeight(0);
		bankCardAdd.setOnClickListener(listener);
	}
	

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			// The view is compared by reference, so only the add icon opens the form; any other
			// view leaves intent null.
			if (v == bankCardAdd) {
				intent = new Intent(BindedBankCardActivity.this,BindingBankCardActivity.class);
			}
			
			if (intent != null) {
				BindedBankCardActivity.this.startActivity(intent);
			}
		}
	};
}
