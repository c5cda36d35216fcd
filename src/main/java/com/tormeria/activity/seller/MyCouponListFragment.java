/*
 * One status page of the logged-in user's coupons. The status string from newInstance's arguments
 * is sent with the cached user's phone, and the returned list replaces the adapter's content
 * whole. Only pull-down is enabled, and it reloads. Each row shows amount, rule, explanation and
 * validity, and its status decides which stamp image shows and whether tapping opens the
 * unused-coupon detail.
 */
package com.tormeria.activity.seller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.activity.seller.bean.MyCouponBean;
import com.tormeria.activity.tbk.HttpUtils;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.youth.banner.Banner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 我的优惠券某一状态列表
 */

public class MyCouponListFragment extends Fragment {

    private PullToRefreshListView secPTRListView;
    private ListView listView;
    private CouponListAdapter adapter;
    private int mPageNo = 1;
    private int pageSize = 20;
    private Banner secBanner;
    /**
     * Status string read from the arguments and sent as isUseStatus.
     */
    private String mIsUseStatus;
    /**
     * Holds the last list returned with code 1; each such response replaces it.
     */
    private List<MyCouponBean> myCouponBeans = new ArrayList<>();

    public static MyCouponListFragment newInstance(String isUseStatus) {
        MyCouponListFragment fragment = new MyCouponListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("isUseStatus", isUseStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the fragment was made through newInstance, which sets this argument.
        mIsUseStatus = getArguments().getString("isUseStatus");
        return inflater.inflate(R.layout.fragment_coupon_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        secPTRListView = (PullToRefreshListView) view.findViewById(R.id.listView);
        // The mode is only ever set to PULL_FROM_START, so the empty pull-up handler below is not
        // reached.
        secPTRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = secPTRListView.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setDivider(null);
        setPullToScrollListenner();
        adapter = new CouponListAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        requestData(1);
        super.onViewCreated(view, savedInstanceState);
    }

    private void setPullToScrollListenner() {
        secPTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    /**
     * 请求我的优惠券数据
     */
    private void requestData(final int pageNo) {

        Map<String, String> params = new HashMap<>();
        // Needs the cached user info to be present to supply the phone.
        params.put("userPhone", UserDataCache.getInstance().getUserInfo().user.phone);
        params.put("isUseStatus", mIsUseStatus);
        HttpUtils.post("/nearShop/getCouponByUserPhone", params, new HttpCallBackListener<MyCouponBean>() {
            @Override
            public void onBack(HttpResult<MyCouponBean> resultInfo) {
                // Stopped before the code check so the indicator also stops on errors.
                secPTRListView.onRefreshComplete();
                if (resultInfo.code == 1) {
                    // Raw cast of data to a list; null data leaves the adapter showing its
                    // previous rows.
                    myCouponBeans = (List) resultInfo.data;
                    if (myCouponBeans != null) {
                        adapter.setList(myCouponBeans);
                    }
                } else {
                    ToastUtil.show(resultInfo.msg);
                }
            }
        });
    }

    private class CouponListAdapter extends BaseAdapter<MyCouponBean> {
        private LayoutInflater mInflater;

        public CouponListAdapter(Context context, List<MyCouponBean> list) {
            super(context);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MyCouponBean myCouponBean = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_my_coupon, null);
                holder = new ViewHolder();
                holder.coupon_usage = (ImageView) convertView.findViewById(R.id.coupon_usage);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                holder.userRule = (TextView) convertView.findViewById(R.id.userRule);
                holder.coupon_name = (TextView) convertView.findViewById(R.id.coupon_name);
                holder.coupon_validity = (TextView) convertView.findViewById(R.id.coupon_validity);
                holder.coupon_info_parent = (RelativeLayout) convertView.findViewById(R.id.coupon_info_parent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.money.setText(String.valueOf(myCouponBean.getCouponMoney()));
            holder.userRule.setText(myCouponBean.getUseRule());
            holder.coupon_name.setText(myCouponBean.getCouponExplain());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            // The validity text joins the formatted start and end dates with a hyphen.
            holder.coupon_validity.setText("有效期:"+sdf.format(new Date(myCouponBean.getStartTime()))+"-"+sdf.format(new Date(myCouponBean.getEndTime())));
            // Status 0 hides the stamp and makes the row open UnusedCouponDetailActivity with the
            // coupon id as the "id" extra; 1 shows the expired stamp and 2 shows the used stamp.
            if (myCouponBean.getIsUseStatus() == 0) {
                holder.coupon_usage.setVisibility(View.GONE);
                holder.coupon_info_parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(),UnusedCouponDetailActivity.class).putExtra("id",String.valueOf(myCouponBean.getId())));
                    }
                });
            } else if (myCouponBean.getIsUseStatus() == 1) {
                holder.coupon_usage.setVisibility(View.VISIBLE);
                holder.coupon_usage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.coupon_expired));
            } else if (myCouponBean.getIsUseStatus() == 2) {
                holder.coupon_usage.setVisibility(View.VISIBLE);
                holder.coupon_usage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.coupon_used));
            }
            return convertView;
        }

        class ViewHolder {
            //是否已使用或已过期图片显示
            ImageView coupon_usage;
            //优惠券金额
            TextView money;
            //优惠券用法
            TextView userRule;
            //优惠券名称
            TextView coupon_name;
            //有效期
            TextView coupon_validity;
            //优惠券信息父view
            private RelativeLayout coupon_info_parent;
        }
    }

}
