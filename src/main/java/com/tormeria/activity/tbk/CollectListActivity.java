/*
 * Shows the user's saved products in a pull-to-refresh list and lets them open an item or remove
 * it from the collection. onCreate wires the list, adapter and refresh control, then calls
 * requestData, which posts to the collection endpoint through HttpUtils and replaces the adapter's
 * whole list on success. Each row's remove action closes the open swipe row and calls
 * cancelCollect. On success, cancelCollect shows the spinner again and reruns requestData, so the
 * list is reloaded from the server after each removal. A scroll listener closes any open swipe
 * row, and a floating button scrolls back to the top.
 */
package com.tormeria.activity.tbk;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.tbk.bean.CollectBean;
import com.tormeria.activity.weight.SwipeDeleteManager;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;
import com.tormeria.view.RefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//收藏列表
public class CollectListActivity extends BaseActivity {
    private ListView listView;
    private CollectAdapter adapter;
    private FloatingActionButton actionButton;

    /**
     * Shared with the network callbacks; every collection response clears both its refreshing and
     * its loading state.
     */
    private RefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collect_list);
        setToolbarTitle("我的收藏");

        refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefresh);
        listView = (ListView) findViewById(R.id.listView);

        // The spinner is shown up front because requestData runs at the end of setup without any
        // user action.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole list; there is no paging here.
                requestData();
            }

        });

        adapter = new CollectAdapter(context);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);

        requestData();
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any scroll-state change, including the start of a drag, closes the currently
                // open swipe-delete row.
                SwipeDeleteManager.getInstance().close();

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }

        });
        actionButton=(FloatingActionButton)findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listView != null){
                    // Scrolls back to the first row and hides the button.
                    listView.smoothScrollToPosition(0);
                    actionButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void requestData() {
        // On pull-to-refresh this dialog appears on top of the refresh spinner; onBack clears
        // both.
        showProgressDialog("加载中...");
        Map<String, String> params = new HashMap<String, String>();
        // Params start empty because HttpUtils adds the common agent, OEM, user and os fields and
        // prefixes the base domain.
        HttpUtils.post("/tbk/v3/findCollect", params, new HttpCallBackListener<CollectBean>() {
            @Override
            public void onBack(HttpResult<CollectBean> result) {
                // The UI state is reset before the code is checked, so a failed request also stops
                // the spinners while the old list stays in place.
                cancelProgressDialog();
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);

                // Code 1 marks success, and result.data is cast unchecked to a list of beans.
                if(result.code == 1){
                    List<CollectBean> list = (List<CollectBean>)result.data;
                    adapter.setList(list);
                    // The whole collection arrives in one response, so load-more is turned off.
                    refreshLayout.setLoadMore(false);
                }
            }
        });
    }

    private class CollectAdapter extends BaseAdapter<CollectBean> {
        public CollectAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A row is inflated only when no recycled view is passed in. Child views are then
            // looked up and rebound for the current position.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_collect, null);
            }
            LinearLayout collectDetail=ViewHolder.getViewID(convertView, R.id.collect_detail);
            ImageView imgPic=ViewHolder.getViewID(convertView,R.id.itemPic);
            TextView txtQuan = ViewHolder.getViewID(convertView, R.id.quan);
            TextView price = ViewHolder.getViewID(convertView, R.id.price);
            TextView ecallEdution = ViewHolder.getViewID(convertView, R.id.ecallEduction);
            TextView title = ViewHolder.getViewID(convertView, R.id.title);
            TextView couponPrice = ViewHolder.getViewID(convertView, R.id.couponPrice);
            TextView status=ViewHolder.getViewID(convertView,R.id.status);
            ImageView icon_biaoshi=ViewHolder.getViewID(convertView,R.id.icon_biaoshi);
            TextView cancle_collect= ViewHolder.getViewID(convertView,R.id.cancle_collect);
            TextView volume= ViewHolder.getViewID(convertView,R.id.volume);
            // The item is captured by the click listeners below, and each rebinding replaces those
            // listeners with ones for the current position.
            CollectBean item = this.getItem(i);

            title.setText(item.getTitle());
            collectDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent itemIntent=new Intent(CollectListActivity.this, ItemNewActivity.class);
                    // The item id is passed as a string extra under NUM_IID, built by
                    // concatenating it with "".
                    itemIntent.putExtra("NUM_IID",""+item.getNumIid());
                    startActivity(itemIntent);
                }
            });
            cancle_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the swipe row before the request; the row leaves the list only after
                    // the reload that cancelCollect triggers.
                    SwipeDeleteManager.getInstance().close();
                    cancelCollect(""+item.getNumIid());
                }
            });
            // A non-empty platform code shows the icon and picks the marketplace icon and price
            // label. Code 1 defers to the shop type, while codes 2 and 3 each have their own icon
            // and label.
            if(item.getPlatform() != null && !"".equals(item.getPlatform())){
                icon_biaoshi.setVisibility(View.VISIBLE);
                if ("1".equals(item.getPlatform())) {//淘宝
                    // Within code 1, shop type B gets one marketplace's icon and label, and any
                    // other or null type gets the default one.
                    if(item.getShopType() != null){
                        if ("B".equals(item.getShopType())) {
                            icon_biaoshi.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.tmall));
                            price.setText("天猫价: "+item.getPrice());
                        } else {
                            icon_biaoshi.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.taobao));
                            price.setText("淘宝价: "+item.getPrice());
                        }
                    }
                    else {
                        icon_biaoshi.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.taobao));
                        price.setText("淘宝价: "+item.getPrice());
                    }
                }else if("2".equals(item.getPlatform())){//京东
                    Drawable jingDong =getResources().getDrawable(R.drawable.jd);
                    price.setText("京东价: "+item.getPrice());
                    icon_biaoshi.setImageDrawable(jingDong);

                }else if("3".equals(item.getPlatform())){//拼多多
                    Drawable pinDuoDuo =getResources().getDrawable(R.drawable.pinduoduo);
                    price.setText("拼多多价: "+item.getPrice());
                    icon_biaoshi.setImageDrawable(pinDuoDuo);
                }
            }else{
                // Without a platform code, the shop type alone decides, as it does for code 1.
                // When the type is null, the icon stays hidden but the default label and image are
                // still set.
                icon_biaoshi.setVisibility(View.GONE);
                if(item.getShopType() != null){
                    icon_biaoshi.setVisibility(View.VISIBLE);
                    if ("B".equals(item.getShopType())) {
                        icon_biaoshi.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.tmall));
                        price.setText("天猫价: "+item.getPrice());
                    } else {
                        icon_biaoshi.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.taobao));
                        price.setText("淘宝价: "+item.getPrice());
                    }
                }
                else {
                    icon_biaoshi.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.taobao));
                    price.setText("淘宝价: "+item.getPrice());
                }
            }
            // The sales-volume and coupon rows are hidden when null, so a recycled row does not
            // keep another item's text visible.
            if(item.getVolume() != null){
                volume.setVisibility(View.VISIBLE);
                volume.setText("销量: "+item.getVolume());
            }else{
                volume.setVisibility(View.GONE);
            }
            if(item.getQuan() != null){
                txtQuan.setVisibility(View.VISIBLE);
                txtQuan.setText("可抵扣: "+item.getQuan());
            }else{
                txtQuan.setVisibility(View.GONE);
            }
            couponPrice.setText(item.getCouponPrice());
            // The image loads asynchronously with the app's shared display options.
            ImageLoader.getInstance().displayImage(item.getPicUrl(), imgPic, EcallApp.shopOption);
            return convertView;
        }
    }

    /**
     * Posts the item id to the cancel endpoint. Success and failure both toast the server's
     * message, but only success shows the spinner and reloads the list.
     */
    private void cancelCollect(String numiId){
        Map<String, String> params = new HashMap<String, String>();
        params.put("numIid",numiId);
        HttpUtils.post("/tbk/v3/cancelCollect", params, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                if(result.code==1){
                    ToastUtil.show(result.msg);
                    refreshLayout.setRefreshing(true);
                    requestData();
                }
                else{
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
