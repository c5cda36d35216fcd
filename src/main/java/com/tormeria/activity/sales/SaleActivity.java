/*
 * Distribution-centre home screen. It builds a fixed six-tile feature grid and fills a profile
 * header with counters from /api/sale/info. Grid taps are dispatched by position, so the order the
 * Feature list is built in must match the switch cases. The recharge and withdraw buttons route
 * through the activity's own onClick, switching on the view id. The summary loads only in
 * onCreate. A successful reply is also saved as JSON under the "saleUser" preference before the
 * views are filled.
 */
package com.tormeria.activity.sales;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.sales.bean.SaleUser;
import com.tormeria.activity.view.MyGridView;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.PrefersUtil;
import com.tormeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout llUserProfile;
    private TextView nameTV;
    private TextView rankTV;
    private TextView balanceTV;
    private TextView myQrcode;
    private MyGridView gridView;
    private ImageView avatarIV;
    private TextView income;
    private TextView canCarry;
    private TextView lowAgent;

    /**
     * One grid tile. The constructor sets only the drawable id img and the label text; type and
     * url stay null unless assigned elsewhere.
     */
    public static class Feature {
        public String type, url;
        public String text;
        public int img;

        public Feature(int img, String text) {
            this.img = img;
            this.text = text;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);
        setToolbarTitle("分销中心");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's back arrow behaves exactly like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        llUserProfile = (RelativeLayout) findViewById(R.id.ll_user_profile);
        avatarIV = (ImageView) findViewById(R.id.avatarIV);
        nameTV = (TextView) findViewById(R.id.nameTV);
        rankTV = (TextView) findViewById(R.id.text);
        balanceTV = (TextView) findViewById(R.id.balanceTV);
        myQrcode = (TextView) findViewById(R.id.myQrcode);
        income = (TextView) findViewById(R.id.Income);
        canCarry = (TextView) findViewById(R.id.canCarry);
        lowAgent = (TextView) findViewById(R.id.lowAgent);

        // Both buttons share this activity as their listener and are told apart by view id in
        // onClick.
        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.advance).setOnClickListener(this);
        gridView = (MyGridView) findViewById(R.id.gridView);
        // The list index is the tile position used by the click switch: 0 bank cards, 1 earnings
        // flow, 2 withdrawal records, 3 team, 4 promotion, 5 reward plan.
        List<Feature> list = new ArrayList<>();
        list.add(new Feature(R.drawable.sale_card, "银行卡管理"));
        list.add(new Feature(R.drawable.sale_income_withdrawal, "收益流水"));
        list.add(new Feature(R.drawable.sale_account_flow, "提现记录"));
        list.add(new Feature(R.drawable.sale_agent, "我的团队"));
        list.add(new Feature(R.drawable.sale_extension, "我要推广"));
        list.add(new Feature(R.drawable.sale_distribution, "奖励方案"));

        SimpleGridViewAdapter adapter = new SimpleGridViewAdapter(context, list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Positions outside 0 to 5 match no case and do nothing. For example, position 3
                // opens MySalesLowerActivity.
                switch (position) {
                    case 0:
                        intent = new Intent(context, RecomdSetActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(context, SalesLogActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(context, WithdrawalLogActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(context, MySalesLowerActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(context, FxShareActivity.class);
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("title", "奖励方案");
                        // The page address is apiDomain + "/app/" + appId + "/sales/" + userId.
                        // For app id A and user U that gives apiDomain/app/A/sales/U.
                        intent.putExtra("url", HttpRequest.getInstance().getApiDomain() + "/app/" + AppInfoUtil.getInstance().getAppId() + "/sales/" + UserDataCache.getInstance().getUserInfo().user.id);
                        startActivity(intent);
                        break;
                }
            }
        });

        requestData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge:
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "分销充值");
                // The recharge page address is apiDomain + "/app/sale/recharge/" + appId + "/" +
                // the user's phone. Unlike the reward-plan page, it keys on phone rather than user
                // id.
                intent.putExtra("url", HttpRequest.getInstance().getApiDomain() + "/app/sale/recharge/" + AppInfoUtil.getInstance().getAppId() + "/" + UserDataCache.getInstance().getUserInfo().user.phone);
                startActivity(intent);
                break;
            case R.id.advance:
                startActivity(new Intent(context, WithdrawalActivity.class));
                break;
        }
    }


    /**
     * Receives the full tile list in its constructor, so the grid renders at once without a
     * network call.
     */
    public class SimpleGridViewAdapter extends BaseAdapter<Feature> {
        public SimpleGridViewAdapter(Context context, List<Feature> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sale, null);
            }
            ImageView imgView = (ImageView) ViewHolder.getViewID(convertView, R.id.imgView);
            TextView textView = (TextView) ViewHolder.getViewID(convertView, R.id.textView);
            Feature feature = list.get(position);
            imgView.setImageResource(feature.img);
            textView.setText(feature.text);
            return convertView;
        }
    }


    /**
     * Posts userId with the value from getPassword. On code 1 it fills the header from the
     * returned SaleUser. Otherwise it shows the server's msg, and the header keeps whatever the
     * layout shows.
     */
    private void requestData() {
        showProgressDialog("请求数据中...");
        Map<String, String> map = new HashMap<>();
        map.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        map.put("userPassword", UserDataCache.getInstance().getPassword());
        HttpRequest.getInstance().post("/api/sale/info", map, new HttpCallBackListener<SaleUser>() {
            @Override
            public void onBack(HttpResult<SaleUser> result) {
                cancelProgressDialog();
                if (result.code == 1) {
                    SaleUser data = result.data;
                    // Stored before any view is touched, so the preference holds the reply even if
                    // filling the header later throws.
                    PrefersUtil.getSingle().setValue("saleUser", JSON.toJSONString(data));
                    ImageLoader.getInstance().displayImage(data.avatar, avatarIV, EcallApp.avatarOption);
                    nameTV.setText(data.nick);
                    rankTV.setText(data.rankName);
                    income.setText(String.valueOf(data.totalRevenue));
                    // Concatenating with an empty string turns balance into text whatever its
                    // type.
                    canCarry.setText(data.balance + "");
                    // Java applies + from left to right. If the three counts are numeric they are
                    // summed before 个 is appended, so 2, 3 and 1 give 6个; string counts would be
                    // joined instead.
                    lowAgent.setText(data.levelRate1Number + data.levelRate2Number + data.levelRate3Number +"个");
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }
}
