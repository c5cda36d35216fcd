/*
 * Shows the user's rebate orders from the server in a pull-to-refresh list and lets the user act
 * on each one. onCreate wires up the list, the toolbar menu, the context menu and a scroll-to-top
 * button, then calls requestData. requestData posts to /tbk/order, fills TbkOrderAdapter and saves
 * a preference flag that says whether any order is still unbought. Tapping a row calls conversion,
 * which asks the server for a coupon link and opens it either through AlibcTrade or in
 * WebViewActivity. The context menu calls updateStatus, which posts a new status and then reloads
 * through requestData.
 */
package com.tormeria.activity.tbk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.tbk.bean.EcallOrder;
import com.tormeria.data.bean.AlimamaItemLink;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.Log;
import com.tormeria.util.PrefersUtil;
import com.tormeria.util.ToastUtil;
import com.tormeria.view.RefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderActivity extends BaseActivity {

    private ListView listView;
    private RefreshLayout refreshLayout;
    private TbkOrderAdapter adapter;
    /**
     * Assigned near the end of onCreate. The touch listener registered earlier reads it only once
     * touch events arrive, and by then it is set.
     */
    private FloatingActionButton actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbk_order);
        Toolbar toolbar = setToolbarTitle("我的订单");
        refreshLayout = findViewById(R.id.swipeRefresh);
        listView = findViewById(R.id.listView);
        // Shows the spinner at once for the first load that requestData starts below. The
        // requestData callback turns it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole list. requestData has no paging, so each
                // refresh replaces the adapter's list.
                requestData();
            }
        });

        adapter = new TbkOrderAdapter(context);
        listView.setAdapter(adapter);

        // A long press on a row opens the menu built in onCreateContextMenu. onContextItemSelected
        // then reads the row position from AdapterContextMenuInfo.
        registerForContextMenu(listView);
        requestData();

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Visibility changes only on ACTION_MOVE and depends on the first visible row. If
                // row 0 has scrolled off (position > 0) the button shows; otherwise it hides.
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (listView.getFirstVisiblePosition() > 0) {
                        actionButton.setVisibility(View.VISIBLE);
                    } else {
                        actionButton.setVisibility(View.GONE);
                    }
                }
                // Returning false leaves the event to the ListView, so scrolling and row clicks
                // still work.
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EcallOrder item = adapter.getItem(position);
                conversion(item);
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // These ids match the ones added in onCreateOptionsMenu: 1 opens the phone-fee web
                // page, 2 the SDK order list and 3 the SDK cart.
                if (menuItem.getItemId() == 1) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", "领话费");
                    // The page URL carries the host, app id, OEM id and the user's phone as query
                    // parameters. getUserInfo().user.phone is read directly, so a user must be
                    // logged in.
                    intent.putExtra("url", "http://tk.shop.example/static/assets/convert-cost.html?ecallDomain=" + AppInfoUtil.getInstance().getHostUrl() + "&ecallAgentId=" + AppInfoUtil.getInstance().getAppId() + "&ecallOemId=" + AppInfoUtil.getInstance().getOemId()+"&ecallUser="+ UserDataCache.getInstance().getUserInfo().user.phone);
                    startActivity(intent);
                } else if (menuItem.getItemId() == 3) {
                    AlibcTrade.show(context, new AlibcMyCartsPage(),
                            new AlibcShowParams(OpenType.H5, false), null,null, new TradePageCallback());
                } else if(menuItem.getItemId() == 2) {
                    // AlibcMyOrdersPage(0, true) opens in H5 mode. Both SDK pages report back to
                    // TradePageCallback.
                    AlibcTrade.show(context, new AlibcMyOrdersPage(0,true),
                            new AlibcShowParams(OpenType.H5, false), null, null, new TradePageCallback());
                }
                return true;
            }
        });

        actionButton = (FloatingActionButton) findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listView!=null) {
                    // Scrolls back to the top and hides the button right away, without waiting for
                    // a move event.
                    listView.smoothScrollToPosition(0);
                    actionButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item 1 appears only when the server config's tkConversion is "1". Items 2 and 3 always
        // appear, and all three show as toolbar icons.
        if ("1".equals(AppCache.getInstance().getAppConfigInfo().tkConversion)) {
            menu.add(1, 1, 1, "领话费").setIcon(R.drawable.call_fee).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menu.add(1, 2, 2, "查看淘宝订单").setIcon(R.drawable.taobao_order).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, 3, 3, "查看淘宝购物车").setIcon(R.drawable.taobao_cart).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        // onContextItemSelected turns ids 1 and 2 into the status strings "1" and "2" for
        // updateStatus.
        menu.add(1, 1, 1, "已购");
        menu.add(1, 2, 2, "删除");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu was registered on listView, so getMenuInfo is an AdapterContextMenuInfo whose
        // position indexes the adapter.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        EcallOrder order = adapter.getItem(menuInfo.position);
        switch (item.getItemId()) {
            case 1:
                // Marking as bought sends status "1" and deleting sends "2". Either way the list
                // reloads on success.
                updateStatus(String.valueOf(order.getId()), "1");
                break;
            case 2:
                updateStatus(String.valueOf(order.getId()), "2");
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Binds each EcallOrder to an item_tbk_order row. Views are found through ViewHolder.getViewID
     * on a reused or newly inflated row.
     */
    private class TbkOrderAdapter extends BaseAdapter<EcallOrder> {

        public TbkOrderAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view==null) {
                // Inflates only when there is no row to reuse. Otherwise the old row's views are
                // overwritten below.
                view = LayoutInflater.from(context).inflate(R.layout.item_tbk_order, null);
            }
            ImageView itemPic = ViewHolder.getViewID(view, R.id.itemPic);
            TextView quan = ViewHolder.getViewID(view, R.id.quan);
            TextView price = ViewHolder.getViewID(view, R.id.price);
            TextView ecallEduction = ViewHolder.getViewID(view, R.id.ecallEduction);
            TextView title = ViewHolder.getViewID(view, R.id.title);
            TextView couponPrice = ViewHolder.getViewID(view, R.id.couponPrice);
            TextView status = ViewHolder.getViewID(view, R.id.status);
            ImageView biaoshiIcon = ViewHolder.getViewID(view, R.id.icon_biaoshi);

            EcallOrder item = getItem(i);
            title.setText(item.getTitle());

            //区分平台
            if (item.getPlatform() != null && !"".equals(item.getPlatform())) {
                // Platform codes "1", "2" and "3" each select their own icon. A null or empty
                // platform hides the icon.
                biaoshiIcon.setVisibility(View.VISIBLE);
                if ("1".equals(item.getPlatform())) {
                    biaoshiIcon.setImageDrawable(getResources().getDrawable(R.drawable.taobao));
                } else if ("2".equals(item.getPlatform())) {
                    biaoshiIcon.setImageDrawable(getResources().getDrawable(R.drawable.jd));
                } else if("3".equals(item.getPlatform())){
                    biaoshiIcon.setImageDrawable(getResources().getDrawable(R.drawable.pinduoduo));
                }
            }else {
                biaoshiIcon.setVisibility(View.GONE);
            }

            price.setText("淘宝价：" + item.getPrice());
            quan.setText("已抵扣：" + item.getQuan() + "元");
            ecallEduction.setText("话费：" + item.getEcallEduction() + "元");
            // Status "0" marks an unbought order and shows a placeholder. Any other value,
            // including null, shows the bought label.
            if ("0".equals(item.getStatus())) {
                status.setText("...");
            } else {
                status.setText("已购");
            }
            couponPrice.setText(item.getCouponPrice());
            ImageLoader.getInstance().displayImage(item.getPicUrl(), itemPic, EcallApp.shopOption);
            return view;
        }
    }

    private void requestData() {
        // The callback closes this dialog and resets both refresh indicators, whatever the result
        // code.
        showProgressDialog("加载中...");
        Map<String, String> map = new HashMap<>();
        HttpUtils.post("/tbk/order", map, new HttpCallBackListener<EcallOrder>() {
            @Override
            public void onBack(HttpResult<EcallOrder> result) {
                cancelProgressDialog();
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                // Only code 1 updates the list. Any other code leaves the old list and the red-dot
                // flag unchanged.
                if (result.code == 1) {
                    // Here result.data is cast to a list, while conversion reads it as a single
                    // object. Its shape depends on the endpoint.
                    List<EcallOrder> data = (List<EcallOrder>) result.data;
                    adapter.setList(data);
                    // Load-more is switched off because the whole list arrives in one response.
                    refreshLayout.setLoadMore(false);

                    //存在未购订单时标记红点
                    boolean notify = false;
                    // The loop stops at the first order with status "0". For example, statuses
                    // ["1","0","1"] set the flag to true at the second order; an empty list leaves
                    // it false.
                    for (EcallOrder order : data) {
                        if ("0".equals(order.getStatus())) {
                            notify = true;
                            break;
                        }
                    }
                    // Saved under tbk_order_red. A list with only bought orders clears the flag.
                    PrefersUtil.getSingle().setValue("tbk_order_red", notify);
                }
            }
        });
    }

    /**
     * Asks the server to convert the tapped order, keyed by its id, into a coupon link, then opens
     * that link.
     */
    private void conversion(final EcallOrder item) {
        showProgressDialog("兑换中...");
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(item.getId()));
        HttpUtils.post("/tbk/order/conversion", map, new HttpCallBackListener<AlimamaItemLink>() {
            @Override
            public void onBack(HttpResult<AlimamaItemLink> result) {
                cancelProgressDialog();
                if (result.code == 1) {
                    AlimamaItemLink data = result.data;
                    // A success with no link returns quietly; the dialog is already closed.
                    if(data==null){
                        return;
                    }
                    // Platform "1" goes through the trade SDK in native mode, with taoke params
                    // built from the returned pid. Any other platform, or none, opens the link in
                    // WebViewActivity with the order title.
                    if(item.getPlatform()!=null && !"".equals(item.getPlatform()) && "1".equals(item.getPlatform())) {
                        AlibcTrade.show(context, new AlibcPage(data.getCouponLink()),
                                new AlibcShowParams(OpenType.Native, false), EcallApp.buildNewAlibcTaokeParams(data.getPid()), null, new AlibcTradeCallback() {
                                    @Override
                                    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {

                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        Toast.makeText(EcallApp.appContext, "电商SDK出错,错误码=" + i + " / 错误消息=" + s, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }else {
                        Intent intent = new Intent(OrderActivity.this, WebViewActivity.class);
                        intent.putExtra("url", data.getCouponLink());
                        intent.putExtra("title", item.getTitle());
                        startActivity(intent);
                    }
                }else{
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    /**
     * Posts the order id and the new status. On success it reloads the whole list via requestData,
     * so the rows and the red-dot flag reflect the change.
     */
    private void updateStatus(String orderId, String status) {
        showProgressDialog("...");
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("status", status);
        HttpUtils.post("/tbk/order/updateStatus", map, new HttpCallBackListener<AlimamaItemLink>() {
            @Override
            public void onBack(HttpResult<AlimamaItemLink> result) {
                cancelProgressDialog();
                if (result.code == 1) {

                    ToastUtil.show("操作成功");
                    requestData();
                }else{
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Tears down the trade SDK when this screen closes, before super.onDestroy.
        AlibcTradeSDK.destory();
        super.onDestroy();
    }

    /**
     * Shared by the cart and order-list pages opened from the toolbar. Success only logs the
     * result type name; failure shows a toast with the SDK code and message.
     */
    private class TradePageCallback implements AlibcTradeCallback {
        @Override
        public void onTradeSuccess(AlibcTradeResult tradeResult) {
            Log.d("name = " + tradeResult.resultType.name());
        }

        @Override
        public void onFailure(int code, String msg) {
            Toast.makeText(EcallApp.appContext, "电商SDK出错,错误码=" + code + " / 错误消息=" + msg, Toast.LENGTH_SHORT).show();
        }
    }
}
