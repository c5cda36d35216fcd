/*
 * Shows a pull-to-refresh list of nearby shops, loaded twelve at a time and optionally filtered by
 * a type argument. Each request reads the device's last known position through LocationManager. It
 * posts that position with the page number, page size, type and the host activity's haveCoupon
 * flag to /nearShop/getShop, and the callback either replaces or extends the adapter's list.
 * Pulling down reloads page one and pulling up asks for mPageNo + 1. The inner adapter binds each
 * shop row and opens either the shop or its coupon list when tapped.
 */
package com.tormeria.activity.seller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import com.tormeria.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyListFragment extends Fragment {
    /**
     * Last page number that loaded successfully; pull-up asks for the page after it.
     */
    private int mPageNo = 1;
    /**
     * Sent as the page size and also used to judge whether another page may exist: a full page of
     * 12 keeps pull-up enabled.
     */
    private int pageSize = 12;
    /**
     * Filled from the "type" argument; while empty, no type parameter is sent, so results are
     * unfiltered.
     */
    private String mType = "";

    /**
     * Create the fragment through this method, because onCreateView reads "type" from the
     * arguments Bundle and would fail without one.
     */
    public static  NearbyListFragment newInstance(String type){
        NearbyListFragment fragment = new NearbyListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }
    private PullToRefreshListView secPTRListView;
    private ListView listView;
    private NearbyListAdapter adapter;
    /**
     * Every callback is empty. The object exists only as the handle passed to
     * requestLocationUpdates, so that onDestroy can unregister that same instance.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
        }
    };

    /**
     * Shows the refresh indicator, then restarts from page one; the response replaces the whole
     * list.
     */
    public void reload(){
        secPTRListView.setRefreshing();
        requestData(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments() is non-null only when the fragment was built by newInstance.
        mType = getArguments().getString("type");
        return inflater.inflate(R.layout.fragment_shop_nearby, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        secPTRListView = (PullToRefreshListView) view.findViewById(R.id.listView);
        // Starts with both directions enabled; each successful response narrows this to pull-down
        // only when the page comes back short.
        secPTRListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = secPTRListView.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setDivider(null);
        setPullToScrollListenner();

        // The adapter starts empty; the first response fills it through setList.
        adapter = new NearbyListAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        requestData(1);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The network updates asked for by the location lookup end with the fragment.
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    /**
     * 为列表添加下拉刷新监听器
     */
    private void setPullToScrollListenner() {
        secPTRListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {//pull to refresh
                        // Page one replaces the current rows rather than appending to them.
                        requestData(1);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {//上拉刷新
                        // If this request fails, mPageNo is unchanged, so the next pull-up asks
                        // for the same page again.
                        requestData(mPageNo + 1);
                    }
                });
    }

    /**
     * 从网络获取数据
     */
    private void requestData(final int pageNo) {
        Map<String, String> map = new HashMap<String, String>();
        // Returns "longitude,latitude", e.g. "116.4,39.9", so index 0 is longitude and index 1 is
        // latitude; without a fix both are "0.0".
        String lngLat = getLngAndLat(getActivity());
        map.put("addressLongitude", String.valueOf(lngLat.split(",")[0]));
        map.put("addressLatitude", String.valueOf(lngLat.split(",")[1]));

        if(!TextUtils.isEmpty(mType)){
            map.put("type",mType);
        }
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(pageSize));
        // The cast requires the host to be NearbySellerListActivity, whose haveCoupon value is
        // sent as text.
        map.put("haveCoupon",String.valueOf(((NearbySellerListActivity)getActivity()).haveCoupon));

        HttpUtils.post("/nearShop/getShop", map,
                new HttpCallBackListener<NearbySellerBean>() {

                    @Override
                    public void onBack(HttpResult<NearbySellerBean> result) {
                        // Stopped before the code check so the indicator also ends on a failed
                        // request.
                        secPTRListView.onRefreshComplete();
                        List<NearbySellerBean> Data = new ArrayList<NearbySellerBean>();

                        if (result.code == 1) {
                            // Recorded only on success, which keeps mPageNo pointing at the last
                            // page actually shown.
                            mPageNo = pageNo;
                            Data = (List<NearbySellerBean>)result.data;
                            // Page one replaces the list and later pages append; a null data list
                            // leaves the current rows untouched.
                            if (pageNo == 1) {
                                if (Data != null) {
                                    adapter.setList(Data);
                                }
                            } else {
                                if (Data != null) {
                                    adapter.addList(Data);
                                }
                            }
                            // With pageSize 12, a second page of 12 rows keeps pull-up available,
                            // while 5 rows (or null data) switches to PULL_FROM_START so no
                            // further page is requested.
                            if (Data != null && Data.size() == pageSize) {
                                secPTRListView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                secPTRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            // Any code other than 1 only shows the server message; the list and
                            // page number stay as they were.
                            ToastUtil.show(result.msg);
                        }
                    }
                });
    }
    //get gps
    private String getLngAndLat(Context context) {
        double latitude = 0.0;
        double longitude = 0.0;
        // Without fine-location permission the request still goes out, carrying "0.0,0.0".
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return longitude + "," + latitude;
        }
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        boolean gpsIsOK = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // When GPS is enabled, only its cached fix is used; no GPS updates are requested here.
        if (gpsIsOK) {
            Location location = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                // No cached GPS fix, so the network provider is tried instead.
                return getLngAndLatWithNetwork();
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            // Registers the empty listener for network updates every second, then reads the cached
            // network fix right away; if there is none yet, the coordinates stay 0.0.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 1000, 0,
                    locationListener);
            Location location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude(); //纬度
                longitude = location.getLongitude(); //经度
            }
        }

        return longitude + "," + latitude;
    }

    /**
     * Does no permission check of its own; within this class it is reached only from getLngAndLat
     * after that check has passed.
     */
    public String getLngAndLatWithNetwork() {
        double latitude = 0.0;
        double longitude = 0.0;
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);

        // Same registration as in getLngAndLat, again removed in onDestroy.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
                locationListener);
        Location location = locationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude(); //纬度
            longitude = location.getLongitude(); //经度
        }
        return longitude + "," + latitude;
    }

    /**
     * List Adapter
     */
    private class NearbyListAdapter extends BaseAdapter<NearbySellerBean> {
        private LayoutInflater mInflater;

        /**
         * Only the inflater is kept here; rows are supplied later through setList and addList.
         */
        public NearbyListAdapter(Context context, List<NearbySellerBean> list) {
            super(context);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final NearbySellerBean nearbySellerBean = getItem(position);
            ViewHolder holder = null;
            // A fresh row is inflated and its views are looked up once, then cached in the tag;
            // recycled rows reuse that holder.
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

            // Visibility is set in both branches because a recycled row may still show the
            // previous shop's state.
            if(!nearbySellerBean.isHaveCoupon()) {
                holder.get_coupon.setVisibility(View.GONE);
            } else {
                holder.get_coupon.setVisibility(View.VISIBLE);
            }
            ImageLoader.getInstance().displayImage(nearbySellerBean.getShopPic(),
                    holder.itemPic, EcallApp.nearbySellerOption);
            holder.seller_title.setText(nearbySellerBean.getShopName());
            holder.distance.setText(nearbySellerBean.getDistance()+"km");
            // INVISIBLE keeps the label's space in the layout, so rows with zero popularity line
            // up with the others.
            if(nearbySellerBean.getShopNum() == 0) {
                holder.popularity.setVisibility(View.INVISIBLE);
            } else {
                holder.popularity.setVisibility(View.VISIBLE);
            }
            holder.popularity.setText("人气"+nearbySellerBean.getShopNum());
            holder.estimate.setText(nearbySellerBean.getShopIntro());
            // Listeners are bound again on every call so that a recycled row opens the shop now
            // shown in it, not the one it first displayed.
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NearbySellerActivity.class);
                    intent.putExtra("shopId",String.valueOf(nearbySellerBean.getId()));
                    startActivity(intent);
                }
            });

            holder.get_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both click targets pass the shop id as a string extra named "shopId".
                    Intent intent = new Intent(getActivity(), SellerCouponListActivity.class);
                    intent.putExtra("shopId", String.valueOf(nearbySellerBean.getId()));
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Holds one row's views so getView avoids repeated findViewById calls while scrolling.
         */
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
