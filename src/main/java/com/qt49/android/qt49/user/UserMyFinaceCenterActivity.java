/*
 * The balances are read once from getUserInfo() when the screen is created. A single listener maps
 * each link's view id to the activity it opens. Back reopens UserActivity explicitly.
 */
package com.qt49.android.qt49.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;

/**
 * Shows the score and money balances and links to the score and balance details, earning, recharge,
 * withdrawal and bank card screens.
 */
public class UserMyFinaceCenterActivity extends BaseActivity{


    private TextView integralDetail,mEarnCore;
    private TextView mUserIntegral,mAvailableAmount;
    private ImageView mBack;


    /**
     * One listener serves all six links, mapping view ids to target activities.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            // Any id other than the links starts nothing.
            switch (v.getId()) {
                case R.id.iv_user_integral_detail:
                    intent = new Intent(UserMyFinaceCenterActivity.this, UserIntegralDetailActivity.class);
                    break;
                case R.id.iv_user_make_integral:
                    intent = new Intent(UserMyFinaceCenterActivity.this, EarnCoreActivity.class);
                    break;
                case R.id.iv_user_balance_detail:
                    intent = new Intent(UserMyFinaceCenterActivity.this, UserBalanceDetailActivity.class);
                    break;
                case R.id.iv_user_recharge:
                    intent = new Intent(UserMyFinaceCenterActivity.this, RechargeActivity.class);
                    break;
                case R.id.iv_user_withdrawal:
                    intent = new Intent(UserMyFinaceCenterActivity.this, WithdrawalActivity.class);
                    break;
                case R.id.iv_user_bank_card:
                    intent = new Intent(UserMyFinaceCenterActivity.this, BindedBankCardActivity.class);
                    break;
                default:
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_my_finace_center_layout);
        initilization();

        initTopReturn(this, null);
        initTopMenu(this, "user");
    }


    /**
     * After super ends the normal back handling, UserActivity is opened so back lands on the user
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this,UserActivity.class));
        finish();
    }

    /**
     * Balances are set once here, in onCreate, from the stored user info.
     */
    private void initilization(){
        integralDetail = (TextView) findViewById(R.id.iv_user_integral_detail);
        mEarnCore = (TextView) findViewById(R.id.iv_user_make_integral);
        mUserIntegral = (TextView) findViewById(R.id.user_my_finace_integral);
        mAvailableAmount = (TextView) findViewById(R.id.tv_my_finace_amount);
        mUserIntegral.setText(String.valueOf(getUserInfo().getScore_balance()));
        mAvailableAmount.setText(String.valueOf(getUserInfo().getMoney_balance()));
        integralDetail.setOnClickListener(listener);
        mEarnCore.setOnClickListener(listener);
        // The other four links are looked up only to attach the listener, as nothing else uses
        // them.
        findViewById(R.id.iv_user_balance_detail).setOnClickListener(listener);
        findViewById(R.id.iv_user_recharge).setOnClickListener(listener);
        findViewById(R.id.iv_user_withdrawal).setOnClickListener(listener);
        findViewById(R.id.iv_user_bank_card).setOnClickListener(listener);
    }

}
