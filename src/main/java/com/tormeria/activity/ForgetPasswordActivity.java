/*
 * Lets a user ask for a password reset by phone number, then hands off to the reset screen. A
 * click on the next button checks the trimmed number locally and then calls forgetPassword.
 * forgetPassword checks the network, shows a progress dialog and posts the number to the reset
 * endpoint. Result code 1 or 2 opens ForgetPwdSumbmitActivity with the phone and a boolean "code"
 * extra, then closes this screen. Any other code shows the server's message and keeps the user
 * here.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tormeria.R;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.NetworkInfoUtil;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends BaseActivity {

    private EditText _phoneNumber;
    private Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_forgetpwd);
        setToolbarTitle("忘记密码");

        init();
    }

    public void init() {
        _phoneNumber = (EditText) findViewById(R.id.phone);
        // The numeric input type keeps the soft keyboard to digits, but the length is still
        // checked again on click.
        _phoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);

        nextBtn = (Button) findViewById(R.id.bt_next);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = _phoneNumber.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show("请先填写手机号码。");
                    return;
                }
                // Only the length is checked here: an 11-digit number passes, a 10-digit one is
                // rejected, and a 12-character entry also passes.
                if (phone.length() != 11 && phone.length() != 12) {
                    ToastUtil.show("请输入正确的手机号码。");
                    return;
                }
                forgetPassword(phone);
            }
        });
    }

    private void forgetPassword(final String phone){
        if (!NetworkInfoUtil.isAvailable()) {
            ToastUtil.show("网络不可用，请检查网络。");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The dialog opened here is cancelled first thing in the callback, whatever the result
        // code, so it never outlives the request's answer.
        showProgressDialog("");
        HttpRequest.getInstance().post("/api/forgetPwd", params, new HttpCallBackListener<UserLoginInfo>() {
            @Override
            public void onBack(HttpResult<UserLoginInfo> result) {
                cancelProgressDialog();
                // Code 1 passes "code" false, which makes the next screen hide its
                // verification-code field; code 2 passes true, which keeps the field and requires
                // it.
                if (result.code == 1){
                    Intent intent = new Intent(context, ForgetPwdSumbmitActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("code", false);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so Back on the reset
                    // screen does not return to the phone entry.
                    finish();
                } else if (result.code == 2) {
                    Intent intent = new Intent(context, ForgetPwdSumbmitActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("code", true);
                    startActivity(intent);
                    finish();
                } else {
                    // Every code other than 1 or 2 is treated as a failure and shows the server
                    // text as is.
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

}
