/*
 * Runs a prepaid card recharge form. The phone field is filled in from the cached user, and the
 * three inputs are checked locally before they are posted to /api/recharge/card. The reply code
 * chooses what follows: a message dialog or a success dialog that both lead to the login screen, a
 * handoff to LoginActivity's code check, or a toast.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.tormeria.R;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.NetworkInfoUtil;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class RechargeActivity extends BaseActivity {
    private EditText _cardNumber;
    private EditText _cardPassword;
    private EditText _phoneNumber;
    private Button btPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paycard);
        setToolbarTitle("充值");
        init();
    }

    public void init() {
        _phoneNumber = (EditText) findViewById(R.id.card_phone);
        _phoneNumber.setText(UserDataCache.getInstance().getUserInfo().user.phone);

        _cardNumber = (EditText) findViewById(R.id.card_number);
        _cardPassword = (EditText) findViewById(R.id.card_password);
        // All three fields bring up a numeric keypad.
        _phoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        _cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        _cardPassword.setInputType(InputType.TYPE_CLASS_NUMBER);

        btPay = (Button) findViewById(R.id.bt_card_pay);
        btPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before it is checked, so fields that hold only spaces count as
                // empty.
                final String phone = _phoneNumber.getText().toString().trim();
                final String cardNumber = _cardNumber.getText().toString().trim();
                final String cardPassword = _cardPassword.getText().toString().trim();
                // Checks run in order, and only the first failure is shown. The phone must be 11
                // or 12 characters long, and the card number and password must each be 4 to 20,
                // inclusive. For example, a 10-digit phone stops at the phone message.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(cardPassword)) {
                    ToastUtil.show("请先填写手机号码、充值卡卡号、充值卡密码。");
                } else if (phone.length() != 11 && phone.length() != 12) {
                    ToastUtil.show("请输入正确的手机号码。");
                } else if (cardNumber.length() < 4 || cardNumber.length() > 20) {
                    ToastUtil.show("请输入正确的卡号。");
                } else if (cardPassword.length() < 4 || cardPassword.length() > 20) {
                    ToastUtil.show("请输入正确的卡号密码。");
                } else {
                    recharge(phone, cardNumber, cardPassword);
                }
            }
        });

        _phoneNumber.setText(UserDataCache.getInstance().getUserInfo().user.phone);
    }


    /**
     * Does nothing but toast when no network is available, so no request is sent.
     */
    private void recharge(String phone, String cardNumber, String cardPassword) {
        if (!NetworkInfoUtil.isAvailable()) {
            ToastUtil.show("网络不可用，请检查网络。");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("card", cardNumber);
        map.put("pwd", cardPassword);
        HttpRequest.getInstance().post("/api/recharge/card", map, new HttpCallBackListener<UserLoginInfo>() {
            @Override
            public void onBack(HttpResult<UserLoginInfo> result) {
                // Code 1 shows the server message; pressing OK opens the login screen and closes
                // this one.
                if (result.code == 1) {
                    showAlertDialog("提示:", "" + result.msg, "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else if (result.code == 2) {
                    // Code 2 parses the raw response text into UserLoginInfo and hands it to
                    // LoginActivity.doCheckCode with this activity's context.
                    ToastUtil.show(result.msg);
                    UserLoginInfo loginInfo = JSON.parseObject(result.text, UserLoginInfo.class);
                    LoginActivity.doCheckCode(loginInfo, context);
                } else if (result.code == 3) {
                    // Code 3 shows a fixed success prompt and then follows the same route to the
                    // login screen as code 1.
                    showAlertDialog("温馨提示:", "恭喜您充值成功，是否直接登入", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    // Any other code only shows the server message and keeps the form open for
                    // another try.
                    ToastUtil.show(result.msg);
                }
            }
        });
    }
}
