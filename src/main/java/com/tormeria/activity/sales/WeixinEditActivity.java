/*
 * Lets the user enter or edit a WeChat payout account, made up of the account and its verified
 * real name, and sends it to the card API as a card of type WEIXIN. onCreate reads an optional
 * serialized FxBankInfo extra named "info". When it is present, the fields are prefilled and
 * submitBankData uses the update endpoint with that card's id; otherwise it adds a new card.
 * onClick checks both fields before anything is sent.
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

public class WeixinEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_weixin_account;
    private EditText et_real_name;
    /**
     * Card being edited, or null when adding; submitBankData uses it to choose between add and
     * update.
     */
    private RecomdSetActivity.FxBankInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_edit);
        setToolbarTitle("添加微信账号");
        // The WeChat account field is bound to the layout id et_alipay_account.
        et_weixin_account = (EditText) findViewById(R.id.et_alipay_account);
        et_real_name = (EditText) findViewById(R.id.et_real_name);
        findViewById(R.id.submit).setOnClickListener(this);
        info = (RecomdSetActivity.FxBankInfo) getIntent().getSerializableExtra("info");
        if (info != null) {
            // cardNo holds the WeChat account and cardPossessor the real name, the same keys that
            // are sent on submit.
            et_weixin_account.setText(info.cardNo);
            et_real_name.setText(info.cardPossessor);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                String account = et_weixin_account.getText().toString();
                String realName = et_real_name.getText().toString();
                // Checks stop at the first empty field, so each tap shows at most one prompt;
                // whitespace-only text passes because isEmpty only checks length.
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show("请填写微信账号。");
                    return;
                }
                if (TextUtils.isEmpty(realName)) {
                    ToastUtil.show("请填写微信账号认证姓名。");
                    return;
                }
                // bankBranch is passed as null and is not put into the request.
                submitBankData(account, realName, null);
                break;
        }
    }


    private void submitBankData(String cardNo, String cardPossessor, String bankBranch) {
        showProgressDialog("请求数据中...");
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        params.put("userPassword", UserDataCache.getInstance().getPassword());
        params.put("cardPossessor", cardPossessor);
        params.put("cardNo", cardNo);
        params.put("cardType", "WEIXIN");
        String url = "/api/card/add";
        // Example: opened with an info whose id is 7, the request goes to /api/card/update with
        // cardId 7; without info it goes to /api/card/add with no cardId.
        if (info != null) {
            params.put("cardId", info.id);
            url = "/api/card/update";
        }
        HttpRequest.getInstance().post(url, params, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> result) {
                // The dialog closes before the code is checked, so it never stays up after a
                // reply. Code 1 closes this screen; any other code shows the server message and
                // keeps the input for another try.
                cancelProgressDialog();
                if (result.code == 1) {
                    ToastUtil.show("添加成功。");
                    finish();
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }
}
