/*
 * Lists coupons for one shop, split into two tabs chosen by the value of isUseStatus. requestData
 * posts the optional shop id together with the current status and replaces the whole adapter list
 * with the reply, so there is no paging. The two tab labels set the status, restyle themselves,
 * and reload. Swipe-to-refresh reloads using the current tab.
 */
package com.tormeria.activity.merchant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.merchant.bean.SellerCouponHistoryBean;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;
import com.tormeria.view.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券使用记录
 */
public class SellerCouponHistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shop id from the launching intent. When it is empty or missing, no shopId parameter is sent.
     */
    private String mId;
    private TextView tv_used;
    private TextView tv_charged;
    /**
     * Tab selector sent as isUseStatus. tv_used sets it to 0 and tv_charged sets it to 1, and it
     * starts at 0 to match the first tab.
     */
    private int isUseStatus = 0;
    private RefreshLayout swipeRefresh;
    private ListView listView;
    private SellerCouponHistoryAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_coupon_history);
        setToolbarTitle("店铺优惠券");
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        initView();
        requestData();
    }

    /**
     * Replaced by each successful response rather than added to, which matches the single-page
     * design.
     */
    List<SellerCouponHistoryBean> sellerCouponHistoryBeans = new ArrayList<SellerCouponHistoryBean>();


    private void requestData() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(mId)) {
            params.put("shopId", mId);
        }
        params.put("isUseStatus", String.valueOf(isUseStatus));
        HttpRequest.getInstance().post("https://api.shop.example/nearShop/getCouponByShopId", params, new HttpCallBackListener<SellerCouponHistoryBean>() {
            @Override
            public void onBack(HttpResult<SellerCouponHistoryBean> result) {
                // Every spinner the caller may have started is cleared before the result code is
                // checked, so a failed request does not leave the screen loading.
                cancelProgressDialog();
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setLoading(false);
                cancelProgressDialog();
                if (result.code == 1) {
                    sellerCouponHistoryBeans = (List<SellerCouponHistoryBean>) result.data;
                    adapter.setList(sellerCouponHistoryBeans);
                    // Load-more is switched off after each success because one response holds the
                    // full list.
                    swipeRefresh.setLoadMore(false);
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    private void initView() {
        tv_used = (TextView) findViewById(R.id.tv_used);
        tv_used.setOnClickListener(this);
        tv_charged = (TextView) findViewById(R.id.tv_charged);
        tv_charged.setOnClickListener(this);
        swipeRefresh = (RefreshLayout) findViewById(R.id.swipeRefresh);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new SellerCouponHistoryAdapter(context);
        // The spinner is shown before the first request and is cleared in requestData's callback.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refreshes whichever tab is currently selected, because requestData reads
                // isUseStatus.
                requestData();
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_used:
                // The selected tab is disabled so it cannot be tapped again, the other tab is
                // enabled, and the white text marks the active tab.
                tv_used.setEnabled(false);
                tv_charged.setEnabled(true);
                tv_used.setTextColor(getResources().getColor(R.color.white));
                tv_charged.setTextColor(getResources().getColor(R.color.text_main));
                isUseStatus = 0;
                showProgressDialog("加载中。。。");
                swipeRefresh.setRefreshing(true);
                requestData();
                break;
            case R.id.tv_charged:
                tv_charged.setEnabled(false);
                tv_used.setEnabled(true);
                tv_used.setTextColor(getResources().getColor(R.color.text_main));
                tv_charged.setTextColor(getResources().getColor(R.color.white));
                isUseStatus = 1;
                showProgressDialog("加载中。。。");
                swipeRefresh.setRefreshing(true);
                requestData();
                break;
        }
    }

    /**
     * Each row shows the coupon's card id, its amount, and its end date.
     */
    private class SellerCouponHistoryAdapter extends BaseAdapter<SellerCouponHistoryBean> {

        public SellerCouponHistoryAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_seller_coupon_history, null);
            }
            SellerCouponHistoryBean bean = getItem(position);

            TextView id = (TextView) ViewHolder.getViewID(convertView, R.id.id);

            TextView count = (TextView) ViewHolder.getViewID(convertView, R.id.count);

            TextView endTime = (TextView) ViewHolder.getViewID(convertView, R.id.endTime);
            id.setText(bean.getShopCouponCard());

            count.setText(String.valueOf(bean.getCouponMoney()));
            // getEndTime's value is passed to Date and formatted as year-month-day using the
            // device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            endTime.setText(sdf.format(new Date(bean.getEndTime())));
            return convertView;
        }
    }
}
