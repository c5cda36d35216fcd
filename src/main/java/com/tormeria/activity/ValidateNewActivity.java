/*
 * Binds a phone number to an account by SMS code and then logs in, requesting the code as soon as
 * the screen opens. onCreate calls relayCode right after initView, which must come first because
 * relayCode reads the phone field and writes to the error label; the resend button calls the same
 * method. A successful /api/bind starts the 60-second countdown, and a successful /api/submitBind
 * passes the phone and the cached password to LoginActivity.doLogin.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ValidateNewActivity extends BaseActivity implements View.OnClickListener {
    private EditText editText;
    private TextView text, relayRequestCode, errLable;
    private Button button_sure;
    private EditText editPhone;
    private String uid;
    private String phone;

    private int timeCount = 60;
    /**
     * One tick per second: the label counts 59 down to 1. At 0 the resend button and phone field
     * unlock and the count resets to 60.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            timeCount--;
            if(timeCount == 0){
                relayRequestCode.setEnabled(true);
                editPhone.setEnabled(true);
                timeCount = 60;
                relayRequestCode.setText("重新获取");
            }else {
                String str = "重新获取(%s)";
                relayRequestCode.setText(String.format(str,timeCount));
                mHandler.sendEmptyMessageDelayed(0,1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate);
        setToolbarTitle("账户认证");
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        uid = intent.getStringExtra("userId");
        initView();
        // With a missing or short phone extra this only shows a toast, and the user must correct
        // the number and tap resend.
        relayCode();
    }

    /**
     * Fires the first tick at once and disables both controls until the count reaches 0.
     */
    private void startCountdown() {
        mHandler.sendEmptyMessage(0);
        relayRequestCode.setEnabled(false);
        editPhone.setEnabled(false);
    }

    private void initView() {
        editPhone = (EditText) findViewById(R.id.edit_phone);
        if (!TextUtils.isEmpty(phone)) {
            editPhone.setText(phone);
        }
        editText = findViewById(R.id.edit_validate);
        text = findViewById(R.id.text);
        relayRequestCode = (TextView) findViewById(R.id.relayCode);
        relayRequestCode.setOnClickListener(this);
        errLable = (TextView) findViewById(R.id.err_lable);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relayCode:
                relayCode();
                break;
            case R.id.submit:
                String code = editText.getText().toString().trim();
                if(TextUtils.isEmpty(code)){
                    ToastUtil.show("请输入验证码。");
                    return;
                }
                // The trimmed code must be 2 to 6 characters, e.g. "123" passes and "1234567" is
                // rejected.
                if(code.length() < 2 || code.length()>6){
                    ToastUtil.show("请输入2-6位的验证码。");
                    return;
                }
                submitCode(code);
                break;
        }
    }

    /**
     * Requests a code for the number in the field. Only length is checked, so any text of 11 or
     * more characters is sent, along with the userId extra and mode 0.
     */
    private void relayCode() {
        String phone = editPhone.getText().toString();
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            ToastUtil.show("请输入正确的手机号码.");
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("userId", uid);
        data.put("phone", phone);
        data.put("mode", "0");
        showProgressDialog("更新中...");
        HttpRequest.getInstance().post("/api/bind", data, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                cancelProgressDialog();
                if(result.code == 1){
                    startCountdown();
                }
                // The server message is shown on both success and failure; only code 1 starts the
                // countdown.
                errLable.setText(result.msg);
            }
        });
    }

    private void submitCode(String code) {
        Map<String, String> data = new HashMap<>();
        // The phone in the field, the one the code was sent to.
        final String phone = editPhone.getText().toString();
        data.put("phone", phone);
        data.put("userId", uid);
        data.put("code",code);
        HttpRequest.getInstance().post("/api/submitBind", data, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                if(result.code ==1){
                    // No dialog is shown while /api/submitBind runs; it appears only once binding
                    // succeeds and login begins.
                    showProgressDialog("正在登录中......");
                    LoginActivity.doLogin(ValidateNewActivity.this,phone,UserDataCache.getInstance().getPassword());
                }else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }
}
