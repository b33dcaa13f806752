/*
 * Confirms a completed payment and offers two exits: back to the crowd funding center or to the
 * user's participated projects. Either button opens its screen and finishes this one.
 */
package com.qt49.android.qt49.crowd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.qt49.android.qt49.CrowdFundingActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.user.MyFavoriteCrowdFundingActivity;

/**
 * 助力 pay success for display pay status
 */
public class CrowdFundingPaySuccessActivity extends BaseCrowdFundingActivity implements View.OnClickListener {

    private ImageView mDashLine;
    private Button mBackCrowdFundingCenter;
    private Button mParticipateCrowdFunding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crowd_funding_pay_success_layout);
        init();
        initBottomBtn(this, CrowdFundingDetails.class);
        initTopMenu(this, "zhuli");
        initPublish();
    }

    private void init() {
        mDashLine = (ImageView) findViewById(R.id.dash_line);
        mBackCrowdFundingCenter = (Button) findViewById(R.id.bt_back_crowd_funding_center);
        mParticipateCrowdFunding = (Button) findViewById(R.id.bt_show_my_participate_crowd_funding);
        // Draws the dash line view in software rather than through a hardware layer.
        mDashLine.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
        mBackCrowdFundingCenter.setOnClickListener(this);
        mParticipateCrowdFunding.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent mIntent = null;
        switch (v.getId()) {
            case R.id.bt_back_crowd_funding_center:
                mIntent = new Intent(this, CrowdFundingActivity.class);
                break;
            case R.id.bt_show_my_participate_crowd_funding:
                mIntent = new Intent(this, MyFavoriteCrowdFundingActivity.class);
                break;
        }
        // Clicks from views other than the two buttons leave mIntent null and do nothing.
        if (mIntent != null) {
            startActivity(mIntent);
            // Finishing removes this screen from the back stack, so Back from the new screen does
            // not return here.
            finish();
        }
    }
}
