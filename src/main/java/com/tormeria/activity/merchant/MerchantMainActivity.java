/*
 * Shows the merchant center menu by binding its entries and sending their clicks to one onClick
 * handler. Only the logout entry acts: it closes the activity. The other entries, and the balance
 * text, are bound but have no effect when tapped.
 */
package com.tormeria.activity.merchant;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;

/**
 * 商家中心页
 */
public class MerchantMainActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Looked up in initView but given no click listener, so taps on it never reach onClick.
     */
    private TextView current_balance;
    private TextView ads_setting;
    private TextView custom;
    private TextView pay;
    private TextView card;
    private TextView query;
    private TextView logout;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_main);
        setToolbarTitle("商家登录");

        initView();
    }

    private void initView() {
        current_balance = (TextView) findViewById(R.id.current_balance);
        ads_setting = (TextView) findViewById(R.id.ads_setting);
        custom = (TextView) findViewById(R.id.custom);
        pay = (TextView) findViewById(R.id.pay);
        card = (TextView) findViewById(R.id.card);
        query = (TextView) findViewById(R.id.query);
        logout = (TextView) findViewById(R.id.logout);

        ads_setting.setOnClickListener(this);
        custom.setOnClickListener(this);
        pay.setOnClickListener(this);
        card.setOnClickListener(this);
        query.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every menu case except logout breaks without acting. Logout only calls finish, which
        // returns to whatever screen lies below in the back stack and clears no stored login data.
        switch (view.getId()){
            case R.id.ads_setting:
                break;
            case R.id.custom:
                break;
            case R.id.pay:
                break;
            case R.id.card:
                break;
            case R.id.query:
                break;
            case R.id.logout:
                finish();
                break;
        }
    }
}
