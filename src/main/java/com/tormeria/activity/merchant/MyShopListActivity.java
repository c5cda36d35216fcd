/*
 * Shows the merchant's own shops as a paged list with pull-down refresh and pull-up loading, and
 * lets each shop be opened for editing or deleted. requestData posts the page number and page
 * size, then either replaces the adapter's list for page 1 or appends later pages. mPageNo holds
 * the last page that loaded, and the pull-up handler asks for the page after it. The size of each
 * response decides whether pull-up stays enabled. After a delete succeeds, the list reloads from
 * page 1.
 */
package com.tormeria.activity.merchant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.merchant.bean.MyShopBean;
import com.tormeria.activity.tbk.HttpUtils;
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

/**
 * 我的商铺列表
 */
public class MyShopListActivity extends BaseActivity {


    /**
     * Starts in BOTH mode so that both pull directions work before the first response arrives.
     */
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private MyShopAdapter myShopAdapter;
    /**
     * Last page the server returned successfully. It advances only in the success branch, so a
     * failed pull-up retries the same page next time.
     */
    private int mPageNo = 1;
    /**
     * Page size sent to the server. A reply holding exactly this many items is taken as a sign
     * that more pages may follow.
     */
    private int pageSize = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shop_list);
        setToolbarTitle("我的店铺");
        initView();
        // The progress dialog is closed in requestData's callback, on success and on failure
        // alike.
        showProgressDialog("加载中。。。");
        requestData(mPageNo);
    }

    /**
     * Loads one page. pageNo 1 means a refresh that replaces the list, and any higher value
     * appends to it.
     */
    private void requestData(final int pageNo) {
        Map<String, String> params = new HashMap<>();
        params.put("ecallDomain", HttpRequest.getInstance().getApiDomain());
        params.put("ecallAgentId", AppInfoUtil.getInstance().getAppId());
        params.put("ecallOemid", AppInfoUtil.getInstance().getOemId());
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("haveCoupon", String.valueOf(false));
        HttpRequest.getInstance().post("https://api.shop.example/nearShop/getShopByOemId", params, new HttpCallBackListener<MyShopBean>() {
            @Override
            public void onBack(HttpResult<MyShopBean> result) {
                // The refresh indicator and the dialog are cleared before the result code is
                // checked, so neither stays visible after an error.
                pullToRefreshListView.onRefreshComplete();
                cancelProgressDialog();
                if (result.code == 1) {
                    // mPageNo is set before the empty-body check, so an empty but successful reply
                    // still counts as the current page.
                    mPageNo = pageNo;
                    // A body that is empty or only whitespace ends handling here, leaving the list
                    // and the pull mode as they were.
                    if (TextUtils.isEmpty(result.text.trim())) {
                        return;
                    }
                    List<MyShopBean> temp = (List<MyShopBean>) result.data;
                    // Page 1 replaces the adapter contents, so items deleted on the server
                    // disappear after a refresh. Other pages are appended.
                    if (pageNo == 1) {
                        if (temp != null) {
                            myShopAdapter.setList(temp);
                        }
                    } else {
                        if (temp != null) {
                            myShopAdapter.addList(temp);
                        }
                    }
                    // A full page keeps pull-up enabled. For example, 15 items keep BOTH, while 7
                    // items or a null list leave only pull-down, which marks the end of the list.
                    if (temp != null && temp.size() == pageSize) {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }


    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = pullToRefreshListView.getRefreshableView();
        myShopAdapter = new MyShopAdapter(this);
        listView.setAdapter(myShopAdapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts from the first page.
                requestData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the page after the last one that succeeded, for example page 3
                // when mPageNo is 2.
                requestData(mPageNo + 1);
            }
        });
    }

    /**
     * Binds each shop's name and time to a row and wires up the row's edit and delete actions.
     */
    private class MyShopAdapter extends BaseAdapter<MyShopBean> {

        public MyShopAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is passed in. Otherwise the
                // recycled row is filled with the data for the new position.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_my_shop, null);
            }
            final MyShopBean bean = getItem(position);
            TextView title = (TextView) ViewHolder.getViewID(convertView, R.id.title);
            TextView endTime = (TextView) ViewHolder.getViewID(convertView, R.id.endTime);
            TextView delete = (TextView) ViewHolder.getViewID(convertView, R.id.delete_shop);
            LinearLayout content = (LinearLayout) ViewHolder.getViewID(convertView, R.id.content);
            title.setText(bean.getShopName());
            endTime.setText(bean.getShopTime());
            //点击编辑
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is looked up again by position when clicked. If no item is found,
                    // the edit screen is not opened.
                    MyShopBean shopBean = myShopAdapter.getItem(position);
                    Intent intent = new Intent(MyShopListActivity.this, AddShopActivity.class);
                    if (shopBean == null) {
                        return;
                    }
                    Bundle mBundle = new Bundle();
                    // AddShopActivity receives the whole shop as a Serializable under
                    // "MERCHANT_SHOP", which opens it for editing this shop.
                    mBundle.putSerializable("MERCHANT_SHOP", shopBean);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            });
            //删除店铺
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.show("删除店铺");
                    // Deletion runs only after confirmation. The confirm handler sends the
                    // captured bean's id, and both buttons close alertDialog.
                    showAlertDialog("是否删除" + bean.getShopName(), null, "删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Map<String, String> params = new HashMap<>();
                            params.put("shopId", bean.getId());
                            HttpUtils.post("/nearShop/deleteShopByShopId", params, new HttpCallBackListener() {
                                @Override
                                public void onBack(HttpResult result) {
                                    if (alertDialog != null)
                                        alertDialog.dismiss();
                                    if (1 == result.code) {
                                        ToastUtil.show(result.msg);
                                        // A successful delete reloads page 1, which replaces the
                                        // list with current server data.
                                        requestData(1);
                                    } else {
                                        ToastUtil.show(result.msg);
                                    }
                                }
                            });
                        }
                    }, "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (alertDialog != null)
                                alertDialog.dismiss();
                        }
                    }, true);
                }
            });
            return convertView;
        }

    }
}
