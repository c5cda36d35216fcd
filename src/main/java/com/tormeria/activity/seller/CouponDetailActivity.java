/*
 * Shows one coupon looked up on the server by the id passed in the launching Intent, and lets the
 * user claim it. onCreate reads the id, inflates the layout and finds the views, then shows a
 * progress dialog and posts the lookup. The callback dismisses the dialog and, on code 1 with
 * non-null data, stores the bean and fills the views. The claim button's listener is attached only
 * in bindData, so it does nothing until a lookup has succeeded. A successful claim offers to open
 * the user's coupon list.
 */
package com.tormeria.activity.seller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.seller.bean.CouponDetailBean;
import com.tormeria.activity.tbk.HttpUtils;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 优惠券详情页
 */

public class CouponDetailActivity extends BaseActivity {

    private CouponDetailBean mCouponDetailBean;
    private TextView money;
    private TextView userRule;
    private TextView coupon_name;
    private TextView coupon_validity;
    private TextView tv_coupon_get;
    private TextView exchange_method_detail;
    private TextView instructions_detail;
    private String couponId;  //优惠券id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null if the extra is absent; requestData then leaves couponId out of the request
        // instead of sending it.
        couponId = getIntent().getStringExtra("couponId");
        setContentView(R.layout.activity_coupon_detail);
        setToolbarTitle("优惠券");
        // Must follow setContentView, because findViewById searches the layout inflated there.
        initView();
        showProgressDialog("加载中");
        requestData();
    }

    private void initView() {
        money = (TextView) findViewById(R.id.money);
        userRule = (TextView) findViewById(R.id.userRule);
        coupon_name = (TextView) findViewById(R.id.coupon_name);
        coupon_validity = (TextView) findViewById(R.id.coupon_validity);
        tv_coupon_get = (TextView) findViewById(R.id.tv_coupon_get);
        exchange_method_detail = (TextView) findViewById(R.id.exchange_method_detail);
        instructions_detail = (TextView) findViewById(R.id.instructions_detail);
    }


    private void requestData() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(couponId)) {
            params.put("couponId", couponId);
        }
        HttpUtils.post("/nearShop/getCouponListByCouponId", params, new HttpCallBackListener<CouponDetailBean>() {
            @Override
            public void onBack(HttpResult<CouponDetailBean> resultInfo) {
                cancelProgressDialog();
                // Only code 1 counts as success; any other code shows the server message and
                // leaves the views unfilled.
                if (resultInfo.code == 1) {
                    mCouponDetailBean = resultInfo.data;
                    if (mCouponDetailBean != null) {
                        bindData();
                    }
                } else {
                    ToastUtil.show(resultInfo.msg);
                }
            }
        });
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        money.setText(String.valueOf(mCouponDetailBean.getCouponMoney()));
        userRule.setText(mCouponDetailBean.getUseRule());
        coupon_name.setText(mCouponDetailBean.getCouponTitle());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        coupon_validity.setText("有效期: "+sdf.format(new Date(mCouponDetailBean.getStartTime()))+"-"+sdf.format(new Date(mCouponDetailBean.getEndTime())));
        tv_coupon_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is read at click time; both values go out as strings built with
                // String.valueOf.
                requestGetCoupon(String.valueOf(mCouponDetailBean.getId()),String.valueOf(mCouponDetailBean.getNaamMoney()));
            }
        });
        exchange_method_detail.setText("领取此代金券需要"+String.valueOf(mCouponDetailBean.getNaamMoney())+"元话费兑换");
        instructions_detail.setText(mCouponDetailBean.getCouponExplain());
    }


    /**
     * 领取优惠券
     * @param id 优惠券id
     * @param naamMoney 兑换所需话费
     */
    private void requestGetCoupon(String id,String naamMoney) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(id)) {
            params.put("couponId", id);
        }
        // Needs the cached user info to be present; the phone is sent on every claim, unlike the
        // two optional params above.
        params.put("userPhone", UserDataCache.getInstance().getUserInfo().user.phone);
        if (!TextUtils.isEmpty(naamMoney)) {
            params.put("naamMoney", naamMoney);
        }
        HttpUtils.post("/nearShop/getCoupon", params, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult resultInfo) {
                // The server message is shown for every outcome, success or failure.
                ToastUtil.show(resultInfo.msg);
                if (resultInfo.code == 1) {
                    // The dialog appears only on code 1; confirm opens MyCouponListActivity and
                    // then dismisses, cancel only dismisses, and alertDialog is null-checked
                    // before each dismiss.
                    showAlertDialog("领取成功，去我的优惠券看看？", "", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(CouponDetailActivity.this, MyCouponListActivity.class));
                            if (alertDialog != null)
                                alertDialog.dismiss();
                        }
                    }, "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (alertDialog != null)
                                alertDialog.dismiss();
                        }
                    }, true);
                }
            }
        });
    }

}
