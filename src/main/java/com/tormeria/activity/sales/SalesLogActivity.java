/*
 * Paged list of the user's earnings records from /api/saleBook, with pull-to-refresh and
 * load-more. The first load and every pull-to-refresh request page 1, which replaces the adapter
 * contents. Load-more requests page + 1 and appends the result. The page field holds the last page
 * that loaded successfully. Load-more stays enabled only while a full page of 14 rows comes back.
 * Tapping a row opens that record's user profile.
 */
package com.tormeria.activity.sales;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.UserProfileActivity;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.TimeUtil;
import com.tormeria.view.RefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesLogActivity extends BaseActivity {

    private ListView listView;
    private RefreshLayout refreshLayout;
    /**
     * The last page number that loaded with code 1. A failed request leaves it unchanged, so the
     * next load-more asks for the same page again.
     */
    private int page;
    private ListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_log);
        setToolbarTitle("收益流水");

        // Hides the level view in activity_sales_log, which this screen does not fill.
        findViewById(R.id.level).setVisibility(View.GONE);

        refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefresh);
        listView = (ListView) findViewById(R.id.listView);
        // Shows the spinner before the first request; the callback clears it.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(1);
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                SalesLogInfo info = (SalesLogInfo) listView.getAdapter().getItem(listView.getAdapter().getCount() - 1);
                // For example, after page 2 has loaded this asks for page 3.
                requestData(page + 1);
            }
        });

        adapter = new ListViewAdapter(context);
        listView.setAdapter(adapter);

        requestData(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SalesLogInfo info = adapter.getItem(position);
                Intent intent = new Intent(context, UserProfileActivity.class);
                // The record's imId is passed as the "username" extra.
                intent.putExtra("username", info.imId);
                startActivity(intent);
            }
        });
    }

    private void requestData(final int pageNum) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        map.put("userPassword", UserDataCache.getInstance().getMD5Password());
        // Page size 14 must match the 14 in the load-more check below. Otherwise a full page would
        // switch load-more off, or a short one would leave it on.
        map.put("pageSize", String.valueOf(14));
        map.put("page", String.valueOf(pageNum));

        HttpRequest.getInstance().post("/api/saleBook", map, new HttpCallBackListener<SalesLogInfo>() {
            @Override
            public void onBack(HttpResult<SalesLogInfo> result) {
                // Both indicators are cleared before the result code is checked, so a failed
                // request never leaves a spinner running.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                if (result.code == 1) {
                    List<SalesLogInfo> list = (List<SalesLogInfo>) result.data;
                    // Page 1 replaces the list, so a refresh drops any pages appended earlier.
                    if (1 == pageNum) {
                        adapter.setList(list);
                    } else {
                        adapter.addList(list);
                    }
                    page = pageNum;
                    // For example, 14 rows keep load-more enabled; 9 rows or a null list switch it
                    // off. A failed request leaves the setting as it was.
                    refreshLayout.setLoadMore(list != null && list.size() == 14);
                }
            }
        });
    }

    private class ListViewAdapter extends BaseAdapter<SalesLogInfo> {
        /**
         * One formatter per adapter, used only from getView.
         */
        final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");

        public ListViewAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sales_log, null);
            }
            ImageView avatar = (ImageView) ViewHolder.getViewID(convertView, R.id.avatar);//用户头像
            TextView name = (TextView) ViewHolder.getViewID(convertView, R.id.name);//用户名
            TextView vipRank = (TextView) ViewHolder.getViewID(convertView, R.id.vip_rank);
            TextView time = (TextView) ViewHolder.getViewID(convertView, R.id.time);
            TextView earningsRank = (TextView) ViewHolder.getViewID(convertView, R.id.earnings_rank);//等级
            TextView earningsMoney = (TextView) ViewHolder.getViewID(convertView, R.id.earnings_money);//收益金额

            final SalesLogInfo info = list.get(position);
            // saleTime is parsed with the full date-time pattern and re-rendered with FORMAT,
            // which keeps year-month-day and drops the time of day.
            String saleDate = TimeUtil.getTime(TimeUtil.stringToLong(info.saleTime, "yyyy-MM-dd HH:mm:ss"), FORMAT);
            ImageLoader.getInstance().displayImage(info.avatar, avatar, EcallApp.avatarOption);
            name.setText(info.resellerUserNick);
            vipRank.setText("购买 " + info.productName);
            time.setText(saleDate);
            // The rank text is inserted as is, so a rank of "2" reads 获得2级收益.
            earningsRank.setText("获得"+info.rank+"级收益");
            // allotMoney is already a string and gets only a leading plus sign, with no number
            // formatting.
            earningsMoney.setText("+" + info.allotMoney);
            return convertView;


        }
    }

    /**
     * One earnings record. The adapter shows avatar, resellerUserNick, productName, saleTime, rank
     * and allotMoney, and the click handler uses imId.
     */
    public static class SalesLogInfo {
        public int id;
        public String avatar;
        public String userId;
        public String userRank;
        public String userPhone;
        public String saleId;
        public String userNick;
        public String imId;
        public String saleTime;
        public String resellerId;
        public String allotMoney;
        public String resellerUserNick;
        public String rank;
        public String productName;
        public String rechargeMoney;
    }

}
