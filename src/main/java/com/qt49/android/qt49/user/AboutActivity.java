/*
 * Shows the about page: it bolds the title, indents the first paragraph, and sets up the top
 * return button and the "user" top menu from BaseActivity.
 */
package com.qt49.android.qt49.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {


	private ImageView mBack;
	private TextView gywm_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_about_layout);
		this.initialization();
	}
	
	private void initialization(){
		gywm_title = (TextView) this.findViewById(R.id.gywm_title);
		TextView gywm_text_1 = (TextView) this.findViewById(R.id.gywm_text_1);
		if (gywm_title != null) {
			// Fake bold draws the title heavier without needing a bold typeface.
			gywm_title.getPaint().setFakeBoldText(true);
		}
		
		if (gywm_text_1 != null) {
			// The eight leading spaces act as a first-line indent for the paragraph.
			gywm_text_1.setText("        " + getString(R.string.gywm_text_1));
		}
		
		
		initTopReturn(this, null);
		initTopMenu(this, "user");
	}

	@Override
	public void onClick(View v) {
		
	}
}
