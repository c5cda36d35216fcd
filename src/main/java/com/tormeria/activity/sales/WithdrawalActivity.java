/*
 * Shows the user's commission summary and leads into withdrawal. requestData posts to
 * /api/sale/info and fills four TextViews from the returned FxData. It runs in onCreate and again
 * in every onResume, so the figures refresh when the user comes back from the withdrawal or log
 * screens. The withdraw button first asks /api/card whether any card exists, then opens either the
 * card setup screen or MyWithdrawalActivity.
 */
package com.tormeria.activity.sales;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawalActivity extends BaseActivity {

    /**
     * Last summary received; replaced only when a reply succeeds.
     */
    private FxData fxData;
    private TextView totalEarnings;
    private TextView acquireMoney;
    private TextView getBackInMoney;
    private TextView retrievableMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        requestData();
        setToolbarTitle("佣金提现");
        totalEarnings = (TextView) findViewById(R.id.totalEarnings);
        acquireMoney = (TextView) findViewById(R.id.acquireMoney);
        getBackInMoney = (TextView) findViewById(R.id.getBackInMoney);
        retrievableMoney = (TextView) findViewById(R.id.retrievableMoney);
        TextView des = (TextView) findViewById(R.id.des);
        // Reads the cached app config once, so this text is not refreshed on resume.
        des.setText(AppCache.getInstance().getAppConfigInfo().withdrawalDes);

        findViewById(R.id.btWithdrawal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBankData();
            }
        });
        findViewById(R.id.btWithdrawalLog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, WithdrawalLogActivity.class));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        requestData();
    }

    private void requestBankData() {
        showProgressDialog("请求数据中...");
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        params.put("userPassword", UserDataCache.getInstance().getMD5Password());
        // Only the first page of up to 10 cards is requested, because only whether the list is
        // empty matters here.
        params.put("pageSize", "10");
        params.put("page", "1");
        HttpRequest.getInstance().post("/api/card", params, new HttpCallBackListener<RecomdSetActivity.FxBankInfo>() {
            @Override
            public void onBack(HttpResult<RecomdSetActivity.FxBankInfo> result) {
                cancelProgressDialog();
                // Any non-success code is handled like having no card, so a server error also
                // sends the user to the card setup screen.
                if (result.code == 1) {//成功
                    List<RecomdSetActivity.FxBankInfo> list = (List) result.data;
                    // A null or empty list means no card, so the user is prompted and sent to
                    // RecomdSetActivity; one or more cards opens MyWithdrawalActivity.
                    if (list == null || list.isEmpty()) {
                        ToastUtil.show("您需要先添加银行卡。");
                        startActivity(new Intent(context, RecomdSetActivity.class));
                    } else {
                        startActivity(new Intent(context, MyWithdrawalActivity.class));
                    }
                } else {
                    ToastUtil.show("您需要先添加银行卡。");
                    startActivity(new Intent(context, RecomdSetActivity.class));
                }
            }
        });
    }

    private void requestData() {
        showProgressDialog("请求数据中...");
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        params.put("userPassword", UserDataCache.getInstance().getMD5Password());
        HttpRequest.getInstance().post("/api/sale/info", params, new HttpCallBackListener<FxData>() {
            @Override
            public void onBack(HttpResult<FxData> result) {
                cancelProgressDialog();
                // On failure nothing is updated, and the previous figures stay on screen.
                if (result.code == 1) {//成功
                    fxData = result.data;
                    totalEarnings.setText(fxData.totalRevenue);
                    acquireMoney.setText(fxData.withdrawed);
                    getBackInMoney.setText(fxData.withdrawing);
                    // balance is inserted into a label through %s; for example, a balance of
                    // "120.50" is shown after the label text. The other three amounts are shown as
                    // the raw strings.
                    retrievableMoney.setText(String.format("剩余可以提现金额（元）%s", fxData.balance));

                }
            }
        });
    }

    /**
     * Summary returned by /api/sale/info. All amounts arrive as strings and are displayed without
     * parsing. It implements Serializable, so it can be placed in an Intent extra.
     */
    public static class FxData implements Serializable {
        public String id;
        public String first_paytime;
        public String nick;
        public String totalRevenue;
        public String withdrawed;
        public String withdrawing;
        public String balance;
    }
}
