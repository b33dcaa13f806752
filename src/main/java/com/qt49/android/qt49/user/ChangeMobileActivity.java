/*
 * Shows the user's current mobile number, passed in under the "current_mobile" extra, and collects
 * a new one. A non-empty new number is sent on to BindingMobileActivity under the same key. The
 * click listener is attached before the header return and menu helpers from BaseActivity are set
 * up.
 */
package com.qt49.android.qt49.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;

public class ChangeMobileActivity extends BaseActivity implements View.OnClickListener {

    private TextView currentMobile;
    private EditText newMobile;
    private Button changeMobile;
    private ImageView mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_mobile_layout);

        currentMobile = (TextView) findViewById(R.id.tv_current_mobile);
        changeMobile = (Button) findViewById(R.id.bt_next_change_mobile);
        newMobile = (EditText) findViewById(R.id.tv_new_mobile);

        Intent intent = getIntent();
        if (intent != null) {
            String currMobile = intent.getStringExtra("current_mobile");
            // If the extra is missing or empty, the view keeps whatever text the layout gives it.
            if (!TextUtils.isEmpty(currMobile)) {
                currentMobile.setText(currMobile);
            }
        }

        initialization();
        initTopReturn(this, null);
        initTopMenu(this, "user");
    }

    private void initialization() {
        changeMobile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent mIntent = null;
        switch (v.getId()) {
            case R.id.bt_next_change_mobile:
                // An empty field only shows a toast. mIntent stays null, so the guard below starts
                // no screen and the user stays here.
                if (TextUtils.isEmpty(newMobile.getText())) {
                    Toast.makeText(this, "新手机号码不能为空", Toast.LENGTH_LONG).show();
                } else {
                    mIntent = new Intent(this, BindingMobileActivity.class);
                    // The value put is the EditText's Editable, taken straight from getText
                    // without a toString call.
                    mIntent.putExtra("current_mobile", newMobile.getText());
                }
                break;
        }
        if (mIntent != null) {
            startActivity(mIntent);
        }
    }

}
