/*
 * Merchant home screen that loads the signed-in manager's profile and routes each menu entry to a
 * native screen or a web page. onCreate reads the "manager" extra, binds the views, and then posts
 * that name, with the stored login sign sent as a Cookie header. A successful reply is kept in
 * sellerCenterInfoBean, which fills the header text and supplies the ids that several web-page
 * links need. Those links take a session id from the stored sign by splitting it at '=', and they
 * open in WebViewChooseImgActivity. Logging out returns to the login screen with auto-login turned
 * off and closes this screen.
 */
package com.tormeria.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.WebViewChooseImgActivity;
import com.tormeria.activity.merchant.bean.SellerCenterInfoBean;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.SharePreferce;
import com.tormeria.util.ToastUtil;
import com.zbar.zxing.QrCodeActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 商家中心
 */
public class SellerCenterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ic_scan;
    private EditText et_code;
    private RelativeLayout rl_my_shop;
    private RelativeLayout rl_add_shop;
    private RelativeLayout rl_add_coupon;
    private RelativeLayout rl_coupon_detail;
    private RelativeLayout rl_set_ads;//设置广告
    private RelativeLayout rl_set_page;//设置店铺主页
    private RelativeLayout rl_charge_tel;//充值话费
    private RelativeLayout rl_manage_charge;//充值管理
    private TextView balance;
    private TextView title;
    private TextView money;
    private TextView logout;
    /**
     * Stays null until the profile request succeeds. Menu entries that need a manager id or agent
     * id do nothing while it is null.
     */
    private SellerCenterInfoBean sellerCenterInfoBean;
    /**
     * Manager name taken from the launching intent. It is sent as the lookup key and shown in the
     * balance view.
     */
    private String manager;
    private RelativeLayout rl_charge_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_center);
        setToolbarTitle("商家中心");
        manager = getIntent().getStringExtra("manager");
        initView();
        requestDate();

    }

    /**
     * Sends the stored MERCHANT_LOGIN_SIGN string unchanged as the Cookie header, so the server
     * sees the merchant's login session.
     */
    private void requestDate() {
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", SharePreferce.getInstance(this).getString("MERCHANT_LOGIN_SIGN"));
        Map<String, String> params = new HashMap<>();
        params.put("manager", manager);
        HttpRequest.getInstance().simplePost(HttpRequest.getInstance().getApiDomain() + "/findManagerByNameToApp", header, params, new HttpCallBackListener<SellerCenterInfoBean>() {
            @Override
            public void onBack(HttpResult<SellerCenterInfoBean> result) {
                if (result.code == 1) {
                    sellerCenterInfoBean = result.data;
                    // A successful reply with no data is ignored, and the text views keep their
                    // layout defaults.
                    if (sellerCenterInfoBean != null) {
                        bindDate();
                    }
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    private void bindDate() {
        // The balance value goes into the money view with a prefix and a unit suffix.
        money.setText("金额：" + String.valueOf(sellerCenterInfoBean.getBalance()) + "元");
        // The balance view shows the manager name, not a number.
        balance.setText(String.valueOf(manager));
        title.setText(sellerCenterInfoBean.getNickName());
    }

    private void initView() {
        ic_scan = (ImageView) findViewById(R.id.ic_scan);
        ic_scan.setOnClickListener(this);
        et_code = (EditText) findViewById(R.id.et_code);
        // Making the field unfocusable stops the keyboard from opening for it when the screen
        // appears.
        et_code.setFocusable(false);
        rl_my_shop = (RelativeLayout) findViewById(R.id.rl_my_shop);
        rl_my_shop.setOnClickListener(this);
        rl_add_shop = (RelativeLayout) findViewById(R.id.rl_add_shop);
        rl_add_shop.setOnClickListener(this);
        rl_add_coupon = (RelativeLayout) findViewById(R.id.rl_add_coupon);
        rl_add_coupon.setOnClickListener(this);
        rl_coupon_detail = (RelativeLayout) findViewById(R.id.rl_coupon_detail);
        rl_coupon_detail.setOnClickListener(this);
        rl_set_ads = (RelativeLayout) findViewById(R.id.rl_set_ads);
        rl_set_ads.setOnClickListener(this);
        rl_set_page = (RelativeLayout) findViewById(R.id.rl_set_page);
        rl_set_page.setOnClickListener(this);
        rl_charge_tel = (RelativeLayout) findViewById(R.id.rl_charge_tel);
        rl_charge_tel.setOnClickListener(this);
        rl_manage_charge = (RelativeLayout) findViewById(R.id.rl_manage_charge);
        rl_manage_charge.setOnClickListener(this);
        rl_charge_history = (RelativeLayout) findViewById(R.id.rl_charge_history);
        rl_charge_history.setOnClickListener(this);
        balance = (TextView) findViewById(R.id.balance);
        title = (TextView) findViewById(R.id.title);
        money = (TextView) findViewById(R.id.money);
        logout = (TextView) findViewById(R.id.logout);
        logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the QR code scanner. Nothing here reads a result back from it.
            case R.id.ic_scan:
                startActivity(new Intent(this, QrCodeActivity.class));
                break;
            //添加优惠券
            case R.id.rl_add_coupon:
                // Adding a coupon and viewing coupon history both open ShopListActivity. The
                // "toJump" extra, 2 here and 1 below, tells it which flow to continue.
                Intent intentShopCoupon = new Intent(this, ShopListActivity.class);
                intentShopCoupon.putExtra("toJump", 2);
                startActivity(intentShopCoupon);
                break;
            case R.id.rl_add_shop:
                startActivity(new Intent(this, AddShopActivity.class));
                break;
            //优惠券历史明细
            case R.id.rl_coupon_detail:
                Intent intentShopCouponHistory = new Intent(this, ShopListActivity.class);
                intentShopCouponHistory.putExtra("toJump", 1);
                startActivity(intentShopCouponHistory);
                break;
            //设置广告
            case R.id.rl_set_ads:
                String stokenAd = SharePreferce.getInstance(this).getString("MERCHANT_LOGIN_SIGN");
                if (stokenAd == null) {
                    return;
                }
                // The session id is the text after the first '='. For example, a stored
                // "SESSION=abc" splits into ["SESSION", "abc"], and "abc" is appended as
                // sessionId.
                String[] adCookieParts = stokenAd.split("=");
                // The link is built only when the sign contains an '=' and the profile has loaded,
                // because the URL needs the manager id.
                if (adCookieParts != null && adCookieParts.length > 1 && sellerCenterInfoBean != null) {
                    String url = HttpRequest.getInstance().getApiDomain() + "/static/oem/index.html#/AD?managerId=" + sellerCenterInfoBean.getId() +"&sessionId="+adCookieParts[1];
                    Intent intent = new Intent(context, WebViewChooseImgActivity.class);
                    intent.putExtra("title", "商家登录");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                break;
            //设置主页
            case R.id.rl_set_page:
                String sToken = SharePreferce.getInstance(this).getString("MERCHANT_LOGIN_SIGN");
                if (sToken == null) {
                    return;
                }
                String[] pageCookieParts = sToken.split("=");
                if (pageCookieParts != null && pageCookieParts.length > 1 && sellerCenterInfoBean != null) {
                    // Same as the ad page, but pointing at the shop home page customization route.
                    String url = HttpRequest.getInstance().getApiDomain() + "/static/oem/index.html#/customization?managerId=" + sellerCenterInfoBean.getId() +"&sessionId="+pageCookieParts[1];
                    Intent intent = new Intent(context, WebViewChooseImgActivity.class);
                    intent.putExtra("title", "商家登录");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                break;
            case R.id.rl_charge_tel:
                String stoken = SharePreferce.getInstance(this).getString("MERCHANT_LOGIN_SIGN");
                if (stoken == null) {
                    return;
                }
                String[] payCookieParts = stoken.split("=");
                // Unlike the other pages, the top-up page URL has no manager id or session id
                // appended, so this branch does not need the profile.
                if (payCookieParts != null && payCookieParts.length > 0) {
                    String url = HttpRequest.getInstance().getApiDomain() + "/static/oem/index.html#/pay";
                    Intent intent = new Intent(context, WebViewChooseImgActivity.class);
                    intent.putExtra("title", "商家登录");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                break;
            //充值管理
            case R.id.rl_manage_charge:
                String token = SharePreferce.getInstance(this).getString("MERCHANT_LOGIN_SIGN");
                if (token == null) {
                    return;
                }
                String[] cardCookieParts = token.split("=");
                if (cardCookieParts != null && cardCookieParts.length > 1 && sellerCenterInfoBean != null) {
                    // Top-up card management is keyed by the agent id from the profile rather than
                    // by the manager id.
                    String url = HttpRequest.getInstance().getApiDomain() + "/static/oem/index.html#/payCard?agentId=" + sellerCenterInfoBean.getAgentId() +"&sessionId="+cardCookieParts[1];
                    Intent intent = new Intent(context, WebViewChooseImgActivity.class);
                    intent.putExtra("title", "商家登录");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                break;
            case R.id.rl_my_shop:
                startActivity(new Intent(this, MyShopListActivity.class));
                break;
            //充值历史
            case R.id.rl_charge_history:
                String stokenHistory = SharePreferce.getInstance(this).getString("MERCHANT_LOGIN_SIGN");
                if (stokenHistory == null) {
                    return;
                }
                String[] historyCookieParts = stokenHistory.split("=");
                if (historyCookieParts != null && historyCookieParts.length > 0) {
                    // Charge history also opens without a session id or any profile id in its URL.
                    String url = HttpRequest.getInstance().getApiDomain() + "/static/oem/index.html#/refer";
                    Intent intent = new Intent(context, WebViewChooseImgActivity.class);
                    intent.putExtra("title", "商家登录");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                break;
            case R.id.logout:
                Intent intent = new Intent(context, MerchantLoginActivity.class);
                // IS_AUTO_LOGIN set to -1 is the value the login screen receives on logout.
                // finish() removes this screen from the back stack.
                intent.putExtra("IS_AUTO_LOGIN", -1);
                startActivity(intent);
                finish();
                break;
        }
    }
}
