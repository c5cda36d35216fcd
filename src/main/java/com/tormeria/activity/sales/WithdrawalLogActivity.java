/*
 * Lists the user's past withdrawal requests in a pull-to-refresh list that loads more pages as the
 * user scrolls. requestData posts to /api/withdrawe with a page number and a page size of 14. Page
 * 1 replaces the adapter contents and later pages are appended, after which page records the last
 * page loaded. Refresh always asks for page 1 and load-more asks for page + 1. Load-more stays
 * enabled only while the server returns full pages, and tapping a row shows that record's msg.
 */
package com.tormeria.activity.sales;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;
import com.tormeria.view.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawalLogActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Last page that loaded successfully. It advances only in the response callback, so a failed
     * request leaves it unchanged and the next load-more asks for the same page again.
     */
    private int page;
    private ListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_log);
        setToolbarTitle("提现记录");
        refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefresh);
        listView = (ListView) findViewById(R.id.listFx);

        // The spinner is turned on before the first request so the initial load shows progress;
        // the response callback turns it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                requestData(1);
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                WithdrawallogInfo info = (WithdrawallogInfo) listView.getAdapter()
                        .getItem(listView.getAdapter().getCount() - 1);
                // The next page follows the last one that arrived; for example, after pages 1 and
                // 2 have loaded this asks for page 3.
                requestData(page + 1);
            }
        });
        listView.setOnItemClickListener(new MyOnItemClickListener());
        adapter = new ListViewAdapter(context);
        listView.setAdapter(adapter);
        requestData(1);
    }

    private void requestData(final int pageNum) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        params.put("userPassword", UserDataCache.getInstance().getMD5Password());
        params.put("pageSize", String.valueOf(14));
        params.put("page", String.valueOf(pageNum));
        HttpRequest.getInstance().post("/api/withdrawe", params, new HttpCallBackListener<WithdrawallogInfo>() {
            @Override
            public void onBack(HttpResult<WithdrawallogInfo> result) {
                // Both indicators are cleared on every reply, whether it succeeds or fails, so
                // neither spinner stays stuck.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                if (result.code == 1) {//成功
                    List<WithdrawallogInfo> list = (List) result.data;
                    // Page 1 comes from a refresh or the first load and replaces the list; any
                    // higher page is appended.
                    if (1 == pageNum) {
                        adapter.setList(list);
                    } else {
                        adapter.addList(list);
                    }
                    page = pageNum;
                    // A full page suggests more may exist: 14 rows keep load-more on, while 9 rows
                    // or a null list turn it off. A final page of exactly 14 rows costs one extra
                    // request that returns fewer.
                    refreshLayout.setLoadMore(list != null && 14 == list.size());
                }
            }
        });
    }

    /**
     * One withdrawal record. Time, card type, amount and status are display strings, and msg is
     * shown when the row is tapped.
     */
    static public class WithdrawallogInfo {
        public String applyTime;
        public int id;
        public String cardType;
        public String withdraweStatus;
        public String withdrawe;
        public String msg;
    }

    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position indexes the adapter's list directly, so it matches rows only
            // while the ListView has no header rows.
            WithdrawallogInfo info = adapter.getList().get(position);
            ToastUtil.show(info.msg);
        }
    }

    private class ListViewAdapter extends BaseAdapter<WithdrawallogInfo> {

        final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");

        public ListViewAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; otherwise the recycled row
            // is filled with new data.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_withdrawallog, null);
            }
            // The child views are looked up through ViewHolder.getViewID every time a row is
            // bound.
            TextView tvTime = (TextView) ViewHolder.getViewID(convertView, R.id.tvTime);
            TextView tvBankType = (TextView) ViewHolder.getViewID(convertView, R.id.tvBankType);
            TextView tvMoney = (TextView) ViewHolder.getViewID(convertView, R.id.tvMoney);
            TextView tvStatus = (TextView) ViewHolder.getViewID(convertView, R.id.tvStatus);
            // Fields are copied as received; applyTime is shown exactly as the server sent it.
            WithdrawallogInfo info = list.get(position);
            tvTime.setText(info.applyTime);
            tvBankType.setText(info.cardType);
            tvMoney.setText(info.withdrawe);
            tvStatus.setText(info.withdraweStatus);
            return convertView;
        }
    }
}
