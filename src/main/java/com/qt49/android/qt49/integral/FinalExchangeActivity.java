/*
 * Lists entries from IntegralListAdapter with zero-height dividers, and a tap on any row opens
 * IntegralDetailActivity.
 */
package com.qt49.android.qt49.integral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.IntegralListAdapter;

public class FinalExchangeActivity extends Activity{

	private ListView integralList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_exchange_layout);
		initilization();
	}
	
	private void initilization(){

		integralList=(ListView)findViewById(R.id.lv_integral_list);
		integralList.setDividerHeight(0);
		IntegralListAdapter adapter=new IntegralListAdapter(this);
		integralList.setAdapter(adapter);
		integralList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The intent carries no extras, so every row starts the same screen.
				Intent intent=new Intent(getApplication(), IntegralDetailActivity.class);
				startActivity(intent);
			}
			
			
		});
	}
}
