/*
 * Form for adding or editing an Alipay payout account. An incoming "info" extra fills the fields
 * and turns the submit into an update of that card. Both fields must be non-empty. The account and
 * name are then posted with the cached user id and hashed password. A result code of 1 closes the
 * screen, while any other code shows the server's message.
 */
package com.tormeria.activity.sales;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class AlipayEditActivity extends BaseActivity implements View.OnClickListener  {
    private EditText et_alipay_account, et_real_name;
    private RecomdSetActivity.FxBankInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_edit);
        setToolbarTitle("添加支付宝");

        et_alipay_account = (EditText) findViewById(R.id.et_alipay_account);
        et_real_name = (EditText) findViewById(R.id.et_real_name);

        findViewById(R.id.submit).setOnClickListener(this);
        // This is null when the screen is started without the extra, which means a new card is
        // added.
        info = (RecomdSetActivity.FxBankInfo) getIntent().getSerializableExtra("info");
        if (info != null) {
            et_alipay_account.setText(info.cardNo);
            et_real_name.setText(info.cardPossessor);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            String account = et_alipay_account.getText().toString();
            String name = et_real_name.getText().toString();
            if(TextUtils.isEmpty(account)) {
                ToastUtil.show("请填写支付宝账号。");
                return;
            }

            if(TextUtils.isEmpty(name)) {
                ToastUtil.show("请填写支付宝认证姓名。");
                return;
            }
            submitBankData(account, name, null);
        }
    }
    private void submitBankData(String cardNo, String userName, String openAddr) {
        // The progress dialog is closed in the callback before the code is checked, so both
        // success and failure dismiss it.
        showProgressDialog("请求数据中...");
        Map<String, String> map = new HashMap();
        map.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        map.put("userPassword", UserDataCache.getInstance().getMD5Password());
        map.put("cardPossessor", userName);
        map.put("cardNo", cardNo);
        map.put("cardType", "ALIPAY");
        String url = "/api/card/add";
        // For an existing card, its id is sent along and the update endpoint replaces the add one;
        // the other fields stay the same.
        if (info != null) {
            map.put("cardId", info.id);
            url = "/api/card/update";
        }

        HttpRequest.getInstance().post(url, map, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> result) {
                AlipayEditActivity.this.cancelProgressDialog();
                // Only code 1 counts as success.
                if (result.code == 1) {
                    ToastUtil.show("添加成功。");
                    AlipayEditActivity.this.finish();
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }
}
