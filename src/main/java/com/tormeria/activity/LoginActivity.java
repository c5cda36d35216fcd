/*
 * Shows the login screen and runs the login request that turns a phone number and password into a
 * stored session and a registered SIP account. onCreate skips straight to MainActivity when both
 * account and password are cached. Otherwise it wires up the form, fills in the number and builds
 * the linked policy text. A tap on login checks the input and calls doLogin, which hashes the
 * password and posts it to /api/login. On code 1 it caches the user, registers with the dial
 * module through LinphoneHelper and saves the call_type preference before opening MainActivity;
 * code 2 leads to ValidateNewActivity through doCheckCode.
 */
package com.tormeria.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tormeria.R;
import com.tormeria.data.GlobalData;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.EncryptionUtil;
import com.tormeria.util.NetworkInfoUtil;
import com.tormeria.util.SharePreferce;
import com.tormeria.util.StringUtils;
import com.tormeria.util.ToastUtil;
import com.tormeria.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements OnClickListener {

    public static final String TAG = "LoginActivity";
    private EditText mEtNumber;// 手机号
    private EditText mEtPassword;// 密码

    private CheckBox mCheckBox;
    private SpannableString spannableString;
    private long exitTime = 0;
    private View freeRegist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setToolbarTitle("登录");
        // The dial module is set up before the early return, so it is ready even when a saved
        // session jumps straight to MainActivity.
        LinphoneHelper.init(this);

        String account = UserDataCache.getInstance().getAccount();
        String pswd = UserDataCache.getInstance().getPassword();
        // Both values must be present to skip login; an account on its own only fills in the
        // number field further down.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pswd)) {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        mEtNumber = (EditText) findViewById(R.id.editName);
        // The SIM number, if there is one, is only a first guess; a cached account overwrites it
        // at the end of onCreate.
        String tel = Utility.getSIMNumber(this);
        if (!TextUtils.isEmpty(tel)) {
            tel = StringUtils.replace(tel);
        } else {
            tel = null;
        }
        mEtNumber.setText(tel);
        mEtPassword = (EditText) findViewById(R.id.editPassword);

        findViewById(R.id.bt_login).setOnClickListener(this); // 登录
        findViewById(R.id.selectService).setOnClickListener(this); // 选择服务器
        findViewById(R.id.card_recharge).setOnClickListener(this); // 充值

        freeRegist = findViewById(R.id.free_regist);
        // When registration is turned off in the app config the entry is hidden, though its click
        // listener is still attached.
        if (!AppCache.getInstance().getAppConfigInfo().regAble) {
            freeRegist.setVisibility(View.GONE);
        }
        freeRegist.setOnClickListener(this); // 免费注册
        TextView forgetPassword = (TextView) findViewById(R.id.forgetPassword);
        forgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        forgetPassword.setOnClickListener(this); // 忘记密码

        // 同意用户协议
        mCheckBox = (CheckBox) findViewById(R.id.login_checkbox);
        TextView loginText = (TextView) findViewById(R.id.login_text_policy);
        String message = loginText.getText().toString();
        spannableString = new SpannableString(message);

        String registerAgreementUrl = HttpRequest.getInstance().getApiDomain() + "/app/" + GlobalData.getInstance().appInfoUtil.getOemId() + "/registerAgreement";
        // The two links cover the fixed character ranges 8–12 and 13–17 of the layout's policy
        // text, so rewording that string means moving these offsets. Both URLs are built from the
        // API domain and the OEM id.
        spannableString.setSpan(new URLSpan(registerAgreementUrl), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.name_main_theme_color)), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacyPolicyUrl = HttpRequest.getInstance().getApiDomain() + "/app/" + GlobalData.getInstance().appInfoUtil.getOemId() + "/privacyPolicy";
        spannableString.setSpan(new URLSpan(privacyPolicyUrl), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.name_main_theme_color)), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        loginText.setText(spannableString);
        // LinkMovementMethod is what makes the URLSpans respond to taps.
        loginText.setMovementMethod(LinkMovementMethod.getInstance());


        // Reached with a value only when an account is cached without a password, since having
        // both returned earlier.
        if (!TextUtils.isEmpty(UserDataCache.getInstance().getAccount())) {
            mEtNumber.setText(UserDataCache.getInstance().getAccount());
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        TextView tv = (TextView) findViewById(R.id.textView);
        AppInfoUtil appInfoUtil = AppInfoUtil.getInstance();
        // The title is rebuilt from the app name on every resume. The keyboard is shown with
        // adjust-resize while this screen is in front and switched back to adjust-pan in onPause.
        tv.setText("登录 - " + appInfoUtil.getAppName());
        //设置键盘为adjustResize并显示键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        super.onPause();
        //设置键盘为adjustPan
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                // Checks run in this order: network, agreement checkbox, a number of at least 11
                // characters, then a password of at least 6. Lengths are measured before trimming,
                // and only the trimmed values are sent.
                if (!NetworkInfoUtil.isAvailable()) {
                    ToastUtil.show("请检测你的网络.");
                    return;
                }
                if (!mCheckBox.isChecked()) {
                    ToastUtil.show("您需要阅读并同意用户协议.");
                    return;
                }
                if (TextUtils.isEmpty(mEtNumber.getText().toString()) || mEtNumber.length() < 11) {
                    ToastUtil.show("请输入一个正确的手机号码.");
                } else if (TextUtils.isEmpty(mEtPassword.getText().toString()) || mEtPassword.length() < 6) {
                    ToastUtil.show("请输入6-12位密码.");
                } else {
                    Utility.hideKeyboard(this, mEtNumber);
                    String phoneNumber = mEtNumber.getText().toString().trim();
                    String password = mEtPassword.getText().toString().trim();
                    showProgressDialog("正在登录中......");
                    doLogin(this, phoneNumber, password);
                }
                break;
            case R.id.selectService:
                startActivity(new Intent(this, SelectServerActivity.class));
                break;
            case R.id.forgetPassword:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                // The login screen closes when going to password recovery but stays underneath for
                // the other destinations.
                finish();
                break;
            case R.id.card_recharge:
                startActivity(new Intent(this, RechargeActivity.class));
                break;
            case R.id.free_regist:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static so other screens can reuse it; activity must be a BaseActivity, because the progress
     * dialog is shown and cancelled through that cast.
     */
    public static void doLogin(final Activity activity, final String phoneNumber, final String password) {
        Map<String, String> param = new HashMap<>();
        param.put("user", phoneNumber);
        // The server receives the MD5 of the MD5 of the password, while the plain password is what
        // gets cached afterwards.
        param.put("pwd", EncryptionUtil.md5Encode(EncryptionUtil.md5Encode(password)));
        param.put("mode", "0");
        ((BaseActivity) activity).showProgressDialog("登录中...");
        HttpRequest.getInstance().post("/api/login", param, new HttpCallBackListener<UserLoginInfo>() {


            @Override
            public void onBack(HttpResult<UserLoginInfo> result) {
                ((BaseActivity) activity).cancelProgressDialog();
                // Code 1 is a completed login: the user info and the raw response text are cached.
                // The SIP account is then registered with the host as ip:port, and reg counts as
                // true only when it equals 1.
                if (result.code == 1) {
                    UserLoginInfo userLoginInfo = result.data;
                    UserDataCache.getInstance().setUserInfo(userLoginInfo, result.text);
                    UserDataCache.getInstance().setAccount(phoneNumber);
                    UserDataCache.getInstance().setPassword(password);

                    LinphoneHelper.loginLinphone(activity, userLoginInfo.sip.userId, userLoginInfo.sip.pwd,
                            userLoginInfo.sip.domain, userLoginInfo.sip.ip + ":" + userLoginInfo.sip.port, userLoginInfo.sip.expires, userLoginInfo.sip.reg == 1);

                    // call_type falls back to 3, LinphoneHelper.RADIO_YOURSELF_CHOICE, when the
                    // config lacks it; a non-numeric value throws NumberFormatException here.
                    Integer calltype = Integer.valueOf(userLoginInfo.getConfigValue("call_type", "3"));
                    SharePreferce.getInstance(activity.getApplicationContext()).setCache("call_type", calltype);
                    // 跳转到首界面
                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (result.code == 2) {
                    UserDataCache.getInstance().setPassword(password);
                    UserLoginInfo userLoginInfo = JSON.parseObject(result.text, UserLoginInfo.class);
                    doCheckCode(userLoginInfo, activity);
                    activity.finish();
                } else {
                    ToastUtil.show(result.msg);
                    // Any other code shows the server message. Callers other than LoginActivity
                    // are sent to the login screen, while LoginActivity itself just stays open.
                    if (!(activity instanceof LoginActivity)) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                }
            }

        });
    }

    /**
     * Passes the user's id and phone from the parsed login info to ValidateNewActivity as the
     * userId and phone extras.
     */
    public static void doCheckCode(UserLoginInfo userLoginInfo, Activity activity) {
        String userId = userLoginInfo.user.id;
        String mobile = userLoginInfo.user.phone;
        Intent intent = new Intent(activity, ValidateNewActivity.class);
        intent.putExtra("phone", mobile);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }
}
