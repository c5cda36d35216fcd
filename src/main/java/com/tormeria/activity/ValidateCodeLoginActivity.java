/*
 * Logs a user in with a phone number and an SMS code instead of a typed password. relayCode posts
 * /api/login_code to have a code sent and starts a 60-second resend countdown. Submit checks the
 * code, and submitCodeLogin posts it to /api/login. On success the reply fills UserDataCache,
 * registers the SIP account through LinphoneHelper, saves the default call type, and replaces this
 * screen with MainActivity.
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
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.DeviceUtil;
import com.tormeria.util.EncryptionUtil;
import com.tormeria.util.SharePreferce;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ValidateCodeLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText editText;
    private TextView text, relayRequestCode, errLable;
    private Button button_sure;
    private EditText editPhone;
    private String phone;

    private int timeCount = 60;
    /**
     * Ticks once per second from 59 down. At 0 it re-enables the resend button and phone field and
     * resets the count to 60 for the next request.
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
        initView();
    }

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
                String phone = editPhone.getText().toString();
                if (TextUtils.isEmpty(phone) || phone.length() < 11) {
                    ToastUtil.show("请输入正确的手机号码.");
                    return;
                }
                Map<String, String> data = new HashMap<>();
                // The login endpoints take the number under the key user rather than phone.
                data.put("user", phone);
                data.put("mode", "0");
                showProgressDialog("更新中...");
                HttpRequest.getInstance().post("/api/login_code", data, new HttpCallBackListener() {
                    @Override
                    public void onBack(HttpResult result) {
                        cancelProgressDialog();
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
                if(code.length() < 2 || code.length()>6){
                    ToastUtil.show("请输入2-6位的验证码。");
                    return;
                }
                submitCodeLogin(code);
                break;
        }
    }

    private void submitCodeLogin(String code) {
        Map<String, String> data = new HashMap<>();
        // The phone in the field, the one the code was sent to.
        final String phone = editPhone.getText().toString();
        data.put("user", phone);
        data.put("code",code);
        // The pwd field is the device's unique sign run through MD5 twice, so this login needs no
        // password from the user.
        data.put("pwd", EncryptionUtil.md5Encode(EncryptionUtil.md5Encode(DeviceUtil.getInstance().getUniqueSign())));
        data.put("mode", "0");
        showProgressDialog("登录中...");
        HttpRequest.getInstance().post("/api/login", data, new HttpCallBackListener<UserLoginInfo>() {
            @Override
            public void onBack(HttpResult<UserLoginInfo> result) {
                cancelProgressDialog();
                // The dialog is closed before the result is checked, so it goes away on failure
                // too.
                if(result.code ==1){
                    UserLoginInfo info = result.data;
                    UserDataCache.getInstance().setUserInfo(info, result.text);
                    UserDataCache.getInstance().setAccount(phone);
                    // The cache keeps the unhashed unique sign, while the request above carried
                    // its double MD5 hash.
                    UserDataCache.getInstance().setPassword(DeviceUtil.getInstance().getUniqueSign());
                    // The SIP server address is passed as ip and port joined by a colon. reg equal
                    // to 1 becomes true, and any other value passes false.
                    LinphoneHelper.loginLinphone(context, info.sip.userId, info.sip.pwd, info.sip.domain, info.sip.ip+":"+info.sip.port, info.sip.expires, info.sip.reg == 1);
                    //通话方式默认选择
                    Integer callType = Integer.valueOf(info.getConfigValue("call_type","3"));
                    // call_type gets "3" as the fallback passed to getConfigValue, and is then
                    // parsed with Integer.valueOf: "2" becomes 2, but text that is not a whole
                    // number throws NumberFormatException before the call type is saved or
                    // MainActivity opens.
                    SharePreferce.getInstance(context.getApplicationContext()).setCache("call_type",callType);
                    // MainActivity is started before this screen finishes, so the login screen is
                    // not left on the back stack.
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                    context.finish();
                }else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }
}
