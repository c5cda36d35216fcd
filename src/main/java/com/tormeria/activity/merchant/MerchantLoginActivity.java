/*
 * Signs a merchant in through one of two server endpoints with an account and password, then opens
 * a different center screen for each. On start it fills both fields from the last saved
 * credentials if both exist. Each successful login stores the account, the password and a
 * MERCHANT_LOGIN_HAVE_HISTORY flag, 0 for the system login and 1 for the shop login. The system
 * login also stores the returned string as MERCHANT_LOGIN_SIGN. The verification-code row is
 * hidden in initView and et_code is never read.
 */
package com.tormeria.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.merchant.bean.MyShopBean;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.SharePreferce;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class MerchantLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_account;
    private EditText et_pwd;
    private EditText et_code;
    private ImageView  iv_code;
    private Button system_login;
    private Button shop_login;
    private RelativeLayout rl_code;
    private int isAotuLogin = 0;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_login);
        setToolbarTitle("商家登录");
        isAotuLogin = getIntent().getIntExtra("IS_AUTO_LOGIN",0);
        initView();
        setLogin();
    }

    /**
     * 填入上次保存的账号和密码
     */
    private void setLogin() {
        String name = SharePreferce.getInstance(MerchantLoginActivity.this).getString("MERCHANT_LOGIN_NAME");
        String pwd = SharePreferce.getInstance(MerchantLoginActivity.this).getString("MERCHANT_LOGIN_PWD");
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)){
            et_account.setText(name);
            et_pwd.setText(pwd);
        }
    }

    private void initView() {
        et_account = (EditText) findViewById(R.id.et_account);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_code = (EditText) findViewById(R.id.et_code);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        iv_code.setOnClickListener(this);
        rl_code = (RelativeLayout) findViewById(R.id.rl_code);
        rl_code.setVisibility(View.GONE);
        system_login = (Button) findViewById(R.id.system_login);
        shop_login = (Button) findViewById(R.id.shop_login);
        system_login.setOnClickListener(this);
        shop_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons apply the same check without trimming, so input made only of spaces passes.
        // They differ only in which login method they call.
        switch (view.getId()){
            case R.id.system_login:
                String accountName = et_account.getText().toString();
                String pwdString = et_pwd.getText().toString();
                if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(pwdString)){
                    ToastUtil.show("账号或密码不能为空！");
                    return;
                }
                systemLogin(accountName, pwdString);
                break;
            case R.id.shop_login:
                String accountName2 = et_account.getText().toString();
                String pwdString2 = et_pwd.getText().toString();
                if (TextUtils.isEmpty(accountName2) || TextUtils.isEmpty(pwdString2)){
                    ToastUtil.show("账号或密码不能为空！");
                    return;
                }
                shopLogin(accountName2, pwdString2);

                break;
        }
    }

    /**
     * Sends manager and password to the relative path "/login". On code 1 it casts result.data to
     * String. If the value is null, it shows the success toast but stays on this screen. Otherwise
     * it saves the flag 0, the credentials and the returned value as the sign, opens
     * SellerCenterActivity with the account as "manager", and finishes.
     */
    private void systemLogin(final String accountName, final String pwdString) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("manager",accountName);
        params.put("password",pwdString);
        HttpRequest.getInstance().post("/login", params, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                if (result.code==1){
                    ToastUtil.show("登录成功");
                    String data = (String)result.data;
                    if (data != null){
                        SharePreferce.getInstance(MerchantLoginActivity.this).setCache("MERCHANT_LOGIN_HAVE_HISTORY",0);
                        SharePreferce.getInstance(MerchantLoginActivity.this).setCache("MERCHANT_LOGIN_NAME",accountName);
                        SharePreferce.getInstance(MerchantLoginActivity.this).setCache("MERCHANT_LOGIN_PWD",pwdString);
                        SharePreferce.getInstance(MerchantLoginActivity.this).setCache("MERCHANT_LOGIN_SIGN",data);
                        Intent intent = new Intent(MerchantLoginActivity.this,SellerCenterActivity.class);
                        intent.putExtra("manager",accountName);
                        startActivity(intent);
                        finish();
                    }
                }else{
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    /**
     * On code 1 the flag 1 and the credentials are saved before result.data is checked. A null
     * MyShopBean therefore still updates the stored login but does not leave this screen. A
     * non-null bean is passed to ShopCenterActivity as the Serializable extra "MERCHANT_SHOP".
     */
    private void shopLogin(final String accountName, final String pwdString) {
        Map<String,String> params = new HashMap<String, String>();
        params.put("loginName",accountName);
        params.put("pwd",pwdString);
        HttpRequest.getInstance().post("https://shop.example/nearShop/shopLogin", params, new HttpCallBackListener<MyShopBean>() {
            @Override
            public void onBack(HttpResult<MyShopBean> result) {
                Bundle bundle = new Bundle();
                if (result.code==1){
                    ToastUtil.show("登录成功");
                    SharePreferce.getInstance(MerchantLoginActivity.this).setCache("MERCHANT_LOGIN_HAVE_HISTORY",1);
                    SharePreferce.getInstance(MerchantLoginActivity.this).setCache("MERCHANT_LOGIN_NAME",accountName);
                    SharePreferce.getInstance(MerchantLoginActivity.this).setCache("MERCHANT_LOGIN_PWD",pwdString);
                    MyShopBean data = result.data;
                    if (data!=null){
                        Intent intent = new Intent(MerchantLoginActivity.this,ShopCenterActivity.class);
                        bundle.putSerializable("MERCHANT_SHOP", data);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }

                }else{
                    ToastUtil.show(result.msg);
                }
            }
        });
    }
}
