/*
 * Binds a phone number to an account with an SMS code, then logs in. The phone and userId extras
 * seed the form. Tapping relayCode posts /api/bind to send a code, and on success starts a
 * 60-second countdown that locks the resend button and the phone field. Submitting posts the
 * trimmed code to /api/submitBind, and a success hands the phone and the cached password to
 * LoginActivity.doLogin. mHandler and timeCount are the shared state that drives the countdown,
 * one message per second.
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

public class ValidateActivity extends BaseActivity implements View.OnClickListener {
    private EditText editText;
    private TextView text, relayRequestCode, errLable;
    private Button button_sure;
    private EditText editPhone;
    private String uid;
    private String phone;

    /**
     * Seconds left on the resend countdown. It is reset to 60 each time it reaches zero, so the
     * next countdown starts fresh.
     */
    private int timeCount = 60;
    /**
     * Each message takes one second off the count: the first shows 59, then the handler reposts
     * itself every 1000 ms. After about 59 seconds the count hits 0, the button and phone field
     * are enabled again and the label reverts. The no-argument Handler is bound to the thread that
     * builds the activity, the main thread, so it can touch views.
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
    }

    /**
     * Sends the first tick with no delay and locks both controls, so the number cannot change
     * while a code is pending.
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
                // This local shadows the phone field, which only prefills the form. Only length is
                // checked, so any text of 11 or more characters is accepted.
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
                        // Only code 1 starts the countdown; the server's message is shown whether
                        // or not the request succeeded.
                        if(result.code == 1){
                            startCountdown();
                        }
                        errLable.setText(result.msg);
                    }
                });
                break;
            case R.id.submit:
                String code = editText.getText().toString().trim();
                if(TextUtils.isEmpty(code)){
                    ToastUtil.show("请输入验证码。");
                    return;
                }
                // Length is taken after trimming, so " 1234 " counts as 4 and passes, while a
                // single character fails.
                if(code.length() < 2 || code.length()>6){
                    ToastUtil.show("请输入2-6位的验证码。");
                    return;
                }
                submitCode(code);
                break;
        }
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
                    showProgressDialog("正在登录中......");
                    LoginActivity.doLogin(ValidateActivity.this,phone,UserDataCache.getInstance().getPassword());
                }else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }
}
