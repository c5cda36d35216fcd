/*
 * Second step of the password reset: reads the phone and the "code" flag passed by
 * ForgetPasswordActivity and hides the verification field when the flag is false. On submit it
 * validates the code when shown, the password length and the repeat match. It then posts phone,
 * code and password to the submit endpoint. On result code 1 it opens LoginActivity and closes
 * itself; otherwise it shows the server message.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormeria.R;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.NetworkInfoUtil;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdSumbmitActivity extends BaseActivity {

    /**
     * Filled from the intent in init and sent unchanged in forgetPassword; it stays null if the
     * screen is started without a "phone" extra.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd_subimt);
        setToolbarTitle("重置密码");

        init();
    }

    public void init() {
        phone = getIntent().getStringExtra("phone");
        // Defaults to true, so a launch without the extra shows the code field and makes it
        // required.
        final boolean isShowCode = getIntent().getBooleanExtra("code", true);
        final EditText etCode = (EditText)findViewById(R.id.code);
        final EditText etPwd1 = (EditText)findViewById(R.id.pwd1);
        final EditText etPwd2 = (EditText)findViewById(R.id.pwd2);

        if (!isShowCode) {
            etCode.setVisibility(View.GONE);
        }

        findViewById(R.id.btSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read even when the field is hidden, so in that case an empty string
                // is sent as "code".
                String code = etCode.getText().toString().trim();
                if (isShowCode) {
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.show("请先填写验证码。");
                        return;
                    }
                }
                String pwd = etPwd1.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show("请填写密码。");
                    return;
                }
                // Length is measured after trimming and must be 6 to 20 inclusive; "abc12" (5) is
                // rejected, "abc123" (6) passes.
                if (pwd.length() < 6 || pwd.length() > 20) {
                    ToastUtil.show("请填写正确的密码(6-20位)。");
                    return;
                }
                String pwd2 = etPwd2.getText().toString().trim();
                // Both entries are trimmed before comparing, so "abc123 " and " abc123" count as
                // equal.
                if (!pwd.equals(pwd2)) {
                    ToastUtil.show("两次输入密码不相等。");
                    return;
                }
                forgetPassword(code, pwd);
            }
        });
    }

    private void forgetPassword(String code, String pwd){
        if (!NetworkInfoUtil.isAvailable()) {
            ToastUtil.show("网络不可用，请检查网络。");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("pwd", pwd);
        HttpRequest.getInstance().post("/api/forgetPwdSubmit", params, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> result) {
                // Only code 1 counts as success; it starts login and finishes this screen so Back
                // does not return to the form.
                if (result.code == 1){
                    ToastUtil.show("密码已经重置请登录.");
                    startActivity(new Intent(context, LoginActivity.class));

                    finish();
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

}
