/*
 * Builds a "find" screen from cached app config: a banner, a scrolling notice line, one feature
 * grid and a paged list of nearby shops loaded from the server. onViewCreated sets up the views,
 * then starts a chain of requests in which requestType calls bindSort from its callback and
 * bindSort calls bindData(1) from its own, so the shop types and sort keys are known before the
 * first page is requested. The fields mType, mSort and mPageNo hold the current query. Type tabs,
 * sort buttons and pull-to-refresh change them and call bindData again. Coordinates come from the
 * last known GPS or network fix, or "0.0,0.0" when there is none. The network updates registered
 * on locationListener are removed in onDestroy.
 */
package com.tormeria.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.BaseFragment;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.adapter.SimpleGridViewAdapter;
import com.tormeria.activity.seller.NearbySellerActivity;
import com.tormeria.activity.seller.NearbySellerListActivity;
import com.tormeria.activity.seller.SellerCouponListActivity;
import com.tormeria.activity.seller.bean.NearbySellerBean;
import com.tormeria.activity.seller.bean.SortBean;
import com.tormeria.activity.tbk.HttpUtils;
import com.tormeria.activity.view.HorizontalListView;
import com.tormeria.activity.view.MyListView;
import com.tormeria.activity.view.textview.MyTextView;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.ScreenUtility;
import com.tormeria.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindNewFragment extends BaseFragment {

    private Toolbar toolbar;
    private Banner banner;
    private MyTextView ledTextView;
    private LinearLayout content;
    private MyListView listView;
    private HorizontalListView hListView;
    private PullToRefreshScrollView PTRScroll;
    private LinearLayout sort_ll;
    private NearbyListAdapter adapter;
    /**
     * Holds the newest dialog built by showAlertDialog. The default cancel button and the hotline
     * confirm button both dismiss whatever this field holds when they are clicked.
     */
    public AlertDialog alertDialog;
    /**
     * Snapshot of find_config taken once in onViewCreated. The banner click handler and the grid
     * both read from this object later.
     */
    private AppConfigInfo.FindConfigInfo findConfigInfo;
    /**
     * Selected shop type, sent as the "type" parameter only when non-empty. It defaults to the
     * first type only when the server returns more than one.
     */
    private String mType;
    /**
     * Key of the selected sort order, sent as "sort" only when non-empty. It is only set when
     * there are more than one sort option.
     */
    private String mSort;
    private TextView titlebarTv;
    /**
     * Requested page size. bindData also compares each result's size with it to decide whether a
     * further page may exist.
     */
    private int mPageSize = 10;
    /**
     * Last page that loaded successfully. It is updated only when the response code is 1, so a
     * failed pull-up leaves it unchanged and the next pull-up asks for the same page again.
     */
    private int mPageNo;
    private List<String> tabTitleList = new ArrayList<>();
    private List<SortBean> sortBeans = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stores the host activity in the inherited context field. The grid adapter, the sort
        // buttons, the dialogs and the banner clicks all use that field later.
        this.context = getActivity();
        return inflater.inflate(R.layout.fragment_find_new, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the config from the app cache. Every later use of findConfigInfo in this fragment
        // refers to this object.
        findConfigInfo = AppCache.getInstance().getAppConfigInfo().find_config;
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        banner = (Banner) view.findViewById(R.id.ad_view);
        ledTextView = (MyTextView) view.findViewById(R.id.ledTextView);
        content = (LinearLayout) view.findViewById(R.id.content);
        hListView = view.findViewById(R.id.hListView);
        // 找到PullToRefreshScrollView引用，然后进行初始化，模式为上拉和下拉
        PTRScroll = (PullToRefreshScrollView) view.findViewById(R.id.PTRScroll);
        // Starts with both pull directions enabled. bindData narrows this to pull-from-start when
        // a page comes back shorter than mPageSize.
        PTRScroll.setMode(PullToRefreshBase.Mode.BOTH);
        listView = view.findViewById(R.id.listView);
        sort_ll = view.findViewById(R.id.sort_ll);
        adapter = new NearbyListAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        PTRScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // Pulling down reloads page 1, which replaces the adapter's list.
                bindData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // Pulling up asks for the page after the last loaded one. For example, once pages
                // 1 and 2 have loaded, mPageNo is 2 and this requests page 3, which is appended.
                bindData(mPageNo + 1);

            }

        });
        // The toolbar title is replaced only when the config supplies a non-empty one.
        if (!TextUtils.isEmpty(findConfigInfo.title)) {
            toolbar.setTitle(findConfigInfo.title);
        }
        if (TextUtils.isEmpty(findConfigInfo.led)) {
            ledTextView.setVisibility(View.GONE);
        } else {
            ledTextView.setText(findConfigInfo.led);
            ledTextView.setVisibility(View.VISIBLE);
        }
        // The text view is initialised with the window manager even when it has just been hidden.
        // onResume and onStop later start and stop its scrolling.
        ledTextView.init(getActivity().getWindowManager());
        bindBanners();
        // With no modules the method returns here. In that case no grid is added and requestType
        // is never called, so the shop list is not requested.
        if (findConfigInfo.modules == null || findConfigInfo.modules.size() == 0) {
            return;
        }

        // Only the first module is shown. Its features feed both the grid adapter and the click
        // handler, so grid position and feature index match.
        AppConfigInfo.Module moudle = findConfigInfo.modules.get(0);
        View child = LayoutInflater.from(context).inflate(R.layout.item_find, null);
        TextView title = (TextView) child.findViewById(R.id.title);
        GridView gridView = (GridView) child.findViewById(R.id.gridView);
        gridView.setBackgroundColor(getResources().getColor(R.color.white_pressed));
        title.setText(moudle.title);
        gridView.setAdapter(new SimpleGridViewAdapter(context, moudle.features));
        itemClick(gridView, moudle.features);
        content.addView(child);
        // Starts the type, then sort, then data request chain.
        requestType();
    }

    /**
     * Fetches the shop types with an empty parameter map. Its callback always continues with
     * bindSort, whether or not the request succeeded.
     */
    private void requestType() {
        Map<String, String> map = new HashMap<>();
        HttpUtils.post("/nearShop/getType", map, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                if (result.code == 1) {
                    // Unchecked cast of the response data to a list of type names. A null value
                    // leads to the else branch below.
                    tabTitleList = (List<String>) result.data;
                    // The tab row appears only with two or more types; bindSort runs in every
                    // case and always ends in bindData(1), so the first page loads on open.
                    if (tabTitleList != null && tabTitleList.size() > 1) {
                        HAdapter hAdapter = new HAdapter(getActivity());
                        hListView.setAdapter(hAdapter);
                        hAdapter.setList(tabTitleList);
                        // The first type becomes the default filter. The tab row itself shows no
                        // selected state.
                        mType = tabTitleList.get(0);

                    } else {
                        // With zero or one type there is no tab row, and mType stays unset, so no
                        // "type" filter is sent.
                        hListView.setVisibility(View.GONE);
                    }

                } else {
                    ToastUtil.show(result.msg);
                }
                bindSort();
            }
        });
    }

    /**
     * Fetches the sort options and builds one text button per option in sort_ll. Its callback
     * always ends by loading page 1.
     */
    private void bindSort() {
        Map<String, String> map = new HashMap<>();
        HttpUtils.post("/nearShop/getSort", map, new HttpCallBackListener<SortBean>() {
            @Override
            public void onBack(HttpResult<SortBean> result) {
                if (result.code == 1) {
                    if (sortBeans != null) {
                        sortBeans.clear();
                    }
                    sortBeans = (List<SortBean>) result.data;
                    // Buttons are built only for two or more options. With fewer, the row is
                    // hidden and mSort stays unset.
                    if (sortBeans != null && sortBeans.size() > 1) {
                        mSort = sortBeans.get(0).getKey();
                        for (int i = 0; i < sortBeans.size(); i++) {
                            final SortBean sortBean = sortBeans.get(i);
                            // Each button is 30dp high with weight 1, so the buttons share the
                            // row's width equally.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ScreenUtility.getInstance().dip2px(30));
                            layoutParams.weight = 1;
                            final TextView textView = new TextView(context);
                            textView.setText(sortBean.getName());
                            textView.setLayoutParams(layoutParams);
                            textView.setGravity(Gravity.CENTER);
                            // The first button starts red because mSort was just set to the first
                            // key.
                            if (i == 0) {
                                textView.setTextColor(getResources().getColor(R.color.red));
                            }
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mSort = sortBean.getKey();
                                    // Resets every button to the normal colour by index. This
                                    // relies on sort_ll's children being in the same order as
                                    // sortBeans.
                                    for (int i = 0; i < sortBeans.size(); i++) {
                                        ((TextView) sort_ll.getChildAt(i)).setTextColor(getResources().getColor(R.color.text_main));
                                    }
                                    textView.setTextColor(getResources().getColor(R.color.red));
                                    // A new sort order restarts paging from page 1.
                                    bindData(1);
                                }
                            });
                            sort_ll.addView(textView);
                        }
                    } else {
                        sort_ll.setVisibility(View.GONE);
                    }
                } else {
                    sort_ll.setVisibility(View.GONE);
                    ToastUtil.show(result.msg);
                }
                // Runs after success and after failure alike, so the first page is requested once
                // the sort step finishes.
                bindData(1);
            }
        });

    }

    /**
     * Requests one page of nearby shops for the current coordinates, type and sort. Page 1
     * replaces the list and any later page is appended.
     */
    private void bindData(final int pageNo) {
        Map<String, String> map = new HashMap();
        // getLngAndLat returns "longitude,latitude", so splitting on the comma yields exactly two
        // parts. For example, without permission it returns "0.0,0.0", which sends "0.0" for both
        // coordinates.
        String lngAndLat = getLngAndLat(getActivity());
        map.put("addressLongitude", String.valueOf(lngAndLat.split(",")[0]));
        map.put("addressLatitude", String.valueOf(lngAndLat.split(",")[1]));
        map.put("pageNo", String.valueOf(pageNo));
        if (!TextUtils.isEmpty(mType)) {
            map.put("type", mType);
        }
        if (!TextUtils.isEmpty(mSort)) {
            map.put("sort", mSort);
        }
        map.put("pageSize", String.valueOf(mPageSize));
        HttpUtils.post("/nearShop/getShop", map, new HttpCallBackListener<NearbySellerBean>() {
            @Override
            public void onBack(HttpResult<NearbySellerBean> result) {
                // The refresh indicator stops and the host's progress dialog is cancelled for
                // every response, including failures.
                PTRScroll.onRefreshComplete();
                ((MainActivity) getActivity()).cancelProgressDialog();
                if (result.code == 1) {

                    mPageNo = pageNo;
                    List<NearbySellerBean> data = (List<NearbySellerBean>) result.data;

                    // A null data list leaves the current rows untouched, whether this was a
                    // reload or a later page.
                    if (pageNo == 1) {
                        if (data != null) {
                            adapter.setList(data);
                        }
                    } else {
                        if (data != null) {
                            adapter.addList(data);
                        }
                    }
                    // A full page means another page may follow. With mPageSize 10, a reply of 10
                    // rows keeps both pull directions, while 7 rows or null data allows only
                    // pull-down, until a later full page re-enables pull-up.
                    if (data != null && data.size() == mPageSize) {
                        PTRScroll.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        PTRScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });

    }

    /**
     * List adapter for the shop rows. Items arrive through setList and addList from bindData, and
     * each recycled row keeps its view lookups in a ViewHolder stored as the view's tag.
     */
    private class NearbyListAdapter extends BaseAdapter<NearbySellerBean> {
        private LayoutInflater mInflater;

        public NearbyListAdapter(Context context, List<NearbySellerBean> list) {
            super(context);
            this.mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            final NearbySellerBean nearbySellerBean = getItem(position);
            // Views are looked up only when a new row is inflated. Recycled rows reuse the holder
            // from their tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_nearby_seller,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.itemPic = (ImageView) convertView
                        .findViewById(R.id.itemPic);
                viewHolder.get_coupon = (RelativeLayout) convertView.findViewById(R.id.get_coupon);
                viewHolder.seller_title = (TextView) convertView
                        .findViewById(R.id.seller_title);
                viewHolder.distance = (TextView) convertView
                        .findViewById(R.id.distance);
                viewHolder.popularity = (TextView) convertView
                        .findViewById(R.id.popularity);
                viewHolder.estimate = (TextView) convertView
                        .findViewById(R.id.estimate);
                viewHolder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The coupon button is shown only for shops that report having a coupon.
            if (!nearbySellerBean.isHaveCoupon()) {
                viewHolder.get_coupon.setVisibility(View.GONE);
            } else {
                viewHolder.get_coupon.setVisibility(View.VISIBLE);
            }
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(nearbySellerBean.getShopPic(), viewHolder.itemPic, EcallApp.nearbySellerOption);
            viewHolder.seller_title.setText(nearbySellerBean.getShopName());
            viewHolder.distance.setText(nearbySellerBean.getDistance() + "km");
            // INVISIBLE rather than GONE keeps the row layout the same when the popularity count
            // is zero. The text is still set below.
            if (nearbySellerBean.getShopNum() == 0) {
                viewHolder.popularity.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.popularity.setVisibility(View.VISIBLE);
            }
            viewHolder.popularity.setText("人气" + nearbySellerBean.getShopNum());
            viewHolder.estimate.setText(nearbySellerBean.getShopIntro());
            // Listeners are set again on every bind so that each click uses the bean of the row
            // currently shown, not the row the view was first created for.
            viewHolder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NearbySellerActivity.class);
                    // Both the row click and the coupon click pass the shop id as the string extra
                    // "shopId".
                    intent.putExtra("shopId", String.valueOf(nearbySellerBean.getId()));
                    startActivity(intent);
                }
            });
            viewHolder.get_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SellerCouponListActivity.class);
                    intent.putExtra("shopId", String.valueOf(nearbySellerBean.getId()));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView itemPic;
            TextView seller_title, distance, popularity, estimate;
            private RelativeLayout get_coupon, rl_item;
        }
    }

    /**
     * Adapter for the horizontal row of shop-type tabs. Each item is a type name, and clicking one
     * selects that type.
     */
    private class HAdapter extends BaseAdapter<String> {
        public HAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_find_type, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            tv.setText(getItem(position));
            // Shows a progress dialog, switches the type and reloads page 1. bindData's callback
            // cancels the dialog when the response arrives.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).showProgressDialog("加载中");
                    mType = getItem(position);
                    bindData(1);
                }
            });
            return convertView;
        }
    }

    /**
     * Loads the banner with find_imgs in list order, so a clicked banner position indexes the same
     * entry in find_imgs for its link.
     */
    private void bindBanners() {
        List<String> images = new ArrayList<>();
        for (AppConfigInfo.AdImg info : findConfigInfo.find_imgs) {
            images.add(info.img);
        }
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // The banner hands back the entries of the images list, which are image URL
                // strings, so the cast to String matches what was passed in.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage((String) path, imageView);
            }
        });
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImages(images);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        // 设置监听
        banner.setOnBannerListener(new OnBannerListener() {
            // 点击事件
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "商家推荐");
                // Opens the link of the clicked banner in the web view under a fixed title.
                intent.putExtra("url", findConfigInfo.find_imgs.get(position).url);
                startActivity(intent);
            }
        });
        banner.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-play and notice scrolling start here and stop in onStop, so they run only while the
        // fragment is visible.
        banner.startAutoPlay();
        ledTextView.startScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
        ledTextView.stopScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The network updates asked for by the location lookup end with the fragment.
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    // GridView item点击
    private void itemClick(GridView gridView, final List<AppConfigInfo.Feature> features) {
        // Chooses the action from the feature's type string. A type that matches no branch does
        // nothing.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                AppConfigInfo.Feature feature = features.get(position);
                if ("url".equals(feature.type)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", feature.text);
                    intent.putExtra("url", feature.url);
                    startActivity(intent);
                } else if ("money".equals(feature.type)) {
                    Intent intent = new Intent(context, WalletActivity.class);
                    startActivity(intent);
                } else if ("card_recharge".equals(feature.type)) {
                    Intent intent = new Intent(context, RechargeActivity.class);
                    startActivity(intent);
                } else if ("recharge".equals(feature.type)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", feature.text);
                    // The URL is the API domain, then "/app/recharge/", the app id, "/" and the
                    // logged-in user's phone. This requires cached user info to be present.
                    intent.putExtra("url", HttpRequest.getInstance().getApiDomain() + "/app/recharge/" + AppInfoUtil.getInstance().getAppId() + "/" + UserDataCache.getInstance().getUserInfo().user.phone);
                    startActivity(intent);
                } else if ("near_shop".equals(feature.type)) {
                    startActivity(new Intent(getActivity(), NearbySellerListActivity.class));
                } else if ("hotline".equals(feature.type)) {
                    String phone = AppCache.getInstance().getAppConfigInfo().service_phone;
                    // The dialog title is the hotline number. Concatenating with "" turns a null
                    // number into the text "null".
                    showAlertDialog("" + phone, "", "呼叫", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming closes the dialog and then asks the host activity for the
                            // call permission. The call starts only in the success callback.
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                                ((MainActivity) getActivity()).requestPermission("是否现在呼叫服务热线", Manifest.permission.CALL_PHONE, new BaseActivity.PermissionCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        // The permission is checked again here before placing the
                                        // call, which needs CALL_PHONE.
                                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            return;
                                        }
                                        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                                    }
                                });
                            }
                        }
                    });
                } else if ("guide".equals(feature.type)) {
                    // The help page URL is built from the API domain and the OEM id.
                    String url = HttpRequest.getInstance().getApiDomain() + "/app/" + AppInfoUtil.getInstance().getOemId() + "/help";
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", feature.text);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * The newest dialog is kept in alertDialog, which the default cancel action and the hotline
     * confirm action dismiss.
     */
    public void showAlertDialog(String title, String content, String okText,
                                View.OnClickListener onClickListener, String cancelText,
                                View.OnClickListener cancelListener, boolean showCancel) {
        // Builds a dialog from the custom_dialog layout with a title, optional content, a confirm
        // button and an optional cancel button and divider. It stores the result in alertDialog
        // and shows it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.custom_dialog, null);
        TextView btn_comfirm = (TextView) view.findViewById(R.id.btn_comfirm);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        tvTitle.setText(title);
        TextView tvContent = (TextView) view.findViewById(R.id.dialog_content);
        // Empty or null content hides the content view, so a title-only dialog has no blank gap.
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        } else {
            tvContent.setVisibility(View.GONE);
        }
        btn_comfirm.setText(okText);
        btn_cancel.setText(cancelText);
        btn_comfirm.setOnClickListener(onClickListener);
        btn_cancel.setOnClickListener(cancelListener);
        View line = view.findViewById(R.id.line);
        // showCancel controls the cancel button and its divider line together.
        if (showCancel) {
            btn_cancel.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            btn_cancel.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        builder.setView(view);
        // Replaces any earlier reference. Only the newest dialog can be dismissed through
        // alertDialog.
        alertDialog = builder.create();
        alertDialog.show();
        // The width is set on the shown dialog's window to 250dp converted to pixels. The
        // transparent window background leaves only the custom layout visible.
        WindowManager.LayoutParams params = alertDialog.getWindow()
                .getAttributes();
        params.width = ScreenUtility.getInstance().dip2px(250);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setAttributes(params);
    }

    public void showAlertDialog(String title, String content, String okText,
                                View.OnClickListener onClickListener) {
        // Convenience form with a "取消" cancel button that dismisses the newest dialog, and with
        // the cancel button shown.
        showAlertDialog(title, content, okText, onClickListener, "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses whatever alertDialog holds at click time, which is the newest
                        // dialog built.
                        alertDialog.dismiss();
                    }
                }, true);
    }

    /**
     * Returns "longitude,latitude" from a last known fix. Without fine-location permission it
     * returns "0.0,0.0" without asking the location service.
     */
    private String getLngAndLat(Context context) {
        double latitude = 0.0;
        double longitude = 0.0;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return longitude + "," + latitude;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // When GPS is enabled, its last fix is used. If there is none, the network lookup takes
        // over. When GPS is disabled, updates are requested from the network provider and its last
        // fix is read.
        if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            Location location = locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                //当GPS信号弱没获取到位置的时候又从网络获取
                return getLngAndLatWithNetwork();
            }
        } else {
            //从网络获取经纬度
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
            // If the network provider also has no fix, both values stay 0.0.
            Location location = locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
        // Longitude comes first, matching bindData's split. For example, longitude 113.5 and
        // latitude 22.1 give "113.5,22.1".
        return longitude + "," + latitude;
    }

    //从网络获取经纬度
    public String getLngAndLatWithNetwork() {
        // Registers network updates and then reads the network provider's last fix, returning
        // "0.0,0.0" when there is none.
        double latitude = 0.0;
        double longitude = 0.0;
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Updates are requested every 1000 ms with no minimum distance. The listener's callbacks
        // are empty, so the returned value comes only from getLastKnownLocation, and the
        // registration lasts until onDestroy removes it.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
        Location location = locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        return longitude + "," + latitude;
    }

    /**
     * Listener passed to requestLocationUpdates and later to removeUpdates. All four of its
     * callbacks have empty bodies.
     */
    LocationListener locationListener = new LocationListener() {

        // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {

        }

        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {

        }

        //当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        @Override
        public void onLocationChanged(Location location) {
        }
    };

}
