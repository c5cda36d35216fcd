/*
 * Robolectric tests of the shop tab and its channel pages, each run against the data in
 * StandInServer's state. A test first edits that state or the shop cache, then creates the screen
 * with openMain or host. It then waits with waitFor until the asynchronous load has filled an
 * adapter, and checks titles, rows and the Intents that clicks start, read back through next.
 * Edits come before the screen that loads them is created, as t25 does when it builds a second
 * fragment. The static helpers at the end find the main grid, walk view trees depth first, and
 * give a view a size and a touch drag.
 */
package com.tormeria.activity.tbk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.R;
import com.tormeria.ServerTest;
import com.tormeria.activity.MainActivity;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.tbk.bean.Cls;
import com.tormeria.activity.tbk.bean.Item;
import com.tormeria.activity.view.MyGridView;
import com.tormeria.activity.weight.HeaderGridView;
import com.tormeria.activity.weight.PullToRefreshGridView;
import com.tormeria.util.PrefersUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop tab and its channels: T1-T4, T6, T7 and the old shop home T25. */
public class ShopTest extends ServerTest {

    /** T1: the shop tab shows one tab per channel of the server, the page each type needs, and caches them. */
    @Test
    public void t1ShopTabShowsChannelsAndCachesThem() {
        // a channel of a type the app has no page for gets no tab
        StandInServer.state().area("shop").getJSONArray("channels").add(1,
                new JSONObject().fluentPut("text", "直播").fluentPut("displayType", "live"));
        MainActivity main = openMain();
        ViewPager pager = main.findViewById(R.id.movies_viewpager);
        // Four tabs are expected although a channel was just added: the live channel gets no tab
        // at all, and title 1 being 淘宝好物 rather than 直播 confirms it was skipped, not shown empty.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("首页", pager.getAdapter().getPageTitle(0));
        assertEquals("淘宝好物", pager.getAdapter().getPageTitle(1));
        assertEquals("活动", pager.getAdapter().getPageTitle(3));
        // The cast ties the test to TitleFragmentPagerAdapter; getItem gives the fragment class
        // each channel's display type was mapped to.
        TitleFragmentPagerAdapter adapter = (TitleFragmentPagerAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0) instanceof MainPageFragment);
        assertTrue(adapter.getItem(1) instanceof ItemsPageFragment);
        assertTrue(adapter.getItem(2) instanceof ItemsPageFragment);
        assertTrue(adapter.getItem(3) instanceof WebFragment);
        // Only the presence of the tbk_main id in the cached string is checked, not any particular
        // layout of the stored text.
        assertTrue(main.getSharedPreferences("v2_tbk_shop_file", Context.MODE_PRIVATE)
                .getString("v2_tbk_shop_string", "").contains("tbk_main"));
        main.findViewById(R.id.tbkSearch).performClick();
        assertEquals(SearchActivity.class.getName(), next(main).getComponent().getClassName());
    }

    /** T1: tabs bound from the cache stay when the server's page has no channels; that page is cached. */
    @Test
    public void t1CachedTabsStayWhenServerHasNoChannels() {
        // commit writes the cache synchronously before MainActivity exists, so the tabs are first
        // bound from these two old channels.
        RuntimeEnvironment.getApplication().getSharedPreferences("v2_tbk_shop_file", Context.MODE_PRIVATE).edit()
                .putString("v2_tbk_shop_string", "{\"title\":\"商城\",\"list\":[{\"text\":\"旧活动\","
                        + "\"displayType\":\"url\",\"url\":\"http://shop.example/page/old.html\"},"
                        + "{\"text\":\"旧分类\",\"displayType\":\"page\",\"id\":\"tbk_all\"}]}").commit();
        StandInServer.state().area("shop").put("channels", new JSONArray());
        MainActivity main = openMain();
        // The wait ends once 旧活动 leaves the cached string, that is once the server's empty page
        // has replaced the cache; only after that do the tab checks show the cached tabs outlived
        // the update.
        waitFor(() -> !main.getSharedPreferences("v2_tbk_shop_file", Context.MODE_PRIVATE)
                .getString("v2_tbk_shop_string", "").contains("旧活动"));
        ViewPager pager = main.findViewById(R.id.movies_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("旧活动", pager.getAdapter().getPageTitle(0));
    }

    /** T2: new clipboard text asks to search it; the chosen platform's results open and the text joins the history; newer text asks again. */
    @Test
    public void t2NewClipboardTextAsksToSearch() {
        // The clipboard is filled before the activity is built, so the dialog is expected right
        // after setup.
        clip("蓝牙耳机");
        signIn();
        // buildActivity keeps the controller, unlike setupActivity in openMain, so the same
        // instance can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(main.alertDialog.isShowing());
        assertEquals("蓝牙耳机", ((TextView) main.alertDialog.findViewById(R.id.dialog_content)).getText().toString());
        main.alertDialog.findViewById(R.id.btn_two).performClick();
        Intent search = next(main);
        assertEquals(ShopSearchItemsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("蓝牙耳机", search.getStringExtra("q"));
        assertEquals("2", search.getStringExtra("platform"));
        assertFalse(main.alertDialog.isShowing());
        assertEquals("蓝牙耳机", PrefersUtil.getSingle().getStrValue("tbk_q"));
        // Only pause and resume run after the new clip, with no fresh create, so the dialog
        // reappearing shows the clipboard is checked again on resume.
        clip("保温杯");
        controller.pause().resume();
        assertTrue(main.alertDialog.isShowing());
    }

    /** T3: the main channel shows its modules and the first list_grid module's items; an item opens its detail. */
    @Test
    public void t3MainPageShowsModulesAndItems() {
        // Item 0 gets a volume of 0, the item without sales that the recycled cell check below
        // relies on.
        StandInServer.state().list("tbkItems").getJSONObject(0).put("volume", "0");
        HeaderGridView grid = mainPage(openMain());
        // The count is written as 2 + 2: getView(0) returns the header and the click at position 2
        // opens an item, so the two items sit at positions 2 and 3 after two header positions.
        waitFor(() -> grid.getAdapter().getCount() == 2 + 2);
        List<String> header = texts(grid.getAdapter().getView(0, null, grid));
        assertTrue(header.containsAll(Arrays.asList("淘宝、天猫、京东、拼多多，内部优惠券天天领", "分类", "热卖新品", "为你推荐")));
        assertEquals(7, find(grid.getAdapter().getView(0, null, grid), MyGridView.class).get(0).getAdapter().getCount());
        assertEquals("运动鞋", ((Item) grid.getAdapter().getItem(3)).getTitle());
        // a cell that showed an item without sales shows the next one's sales
        View cell = grid.getAdapter().getView(3, grid.getAdapter().getView(2, null, grid), grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.volume).getVisibility());
        grid.performItemClick(null, 2, 0);
        Intent detail = next((Activity) grid.getContext());
        assertEquals(ItemNewActivity.class.getName(), detail.getComponent().getClassName());
        // ItemNewActivity gets NUM_IID as a String, while ItemActivity in T6 and T25 gets a long;
        // getLongExtra on a String extra gives the default 0, and getStringExtra on a long gives
        // null.
        assertEquals("600000", detail.getStringExtra("NUM_IID"));
        assertFalse(detail.hasExtra("ID"));
    }

    /** T4: the buttons of the main channel open the screen their jump type names. */
    @Test
    public void t4MainPageButtonsOpenTheirScreens() {
        HeaderGridView grid = mainPage(openMain());
        // find stops at the first matching view on each branch, and get(0) takes the first one met
        // depth first, the header's button grid.
        MyGridView buttons = find(grid.getAdapter().getView(0, null, grid), MyGridView.class).get(0);
        Activity main = (Activity) grid.getContext();
        buttons.performItemClick(null, 0, 0);
        Intent page = next(main);
        assertEquals(ShopPageTypeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("tbk_cate_1", page.getStringExtra("CATEID"));
        assertEquals("好物精选", page.getStringExtra("NAME"));
        // Positions 0 and 2 both open category pages and differ only in CATEID, tbk_cate_1 against
        // tm_cate_3; positions 1 and 4 are not clicked.
        buttons.performItemClick(null, 2, 0);
        assertEquals("tm_cate_3", next(main).getStringExtra("CATEID"));
        buttons.performItemClick(null, 3, 0);
        Intent cls = next(main);
        assertEquals(TbkClsActivity.class.getName(), cls.getComponent().getClassName());
        assertEquals("tbk", cls.getStringExtra("CID"));
        buttons.performItemClick(null, 5, 0);
        assertEquals(ShopSecActivity.class.getName(), next(main).getComponent().getClassName());
        buttons.performItemClick(null, 6, 0);
        Intent web = next(main);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://shop.example/page/help.html", web.getStringExtra("url"));
    }

    /** T6: a "page" channel lists its items sorted by coupon, then by sales both ways; a row opens the old detail. */
    @Test
    public void t6PageChannelListsSortedItems() {
        MainActivity main = openMain();
        ViewPager pager = main.findViewById(R.id.movies_viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        // Selecting position 1 and idling the main looper lets the pager create and attach that
        // page's fragment before instantiateItem is used to reach its view.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        ListView list = page.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("运动鞋", ((Item) list.getAdapter().getItem(0)).getTitle());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("可抵扣：10元"));
        SwipeRefreshLayout refresh = page.findViewById(R.id.swipeRefresh);
        // The wait on isRefreshing assumes each tap reloads through the swipe refresh; the first
        // tap puts 纯棉短袖T恤 first.
        page.findViewById(R.id.volumeLayout).performClick();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals("纯棉短袖T恤", ((Item) list.getAdapter().getItem(0)).getTitle());
        // A second tap reverses the sales order; with two items that swaps them, so 运动鞋 is first
        // again.
        page.findViewById(R.id.volumeLayout).performClick();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals("运动鞋", ((Item) list.getAdapter().getItem(0)).getTitle());
        list.performItemClick(null, 1, 0);
        Intent detail = next(main);
        assertEquals(ItemActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(600000L, detail.getLongExtra("NUM_IID", 0));
    }

    /** T6: a full page lets a drag at the list's end load the next page, which is added below. */
    @Test
    public void t6FullPageLoadsNextAtEnd() {
        JSONArray items = StandInServer.state().list("tbkItems");
        // Fifteen copies of item 0, with ids 610001 to 610015, give the channel more items than
        // one page holds.
        for (int i = 1; i <= 15; i++) {
            items.add(((JSONObject) items.getJSONObject(0).clone()).fluentPut("numIid", 610000 + i));
        }
        ItemsPageFragment f = ItemsPageFragment.newInstance("page", "tbk_all");
        host(f);
        ListView list = f.getView().findViewById(R.id.listView);
        // The first load stops at 16 rows, one full page, leaving one row for the next page.
        waitFor(() -> list.getAdapter().getCount() == 16);
        View refresh = f.getView().findViewById(R.id.swipeRefresh);
        // Without layout the hosted view has zero size, and dragUp, which places its points from
        // getHeight, would not travel up the list.
        layout(refresh);
        dragUp(refresh);
        // The next page adds one row, 610015, at index 16 below the first sixteen rather than
        // replacing them.
        waitFor(() -> list.getAdapter().getCount() == 17);
        assertEquals(610015L, (long) ((Item) list.getAdapter().getItem(16)).getNumIid());
    }

    /** T7: a "url" channel shows its page. */
    @Test
    public void t7UrlChannelShowsItsPage() {
        MainActivity main = openMain();
        ViewPager pager = main.findViewById(R.id.movies_viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        // Selecting the url channel and idling lets its WebFragment create the WebView and load
        // the channel's url, which the Robolectric shadow records.
        pager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        WebView web = ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView().findViewById(R.id.web_view);
        assertEquals("http://shop.example/page/activity.html", shadowOf(web).getLastLoadedUrl());
    }

    /** T25: the old shop home shows the led, the categories and the best sellers; they open their screens. */
    @Test
    public void t25OldShopHomeShowsCategoriesAndItems() {
        TbkShopFragment home = new TbkShopFragment();
        AppCompatActivity host = host(home);
        ListView list = home.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 8);
        View header = list.getAdapter().getView(0, null, list);
        assertTrue(texts(header).contains("淘宝、天猫、京东、拼多多，内部优惠券天天领"));
        GridView cls = header.findViewById(R.id.gridView);
        assertEquals("京东", ((Cls) cls.getAdapter().getItem(1)).name);
        assertEquals("纯棉短袖T恤", ((Item) list.getAdapter().getItem(1)).getTitle());
        cls.performItemClick(null, 1, 0);
        assertEquals("jdk", next(host).getStringExtra(TbkClsActivity.CID));
        // With the header, position 2 opens 600001, the second item; without it, position 0 opens
        // 600000; so the click takes the header row off the position.
        list.performItemClick(null, 2, 0);
        assertEquals(600001L, next(host).getLongExtra("NUM_IID", 0));
        // without the banner's header, the rows open their own items
        StandInServer.state().area("shop").getJSONArray("channels").remove(0);
        TbkShopFragment bare = new TbkShopFragment();
        AppCompatActivity other = host(bare);
        ListView rows = bare.getView().findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 8);
        rows.performItemClick(null, 0, 0);
        assertEquals(600000L, next(other).getLongExtra("NUM_IID", 0));
    }

    /**
     * Sets the application clipboard's primary clip to plain text with an empty label, before the
     * screen that reads it is created or resumed.
     */
    static void clip(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    /** The grid of the shop tab's main channel. */
    static HeaderGridView mainPage(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.movies_viewpager);
        // Waits for at least one tab, then idles so the page at position 0 exists before its view
        // is read; the main channel is first, as T1 shows.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        ShadowLooper.idleMainLooper();
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        return ((PullToRefreshGridView) page.findViewById(R.id.mPullToRefreshGridView)).getRefreshableView();
    }

    /** An activity showing the fragment, as the screens that hold it do. */
    static AppCompatActivity host(Fragment f) {
        AppCompatActivity a = Robolectric.setupActivity(AppCompatActivity.class);
        // commitNow runs the add before returning, so the fragment's view exists for the caller;
        // the idle then runs work posted while it started.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The views of a type in the view, depth first. */
    static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        // A view that matches is returned without looking into its children, so a match nested
        // inside another match is never found.
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return out;
    }

    static MainActivity openMain() {
        signIn();
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Lays the view out on a phone-sized screen, so that lists make their rows. */
    static void layout(View v) {
        // EXACTLY fixes the size at 1080 by 1920 whatever the view asks for; the idle then runs
        // work the layout posted.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    /** A finger dragged up the view from near its bottom to its top, as to see more of a list. */
    static void dragUp(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() - 10, 0));
        for (int i = 1; i <= 10; i++) {
            // The down is 10 pixels above the bottom and ten moves, 10 ms apart, step up by
            // (height - 20) / 10; for 1920 that is 190 per step, from 1720 to 10, where the up
            // lands.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
                    v.getHeight() - 10 - i * (v.getHeight() - 20) / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the TextViews in the view, depth first. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Button and EditText are TextView subclasses, so their labels are collected too; empty
        // texts stay as empty strings.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
