/*
 * Exercises the app's start path against the server state that StandInServer holds. It covers the
 * Application's request setup, the splash screen's exits (login after its delay, main for a saved
 * account, the ad's web page), the config and taoke ids that the start fetches and stores, the
 * login and main screens that read that config, the main screen's tabs across recreation, and the
 * guide. Server state and local caches are changed before the first activity is set up, because
 * the splash screen reads them while it starts. Results are read from the caches or from the next
 * started Intent.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.BaseApplication;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.ServerTest;
import com.tormeria.activity.tbk.ShopFragment;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.PrefersUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start jobs S1-S6. */
public class StartTest extends ServerTest {

    /** S1: the app's start installs the signed base params, so a {host} request is answered. */
    @Test
    public void s1AppStartSignsRequests() {
        // Robolectric must have created the app's own Application class, since that class is what
        // sets up the signed request parameters tested here.
        assertTrue(BaseApplication.appContext instanceof EcallApp);
        // Holds the result handed to the callback, so the waitFor lambda can see it; the anonymous
        // class cannot assign a plain local variable.
        AtomicReference<HttpResult<AppConfigInfo>> answer = new AtomicReference<>();
        HttpRequest.getInstance().post("/api/init", new HashMap<String, String>(), new HttpCallBackListener<AppConfigInfo>() {
            @Override
            public void onBack(HttpResult<AppConfigInfo> res) {
                answer.set(res);
            }
        });
        waitFor(() -> answer.get() != null);
        // Code 1 together with the config's service phone shows the request was accepted and its
        // answer parsed into AppConfigInfo.
        assertEquals(1, answer.get().code);
        assertEquals("4000000000", answer.get().data.service_phone);
    }

    /** S2: a new install goes on to login once the splash wait is over. */
    @Test
    public void s2NewInstallGoesToLogin() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Advances the main looper by three seconds so the splash screen's delayed start can run
        // before the Intent is read.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** S2: with a saved account "tomain" skips the wait and opens the main screen. */
    @Test
    public void s2SavedAccountSkipsToMain() {
        // The account is stored before the splash screen is created, so the screen sees it from
        // its first frame.
        UserDataCache.getInstance().setAccount("13800000001");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        splash.findViewById(R.id.tomain).performClick();
        // Runs the work the click posted before the next started Intent is read.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    /** S2: a tapped welcome ad opens the ad's page in the web screen. */
    @Test
    public void s2WelcomeAdTapOpensPage() {
        AppConfigInfo config = new AppConfigInfo();
        AppConfigInfo.AdImg ad = new AppConfigInfo.AdImg();
        ad.img = "http://home.example/ad/welcome.png";
        ad.url = "http://home.example/ad/page";
        config.ad_config.welcome.add(ad);
        // Both the object and its JSON string go into AppCache before setup, because the splash
        // screen picks its welcome ad while it is created.
        AppCache.getInstance().setAppConfigInfo(config, com.alibaba.fastjson.JSON.toJSONString(config));
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        splash.findViewById(R.id.iv_welcome).performClick();
        Intent web = next(splash);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ad.url, web.getStringExtra("url"));
    }

    /** S3, S4: the start stores the app config and the taoke ids that the server holds for the oem. */
    @Test
    public void s3s4StartStoresConfigAndTaokeIds() {
        // Edits oem "1" on the server before the splash screen starts, so the values the start
        // fetches are the edited ones.
        JSONObject oem = StandInServer.state().oem("1");
        oem.getJSONObject("config").put("service_phone", "4001234567");
        oem.getJSONObject("taoke").put("pid", "mm_1_2_3");
        Robolectric.setupActivity(SplashActivity.class);
        // Waits on both values, since the config and the taoke ids arrive separately and either
        // one can land first.
        waitFor(() -> "mm_1_2_3".equals(PrefersUtil.getSingle().getStrValue("tk_pid"))
                && "4001234567".equals(AppCache.getInstance().getAppConfigInfo().service_phone));
        assertEquals("1", PrefersUtil.getSingle().getStrValue("oemId"));
        // "300" is not set in this test; it comes from the taoke data the server already holds for
        // oem "1".
        assertEquals("300", PrefersUtil.getSingle().getStrValue("tk_adzoneid"));
    }

    /** S3: regAble=false hides "free register" on the login screen; find_config names the find tab. */
    @Test
    public void s3ConfigIsUsedByTheScreens() {
        JSONObject config = StandInServer.state().oem("1").getJSONObject("config");
        config.put("regAble", false);
        config.getJSONObject("find_config").put("title", "精选");
        Robolectric.setupActivity(SplashActivity.class);
        // LoginActivity reads regAble when it is created, so the login screen is opened only after
        // the cache reflects the edited config.
        waitFor(() -> !AppCache.getInstance().getAppConfigInfo().regAble);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(View.GONE, login.findViewById(R.id.free_regist).getVisibility());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("精选", ((TextView) main.findViewById(R.id.find_txt)).getText().toString());
    }

    /** S5: the main screen opens on the shop tab and switches tabs; recreated, it keeps the tab and shows one. */
    @Test
    public void s5MainOpensOnShopAndSwitchesTabs() {
        signIn();
        // Built with a controller, not setupActivity, so the same screen can be recreated further
        // down.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        for (int id : new int[]{R.id.main, R.id.call_log, R.id.contacts, R.id.find, R.id.more}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ShopFragment);
        main.findViewById(R.id.more).performClick();
        // Runs the pending fragment transaction from the tab click before the fragment is looked
        // up.
        ShadowLooper.idleMainLooper();
        MoreFragment more = fragment(main.getSupportFragmentManager(), MoreFragment.class);
        assertNotNull(more);
        assertTrue(more.isVisible());
        // After recreation, the More tab label still in colorPrimary shows the selected tab
        // survived the restore.
        main = screen.recreate().get();
        assertEquals(main.getResources().getColor(R.color.colorPrimary), ((TextView) main.findViewById(R.id.more_txt)).getCurrentTextColor());
        main.findViewById(R.id.find).performClick();
        ShadowLooper.idleMainLooper();
        // Exactly one visible fragment means the fragments restored by recreation do not stay
        // visible beside the newly chosen tab.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count());
    }

    /** S6: the guide opens when started and goes on to login without an account. */
    @Test
    public void s6GuideOpens() {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.guide_pager);
        // Moves to the last page, for example item 2 of 3, before the enter button is clicked.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        guide.findViewById(R.id.guide_enter).performClick();
        assertEquals(LoginActivity.class.getName(), next(guide).getComponent().getClassName());
    }
}
