/*
 * Paged list of nearby shops fetched from the server, filtered by the type given to newInstance.
 * onViewCreated sets up the pull-to-refresh list and loads page 1; pulling down reloads page 1,
 * pulling up asks for mPageNo + 1, and reload() does the same as a pull-down from outside. Each
 * successful response replaces the adapter's list for page 1 or appends for later pages. A full
 * page keeps pull-up enabled, and a short or missing page turns it off, which is how the end of
 * the list is detected. Tapping a row opens the shop, and tapping its coupon area opens that
 * shop's coupon list.
 */
package com.tormeria.activity.seller;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.seller.bean.NearbySellerBean;
import com.tormeria.activity.tbk.HttpUtils;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.GPSUtils;
import com.tormeria.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现附近的店铺列表
 */

public class FindNearbyListFragment extends Fragment {

    private PullToRefreshListView secPTRListView;
    private ListView listView;
    private NearbyListAdapter adapter;
    /**
     * Last page loaded with code 1; it advances only on success, so a failed pull-up asks for the
     * same page again.
     */
    private int mPageNo = 1;
    /**
     * Sent as the page size and also used as the end-of-list test in requestData.
     */
    private int pageSize = 12;
    /**
     * Empty means no type filter: requestData then omits the type param.
     */
    private String mType = "";

    /**
     * Stores the type in the fragment arguments, which onCreateView reads back, so instances must
     * be made here.
     */
    public static FindNearbyListFragment newInstance(String type) {
        FindNearbyListFragment fragment = new FindNearbyListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only valid after onViewCreated has run, since secPTRListView is set there.
     */
    public void reload() {
        secPTRListView.setRefreshing();
        requestData(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mType = getArguments().getString("type");
        return inflater.inflate(R.layout.fragment_shop_nearby, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        secPTRListView = (PullToRefreshListView) view.findViewById(R.id.listView);
        // Starts with both pulls enabled; each response then narrows or restores the mode.
        secPTRListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = secPTRListView.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setDivider(null);
        setPullToScrollListenner();
        adapter = new NearbyListAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        // Page 1 is requested only once the list view and adapter exist, because the callback uses
        // both.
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
                // Next page after the last successful one, e.g. mPageNo 2 requests page 3.
                requestData(mPageNo + 1);
            }
        });
    }

    /**
     * 请求附近商家数据
     */
    private void requestData(final int pageNo) {

        Map<String, String> params = new HashMap<>();
        // Location may be null; then no coordinates are sent.
        Location location = GPSUtils.getInstance(getActivity()).showLocation();
        if (location != null) {
            params.put("addressLongitude", String.valueOf(location.getLongitude()));
            params.put("addressLatitude", String.valueOf(location.getLatitude()));
        }
        if (!TextUtils.isEmpty(mType)) {
            params.put("type", mType);
        }
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        // This list always sends haveCoupon as the string "false".
        params.put("haveCoupon", String.valueOf(false));
        HttpUtils.post("/nearShop/getShop", params, new HttpCallBackListener<NearbySellerBean>() {
            @Override
            public void onBack(HttpResult<NearbySellerBean> resultInfo) {
                // The refresh indicator is stopped before the code is checked, so it stops on
                // errors too.
                secPTRListView.onRefreshComplete();
                List<NearbySellerBean> result = new ArrayList<>();
                if (resultInfo.code == 1) {
                    // Saved before the data check, so a code-1 reply with null data still counts
                    // as loaded.
                    mPageNo = pageNo;
                    // Raw cast: the callback is typed by the element bean, but data holds the
                    // list.
                    result = (List) resultInfo.data;
                    if (pageNo == 1) {//第一页
                        if (result != null) {
                            adapter.setList(result);
                        }
                    } else {
                        if (result != null)
                            adapter.addList(result);
                    }
                    // Example: 12 items keeps BOTH, while 7 items switches to PULL_FROM_START, so
                    // pull-up stays off until a reload returns a full page again.
                    if (result != null && result.size() == pageSize) {
                        secPTRListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        secPTRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    ToastUtil.show(resultInfo.msg);
                }
            }
        });
    }

    /**
     * The list argument is not used; rows arrive later through setList and addList.
     */
    private class NearbyListAdapter extends BaseAdapter<NearbySellerBean> {
        private LayoutInflater mInflater;

        public NearbyListAdapter(Context context, List<NearbySellerBean> list) {
            super(context);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final NearbySellerBean nearbySellerBean = getItem(position);
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view, and its subviews are
            // cached in a ViewHolder tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_nearby_seller, null);
                holder = new ViewHolder();
                holder.itemPic = (ImageView) convertView.findViewById(R.id.itemPic);
                holder.get_coupon = (RelativeLayout) convertView.findViewById(R.id.get_coupon);
                holder.seller_title = (TextView) convertView.findViewById(R.id.seller_title);
                holder.distance = (TextView) convertView.findViewById(R.id.distance);
                holder.popularity = (TextView) convertView.findViewById(R.id.popularity);
                holder.estimate = (TextView) convertView.findViewById(R.id.estimate);
                holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The coupon entry is shown only for shops that have coupons; both branches are needed
            // because rows are recycled.
            if(nearbySellerBean.isHaveCoupon() == false){
                holder.get_coupon.setVisibility(View.GONE);
            } else {
                holder.get_coupon.setVisibility(View.VISIBLE);
            }

            ImageLoader.getInstance().displayImage(nearbySellerBean.getShopPic(), holder.itemPic, EcallApp.nearbySellerOption);
            holder.seller_title.setText(nearbySellerBean.getShopName());
            holder.distance.setText(nearbySellerBean.getDistance() + "km");
            // A popularity count of 0 hides the label; the text is still set for every row.
            if(nearbySellerBean.getShopNum() == 0){
                holder.popularity.setVisibility(View.GONE);
            } else {
                holder.popularity.setVisibility(View.VISIBLE);
            }
            holder.popularity.setText("人气"+nearbySellerBean.getShopNum());
            holder.estimate.setText(nearbySellerBean.getShopIntro());
            // Listeners are rebound on every call, so a recycled row opens the shop now shown in
            // it, not the one it showed before.
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(getActivity(),NearbySellerActivity.class);
                    mIntent.putExtra("shopId", String.valueOf(nearbySellerBean.getId()));
                    startActivity(mIntent);
                }
            });
            holder.get_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mIntent = new Intent(getActivity(),SellerCouponListActivity.class);
                    mIntent.putExtra("shopId", String.valueOf(nearbySellerBean.getId()));
                    startActivity(mIntent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView itemPic;
            private RelativeLayout get_coupon;
            TextView seller_title;
            TextView distance;
            TextView popularity;
            TextView estimate;
            private RelativeLayout rl_item;
        }
    }

}
