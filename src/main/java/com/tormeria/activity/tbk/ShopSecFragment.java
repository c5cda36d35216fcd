/*
 * Shows one time slot's flash-sale items in a pull-to-refresh list, fetching them page by page
 * from /tbk/v2/tqg keyed by the slot's start time. newInstance stores the slot's time and type in
 * the arguments. onCreateView reads them back and marks the fragment prepared, and onViewCreated
 * builds the list, its fixed banner header and the adapter. The first page loads at once if the
 * fragment is already visible, or later through lazyLoad. Pull-down reloads page 1 and pull-up
 * asks for the page after mPageNo. Each response ends the refresh gesture and then either replaces
 * or extends the adapter's rows.
 */
package com.tormeria.activity.tbk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.tormeria.activity.tbk.bean.SecDetailBean;
import com.tormeria.activity.tbk.bean.SecTimeBean;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ScreenUtility;
import com.tormeria.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.Banner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopSecFragment extends BaseSecFragment {

    private Banner secBanner;

    /**
     * Last page the server answered successfully. It starts at 1 and moves only when a reply with
     * code 1 arrives, so a failed pull-up retries the same next page.
     */
    private int mPageNo = 1;
    /**
     * Rows asked for per request. A reply with exactly this many rows is taken to mean more pages
     * may follow.
     */
    private int pageSize = 20;

    /**
     * Start time of the slot, sent as startTime on every page request.
     */
    private String secTime;
    /**
     * Slot type from SecTimeBean. The value 2 disables the status label and adds secIsNotGet to
     * the detail intent.
     */
    private int secType;

    private ListView listView;

    private PullToRefreshListView secPTRListView;

    /**
     * Set once onCreateView has read the arguments, so lazyLoad does not request before secTime is
     * known.
     */
    private boolean isPrepared = false;
    /**
     * Set by any response, success or failure, so lazyLoad fetches the first page only until some
     * answer has arrived.
     */
    private boolean hasLoaded = false;
    private SecAdapter adapter;


    /**
     * Copies the bean's time and type into the arguments, where they survive the system recreating
     * the fragment.
     */
    public static ShopSecFragment newInstance(SecTimeBean secTimeBean) {
        ShopSecFragment fragment = new ShopSecFragment();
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
        return inflater.inflate(R.layout.fragment_shop_sec, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        secPTRListView = (PullToRefreshListView) view.findViewById(R.id.listView);
        // Both directions at first. requestData narrows this to pull-from-start once a short page
        // shows no more rows are expected.
        secPTRListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter and the header are attached to the inner ListView that the pull-to-refresh
        // wrapper hosts, not to the wrapper.
        listView = secPTRListView.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setDivider(null);
        setPullToScrollListenner();
        adapter = new SecAdapter(getActivity(), null);
        listView.setAdapter(adapter);

        ImageView imageView = new ImageView(getActivity());
        // The banner is a fixed 90dp tall, converted to pixels for this screen, and FIT_XY
        // stretches the drawable to that box.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtility.getInstance().dip2px(90.0F)));
        imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.sec_banner));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // As a header, the banner takes list position 0, ahead of the adapter rows.
        listView.addHeaderView(imageView);

        // If the page is already visible when its view is built, the first page is fetched here
        // instead of waiting for lazyLoad. The progress dialog stays up until onBack cancels it.
        if (getUserVisibleHint()) {
            requestData(1);
            ((ShopSecActivity) getActivity()).showProgressDialog("加载中。。。");
        }
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * A pull-down restarts at page 1, and a pull-up asks for mPageNo + 1. For example, after pages
     * 1 and 2 have loaded, a pull-up requests page 3.
     */
    private void setPullToScrollListenner() {
        secPTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(mPageNo + 1);
            }
        });
    }

    /**
     * Posts one page request and handles the reply in onBack. pageNo is final so the callback
     * still knows which page it asked for when the answer comes.
     */
    private void requestData(final int pageNo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));

        params.put("startTime", secTime);
        HttpUtils.post("/tbk/v2/tqg", params, new HttpCallBackListener<SecDetailBean>() {

            @Override
            public void onBack(HttpResult<SecDetailBean> result) {
                // Marked before the code is checked, so lazyLoad does not retry a failed first
                // load.
                hasLoaded = true;
                // A page left before its answer came has no activity and its dialog went with it.
                if (getActivity() != null) ((ShopSecActivity) getActivity()).cancelProgressDialog();
                // Runs for failures too, so the list leaves its refreshing state whatever the
                // reply.
                secPTRListView.onRefreshComplete();
                if (result.code == 1) {
                    // Only a successful reply advances the page counter.
                    mPageNo = pageNo;
                    List<SecDetailBean> secList = (List<SecDetailBean>) result.data;
                    // A null data field leaves the rows and the pull mode as they were.
                    if (secList == null) {
                        return;
                    }
                    // Page 1 replaces every row, which is how a pull-down drops stale items. Later
                    // pages are appended after the existing rows.
                    if (pageNo == 1) {
                        adapter.setList(secList);
                    } else {
                        adapter.addList(secList);
                    }

                    // A full page of 20 keeps pull-up on. A shorter one, say 7 rows or none, turns
                    // pull-up off. If exactly 20 items remain, pull-up stays on and the next page
                    // then comes back empty.
                    if (secList != null && secList.size() == pageSize) {
                        secPTRListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        secPTRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    // Any other code shows the server's message and leaves the page number, rows
                    // and mode unchanged.
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    /**
     * Fetches page 1 and shows the progress dialog only when the view has been set up, the
     * isVisible flag is on and no reply has come yet.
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
            // A newly inflated row looks up its children once and keeps them in a holder stored as
            // the view's tag. A recycled row takes that holder back.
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
            // The image tag records the URL this view last loaded, so a recycled row showing the
            // same picture skips a second load. A null tag means a freshly inflated view.
            if (holder.itemPic.getTag() == null
                    || (!secDetailBean.getPicUrl().equals(holder.itemPic.getTag()))) {
                ImageLoader.getInstance().displayImage(
                        secDetailBean.getPicUrl(),
                        holder.itemPic, EcallApp.shopOption);
                holder.itemPic.setTag(secDetailBean.getPicUrl());
            }
            holder.volume.setText("已抢 " + secDetailBean.getQuanReceive() + "件");
            // A null or empty platform hides the marker and uses the default price prefix. Codes
            // 1, 2 and 3 each set their own marker drawable and prefix, and any other code falls
            // back to the hidden marker and the same prefix as code 1.
            if (secDetailBean.getPlatform() != null && !"".equals(secDetailBean.getPlatform())) {
                // Made visible first because a recycled row may still carry GONE from an earlier
                // item.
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


            // INVISIBLE rather than GONE, so the coupon label keeps its space in the row when
            // there is no coupon.
            if (TextUtils.isEmpty(secDetailBean.getQuan())) {
                holder.quan.setVisibility(View.INVISIBLE);
            } else {
                holder.quan.setText("可抵扣" + secDetailBean.getQuan() + "元");
                holder.quan.setVisibility(View.VISIBLE);
            }
            // Appending an empty string turns the value into text whatever its type.
            holder.couponPrice.setText(secDetailBean.getCouponPrice() + "");
            if (secType == 2) {
                holder.status.setText("即将开始");
                holder.status.setEnabled(false);
            }
            // Row and status label open the same detail screen with the item id as a string and
            // the flash-sale flag. Type-2 slots also pass secIsNotGet.
            holder.rl_sec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ItemNewActivity.class);
                    intent.putExtra("NUM_IID", secDetailBean.getNumIid() + "");
                    intent.putExtra("isSec", true);
                    if (secType == 2) {
                        intent.putExtra("secIsNotGet", true);
                    }
                    startActivity(intent);
                }
            });
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ItemNewActivity.class);
                    intent.putExtra("NUM_IID", secDetailBean.getNumIid() + "");
                    intent.putExtra("isSec", true);
                    if (secType == 2) {
                        intent.putExtra("secIsNotGet", true);
                    }
                    startActivity(intent);
                }
            });
            return convertView;
        }
        /**
         * Child views of one inflated row, looked up once and reused each time the row is rebound.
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
