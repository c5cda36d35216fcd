/*
 * Loads one shop by the "shopId" extra and fills the screen once the reply arrives. A progress
 * dialog covers the request and is closed on every reply before anything else happens. A reply
 * binds the data only when code is 1 and data is present; otherwise its msg is shown as a toast.
 * Each text row hides itself when its value is empty, and the coupon button appears only for shops
 * that report coupons.
 */
package com.tormeria.activity.seller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.merchant.bean.MyShopBean;
import com.tormeria.activity.tbk.HttpUtils;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * A nearby shop's page (extra "shopId"): picture, name, introduction, address, phone and hours
 * from /nearShop/getShopByShopId; "领券" opens the shop's coupons when it has any.
 */
public class NearbySellerActivity extends BaseActivity {
    /**
     * Read once in onCreate; it is null when the extra is missing, and it is sent as it is both to
     * the request and to the coupon list.
     */
    private String shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_seller);
        setToolbarTitle("商家详情");
        shopId = getIntent().getStringExtra("shopId");
        // The listener is set before any data arrives, and the button's visibility is what decides
        // whether it can be used; bind() sets that visibility.
        findViewById(R.id.get_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NearbySellerActivity.this, SellerCouponListActivity.class);
                intent.putExtra("shopId", shopId);
                startActivity(intent);
            }
        });
        requestData();
    }

    private void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("shopId", shopId);
        showProgressDialog("加载中...");
        HttpUtils.post("/nearShop/getShopByShopId", params, new HttpCallBackListener<MyShopBean>() {
            @Override
            public void onBack(HttpResult<MyShopBean> result) {
                // Closed first, so the dialog never stays open, whichever branch runs next.
                cancelProgressDialog();
                // Both checks are needed: a code of 1 with no data would otherwise reach bind()
                // and fail on the null shop.
                if (result.code == 1 && result.data != null) {
                    bind(result.data);
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    private void bind(MyShopBean shop) {
        // Loaded asynchronously by Universal Image Loader, so the picture can appear after the
        // text rows.
        ImageLoader.getInstance().displayImage(shop.getShopPic(), (ImageView) findViewById(R.id.shop_pic));
        setText(R.id.shop_name, shop.getShopName());
        setText(R.id.shop_intro, shop.getShopIntro());
        setText(R.id.shop_address, shop.getShopAddress());
        setText(R.id.shop_phone, shop.getShopPhone());
        setText(R.id.shop_time, shop.getShopTime());
        // Hides the button for shops that report no coupons, even though its click listener is
        // still set.
        findViewById(R.id.get_coupon).setVisibility(shop.isHaveCoupon() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the text and collapses the row when it is null or empty, so a shop without hours or a
     * phone shows no blank line.
     */
    private void setText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
