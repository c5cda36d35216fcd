/*
 * Drives the agent's side of the merchant module against the server state that StandInServer
 * holds: login and its session cookie, the seller centre and its links to the oem web pages, the
 * paged shop list with edit and delete, the shop list that leads to coupon screens, logout, and
 * the older merchant home. Most tests enter through merchantLogin or sellerCenter from the base
 * class. They then check either the next started Intent or the server's lists after the app's
 * request. Server lists are changed before a screen is set up, since each screen requests its data
 * on creation.
 */
package com.tormeria.activity.merchant;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tormeria.R;
import com.tormeria.activity.WebViewChooseImgActivity;
import com.tormeria.activity.merchant.bean.MyShopBean;
import com.tormeria.util.SharePreferce;
import com.zbar.zxing.QrCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent's merchant jobs: B1, B3-B10, B13, B18, B20. */
public class SellerCenterTest extends MerchantTestBase {

    /** B1: the agent signs in; the session cookie and the account are kept and the seller centre opens. */
    @Test
    public void b1AgentLoginKeepsSessionAndOpensSellerCenter() {
        Intent next = merchantLogin(R.id.system_login, AGENT, AGENT_PWD);
        assertEquals(SellerCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AGENT, next.getStringExtra("manager"));
        String cookie = SharePreferce.getInstance(RuntimeEnvironment.getApplication()).getString("MERCHANT_LOGIN_SIGN");
        // The cookie is stored as "JSESSIONID=<id>". Stripping the prefix gives the key under
        // which the server's sessions area must map to the agent's account.
        assertEquals(AGENT, StandInServer.state().area("sessions").getString(cookie.replace("JSESSIONID=", "")));
    }

    /** B1: empty fields are not sent; a wrong password shows the server's message and stays. */
    @Test
    public void b1LoginNeedsBothFieldsAndTheRightPassword() {
        MerchantLoginActivity login = Robolectric.setupActivity(MerchantLoginActivity.class);
        // Both fields are still empty, so the click must end in the local toast without any
        // request being sent.
        login.findViewById(R.id.system_login).performClick();
        assertEquals("账号或密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_account, AGENT);
        type(login, R.id.et_pwd, "000000");
        login.findViewById(R.id.system_login).performClick();
        waitForToast("用户名或密码错误");
        // The screen must stay open after the server's refusal; only a successful login finishes
        // it.
        assertFalse(login.isFinishing());
    }

    /** B3: the seller centre shows the agent's nick name, name and balance. */
    @Test
    public void b3SellerCenterShowsAgent() {
        SellerCenterActivity c = sellerCenter();
        // The view with id balance holds the agent's account name, while money holds the formatted
        // amount.
        assertEquals(AGENT, text(c, R.id.balance));
        assertEquals("金额：1280.5元", text(c, R.id.money));
        c.findViewById(R.id.ic_scan).performClick();
        assertEquals(QrCodeActivity.class.getName(), next(c).getComponent().getClassName());
    }

    /** B3: a session the server no longer knows gets its message; without the agent's profile its pages do not open. */
    @Test
    public void b3StaleSessionShowsServerMessage() {
        // "gone" is a session id the server does not know, and the manager extra is passed
        // straight in, so the centre opens without a login.
        SharePreferce.getInstance(RuntimeEnvironment.getApplication()).setCache("MERCHANT_LOGIN_SIGN", "JSESSIONID=gone");
        SellerCenterActivity c = Robolectric.buildActivity(SellerCenterActivity.class,
                new Intent().putExtra("manager", AGENT)).setup().get();
        waitForToast("登录已失效，请重新登录");
        // Without the profile, none of these three pages has the ids it needs, and the assertion
        // below proves no click started anything.
        for (int id : new int[]{R.id.rl_set_ads, R.id.rl_set_page, R.id.rl_manage_charge}) {
            c.findViewById(id).performClick();
        }
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    /** B4-B8: the oem pages open in the web screen with the agent's ids and session, the cookie set for them. */
    @Test
    public void b4b8OemPagesOpenWithSession() {
        SellerCenterActivity c = sellerCenter();
        // Splitting "JSESSIONID=<id>" on "=" and taking index 1 gives the bare id that the page
        // URLs carry.
        String sid = SharePreferce.getInstance(c).getString("MERCHANT_LOGIN_SIGN").split("=")[1];
        // managerId 7 and agentId 1 are the ids the agent's profile is expected to hold. The pay
        // and refer pages carry no ids and no session.
        Object[][] pages = {{R.id.rl_set_ads, "AD?managerId=7&sessionId=" + sid},
                {R.id.rl_set_page, "customization?managerId=7&sessionId=" + sid},
                {R.id.rl_manage_charge, "payCard?agentId=1&sessionId=" + sid},
                {R.id.rl_charge_tel, "pay"}, {R.id.rl_charge_history, "refer"}};
        Intent web = null;
        for (Object[] page : pages) {
            c.findViewById((Integer) page[0]).performClick();
            web = next(c);
            assertEquals(WebViewChooseImgActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://home.example/static/oem/index.html#/" + page[1], web.getStringExtra("url"));
        }
        // Opens the last page checked (refer) to confirm the web screen loads exactly that URL and
        // has set the session cookie for it.
        WebViewChooseImgActivity w = Robolectric.buildActivity(WebViewChooseImgActivity.class, web).setup().get();
        String url = web.getStringExtra("url");
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("JSESSIONID=" + sid, CookieManager.getInstance().getCookie(url));
    }

    /** B9: the oem's shops come a page of 15 at a time; a row opens the shop's form. */
    @Test
    public void b9MyShopsArePagedAndOpenForEdit() {
        JSONArray shops = StandInServer.state().list("shops");
        // Clones the first shop until the list holds 16. Whatever the starting count below 16, the
        // last clone is added at size 15, giving id 115 and name 分店15, which row 15 is checked
        // against.
        while (shops.size() < 16) {
            JSONObject s = (JSONObject) shops.getJSONObject(0).clone();
            s.put("id", 100 + shops.size());
            s.put("shopName", "分店" + shops.size());
            shops.add(s);
        }
        MyShopListActivity a = Robolectric.setupActivity(MyShopListActivity.class);
        PullToRefreshListView list = a.findViewById(R.id.listView);
        ListAdapter rows = rows(list.getRefreshableView());
        // The first request returns one page of 15 rows. Pulling up asks for the next page, which
        // holds the single remaining shop.
        waitFor(() -> rows.getCount() == 15);
        pullUp(list);
        waitFor(() -> rows.getCount() == 16);
        View row = rows.getView(15, null, list.getRefreshableView());
        assertEquals("分店15", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.findViewById(R.id.content).performClick();
        Intent edit = next(a);
        assertEquals(AddShopActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("115", ((MyShopBean) edit.getSerializableExtra("MERCHANT_SHOP")).getId());
    }

    /** B10: a confirmed delete removes the shop, and the list is loaded again. */
    @Test
    public void b10DeleteShopReloads() {
        MyShopListActivity a = Robolectric.setupActivity(MyShopListActivity.class);
        PullToRefreshListView list = a.findViewById(R.id.listView);
        ListAdapter rows = rows(list.getRefreshableView());
        // Read before the screen loads, so the counts compared later are relative to the server's
        // list at the start.
        int shops = StandInServer.state().list("shops").size();
        waitFor(() -> rows.getCount() == shops);
        rows.getView(0, null, list.getRefreshableView()).findViewById(R.id.delete_shop).performClick();
        // The confirm button sits in the activity's alertDialog, which the delete button opened.
        a.alertDialog.findViewById(R.id.btn_comfirm).performClick();
        waitFor(() -> rows.getCount() == shops - 1);
        // With the first shop removed, the shop that was second moves to row 0.
        assertEquals("街角书店", ((MyShopBean) rows.getItem(0)).getShopName());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /** B13: the shops with their coupon counts; a row opens the coupon history (toJump 1) or a new coupon (toJump 2). */
    @Test
    public void b13ShopListOpensCouponScreens() {
        Class<?>[] targets = {SellerCouponHistoryActivity.class, AddCouponActivity.class};
        // Counts shop 1's coupons on the server. Row 0's view with id endTime is expected to show
        // this count.
        long coupons = StandInServer.state().list("coupons").stream().filter(c -> "1".equals(((JSONObject) c).getString("shopId"))).count();
        // A fresh screen is built for each toJump value, so only the target of the click differs
        // between the rounds.
        for (int toJump = 1; toJump <= 2; toJump++) {
            ShopListActivity a = Robolectric.buildActivity(ShopListActivity.class,
                    new Intent().putExtra("toJump", toJump)).setup().get();
            PullToRefreshListView list = a.findViewById(R.id.listView);
            waitFor(() -> rows(list.getRefreshableView()).getCount() == 2);
            assertEquals(String.valueOf(coupons), text(row(list.getRefreshableView(), 0), R.id.endTime));
            // Position 1, not 0, is clicked, and it must lead to shop 1, whose coupon count row 0
            // shows. So the ListView's positions run one ahead of the adapter rows checked above.
            list.getRefreshableView().performItemClick(null, 1, 0);
            Intent next = next(a);
            assertEquals(targets[toJump - 1].getName(), next.getComponent().getClassName());
            assertEquals("1", next.getStringExtra("id"));
        }
    }

    /** B18: logging out of the seller centre goes back to the login screen, which holds the saved account. */
    @Test
    public void b18LogoutBackToLoginWithSavedAccount() {
        SellerCenterActivity c = sellerCenter();
        c.findViewById(R.id.logout).performClick();
        Intent login = next(c);
        // The default of 0 tells a missing extra apart from the -1 that logout sends.
        assertEquals(-1, login.getIntExtra("IS_AUTO_LOGIN", 0));
        assertTrue(c.isFinishing());
        // Built from logout's own Intent, so the login screen fills the fields from the account
        // saved at sign-in.
        MerchantLoginActivity again = Robolectric.buildActivity(MerchantLoginActivity.class, login).setup().get();
        assertEquals(AGENT, text(again, R.id.et_account));
        assertEquals(AGENT_PWD, text(again, R.id.et_pwd));
    }

    /** B20: the old merchant home opens nothing; its logout closes it. */
    @Test
    public void b20OldMerchantHomeOnlyCloses() {
        MerchantMainActivity m = Robolectric.setupActivity(MerchantMainActivity.class);
        for (int id : new int[]{R.id.ads_setting, R.id.custom, R.id.pay, R.id.card, R.id.query}) {
            m.findViewById(id).performClick();
        }
        // None of the five buttons above started a screen, so the list of started activities is
        // still empty.
        assertNull(shadowOf(m).getNextStartedActivity());
        m.findViewById(R.id.logout).performClick();
        assertTrue(m.isFinishing());
    }
}
