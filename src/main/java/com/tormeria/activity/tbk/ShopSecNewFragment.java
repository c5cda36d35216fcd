/*
 * Shows one time slot's flash-sale items in a ListView inside a pull-to-refresh scroll view,
 * loading pages from /tbk/v2/tqg keyed by the slot's start time. The arguments carry the slot's
 * time and type. The first page loads when the view is created while visible, or later through
 * lazyLoad. Pulls on the scroll view reload page 1 or fetch the next page. A touch listener on the
 * inner ScrollView shows a floating button once the content has scrolled far enough, and tapping
 * it jumps back. Tapping a row opens a proxy activity or a web page depending on the platform
 * code, while the status label opens the item detail screen.
 */
package com.tormeria.activity.tbk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.tbk.bean.SecDetailBean;
import com.tormeria.activity.tbk.bean.SecTimeBean;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.Banner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopSecNewFragment extends BaseSecFragment {

    private Banner secBanner;

    /**
     * Last page answered with code 1. A failed pull-up leaves it as it was, so the next pull-up
     * asks for the same page again.
     */
    private int mPageNo = 1;
    /**
     * Rows per request. A reply of exactly this size keeps pull-up enabled.
     */
    private int pageSize = 20;

    /**
     * Slot start time, sent as startTime with every request.
     */
    private String secTime;
    private int secType;

    private  ListView listView;

    /**
     * Outer pull-to-refresh scroll view. Its gestures drive paging, and the scroll offset of its
     * inner ScrollView drives the floating button.
     */
    private PullToRefreshScrollView secPTRScroll;

    /**
     * Back-to-top button, shown only while the inner scroll offset is above 3000 pixels.
     */
    private FloatingActionButton action_button;

    /**
     * Set after onCreateView has read the arguments, so lazyLoad waits until secTime is known.
     */
    private boolean isPrepared = false;
    /**
     * Set by the first reply of any kind, which stops lazyLoad from requesting page 1 again.
     */
    private boolean hasLoaded = false;
    private SecAdapter adapter;


    /**
     * Stores the slot's time and type as arguments, so a fragment the system recreates gets them
     * back in onCreateView.
     */
    public static ShopSecNewFragment newInstance(SecTimeBean secTimeBean) {
        ShopSecNewFragment fragment = new ShopSecNewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("secTime", secTimeBean.getTime());
        bundle.putInt("secType", secTimeBean.getType());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        secTime = getArguments().getString("secTime");
        secType = getArguments().getInt("secType");
        isPrepared = true;
        return inflater.inflate(R.layout.fragment_shop_sec_new, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        secPTRScroll = (PullToRefreshScrollView) view.findViewById(R.id.secPTRScroll);
        action_button = (FloatingActionButton) view.findViewById(R.id.action_button);
        // This ListView is a plain child of the layout, not the refreshable view. Paging gestures
        // belong to the scroll view around it.
        listView = (ListView) view.findViewById(R.id.listView);

        listView.setDividerHeight(0);
        listView.setDivider(null);
        setPullToScrollListenner();
        adapter = new SecAdapter(getActivity(), null);
        listView.setAdapter(adapter);

        // If the page is already visible, the first load starts here rather than in lazyLoad.
        // onBack dismisses the dialog shown here.
        if (getUserVisibleHint()) {
            requestData(1);
            ((ShopSecActivity) getActivity()).showProgressDialog("加载中。。。");
        }
        setScrollListener();
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Visibility is recomputed only on ACTION_MOVE, from the inner ScrollView's scrollY. For
     * example, 3200 shows the button and 2900 hides it.
     */
    private void setScrollListener() {
        secPTRScroll.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int scrollY = secPTRScroll.getRefreshableView().getScrollY();
                    if (scrollY > 3000) {
                        action_button.setVisibility(View.VISIBLE);
                    } else {
                        action_button.setVisibility(View.GONE);
                    }
                }
                // Returning false leaves the event unconsumed, so the ScrollView still handles the
                // scroll itself.
                return false;
            }
        });
        action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secPTRScroll != null) {
                    // scroll back to the top
                    secPTRScroll.getRefreshableView().fullScroll(0);
                    // Hidden directly, since the jump produces no ACTION_MOVE that would recompute
                    // visibility.
                    action_button.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A pull-down asks for page 1 again, and a pull-up asks for mPageNo + 1. After page 1 alone
     * has loaded, a pull-up requests page 2.
     */
    private void setPullToScrollListenner() {
        secPTRScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestData(mPageNo + 1);
            }
        });
    }

    /**
     * Posts one page request. pageNo is captured as final so onBack can tell a first page from a
     * later one and record it on success.
     */
    private void requestData(final int pageNo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));

        params.put("startTime", secTime);
        HttpUtils.post("/tbk/v2/tqg", params, new HttpCallBackListener<SecDetailBean>() {

            @Override
            public void onBack(HttpResult<SecDetailBean> result) {
                // Marked before the result code is looked at, so even a failed first load stops
                // lazyLoad from trying again.
                hasLoaded = true;
                // A page left before its answer came has no activity and its dialog went with it.
                if (getActivity() != null) ((ShopSecActivity) getActivity()).cancelProgressDialog();
                // Called on every reply so the pull indicator stops whether the request worked or
                // not.
                secPTRScroll.onRefreshComplete();
                if (result.code == 1) {
                    // Only a successful reply moves the page counter forward.
                    mPageNo = pageNo;
                    List<SecDetailBean> secList = (List<SecDetailBean>) result.data;
                    // A successful reply with null data changes neither the rows nor the pull
                    // mode.
                    if (secList == null) {
                        return;
                    }
                    // Page 1 replaces the whole list, which is what a pull-down relies on. Any
                    // later page is appended to the rows already shown.
                    if (pageNo == 1) {
                        adapter.setList(secList);
                    } else {
                        adapter.addList(secList);
                    }

                    // A reply of exactly 20 rows keeps pull-up on. With 12 rows, or none, only
                    // pull-down stays available.
                    if (secList != null && secList.size() == pageSize) {
                        secPTRScroll.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        secPTRScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    // A non-1 code shows the server's message, and the rows, page number and mode
                    // stay as they were.
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    /**
     * Loads page 1 with the progress dialog only when onCreateView has run, the isVisible flag is
     * on and no reply has arrived yet.
     */
    @Override
    protected void lazyLoad() {
        //这里进行双重标记判断是因为这里setUserVisibleHint会多次回调，并且会在onCreateView执行前回调，必须确保onCreateView加载完毕且页面可见，才加载数据
        if (isPrepared && isVisible && !hasLoaded) {
            requestData(1);
            ((ShopSecActivity) getActivity()).showProgressDialog("加载中。。。");
        }
    }

    /**
     * Binds SecDetailBean rows to the item_tbk_sec layout. Rows are filled through setList and
     * addList from requestData.
     */
    private class SecAdapter extends BaseAdapter<SecDetailBean> {

        private LayoutInflater mInflater;

        public SecAdapter(Context context, List<SecDetailBean> list) {
            super(context);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A fresh row view finds its children once and keeps them in a holder set as its tag.
            // A recycled view reuses that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_tbk_sec, null);
                holder = new ViewHolder();
                holder.itemPic = (ImageView) convertView
                        .findViewById(R.id.itemPic);
                holder.quan = (TextView) convertView.findViewById(R.id.quan);
                holder.price = (TextView) convertView
                        .findViewById(R.id.price);
                holder.ecallEduction = (TextView) convertView.findViewById(
                        R.id.ecallEduction);
                holder.title = (TextView) convertView
                        .findViewById(R.id.title);
                holder.couponPrice = (TextView) convertView
                        .findViewById(R.id.couponPrice);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.iconBiaoshi = (ImageView) convertView.findViewById(R.id.icon_biaoshi);
                holder.volume = (TextView) convertView.findViewById(R.id.volume);
                holder.rl_sec = (RelativeLayout) convertView.findViewById(R.id.rl_sec);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SecDetailBean secDetailBean = getItem(position);

            holder.title.setText(secDetailBean.getTitle());
            // The tag records which URL this image view last loaded, so a recycled row already
            // showing the same picture is not reloaded.
            if (holder.itemPic.getTag() == null
                    || (!secDetailBean.getPicUrl().equals(holder.itemPic.getTag()))) {
                ImageLoader.getInstance().displayImage(
                        secDetailBean.getPicUrl(),
                        holder.itemPic, EcallApp.shopOption);
                holder.itemPic.setTag(secDetailBean.getPicUrl());
            }
            holder.volume.setText("已抢 " + secDetailBean.getQuanReceive() + "件");
            // A null or empty platform hides the marker and uses the default price prefix. Codes
            // 1, 2 and 3 each choose a marker drawable and prefix, and any other code hides the
            // marker and reuses code 1's prefix.
            if (secDetailBean.getPlatform() != null && !"".equals(secDetailBean.getPlatform())) {
                // Made visible first because a recycled row may hold GONE from an earlier item.
                holder.iconBiaoshi.setVisibility(View.VISIBLE);
                if ("1".equals(secDetailBean.getPlatform())) {
                    holder.iconBiaoshi.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.taobao));
                    holder.price.setText("淘宝价 ¥" + secDetailBean.getPrice());
                } else if ("2".equals(secDetailBean.getPlatform())) {
                    holder.iconBiaoshi.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.jd));
                    holder.price.setText("京东价 ¥" + secDetailBean.getPrice());
                } else if ("3".equals(secDetailBean.getPlatform())) {
                    holder.iconBiaoshi.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pinduoduo));
                    holder.price.setText("拼多多价 ¥" + secDetailBean.getPrice());
                } else {
                    holder.iconBiaoshi.setVisibility(View.GONE);
                    holder.price.setText("淘宝价 ¥" + secDetailBean.getPrice());
                }

            } else {
                holder.iconBiaoshi.setVisibility(View.GONE);
                holder.price.setText("淘宝价 ¥" + secDetailBean.getPrice());
            }

            // INVISIBLE keeps the coupon label's space in the row when the item has no coupon.
            if (TextUtils.isEmpty(secDetailBean.getQuan())) {
                holder.quan.setVisibility(View.INVISIBLE);
            } else {
                holder.quan.setText("可抵扣" + secDetailBean.getQuan() + "元");
                holder.quan.setVisibility(View.VISIBLE);
            }
            // Appending an empty string turns the value into text whatever its type.
            holder.couponPrice.setText(secDetailBean.getCouponPrice() + "");

            // Platform code 1 opens the proxy activity with only the item id. Any other code,
            // including null or empty, opens the web view with the row's title and click URL.
            holder.rl_sec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (secDetailBean.getPlatform() != null && !"".equals(secDetailBean.getPlatform()) &&
                            "1".equals(secDetailBean.getPlatform())) {
                        Intent intent = new Intent(context, AliSdkWebViewProxyActivity.class);
                        intent.putExtra("numId", String.valueOf(secDetailBean.getNumIid()));
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("title", secDetailBean.getTitle());
                        intent.putExtra("url", secDetailBean.getClickUrl());
                        startActivity(intent);
                    }
                }
            });
            // The status label goes to the item detail screen with the flash-sale flag, whatever
            // the platform code, and sends no secIsNotGet extra.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ItemNewActivity.class);
                    intent.putExtra("NUM_IID", secDetailBean.getNumIid() + "");
                    intent.putExtra("isSec", true);
                    startActivity(intent);
                }
            });
            return convertView;
        }
        /**
         * Child views of one inflated row, found once and reused whenever the row is bound to
         * another item.
         */
        class ViewHolder {
            ImageView itemPic;
            TextView quan;
            TextView price;
            TextView ecallEduction;
            TextView title;
            TextView couponPrice;
            TextView status;
            ImageView iconBiaoshi;
            TextView volume;
            RelativeLayout rl_sec;
        }
    }
}
