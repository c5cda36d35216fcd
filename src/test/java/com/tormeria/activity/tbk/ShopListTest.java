/*
 * Robolectric tests for the shop's item grids, category tabs, flash sales, search and history
 * screens, and the older list screens. Several tests first change the server state and only then
 * build a screen, so the screen's requests see the change. After every action that reloads, a test
 * calls settled, which waits until the swipe refresh has stopped and then lays out the grid so its
 * rows exist as child views. titles reads those rows. stopAtEnd imitates a scroll that stops at
 * the bottom, which the grids use to fetch the next page. secList builds the pager's fragment for
 * a flash-sale tab and returns its inner ListView.
 */
package com.tormeria.activity.tbk;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.R;
import com.tormeria.ServerTest;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.tbk.bean.Item;
import com.tormeria.activity.tbk.bean.SecDetailBean;
import com.tormeria.activity.tbk.bean.SecTimeBean;
import com.tormeria.activity.view.MyGridView;
import com.tormeria.util.PrefersUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dispatcher;
import standin.StandInServer;

import static com.tormeria.activity.tbk.ShopTest.find;
import static com.tormeria.activity.tbk.ShopTest.host;
import static com.tormeria.activity.tbk.ShopTest.layout;
import static com.tormeria.activity.tbk.ShopTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The shop's lists and search: T8-T12 and the old lists T26-T29. */
public class ShopListTest extends ServerTest {

    /** T8: a category lists its items, sorts them by the server's sort bar both ways and switches platform. */
    @Test
    public void t8CategorySortsAndSwitchesPlatform() {
        // The screen takes its category from CATEID and shows NAME as its toolbar title.
        ShopPageTypeActivity a = Robolectric.buildActivity(ShopPageTypeActivity.class, new Intent()
                .putExtra("CATEID", "tbk_all").putExtra("NAME", "淘宝好物")).setup().get();
        assertEquals("淘宝好物", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        // The grid is looked up again after each sort or platform switch, because each one reloads
        // through the refresh indicator.
        RecyclerView list = settled(a);
        assertEquals(Arrays.asList("纯棉短袖T恤", "运动鞋"), titles(list));
        ViewGroup ranks = a.findViewById(R.id.rank_linearlayout);
        assertEquals(Arrays.asList("综合", "券额", "销量", "价格"), texts(ranks));
        // The fourth entry is the price sort. One tap swaps the two items and a second tap
        // reverses the order back, so both directions are checked.
        ranks.getChildAt(3).performClick();
        assertEquals(Arrays.asList("运动鞋", "纯棉短袖T恤"), titles(settled(a)));
        ranks.getChildAt(3).performClick();
        assertEquals(Arrays.asList("纯棉短袖T恤", "运动鞋"), titles(settled(a)));
        // Switching platform reloads the same grid with the JD items.
        a.findViewById(R.id.jd).performClick();
        assertEquals(Arrays.asList("保温杯", "零食大礼包"), titles(settled(a)));
        // The grid found before the switch is the same view and now holds the JD rows. Its second
        // row should open the detail for item 600006.
        list.getChildAt(1).findViewById(R.id.rl_item_goods).performClick();
        Intent detail = next(a);
        assertEquals(ItemNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("600006", detail.getStringExtra("NUM_IID"));
        // The toolbar search button leads to the search screen.
        a.findViewById(R.id.tbkSearch).performClick();
        assertEquals(SearchActivity.class.getName(), next(a).getComponent().getClassName());
    }

    /** T9: a platform group shows one tab per category, each listing the category's items. */
    @Test
    public void t9GroupShowsCategoryTabs() throws Exception {
        // The group is chosen by the CID extra, and NAME becomes the action bar title.
        TbkClsActivity a = Robolectric.buildActivity(TbkClsActivity.class, new Intent()
                .putExtra(TbkClsActivity.CID, "tbk").putExtra(TbkClsActivity.NAME, "淘宝")).setup().get();
        assertEquals("淘宝", a.getSupportActionBar().getTitle());
        ViewPager pager = a.findViewById(R.id.viewpager);
        // The pager gets its adapter only after the category list has come back.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals("数码运动", pager.getAdapter().getPageTitle(1));
        // settled finds the first grid by id in the activity and reads the rows it shows.
        assertEquals(Arrays.asList("纯棉短袖T恤"), titles(settled(a)));
        assertEquals(View.GONE, a.findViewById(R.id.menu_blue).getVisibility());
        // a full page; stopping twice at its end before the next page comes adds that page once
        JSONArray items = StandInServer.state().list("tbkItems");
        // Adds twenty copies of the first item with ids 610001 to 610020, making a full first page
        // plus one more item.
        for (int i = 1; i <= 20; i++) {
            items.add(((JSONObject) items.getJSONObject(0).clone()).fluentPut("numIid", 610000 + i));
        }
        // A pull refresh reloads the grid, so the enlarged list is fetched from the first page.
        pull(a.findViewById(R.id.swipeRefresh));
        RecyclerView list = settled(a);
        stopAtEnd(list);
        // The second stop comes before the first next-page answer has arrived, which is the case
        // where a page could be asked for twice.
        stopAtEnd(list);
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Waits until no HTTP call is running and the rows have passed 21, then drains the main
        // looper. Any second answer would be delivered at that point, so the exact count below
        // would then be too high.
        waitFor(() -> calls.runningCallsCount() == 0 && list.getAdapter().getItemCount() > 21);
        ShadowLooper.idleMainLooper();
        assertEquals(21 + 1, list.getAdapter().getItemCount());
    }

    /** T10: the flash sale opens on the running slot, lists its items; a row opens the item as a sale. */
    @Test
    public void t10FlashSaleShowsRunningSlot() {
        ShopSecActivity a = Robolectric.setupActivity(ShopSecActivity.class);
        TabLayout tabs = a.findViewById(R.id.sec_tab);
        // The server state holds four flash-sale slots, one tab each.
        waitFor(() -> tabs.getTabCount() == 4);
        // Tab text is the slot time, a newline, then a status. The selected tab must be the
        // running one.
        String title = tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
        assertTrue(title.endsWith("\n抢购中"));
        // Finds the server's slot by the time before the newline, so the expected items come from
        // the same data the screen loaded.
        JSONObject slot = standin.State.find(StandInServer.state().area("shop").getJSONArray("tqg"), "time",
                title.split("\n")[0]);
        ListView list = secList(a, tabs.getSelectedTabPosition());
        // the pull label and the sale banner head the list
        waitFor(() -> list.getAdapter().getCount() == 2 + slot.getJSONArray("items").size() + 1);
        // Position 2 is the first item, after the two heading rows.
        SecDetailBean first = (SecDetailBean) list.getAdapter().getItem(2);
        assertEquals(slot.getJSONArray("items").getJSONObject(0).getString("numIid"), "" + first.getNumIid());
        View row = list.getAdapter().getView(2, null, list);
        // The row shows the sold count taken from the item bean.
        assertTrue(texts(row).contains("已抢 " + first.getQuanReceive() + "件"));
        row.findViewById(R.id.rl_sec).performClick();
        Intent detail = next(a);
        assertEquals("" + first.getNumIid(), detail.getStringExtra("NUM_IID"));
        // A running slot opens the detail as a sale and does not add the not-yet extra.
        assertTrue(detail.getBooleanExtra("isSec", false));
        assertFalse(detail.hasExtra("secIsNotGet"));
    }

    /** T10: a slot not yet started shows its items as coming and opens them as not to be had yet. */
    @Test
    public void t10SlotNotStartedOpensItemsAsNotYet() {
        ShopSecActivity a = Robolectric.setupActivity(ShopSecActivity.class);
        SecTimeBean soon = new SecTimeBean();
        soon.setTime("20:00");
        // The fragment is added on its own, without the pager, and the slot is built by hand with
        // type 2. The same 2 + items + 1 count as above then means two items in this slot.
        soon.setType(2);
        ShopSecFragment f = ShopSecFragment.newInstance(soon);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) f.getView()
                .findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == 2 + 2 + 1);
        View row = list.getAdapter().getView(2, null, list);
        TextView status = row.findViewById(R.id.status);
        assertEquals("即将开始", status.getText().toString());
        // The status label shows the coming text and is disabled.
        assertFalse(status.isEnabled());
        row.findViewById(R.id.rl_sec).performClick();
        // A row in this slot opens the detail with the not-yet extra set.
        assertTrue(next(a).getBooleanExtra("secIsNotGet", false));
    }

    /** T10: a slot the server does not hold shows the server's message. */
    @Test
    public void t10UnknownSlotShowsServerMessage() {
        ActivityController<ShopSecActivity> screen = Robolectric.buildActivity(ShopSecActivity.class).setup();
        ShopSecActivity a = screen.get();
        SecTimeBean gone = new SecTimeBean();
        // The server state holds no slot at this time, so its answer is the error message.
        gone.setTime("09:30");
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ShopSecFragment.newInstance(gone))
                .commitNow();
        waitForToast("该场次不存在");
        // the answer to a page left before it came
        waitFor(() -> ((TabLayout) a.findViewById(R.id.sec_tab)).getTabCount() == 4);
        // A second fragment for the missing slot is added, and the whole screen is destroyed
        // before the answer comes. The toast must still appear afterwards.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ShopSecFragment.newInstance(gone))
                .commitNow();
        screen.pause().stop().destroy();
        waitForToast("该场次不存在");
    }

    /** T11: the search screen shows the history and the most searched words; a search keeps its keyword first. */
    @Test
    public void t11SearchShowsHistoryAndHotWords() {
        // History is kept as one comma-joined preference, newest first.
        PrefersUtil.getSingle().setValue("tbk_q", "保温杯,T恤");
        // A count of 99 makes this word the most searched, so it is expected first among the hot
        // words.
        StandInServer.state().area("shop").getJSONObject("hotWords").put("洗衣液", 99);
        SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
        TagFlowLayout hot = a.findViewById(R.id.flowLayout);
        waitFor(() -> hot.getAdapter() != null);
        assertEquals("洗衣液", hot.getAdapter().getItem(0));
        // The two saved keywords become two tags in the local history.
        assertEquals(2, ((TagFlowLayout) a.findViewById(R.id.flowLayoutLocal)).getAdapter().getCount());
        // Choosing Tmall makes the search intent carry platform "4".
        a.findViewById(R.id.tianmao).performClick();
        ((EditText) a.findViewById(R.id.search_input)).setText("耳机");
        a.findViewById(R.id.goToSearch).performClick();
        Intent search = next(a);
        assertEquals(ShopSearchItemsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("耳机", search.getStringExtra("q"));
        assertEquals("4", search.getStringExtra("platform"));
        // A new keyword is put in front of the stored history.
        assertEquals("耳机,保温杯,T恤", PrefersUtil.getSingle().getStrValue("tbk_q"));
        // Tapping a hot word searches for it and also puts it in front of the history.
        hot.getChildAt(0).performClick();
        assertEquals("洗衣液", next(a).getStringExtra("q"));
        assertEquals("洗衣液,耳机,保温杯,T恤", PrefersUtil.getSingle().getStrValue("tbk_q"));
    }

    /** T11: a keyword already kept and a blank one are searched but not kept again; clearing empties the history. */
    @Test
    public void t11HistoryKeepsNewKeywordsOnly() {
        PrefersUtil.getSingle().setValue("tbk_q", "保温杯,T恤");
        SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
        EditText input = a.findViewById(R.id.search_input);
        // A keyword already in the history and a blank one are still searched exactly as typed,
        // spaces included, but the stored history stays as it was.
        for (String q : new String[]{"T恤", "  "}) {
            input.setText(q);
            a.findViewById(R.id.goToSearch).performClick();
            assertEquals(q, next(a).getStringExtra("q"));
        }
        assertEquals("保温杯,T恤", PrefersUtil.getSingle().getStrValue("tbk_q"));
        a.findViewById(R.id.clear_history).performClick();
        // Clearing stores an empty string and empties the local tag list shown on screen.
        assertEquals("", PrefersUtil.getSingle().getStrValue("tbk_q"));
        assertEquals(0, ((TagFlowLayout) a.findViewById(R.id.flowLayoutLocal)).getAdapter().getCount());
    }

    /** T12: a search lists the whole net's items, or this site's only; a result opens its detail. */
    @Test
    public void t12SearchWholeNetOrThisSite() {
        JSONArray items = StandInServer.state().list("tbkItems");
        // The clone is marked net and given a new id and title. It should appear only in the
        // whole-net results.
        items.add(((JSONObject) items.getJSONObject(0).clone()).fluentPut("numIid", 600100)
                .fluentPut("title", "纯棉T恤 男款").fluentPut("net", true));
        ShopSearchItemsActivity a = Robolectric.buildActivity(ShopSearchItemsActivity.class, new Intent()
                .putExtra("q", "T恤").putExtra("platform", "1")).setup().get();
        RecyclerView list = settled(a);
        assertEquals(Arrays.asList("纯棉短袖T恤", "纯棉T恤 男款"), titles(list));
        TextView site = a.findViewById(R.id.search_all);
        // The button shows the other mode's label. Tapping it narrows the results to this site,
        // which drops the net item.
        assertEquals("搜本站", site.getText().toString());
        site.performClick();
        assertEquals(Arrays.asList("纯棉短袖T恤"), titles(settled(a)));
        // The grid captured before the switch now shows the site results; its first row is item
        // 600000.
        list.getChildAt(0).findViewById(R.id.rl_item_goods).performClick();
        Intent detail = next(a);
        assertEquals(ItemNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("600000", detail.getStringExtra("NUM_IID"));
    }

    /** T12: JD and PDD searches offer no site choice; switching to Tmall offers it and lists Tmall's items. */
    @Test
    public void t12PlatformDecidesSiteChoice() {
        ShopSearchItemsActivity a = Robolectric.buildActivity(ShopSearchItemsActivity.class, new Intent()
                .putExtra("q", "").putExtra("platform", "2")).setup().get();
        assertEquals(Arrays.asList("保温杯", "零食大礼包"), titles(settled(a)));
        assertEquals(View.GONE, a.findViewById(R.id.search_all).getVisibility());
        // Switching to Tmall reloads with Tmall's items and shows the site choice.
        a.findViewById(R.id.tm).performClick();
        assertEquals(Arrays.asList("蓝牙耳机", "洗衣液"), titles(settled(a)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_all).getVisibility());
    }

    /** T26: the old keyword search lists this site's matching items; a row opens the old detail. */
    @Test
    public void t26OldSearchListsSiteItems() {
        // The old search matches the keyword against this site's items only, and shows them in a
        // plain ListView.
        ItemsActivity a = Robolectric.buildActivity(ItemsActivity.class, new Intent().putExtra("q", "T恤")).setup().get();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The old detail takes the item id as a long extra, unlike the string the newer screens
        // send.
        assertEquals(600000L, next(a).getLongExtra("NUM_IID", 0));
    }

    /** T27: the old category list shows the category's items sorted by price when that header is tapped. */
    @Test
    public void t27OldCategoryListSorts() {
        ItemsFragment f = ItemsFragment.newInstance("2", "1");
        Activity a = host(f);
        ListView list = f.getView().findViewById(R.id.listView);
        // The category holds three items. The price header re-sorts them so that the power bank
        // comes first, and that row opens item 600007.
        waitFor(() -> list.getAdapter().getCount() == 3);
        f.getView().findViewById(R.id.couponPriceLayout).performClick();
        waitFor(() -> "充电宝".equals(((Item) list.getAdapter().getItem(0)).getTitle()));
        list.performItemClick(null, 0, 0);
        assertEquals(600007L, next(a).getLongExtra("NUM_IID", 0));
    }

    /** T28: the old main-page copy shows a main page's modules and items; its "main" buttons open another copy. */
    @Test
    public void t28OldMainPageOpensItself() throws Exception {
        ShopMainTypeActivity a = Robolectric.buildActivity(ShopMainTypeActivity.class, new Intent()
                .putExtra("CATEID", "tbk").putExtra("NAME", "淘宝")).setup().get();
        // The page shows two grids: the modules first, then the items. The wait covers both
        // arriving.
        waitFor(() -> find(a.getWindow().getDecorView(), MyGridView.class).size() == 2);
        List<MyGridView> grids = find(a.getWindow().getDecorView(), MyGridView.class);
        MyGridView items = grids.get(1);
        waitFor(() -> items.getAdapter().getCount() == 2);
        assertEquals("运动鞋", ((Item) items.getAdapter().getItem(1)).getTitle());
        // Module position 2 is a "main" button, and it opens another copy of this screen for the
        // jdk category.
        grids.get(0).performItemClick(null, 2, 0);
        Intent other = next(a);
        assertEquals(ShopMainTypeActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("jdk", other.getStringExtra("CATEID"));
        // left before the recent purchases came: no ad pops on the paused page
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ShopMainTypeFragment page = new ShopMainTypeFragment();
        page.setArguments(fragment(a.getSupportFragmentManager(), ShopMainTypeFragment.class).getArguments());
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        host.pause();
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Waits until no call is running or queued, drains the main looper, gives later work five
        // seconds and drains again. Only then does it check that the ad view stayed hidden.
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        ShadowLooper.idleMainLooper();
        Thread.sleep(5000);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, page.getView().findViewById(R.id.show_hide_ads).getVisibility());
    }

    /** T29: the old flash-sale list shows the slot's items; a Taobao row opens the item, another its link. */
    @Test
    public void t29OldFlashSaleListOpensRows() {
        ShopSecActivity a = Robolectric.setupActivity(ShopSecActivity.class);
        SecTimeBean slot = new SecTimeBean();
        // The old fragment lists this slot's two rows: a Taobao item first, then one with a coupon
        // link.
        slot.setTime("00:00");
        ShopSecNewFragment f = ShopSecNewFragment.newInstance(slot);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ListView list = f.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The Taobao row opens the SDK proxy screen with the id as a string extra. The other row
        // opens the web screen on its coupon URL.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_sec).performClick();
        Intent tb = next(a);
        assertEquals(AliSdkWebViewProxyActivity.class.getName(), tb.getComponent().getClassName());
        assertEquals("600000", tb.getStringExtra("numId"));
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_sec).performClick();
        Intent jd = next(a);
        assertEquals(WebViewActivity.class.getName(), jd.getComponent().getClassName());
        assertEquals("https://uland.shop.example/coupon/600002", jd.getStringExtra("url"));
    }

    /** The shown list of an item grid screen, once its answer is in. */
    static RecyclerView settled(Activity a) {
        waitFor(() -> {
            SwipeRefreshLayout refresh = a.findViewById(R.id.swipeRefresh);
            // The refresh view may not exist yet, for example before a pager fragment is created,
            // so a missing view counts as not settled.
            return refresh != null && !refresh.isRefreshing();
        });
        RecyclerView list = a.findViewById(R.id.recycleView);
        // Without a layout pass the grid has no child views, and titles would return an empty
        // list.
        layout(list);
        return list;
    }

    /** The titles of the item rows a grid shows. */
    static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only rows that are laid out are read, and rows without a title view, such as headings,
        // are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    /** A finger's scroll to the list's end that stops there. */
    @SuppressWarnings("unchecked")
    static void stopAtEnd(RecyclerView list) throws ReflectiveOperationException {
        // The large offset scrolls the grid to its end. scrollBy gives the listeners no idle state
        // change, so each one is handed SCROLL_STATE_IDLE directly, as a finger lift would.
        list.scrollBy(0, 100000);
        // The private listener list is read by reflection. It is null until a scroll listener has
        // been added, so the screen must have registered one.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        for (RecyclerView.OnScrollListener l : (List<RecyclerView.OnScrollListener>) listeners.get(list)) {
            l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    static ListView secList(ShopSecActivity a, int tab) {
        ViewPager pager = a.findViewById(R.id.sec_viewpager);
        // Draining the looper lets the pager finish attaching. instantiateItem then returns the
        // fragment already made for that tab position, whose view holds the list.
        ShadowLooper.idleMainLooper();
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) f.getView().findViewById(R.id.listView))
                .getRefreshableView();
    }
}
