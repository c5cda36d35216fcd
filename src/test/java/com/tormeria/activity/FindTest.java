/*
 * Drives the find tab against StandInServer: each test signs in, loads the server's oem config and
 * opens the tab, then taps grid cells, banner pages or module rows and checks which activity
 * intent or dialog follows. findTab holds the setup order and grid finds the FindNewFragment's
 * grid, with openTab borrowed from MoneyTest. F6 edits the config before loading it and mounts the
 * older FindFragment by hand.
 */
package com.tormeria.activity;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.R;
import com.tormeria.ServerTest;
import com.tormeria.activity.seller.NearbySellerListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static com.tormeria.activity.MoneyTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The find-tab jobs F1-F4 and F6 (F5, the nearby-shop list, is tested with the nearby jobs). */
public class FindTest extends ServerTest {

    /** F1: the find tab shows the config's title, LED and first module; each grid type opens its screen. */
    @Test
    public void f1GridOpensFeatures() {
        MainActivity main = findTab();
        FindNewFragment find = fragment(main.getSupportFragmentManager(), FindNewFragment.class);
        assertEquals("发现", ((Toolbar) find.getView().findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("充值卡充值，话费即时到账", text(find.getView(), R.id.ledTextView));
        GridView grid = grid(main);
        // Seven cells; in the order tapped here they lead to the wallet, card recharge, the web
        // recharge page, nearby shops, the call dialog, the guide (index 5, F4) and the url page
        // (index 6, F3).
        assertEquals(7, grid.getAdapter().getCount());
        tapRow(grid, 0);
        opened(WalletActivity.class);
        tapRow(grid, 1);
        opened(RechargeActivity.class);
        tapRow(grid, 2);
        assertEquals("http://home.example/app/recharge/1/" + PHONE, opened(WebViewActivity.class).getStringExtra("url"));
        tapRow(grid, 3);
        opened(NearbySellerListActivity.class);
        // The grant comes before tapping cell 4, so confirming the dialog can go on to an
        // ACTION_CALL intent; the dialog title shows the number and the intent carries it as a
        // tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tapRow(grid, 4);
        assertEquals("4000000000", text(find.alertDialog.getWindow().getDecorView(), R.id.title));
        find.alertDialog.findViewById(R.id.btn_comfirm).performClick();
        assertEquals("tel:4000000000", started(Intent.ACTION_CALL).getDataString());
    }

    /** F2: a banner tap opens its page as "商家推荐". */
    @Test
    public void f2BannerOpensItsPage() {
        MainActivity main = findTab();
        // The ad view's first child is the pager, and the pager's first child is the first banner
        // page, which gets the click.
        ViewGroup pager = (ViewGroup) ((ViewGroup) fragment(main.getSupportFragmentManager(), FindNewFragment.class).getView()
                .findViewById(R.id.ad_view)).getChildAt(0);
        pager.getChildAt(0).performClick();
        Intent web = opened(WebViewActivity.class);
        assertEquals("商家推荐", web.getStringExtra("title"));
        assertEquals("http://www.service.example/", web.getStringExtra("url"));
    }

    /** F3: a "url" feature opens its own page. */
    @Test
    public void f3UrlFeatureOpensItsPage() {
        MainActivity main = findTab();
        tapRow(grid(main), 6);
        Intent web = opened(WebViewActivity.class);
        assertEquals("官方网站", web.getStringExtra("title"));
        assertEquals("http://www.service.example/", web.getStringExtra("url"));
    }

    /** F4: the "guide" feature opens the oem's help page. */
    @Test
    public void f4GuideOpensHelpPage() {
        MainActivity main = findTab();
        tapRow(grid(main), 5);
        Intent web = opened(WebViewActivity.class);
        assertEquals("使用帮助", web.getStringExtra("title"));
        assertEquals("http://home.example/app/1/help", web.getStringExtra("url"));
    }

    /** F6: the older find tab draws every module, each grid working as in F1. */
    @Test
    public void f6OldFindTabShowsAllModules() {
        signIn();
        // The module is appended to the live server config before loadConfig, so the app reads two
        // modules; its only feature, of type money, should lead where F1's first cell does.
        StandInServer.state().oem("1").getJSONObject("config").getJSONObject("find_config").getJSONArray("modules")
                .add(JSONObject.parseObject("{\"title\":\"更多\",\"features\":[{\"type\":\"money\",\"text\":\"钱包\"}]}"));
        loadConfig();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        FindFragment old = new FindFragment();
        // commitNow adds the fragment synchronously, so its view exists for the lookups right
        // after.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, old).commitNow();
        LinearLayout content = old.getView().findViewById(R.id.content);
        // One child per module: child 1 is the appended module, and its grid position 0 is the
        // money feature.
        assertEquals(2, content.getChildCount());
        tapRow((GridView) content.getChildAt(1).findViewById(R.id.gridView), 0);
        opened(WalletActivity.class);
    }

    /**
     * Sign-in and the config load come before the main screen is built, so the tab is drawn from
     * the server's current config.
     */
    private static MainActivity findTab() {
        signIn();
        loadConfig();
        return openTab(R.id.find);
    }

    private static GridView grid(MainActivity main) {
        return fragment(main.getSupportFragmentManager(), FindNewFragment.class).getView().findViewById(R.id.gridView);
    }
}
