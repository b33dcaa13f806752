/*
 * Shows the list that IntegralListAdapter builds from the context alone in the money exchange
 * layout. Tapping any row opens IntegralDetailActivity without extras, so the tapped position is
 * not passed on.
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

public class MoneyExchangeActivity extends Activity {
	private ListView integralList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_exchange_layout);
		initilization();
	}

	private void initilization() {
		this.integralList = (ListView) this
				.findViewById(R.id.lv_integral_list);
		this.integralList.setDividerHeight(0);
		// The adapter receives only the context, so its rows do not depend on any request made in
		// this activity.
		IntegralListAdapter adapter = new IntegralListAdapter(this);
		this.integralList.setAdapter(adapter);

		this.integralList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplication(), IntegralDetailActivity.class);
				startActivity(intent);
			}
		});
	}
}
