/*
 * Lists the balances in the user's wallet. onCreate wires pull-to-refresh and the list adapter,
 * then shows the spinner and calls wallet, which posts the cached user's id to /api/wallet. A
 * successful reply replaces the adapter's list, toggles the empty view and stops the spinner.
 * ItemWalletAdapter turns each WalletInfo into a row showing its type, balance, estimated minutes
 * and expiry date.
 */
package com.tormeria.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.TimeUtil;
import com.tormeria.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private ItemWalletAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        setToolbarTitle("我的钱包");

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.main_bg, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // A pull reloads the whole list through the same request used on first load.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wallet();
            }
        });
        listView = findViewById(R.id.listView);
        adapter = new ItemWalletAdapter(context);
        listView.setAdapter(adapter);

        // The spinner is switched on by hand because setRefreshing does not fire the refresh
        // listener, so wallet is called directly after.
        swipeRefresh.setRefreshing(true);
        wallet();
    }

    /**
     * 获取钱包信息数据
     */
    private void wallet() {
        Map<String, String> data = new HashMap<>();
        // The user id comes from the login cache, so this screen relies on a cached login.
        data.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        HttpRequest.getInstance().post("/api/wallet", data, new HttpCallBackListener<WalletInfo>() {
            @Override
            public void onBack(HttpResult<WalletInfo> result) {
                if (result.code == 1) {
                    // The callback is typed for one WalletInfo, but data is treated as a list.
                    List<WalletInfo> list = (List<WalletInfo>) result.data;
                    // The empty view is shown only while the list is null or has no entries.
                    findViewById(R.id.emptyView).setVisibility(list == null || list.size() == 0 ? View.VISIBLE : View.GONE);
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    /**
     * One wallet entry; the row reads only smType, balance, smRate and expireTime.
     */
    public static class WalletInfo{
        public int id;
        public String userId;
        public String createTime;
        public String smId;
        public String smName;
        public String smType;
        public String  title;
        public float smRate;
        public int smStartTime;
        public int smEndTime;
        public float balance;
        public String expireTime;
        public String smCalltypelist;
        public String times;

        public String oper;
    }

    private class ItemWalletAdapter extends BaseAdapter<WalletInfo> {


        public ItemWalletAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and their ViewHolder is kept in the tag, so a recycled view
            // skips both inflation and the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_wallet, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            WalletInfo walletInfo = getItem(position);
            initializeViews(walletInfo, (ViewHolder) convertView.getTag());
            return convertView;
        }

        private void initializeViews(WalletInfo walletInfo, ViewHolder viewHolder) {
            // The type text picks the icon: exactly "充值金额" gets the paid-time icon, and anything
            // else, null included, gets the free-time icon.
            int resId = "充值金额".equals(walletInfo.smType) ? R.drawable.ic_pay_time: R.drawable.ic_free_time;
            viewHolder.icon.setImageResource(resId);
            viewHolder.title.setText(walletInfo.smType);
            // The balance float is printed as it is, e.g. 10 shows as ¥10.0.
            viewHolder.money.setText("¥" + walletInfo.balance);
            // Minutes are balance divided by smRate, truncated: balance 10 at rate 0.15 gives
            // 66.67 and shows 约66分钟. A rate of 0 or below shows 无限制 instead of dividing.
            if(walletInfo.smRate > 0){
                int time = (int) (walletInfo.balance / walletInfo.smRate);
                viewHolder.time.setText("约" + time + "分钟");
            }else {
                viewHolder.time.setText("无限制");
            }
            // expireTime is parsed with the full date-time pattern and reformatted with the
            // date-only pattern, so the time of day is dropped.
            String time = TimeUtil.getTime(
                    TimeUtil.stringToLong(walletInfo.expireTime, "yyyy-MM-dd HH:mm:ss"),
                    new SimpleDateFormat("yyyy-MM-dd"));
            viewHolder.expired.setText(time + " " + "到期");
        }


        /**
         * Caches the five row widgets so each bind only has to set values.
         */
        protected class ViewHolder {
            private ImageView icon;
            private TextView title;
            private TextView money;
            private TextView time;
            private TextView expired;

            public ViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.icon);
                title = (TextView) view.findViewById(R.id.title);
                money = (TextView) view.findViewById(R.id.money);
                time = (TextView) view.findViewById(R.id.time);
                expired = (TextView) view.findViewById(R.id.expired);
            }

        }
    }

}
