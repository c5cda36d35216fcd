/*
 * Merchant dashboard screen. It reads the shop record passed in the launching intent under
 * "MERCHANT_SHOP" and shows its login name and shop name. The merchant can redeem a coupon code in
 * two ways: by typing it and pressing the keyboard search action, or by scanning it with the QR
 * scanner; both paths end in requestUseCouponDate. Rows open shop editing, coupon creation and
 * coupon history with the shop record or its id. Logout reopens the merchant login screen and
 * closes this one.
 */
package com.tormeria.activity.merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.merchant.bean.MyShopBean;
import com.tormeria.activity.tbk.HttpUtils;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;
import com.zbar.zxing.QrCodeActivity;

import java.util.HashMap;
import java.util.Map;

public class ShopCenterActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_seller_info, rl_add_coupon, rl_coupon_history;
    private TextView balance, title, logout;
    MyShopBean shopCenterInfoBean;
    private String manager;
    private ImageView ic_scan;
    private EditText et_code;
    /**
     * Request code that lets onActivityResult tell the scanner's result apart from other results.
     */
    private final int QR_CODE = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_center);
        setToolbarTitle("商家中心");

        // This is null when the extra is absent; bindDate reads it without a check, while the
        // click handlers guard against null.
        shopCenterInfoBean = (MyShopBean) getIntent().getSerializableExtra("MERCHANT_SHOP");
        initView();

        // Must run after initView, because it writes into the views that initView looks up.
        bindDate();
    }

    private void bindDate() {
        // Appending "" turns a null login name into the text "null" instead of passing null to
        // setText.
        balance.setText(shopCenterInfoBean.getShopLoginName() + "");
        title.setText(shopCenterInfoBean.getShopName());
    }

    private void initView() {
        ic_scan = findViewById(R.id.ic_scan);
        ic_scan.setOnClickListener(this);
        et_code = findViewById(R.id.et_code);
        rl_add_coupon = findViewById(R.id.rl_add_coupon);
        rl_add_coupon.setOnClickListener(this);
        rl_seller_info = findViewById(R.id.rl_seller_info);
        rl_seller_info.setOnClickListener(this);
        rl_coupon_history = findViewById(R.id.rl_coupon_history);
        rl_coupon_history.setOnClickListener(this);
        balance = (TextView) findViewById(R.id.balance);
        title = (TextView) findViewById(R.id.title);
        logout = findViewById(R.id.logout);
        logout.setOnClickListener(this);
        // Only the search action is handled; blank or whitespace-only input shows a toast and
        // returns false, so the event is left unconsumed.
        et_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                        ToastUtil.show("请输入正确的验证码");
                        return false;
                    }
                    requestUseCouponDate(et_code.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    private void requestUseCouponDate(String code) {
        Map<String, String> map = new HashMap<>();
        // shopId is left out of the request when the shop or its id is null, but the coupon code
        // is always sent.
        if (shopCenterInfoBean != null && shopCenterInfoBean.getId() != null) {
            map.put("shopId", shopCenterInfoBean.getId());
        }
        map.put("shopCouponCard", code);
        HttpUtils.post("/nearShop/useCoupon", map, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                // Both branches toast the server message, so success and failure look the same to
                // the user apart from the message text.
                if (result.code == 1) {
                    ToastUtil.show(result.msg);
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_seller_info:
                intent = new Intent(ShopCenterActivity.this, AddShopActivity.class);
                // The intent is built before this check; when there is no shop record, nothing is
                // started and the intent is discarded.
                if (shopCenterInfoBean == null) return;
                Bundle bundle = new Bundle();
                bundle.putSerializable("MERCHANT_SHOP", shopCenterInfoBean);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.rl_add_coupon:
                // Coupon creation needs a non-empty shop id, whereas the history row below passes
                // the id even when it is null.
                if (shopCenterInfoBean == null || TextUtils.isEmpty(shopCenterInfoBean.getId())) {
                    return;
                }
                intent = new Intent(ShopCenterActivity.this, AddCouponActivity.class);
                if (shopCenterInfoBean == null) return;
                intent.putExtra("id", shopCenterInfoBean.getId());
                startActivity(intent);
                break;

            case R.id.rl_coupon_history:
                intent = new Intent(ShopCenterActivity.this, SellerCouponHistoryActivity.class);
                if (shopCenterInfoBean == null) return;
                intent.putExtra("id", shopCenterInfoBean.getId());
                startActivity(intent);
                break;

            case R.id.ic_scan:
                Intent intent2 = new Intent(this, QrCodeActivity.class);
                startActivityForResult(intent2, QR_CODE);
                break;

            case R.id.logout:
                intent = new Intent(context, MerchantLoginActivity.class);
                // Passes -1 under "IS_AUTO_LOGIN", then finishes this screen so that going back
                // from login does not return here.
                intent.putExtra("IS_AUTO_LOGIN", -1);
                startActivity(intent);
                this.finish();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or another request code is ignored. A non-empty "QRCODE" result is
        // written into the field and redeemed at once, without waiting for the search action.
        if (requestCode == QR_CODE && resultCode == Activity.RESULT_OK) {
            String res = data.getStringExtra("QRCODE");
            if (!TextUtils.isEmpty(res)) {
                et_code.setText(res);
                requestUseCouponDate(res);
            }
        }
    }
}
