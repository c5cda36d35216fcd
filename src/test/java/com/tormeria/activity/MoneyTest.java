/*
 * Checks the money screens against StandInServer's wallet and card areas. Tests sign in or act
 * signed out, open the More tab, WalletActivity, RechargeActivity or PayActivity, and compare
 * shown text, toasts, dialogs and opened intents with the server state they change. The static
 * helpers at the end are shared with the package's other tests: wallet and card return live server
 * JSON that tests edit or inspect, pay fills and submits the card form, and openTab returns the
 * main screen with a tab already tapped.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.R;
import com.tormeria.ServerTest;
import com.tormeria.data.cache.UserDataCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The money jobs M1-M5: balance, wallet, card recharge, online recharge and pay pages. */
public class MoneyTest extends ServerTest {

    /** M1: the More tab shows what the unexpired wallet items hold; "refresh" asks again. */
    @Test
    public void m1MoreTabShowsBalance() {
        signIn();
        MainActivity main = openTab(R.id.more);
        TextView balance = main.findViewById(R.id.balanceTV);
        // Raising the index-2 item to 20 lifts the total from 12.5 to 22.5, so that item counts
        // toward the balance and held 10 before.
        waitFor(() -> "12.5元".equals(balance.getText().toString()));
        wallet().getJSONObject(2).put("balance", 20);
        main.findViewById(R.id.refresh).performClick();
        waitFor(() -> "22.5元".equals(balance.getText().toString()));
    }

    /** M2: the wallet lists amount, minutes and expiry of each item; the empty note goes when a pull brings items. */
    @Test
    public void m2WalletListsItems() {
        signIn();
        // The items are copied aside and the live array is emptied before the screen opens, so the
        // first load finds nothing and shows the empty view; restoring the items and pulling is
        // what must hide it.
        JSONArray items = (JSONArray) wallet().clone();
        wallet().clear();
        WalletActivity activity = Robolectric.setupActivity(WalletActivity.class);
        View empty = activity.findViewById(R.id.emptyView);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        wallet().addAll(items);
        pull(activity.findViewById(R.id.swipeRefresh));
        ListView list = activity.findViewById(R.id.listView);
        // Two rows appear, while the used-card test asserts three items in this wallet, so one
        // item is left out of the list.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
        View paid = list.getAdapter().getView(0, null, list);
        assertEquals("充值金额", text(paid, R.id.title));
        assertEquals("¥10.0", text(paid, R.id.money));
        assertEquals("约66分钟", text(paid, R.id.time));
        assertEquals("2099-06-30 到期", text(paid, R.id.expired));
        assertEquals("无限制", text(list.getAdapter().getView(1, null, list), R.id.time));
    }

    /** M3: a valid unused card credits the phone's wallet; the alert leads to login. */
    @Test
    public void m3CardRechargeCreditsWallet() {
        signIn();
        RechargeActivity recharge = Robolectric.setupActivity(RechargeActivity.class);
        assertEquals(PHONE, text(recharge.getWindow().getDecorView(), R.id.card_phone));
        pay(recharge, PHONE, "80000001", "246810");
        waitFor(() -> recharge.alertDialog != null && recharge.alertDialog.isShowing());
        assertEquals("充值成功，50元已到账", text(recharge.alertDialog.getWindow().getDecorView(), R.id.dialog_content));
        recharge.alertDialog.findViewById(R.id.btn_comfirm).performClick();
        opened(LoginActivity.class);
        assertTrue(recharge.isFinishing());
        // The card's 50 is credited to user 10001's wallet, so the balance read afterwards is
        // 65.00.
        assertEquals("65.00", balance());
    }

    /** M3: each field check stops the recharge with its own message; nothing reaches the server. */
    @Test
    public void m3FieldChecks() {
        RechargeActivity recharge = Robolectric.setupActivity(RechargeActivity.class);
        // Each case breaks one rule: an empty phone, a ten-digit phone, a three-digit card number,
        // and a 21-character password. The toast is read right after each tap.
        String[][] cases = {{"", "80000001", "246810", "请先填写手机号码、充值卡卡号、充值卡密码。"},
                {"1380000000", "80000001", "246810", "请输入正确的手机号码。"},
                {PHONE, "800", "246810", "请输入正确的卡号。"},
                {PHONE, "80000001", "123456789012345678901", "请输入正确的卡号密码。"}};
        for (String[] c : cases) {
            pay(recharge, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Runs work posted to the main thread, so a request started by any tap would have had its
        // turn before the card is checked as unused.
        ShadowLooper.idleMainLooper();
        assertFalse(card("80000001").getBooleanValue("used"));
    }

    /** M3: a used card is refused with the server's message. */
    @Test
    public void m3UsedCardIsRefused() {
        RechargeActivity recharge = Robolectric.setupActivity(RechargeActivity.class);
        pay(recharge, PHONE, "80000000", "112233");
        waitFor(() -> "该充值卡已被使用".equals(ShadowToast.getTextOfLatestToast()));
        // The wallet still holds three items, so the refusal credited nothing.
        assertEquals(3, wallet().size());
    }

    /** M3: a phone not bound yet goes to binding (A5) and keeps the card for later. */
    @Test
    public void m3UnboundPhoneGoesToBinding() {
        // With the phone's user marked unbound, the recharge goes to binding with the phone and
        // user id 10001 as extras and leaves the card unused.
        StandInServer.state().userByPhone(PHONE).put("isBinded", false);
        RechargeActivity recharge = Robolectric.setupActivity(RechargeActivity.class);
        pay(recharge, PHONE, "80000001", "246810");
        Intent bind = opened(ValidateNewActivity.class);
        assertEquals(PHONE, bind.getStringExtra("phone"));
        assertEquals("10001", bind.getStringExtra("userId"));
        assertFalse(card("80000001").getBooleanValue("used"));
    }

    /** M3: a phone without an account gets one (code 3); it signs in with the card password. */
    @Test
    public void m3UnknownPhoneGetsAccount() {
        RechargeActivity recharge = Robolectric.setupActivity(RechargeActivity.class);
        // This phone has no account, so a successful recharge offers to sign in, and the card
        // password then works as the new account's login password.
        pay(recharge, "13900000009", "80000002", "135790");
        waitFor(() -> recharge.alertDialog != null && recharge.alertDialog.isShowing());
        assertEquals("恭喜您充值成功，是否直接登入", text(recharge.alertDialog.getWindow().getDecorView(), R.id.dialog_content));
        recharge.alertDialog.findViewById(R.id.btn_comfirm).performClick();
        opened(LoginActivity.class);
        LoginActivity.doLogin(Robolectric.setupActivity(LoginActivity.class), "13900000009", "135790");
        waitFor(() -> "13900000009".equals(UserDataCache.getInstance().getAccount()));
    }

    /** M4: "账户充值" opens the recharge page of the signed-in phone. */
    @Test
    public void m4AcctRechargeOpensRechargePage() {
        signIn();
        MainActivity main = openTab(R.id.more);
        main.findViewById(R.id.acctRecharge).performClick();
        Intent web = opened(WebViewActivity.class);
        assertEquals("账户充值", web.getStringExtra("title"));
        assertEquals("http://home.example/app/recharge/1/" + PHONE, web.getStringExtra("url"));
    }

    /** M5: the pay screen loads the page of client_pay_url. */
    @Test
    public void m5PayScreenLoadsClientPayUrl() {
        String url = "http://home.example/app/pay/1/" + PHONE + "?amount=50";
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("client_pay_url", url)).setup().get();
        com.tencent.smtt.sdk.WebView web = pay.findViewById(R.id.pay_webview);
        assertEquals(url, web.getUrl());
    }

    // ---- helpers shared by the tests of this package

    static JSONArray wallet() {
        // Wallets are keyed by user id, and 10001 is the id of the test phone's user. The live
        // array is returned, so edits reach the server.
        return StandInServer.state().area("wallets").getJSONArray("10001");
    }

    static JSONObject card(String number) {
        // Cards are keyed by card number; the returned object is live, so its used flag shows what
        // a recharge did.
        return StandInServer.state().area("cards").getJSONObject(number);
    }

    static void pay(RechargeActivity recharge, String phone, String card, String pwd) {
        ((TextView) recharge.findViewById(R.id.card_phone)).setText(phone);
        ((TextView) recharge.findViewById(R.id.card_number)).setText(card);
        ((TextView) recharge.findViewById(R.id.card_password)).setText(pwd);
        recharge.findViewById(R.id.bt_card_pay).performClick();
    }

    /** The main screen with the tab of this id tapped. */
    static MainActivity openTab(int tab) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(tab).performClick();
        // Idling the main looper lets the tab switch and its posted work finish before callers
        // look up views.
        ShadowLooper.idleMainLooper();
        return main;
    }
}
