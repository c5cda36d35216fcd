/*
 * Drives the account screens through their views and listeners against StandInServer, and checks
 * both the app's caches and the server's records. Each test starts from the seeded state; signIn
 * is the setup for tests that need a session. Input checks happen before any request, so their
 * toasts are asserted at once, while server refusals are awaited with waitFor. Screens that depend
 * on intent extras are built from the intent that opened() returns. smsCode reads the codes the
 * server stores per phone, and sipUser reflects on the dial module's username field.
 */
package com.tormeria.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.ModuleManager;
import com.tormeria.R;
import com.tormeria.ServerTest;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.DeviceUtil;
import com.tormeria.util.PrefersUtil;
import com.tormeria.util.SharePreferce;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs A1-A10. */
public class AccountTest extends ServerTest {

    /** The unbound user of stubs/standin/seed-account.json. */
    private static final String UNBOUND = "13800000090", UNBOUND_PWD = "654321";

    /** A1: phone, password and agreement sign in: the user is stored, SIP logs in, call_type is kept, main opens. */
    @Test
    public void a1LoginStoresUserAndOpensMain() {
        // Set on the server record before login, so the login answer carries call_type and the app
        // stores it, read back below as the int 1.
        StandInServer.state().userByPhone(PHONE).put("call_type", "1");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.editName, PHONE);
        type(login, R.id.editPassword, PASSWORD);
        ((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
        login.findViewById(R.id.bt_login).performClick();
        opened(MainActivity.class);
        // Login finishes itself once main is opened.
        assertTrue(login.isFinishing());
        assertEquals("10001", UserDataCache.getInstance().getUserInfo().user.id);
        assertEquals(PASSWORD, UserDataCache.getInstance().getPassword());
        // A successful login also signs the SIP module in with the phone as its account.
        assertEquals(PHONE, sipUser());
        assertEquals(1, SharePreferce.getInstance(login).getInt("call_type", 0));
    }

    /** A1 rules: agreement, phone and password lengths are checked before sending; a wrong password is refused. */
    @Test
    public void a1LoginChecksInputAndWrongPassword() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        View button = login.findViewById(R.id.bt_login);
        // The agreement box is checked before anything else, even with both fields empty.
        button.performClick();
        assertEquals("您需要阅读并同意用户协议.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
        // Seven digits fail the phone check. The next step's five-character password fails the
        // length check while the phone is valid.
        type(login, R.id.editName, "1380000");
        button.performClick();
        assertEquals("请输入一个正确的手机号码.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.editName, PHONE);
        type(login, R.id.editPassword, "12345");
        button.performClick();
        assertEquals("请输入6-12位密码.", ShadowToast.getTextOfLatestToast());
        // A well-formed but wrong password is sent, and only the server's refusal toast arrives,
        // asynchronously.
        type(login, R.id.editPassword, "654321");
        button.performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused login leaves no account cached.
        assertEquals("", UserDataCache.getInstance().getAccount());
    }

    /** A2: an SMS code to the phone typed in signs in; the device sign becomes the password. */
    @Test
    public void a2CodeLoginOpensMain() {
        ValidateCodeLoginActivity screen = Robolectric.setupActivity(ValidateCodeLoginActivity.class);
        type(screen, R.id.edit_phone, PHONE);
        // Asking for a code makes the server store it under the phone in its sms area; the wait
        // below ends when it appears there.
        screen.findViewById(R.id.relayCode).performClick();
        waitFor(() -> smsCode(PHONE) != null);
        type(screen, R.id.edit_validate, smsCode(PHONE));
        screen.findViewById(R.id.submit).performClick();
        opened(MainActivity.class);
        // Code login stores the device's unique sign as the password instead of anything typed in.
        String sign = DeviceUtil.getInstance().getUniqueSign();
        assertEquals(sign, UserDataCache.getInstance().getPassword());
        assertEquals(PHONE, UserDataCache.getInstance().getAccount());
        assertEquals(PHONE, sipUser());
    }

    /** A3: registration makes an unbound user with the plain password, then the alert leads to login. */
    @Test
    public void a3RegisterThenGoToLogin() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, R.id.regist_editname, "13800000123");
        type(register, R.id.regist_pwd, "abcdef");
        ((CheckBox) register.findViewById(R.id.login_checkbox)).setChecked(true);
        register.findViewById(R.id.submit).performClick();
        // alertDialog is read directly from the screen; it is null until registration has
        // succeeded.
        waitFor(() -> register.alertDialog != null && register.alertDialog.isShowing());
        register.alertDialog.findViewById(R.id.btn_comfirm).performClick();
        opened(LoginActivity.class);
        JSONObject user = StandInServer.state().userByPhone("13800000123");
        // The server keeps the typed password as given, and the new account starts unbound.
        assertEquals("abcdef", user.getString("pwd"));
        assertFalse(user.getBooleanValue("isBinded"));
    }

    /** A3 rules: phone length, password length and agreement; a bound phone is taken; an unbound one goes to binding. */
    @Test
    public void a3RegisterChecksInputAndAccountState() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        View submit = register.findViewById(R.id.submit);
        // Ten digits fail the phone check, and "abc" fails the password length check, before the
        // agreement is looked at.
        type(register, R.id.regist_editname, "1380000012");
        submit.performClick();
        assertEquals("请填写正确的手机号码。", ShadowToast.getTextOfLatestToast());
        type(register, R.id.regist_editname, PHONE);
        type(register, R.id.regist_pwd, "abc");
        submit.performClick();
        assertEquals("请填写6-20位的密码。", ShadowToast.getTextOfLatestToast());
        type(register, R.id.regist_pwd, "abcdef");
        submit.performClick();
        assertEquals("您需要阅读并同意用户协议.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.login_checkbox)).setChecked(true);
        submit.performClick();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // Another click is all it needs: the password and agreement still stand from the earlier
        // steps.
        type(register, R.id.regist_editname, UNBOUND);
        submit.performClick();
        // An unbound existing phone goes to ValidateNewActivity with its phone and server user id
        // as extras instead of the taken-phone toast.
        Intent bind = opened(ValidateNewActivity.class);
        assertEquals(UNBOUND, bind.getStringExtra("phone"));
        assertEquals("10090", bind.getStringExtra("userId"));
        // The password typed for registration is cached for the binding step that follows.
        assertEquals("abcdef", UserDataCache.getInstance().getPassword());
        assertTrue(register.isFinishing());
    }

    /** A4: the agreement links open the browser on the oem's registration agreement and privacy policy. */
    @Test
    public void a4AgreementLinksOpenPages() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        TextView policy = login.findViewById(R.id.login_text_policy);
        // Exactly two URLSpans: the first opens the registration agreement, the second the privacy
        // policy.
        URLSpan[] spans = ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class);
        assertEquals(2, spans.length);
        String[] pages = {"http://home.example/app/1/registerAgreement", "http://home.example/app/1/privacyPolicy"};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(policy);
            // Each click queues a VIEW intent on the application. Popping it right after each
            // click pairs each span with its own page.
            Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(pages[i], browser.getDataString());
        }
    }

    /**
     * A5: login code 2 opens binding, which asks for a code at once (60 s countdown); a phone typed in then gets
     * its own code, which binds it and logs in.
     */
    @Test
    public void a5BindAfterLoginThenLogsIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The unbound account's login answer is what leads to the binding screen.
        LoginActivity.doLogin(login, UNBOUND, UNBOUND_PWD);
        Intent intent = opened(ValidateNewActivity.class);
        ValidateNewActivity bind = Robolectric.buildActivity(ValidateNewActivity.class, intent).setup().get();
        TextView relay = bind.findViewById(R.id.relayCode);
        // The screen asks for a code as soon as it opens and disables the button during the
        // countdown.
        waitFor(() -> !relay.isEnabled());
        // One second has passed by the time the disabled state is seen, so 60 shows as 59.
        assertEquals("重新获取(59)", relay.getText().toString());
        // Advances the looper clock 60 seconds so the countdown ends and the button returns to its
        // plain label.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取", relay.getText().toString());
        assertTrue(relay.isEnabled());
        String newPhone = "13755556666";
        type(bind, R.id.edit_phone, newPhone);
        relay.performClick();
        waitFor(() -> smsCode(newPhone) != null);
        type(bind, R.id.edit_validate, smsCode(newPhone));
        bind.findViewById(R.id.submit).performClick();
        opened(MainActivity.class);
        assertTrue(StandInServer.state().userByPhone(newPhone).getBooleanValue("isBinded"));
        assertEquals(newPhone, UserDataCache.getInstance().getAccount());
    }

    /**
     * A5 from Settings (opened with the own phone): a phone another user holds is refused; a short or wrong code is
     * refused; the right code binds the new phone it went to, and the app signs in with it.
     */
    @Test
    public void a5SettingsBindChecksPhoneAndCode() {
        signIn();
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.bindPhone).performClick();
        Intent intent = opened(ValidateActivity.class);
        // Settings passes the user's own phone as the extra.
        assertEquals(PHONE, intent.getStringExtra("phone"));
        ValidateActivity bind = Robolectric.buildActivity(ValidateActivity.class, intent).setup().get();
        TextView err = bind.findViewById(R.id.err_lable);
        type(bind, R.id.edit_phone, UNBOUND);
        bind.findViewById(R.id.relayCode).performClick();
        // The server's refusal of a phone held by another user shows in the screen's error label,
        // not as a toast.
        waitFor(() -> "该手机号已被绑定".equals(err.getText().toString()));
        String newPhone = "13755556666";
        type(bind, R.id.edit_phone, newPhone);
        bind.findViewById(R.id.relayCode).performClick();
        waitFor(() -> smsCode(newPhone) != null);
        // One character fails the 2-6 length check before any request.
        type(bind, R.id.edit_validate, "1");
        bind.findViewById(R.id.submit).performClick();
        assertEquals("请输入2-6位的验证码。", ShadowToast.getTextOfLatestToast());
        // A code sure to differ from the real one: if the real code is 123456 it types 654321,
        // otherwise 123456.
        type(bind, R.id.edit_validate, smsCode(newPhone).equals("123456") ? "654321" : "123456");
        bind.findViewById(R.id.submit).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.edit_validate, smsCode(newPhone));
        // Drops any MainActivity start queued earlier in this test, such as the one signIn's login
        // caused, so opened() returns the one this submit makes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        bind.findViewById(R.id.submit).performClick();
        opened(MainActivity.class);
        // The server moves user 10001 to the new phone, and the app then signs in with it.
        assertEquals(newPhone, StandInServer.state().userById("10001").getString("phone"));
        assertEquals(newPhone, UserDataCache.getInstance().getAccount());
    }

    /** A6: a bound phone gets a reset code; code and the new password twice reset it and lead to login. */
    @Test
    public void a6ForgetPasswordWithCode() {
        ForgetPasswordActivity forget = Robolectric.setupActivity(ForgetPasswordActivity.class);
        type(forget, R.id.phone, PHONE);
        forget.findViewById(R.id.bt_next).performClick();
        Intent intent = opened(ForgetPwdSumbmitActivity.class);
        // A bound phone opens the reset screen with "code" true, so a code is required.
        assertTrue(intent.getBooleanExtra("code", false));
        ForgetPwdSumbmitActivity submit = Robolectric.buildActivity(ForgetPwdSumbmitActivity.class, intent).setup().get();
        type(submit, R.id.pwd1, "888888");
        type(submit, R.id.pwd2, "888888");
        submit.findViewById(R.id.btSubmit).performClick();
        assertEquals("请先填写验证码。", ShadowToast.getTextOfLatestToast());
        // The code was stored by the server when the first screen asked for it.
        type(submit, R.id.code, smsCode(PHONE));
        submit.findViewById(R.id.btSubmit).performClick();
        opened(LoginActivity.class);
        assertEquals("888888", StandInServer.state().userByPhone(PHONE).getString("pwd"));
    }

    /** A6 rules: phone length, unknown phone; an unbound phone resets without a code; password length and match. */
    @Test
    public void a6ForgetPasswordChecks() {
        ForgetPasswordActivity forget = Robolectric.setupActivity(ForgetPasswordActivity.class);
        // Ten digits fail the phone check before any request; an unknown 11-digit phone is refused
        // by the server instead.
        type(forget, R.id.phone, "1380000009");
        forget.findViewById(R.id.bt_next).performClick();
        assertEquals("请输入正确的手机号码。", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.phone, "13900000000");
        forget.findViewById(R.id.bt_next).performClick();
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.phone, UNBOUND);
        forget.findViewById(R.id.bt_next).performClick();
        ForgetPwdSumbmitActivity submit = Robolectric.buildActivity(ForgetPwdSumbmitActivity.class,
                opened(ForgetPwdSumbmitActivity.class)).setup().get();
        // An unbound phone gets the reset screen with its code field hidden, and the reset goes
        // through without one.
        assertEquals(View.GONE, submit.findViewById(R.id.code).getVisibility());
        // Five characters fail the length check; then a mismatch between the two fields fails the
        // repeat check.
        type(submit, R.id.pwd1, "88888");
        submit.findViewById(R.id.btSubmit).performClick();
        assertEquals("请填写正确的密码(6-20位)。", ShadowToast.getTextOfLatestToast());
        type(submit, R.id.pwd1, "888888");
        type(submit, R.id.pwd2, "888889");
        submit.findViewById(R.id.btSubmit).performClick();
        assertEquals("两次输入密码不相等。", ShadowToast.getTextOfLatestToast());
        type(submit, R.id.pwd2, "888888");
        submit.findViewById(R.id.btSubmit).performClick();
        opened(LoginActivity.class);
        assertEquals("888888", StandInServer.state().userByPhone(UNBOUND).getString("pwd"));
    }

    /** A7: old, new and repeated password change it; the user is signed out to login. */
    @Test
    public void a7ModifyPasswordThenLogout() {
        signIn();
        ModifyPasswordActivity modify = Robolectric.setupActivity(ModifyPasswordActivity.class);
        type(modify, R.id.oldPwd, PASSWORD);
        type(modify, R.id.newPwd, "777777");
        type(modify, R.id.sure_newPwd, "777777");
        modify.findViewById(R.id.submit).performClick();
        // Success signs the user out and opens login, with the success toast.
        opened(LoginActivity.class);
        assertEquals("密码修改成功,请重新登录.", ShadowToast.getTextOfLatestToast());
        assertEquals("777777", StandInServer.state().userByPhone(PHONE).getString("pwd"));
        assertEquals("", UserDataCache.getInstance().getAccount());
    }

    /** A7 rules: the new password must be repeated; a wrong old password is refused and keeps the user in. */
    @Test
    public void a7ModifyPasswordChecks() {
        signIn();
        ModifyPasswordActivity modify = Robolectric.setupActivity(ModifyPasswordActivity.class);
        // The old password's length is checked first; "12345" is one character short.
        type(modify, R.id.oldPwd, "12345");
        modify.findViewById(R.id.submit).performClick();
        assertEquals("请填写正确的密码(6-20位)。", ShadowToast.getTextOfLatestToast());
        // "000000" passes the length check but is wrong. The mismatched repeat is caught locally,
        // before the request is sent.
        type(modify, R.id.oldPwd, "000000");
        type(modify, R.id.newPwd, "777777");
        type(modify, R.id.sure_newPwd, "777778");
        modify.findViewById(R.id.submit).performClick();
        assertEquals("两次填写密码不一致。", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.sure_newPwd, "777777");
        modify.findViewById(R.id.submit).performClick();
        // Only the server refuses the wrong old password; the session and the stored password stay
        // as they were.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PHONE, UserDataCache.getInstance().getAccount());
        assertEquals(PASSWORD, StandInServer.state().userByPhone(PHONE).getString("pwd"));
    }

    /** A8: an agent id (asked over https) stores the agent's host and keys, later requests are signed with them; "清除" goes back. */
    @Test
    public void a8SelectServerThenClear() {
        SelectServerActivity select = Robolectric.setupActivity(SelectServerActivity.class);
        select.findViewById(R.id.submit).performClick();
        // An empty id is refused without a request.
        assertEquals("请输入认证ID", ShadowToast.getTextOfLatestToast());
        type(select, R.id.text, "9");
        select.findViewById(R.id.submit).performClick();
        // The server does not know id 9 and answers with the unknown-id toast.
        waitFor(() -> "认证ID不存在".equals(ShadowToast.getTextOfLatestToast()));
        type(select, R.id.text, "2");
        select.findViewById(R.id.submit).performClick();
        // A known id finishes the screen once the agent's host and keys are stored.
        waitFor(select::isFinishing);
        assertEquals("选服成功", ShadowToast.getTextOfLatestToast());
        // The http log tag records request URLs, which shows the agent lookup went out over https.
        assertTrue(ShadowLog.getLogsForTag("http").stream().anyMatch(l -> l.msg.startsWith("https://agent.server.example/")));
        assertEquals("http://home.example:7979", HttpRequest.getInstance().getApiDomain());
        assertEquals("tormeria-south", PrefersUtil.getSingle().getStrValue("appKey"));
        assertEquals("话费通华南", PrefersUtil.getSingle().getStrValue("clientName"));
        // Signing in after the switch checks that requests made with the agent's keys are
        // accepted.
        signIn();
        // Clearing puts the default API domain back and empties appKey.
        Robolectric.setupActivity(SelectServerActivity.class).findViewById(R.id.clearSelect).performClick();
        assertEquals("http://home.example", HttpRequest.getInstance().getApiDomain());
        assertEquals("", PrefersUtil.getSingle().getStrValue("appKey"));
    }

    /** A9: "退出" in Settings forgets the account, signs SIP out and opens login, which then stays. */
    @Test
    public void a9LogoutFromSettings() {
        signIn();
        assertEquals(PHONE, sipUser());
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.logout).performClick();
        Intent intent = opened(LoginActivity.class);
        // CLEAR_TASK removes the screens beneath login.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        assertEquals("", UserDataCache.getInstance().getAccount());
        assertEquals("", UserDataCache.getInstance().getUserInfo().user.id);
        assertNull(sipUser());
        // A fresh login screen stays open when no account is cached.
        assertFalse(Robolectric.setupActivity(LoginActivity.class).isFinishing());
    }

    /** A10: a silent re-login stores the server's user data and broadcasts update_login_data; a refused one neither. */
    @Test
    public void a10RefreshStoresUserAndBroadcasts() {
        signIn();
        // Changed only on the server, so the new nick can reach the app only through the refresh.
        StandInServer.state().userByPhone(PHONE).put("nick", "新昵称");
        AtomicReference<Intent> update = new AtomicReference<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update.set(intent);
            }
        }, new IntentFilter(UserDataCache.UPDATE_LOGIN_DATA));
        Activity activity = Robolectric.setupActivity(SettingActivity.class);
        UserDataCache.getInstance().refreshData(activity);
        waitFor(() -> update.get() != null);
        assertEquals("新昵称", UserDataCache.getInstance().getUserInfo().user.nick);

        // Cleared so that only a broadcast from the second refresh could count.
        update.set(null);
        // Changing the server password makes the cached credentials fail, so the silent re-login
        // is refused.
        StandInServer.state().userByPhone(PHONE).put("pwd", "999999");
        AtomicReference<HttpResult<UserLoginInfo>> refused = new AtomicReference<>();
        UserDataCache.getInstance().refreshData(activity, new HttpCallBackListener<UserLoginInfo>() {
            @Override
            public void onBack(HttpResult<UserLoginInfo> result) {
                refused.set(result);
            }
        });
        waitFor(() -> refused.get() != null);
        // The refusal reaches the callback with code 0 and sends no update broadcast.
        assertEquals(0, refused.get().code);
        assertNull(update.get());
    }

    private static String smsCode(String phone) {
        // Codes are stored per phone in the server's sms area; null until a code has been sent to
        // that phone.
        return StandInServer.state().area("sms").getString(phone);
    }

    /** The SIP account the SIP module holds now (the stand-in engine keeps it), or null when signed out. */
    private static String sipUser() {
        try {
            // getDeclaredField looks only at the runtime class of the dial module's object, so
            // username must be declared on that class itself.
            Field f = ModuleManager.getInstance().getDialCall().getClass().getDeclaredField("username");
            f.setAccessible(true);
            return (String) f.get(ModuleManager.getInstance().getDialCall());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
