/*
 * Form for adding or editing a bank card, with the same flow as the Alipay form but four fields
 * and card type BANK. An "info" extra prefills all four fields and switches the post to the update
 * endpoint with the card's id. Card number, holder name and bank name are checked in turn, and the
 * first failure shows a toast and stops. The branch is sent as typed, even when empty.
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

public class BankEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText bankCardNumberEdit;
    private EditText bankUserName, bankName, branchBank;
    private RecomdSetActivity.FxBankInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_edit);
        setToolbarTitle("添加银行卡");

        bankCardNumberEdit = (EditText) findViewById(R.id.et_bank_num);
        bankUserName = (EditText) findViewById(R.id.et_bank_username);
        bankName = (EditText) findViewById(R.id.et_bank);
        branchBank = (EditText) findViewById(R.id.et_branch_bank);

        findViewById(R.id.submit).setOnClickListener(this);
        info = (RecomdSetActivity.FxBankInfo) getIntent().getSerializableExtra("info");
        if (info != null) {
            bankCardNumberEdit.setText(info.cardNo);
            bankUserName.setText(info.cardPossessor);
            bankName.setText(info.cardBank);
            branchBank.setText(info.cardAddr);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            // Text is taken as typed, without trimming, so leading or trailing spaces make the
            // card number fail the digit check below.
            String cardNo = bankCardNumberEdit.getText().toString();
            String userName = bankUserName.getText().toString();
            String name = bankName.getText().toString();
            String openAddr = branchBank.getText().toString();

            if(TextUtils.isEmpty(cardNo)) {
                ToastUtil.show("请填写银行卡卡号。");
                return;
            }
            // The whole string must be exactly 16 or exactly 19 digits. A 16-digit number passes,
            // while 17 digits, or 16 digits with a space, fail.
            if (!cardNo.matches("^(\\d{16}|\\d{19})$")) {
                ToastUtil.show("请填写(16或19)位的银行卡卡号。");
                return;
            }

            if(TextUtils.isEmpty(userName)) {
                ToastUtil.show("请填写银行卡姓名。");
                return;
            }

            if(TextUtils.isEmpty(name)) {
                ToastUtil.show("请填写开户行地址。");
                return;
            }
            submitBankData(cardNo, userName, name, openAddr);
        }
    }

    /**
     * The keys mirror the FxBankInfo fields that onCreate reads to prefill the form, such as
     * cardBank and cardAddr.
     */
    private void submitBankData(String cardNo, String userName, String name, String openAddr) {
        showProgressDialog("请求数据中...");
        Map<String, String> map = new HashMap();
        map.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        map.put("userPassword", UserDataCache.getInstance().getMD5Password());
        map.put("cardPossessor", userName);
        map.put("cardNo", cardNo);
        map.put("cardBank", name);
        map.put("cardAddr", openAddr);
        map.put("cardType", "BANK");
        String url = "/api/card/add";
        // An existing card is updated by id instead of being added.
        if (info != null) {
            map.put("cardId", info.id);
            url = "/api/card/update";
        }

        HttpRequest.getInstance().post(url, map, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> result) {
                // The progress dialog is closed first on every result. On code 1 the screen
                // finishes; otherwise the server's message is shown and the form stays filled for
                // another try.
                BankEditActivity.this.cancelProgressDialog();
                if (result.code == 1) {
                    ToastUtil.show("添加成功。");
                    BankEditActivity.this.finish();
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }
}
