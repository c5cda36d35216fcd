/*
 * Shows the merchant's shops in a paged pull-to-refresh list and, on a tap, opens either the
 * coupon history screen or the add-coupon screen for that shop. onCreate builds the list, reads
 * the toJump extra and loads page 1; pull-down reloads page 1 and pull-up asks for mPageNo + 1.
 * Each response in requestData replaces or extends the adapter's rows and switches pull-up on or
 * off according to the page size. The request callback and the list listeners share mPageNo,
 * toJump and the adapter.
 */
package com.tormeria.activity.merchant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.merchant.bean.MyShopBean;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopListActivity extends BaseActivity {

    /**
     * Last page loaded successfully; it moves only inside a successful response, so a failed
     * pull-up leaves it unchanged and the next pull-up retries the same page.
     */
    private int mPageNo = 1;
    /**
     * Rows asked for per request; a response with exactly this many rows is taken as a sign that
     * another page may exist.
     */
    private int pageSize = 15;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private MyShopAdapter myShopAdapter;
    private int toJump = 0; //1 发卷历史 2添加优惠券
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        setToolbarTitle("我的店铺");
        initView();
        // Read after initView, but taps can only arrive after onCreate returns, so the click
        // listener sees this value.
        toJump =getIntent().getIntExtra("toJump",0);
        // Shown only for this first load; every response, success or failure, cancels it.
        showProgressDialog("加载中。。。");
        requestData(mPageNo);
    }

    /**
     * Posts one page request; pageNo is copied into mPageNo only when the server answers with code
     * 1, so the counter never runs ahead of the rows actually shown.
     */
    private void requestData(final int pageNo)  {
        Map<String, String> map = new HashMap<>();
        map.put("ecallDomain", HttpRequest.getInstance().getApiDomain());
        map.put("ecallAgentId", AppInfoUtil.getInstance().getAppId());
        map.put("ecallOemid", AppInfoUtil.getInstance().getOemId());
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("haveCoupon", String.valueOf(false));
        HttpRequest.getInstance().post("https://api.shop-host.example/nearShop/getShopByOemId", map, new HttpCallBackListener<MyShopBean>() {
            @Override
            public void onBack(HttpResult<MyShopBean> result) {
                // Ends the refresh animation before the code is checked, so a failed request does
                // not leave the list stuck in its refreshing state.
                pullToRefreshListView.onRefreshComplete();
                cancelProgressDialog();
                if(result.code == 1) {
                    mPageNo = pageNo;
                    // result.data is cast to a list of shops; page 1 replaces the adapter contents
                    // and later pages are appended, while a null list leaves the current rows
                    // untouched.
                    List<MyShopBean> list =  (List<MyShopBean>)result.data;
                    if (pageNo == 1){
                        if (list != null){
                            myShopAdapter.setList(list);
                        }
                    }else {
                        if (list != null){
                            myShopAdapter.addList(list);
                        }
                    }
                    // a full page means more data may follow, so allow pulling up
                    if (list != null && list.size() == pageSize){
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }else {
                        // A short or null page, for example 7 of 15 rows, turns pull-up off so
                        // only pull-down remains; a full 15 turns it back on.
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                }else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    private void initView() {
        pullToRefreshListView = findViewById(R.id.listView);
        // Both directions start enabled; the first response narrows this to pull-down only if page
        // 1 comes back short.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        listView = pullToRefreshListView.getRefreshableView();
        myShopAdapter = new MyShopAdapter(this);
        listView.setAdapter(myShopAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(toJump == 1) {
                    Intent toUseActivity = new Intent(ShopListActivity.this,SellerCouponHistoryActivity.class);
                    // The clicked position is reduced by one before the adapter lookup, so
                    // position 1 opens the first shop; the shop's String id goes out as the id
                    // extra.
                    toUseActivity.putExtra("id", myShopAdapter.getItem(i - 1).getId());
                    ShopListActivity.this.startActivity(toUseActivity);
                }else if(toJump == 2) {
                    Intent toUseActivity = new Intent(ShopListActivity.this,AddCouponActivity.class);
                    toUseActivity.putExtra("id", myShopAdapter.getItem(i - 1).getId());
                    ShopListActivity.this.startActivity(toUseActivity);
                }
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                requestData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Asks for the page after the last successful one, for example page 3 once pages 1
                // and 2 have loaded.
                requestData(mPageNo + 1);
            }
        });
    }


    /**
     * Binds each MyShopBean to a row that shows its shop name and coupon count.
     */
    private class MyShopAdapter extends BaseAdapter<MyShopBean> {

        public MyShopAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Only a null convertView is inflated; a recycled row is reused, and both text
                // views are set again on every call so no old values remain.
                view = LayoutInflater.from(context).inflate(R.layout.item_my_shop_fouc, null);
            }
            MyShopBean myShopBean = getItem(i);
            TextView titleView = ViewHolder.getViewID(view, R.id.title);
            TextView endTimeView = ViewHolder.getViewID(view, R.id.endTime);
            titleView.setText(myShopBean.getShopName());
            endTimeView.setText(String.valueOf(myShopBean.getCouponNum()));
            return view;
        }
    }
}
