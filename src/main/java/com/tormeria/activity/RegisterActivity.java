/*
 * Runs the sign-up screen. It turns two stretches of the policy text into links to agreement pages
 * hosted on the API domain. On submit it checks the phone number, the password and the consent
 * box, then posts them to the register endpoint. The reply code picks the next step: 1 offers a
 * dialog that opens LoginActivity, 2 passes the returned login data to LoginActivity.doCheckCode,
 * and any other code shows the server message. The progress dialog opened before the request is
 * cancelled only on that failure path.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tormeria.R;
import com.tormeria.data.GlobalData;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {

    /**
     * Holds the policy text with its link and color spans; it is built once in initview and then
     * set on the TextView.
     */
    private SpannableString spannableString;
    private CheckBox mCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setToolbarTitle("注册");
        initview();
    }

    private void initview() {
        final EditText registName = (EditText) findViewById(R.id.regist_editname);
        final EditText pwdEdit = (EditText) findViewById(R.id.regist_pwd);
        mCheckBox = (CheckBox) findViewById(R.id.login_checkbox);
        TextView register_policy = (TextView) findViewById(R.id.login_text_policy);
        // The spans are laid on a copy of the layout's text, so all offsets below count characters
        // in that string.
        spannableString = new SpannableString(register_policy.getText().toString());
        // Both agreement URLs combine the API domain with the OEM id, so each OEM build links to
        // its own pages.
        String registerAgreementUrl = HttpRequest.getInstance().getApiDomain() + "/app/" + GlobalData.getInstance().appInfoUtil.getOemId() + "/registerAgreement";
        // Offsets 8 to 12 and 13 to 17 (end exclusive) are fixed positions in the policy text. If
        // the string resource changes length or wording, these ranges must move with it or the
        // links cover the wrong characters.
        spannableString.setSpan(new URLSpan(registerAgreementUrl), 8, 12,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.name_main_theme_color)), 8, 12,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);   //设置超链接的颜色
        String privacyPolicyUrl = HttpRequest.getInstance().getApiDomain() + "/app/" + GlobalData.getInstance().appInfoUtil.getOemId() + "/privacyPolicy";
        spannableString.setSpan(new URLSpan(privacyPolicyUrl), 13, 17,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.name_main_theme_color)), 13, 17,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        register_policy.setText(spannableString);
        register_policy.setMovementMethod(LinkMovementMethod.getInstance());//设置超链接跳转
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed first, so surrounding spaces neither pass the empty check
                // nor count toward the length. Only lengths 11 or 12 are accepted, so a 10-digit
                // entry is refused.
                String phone = registName.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show("请填写注册号码。");
                    return;
                } else if (phone.length() != 11 && phone.length() != 12) {
                    ToastUtil.show("请填写正确的手机号码。");
                    return;
                }
                String pwd = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show("请填写密码。");
                    return;
                }
                // Length is checked after trimming: "abc123" (6 characters) passes, while a
                // 5-character or 21-character password is refused.
                if (pwd.length() < 6 || pwd.length() > 20) {
                    ToastUtil.show("请填写6-20位的密码。");
                    return;
                }
                // Consent is checked last, so format errors are reported before the agreement
                // reminder.
                if(!mCheckBox.isChecked()){
                    ToastUtil.show("您需要阅读并同意用户协议.");
                    return;
                }
                registerAccount(phone, pwd);
            }
        });
        ((TextView) findViewById(R.id.tv)).setText("注册为" + AppInfoUtil.getInstance().getAppName() + "用户");
    }

    /**
     * Sends oemId, phone and the typed password as form parameters. pwd is final because the
     * code-2 callback uses it.
     */
    private void registerAccount(final String phone, final String pwd) {
        Map<String, String> param = new HashMap<>();
        param.put("oemId", AppInfoUtil.getInstance().getOemId());
        param.put("phone", phone);
        param.put("pwd", pwd);
        showProgressDialog("注册中...");
        HttpRequest.getInstance().post("/api/register", param, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> res) {
                if (res.code == 1) {
                    showAlertDialog("温馨提示:", "恭喜你注册成功，现在就去登录?", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgressDialog("正在登录中...");
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else if (res.code == 2) {
                    // The typed password is stored in UserDataCache before the hand-off, since
                    // this activity finishes right after and its copy would be gone.
                    UserDataCache.getInstance().setPassword(pwd);
                    LoginActivity.doCheckCode(JSON.parseObject(res.text, UserLoginInfo.class), context);
                    finish();
                } else {
                    // Only this path closes the progress dialog; the other two leave through a new
                    // dialog or finish.
                    cancelProgressDialog();
                    ToastUtil.show(res.msg);
                }
            }
        });
    }
}
