/*
 * Robolectric tests that drive the shop's favourites and order screens against the server state,
 * after signing in first. Each test builds the main screen and opens its target through a shop
 * toolbar button with fromShop, then waits for the list to fill before it acts. openOrders depends
 * on the server state holding exactly two orders. longPress imitates a context-menu pick by giving
 * onContextItemSelected a menu item that carries a row position. The assertions read back row
 * text, toasts, the call-credit balance, the stored red-dot flag and the server's own order
 * records.
 */
package com.tormeria.activity.tbk;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.R;
import com.tormeria.ServerTest;
import com.tormeria.activity.MainActivity;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.data.cache.AppCache;
import com.tormeria.util.PrefersUtil;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import static com.tormeria.activity.tbk.ItemTest.signedIn;
import static com.tormeria.activity.tbk.ItemTest.tbk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites and orders: T19-T23. */
public class OrderTest extends ServerTest {

    /** Opens the screen that the shop tab's toolbar button starts. */
    static <T extends android.app.Activity> T fromShop(MainActivity main, int button, Class<T> screen) {
        // The click should start the target screen. The shadow records the started intent without
        // launching it, so the screen is rebuilt from that same intent to keep its extras.
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checking the class first makes a wrong button fail here, with a clear message, rather
        // than later in a cast or lookup.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the returned screen has already sent its list
        // request.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static OrderActivity openOrders(MainActivity main) {
        OrderActivity orders = fromShop(main, R.id.tbkOrder, OrderActivity.class);
        ListView list = orders.findViewById(R.id.listView);
        // Callers index rows 0 and 1, so this wait is what makes both positions valid. A server
        // state with any other order count makes the wait time out.
        waitFor(() -> list.getAdapter().getCount() == 2);
        return orders;
    }

    /** A long-press menu choice on a row of the order list. */
    static void longPress(OrderActivity orders, int choice, int position) {
        // The RoboMenuItem id is the choice that onContextItemSelected switches on. T20 uses 1 to
        // mark a row bought and 2 to delete it.
        orders.onContextItemSelected(new RoboMenuItem(choice) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Only the position carries meaning here: the target view is null and the row id
                // is 0.
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
    }

    /** T19: the favourites list shows the collected item, opens it and cancels it. */
    @Test
    public void t19FavouritesOpenAndCancel() {
        signedIn();
        // The favourites screen is reached through the shop tab's collect button, not started
        // directly.
        CollectListActivity collects = fromShop(Robolectric.setupActivity(MainActivity.class), R.id.tbkCollect, CollectListActivity.class);
        ListView list = collects.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("蓝牙耳机", text(row, R.id.title));
        assertEquals("天猫价: 29.90", text(row, R.id.price));
        assertEquals("可抵扣: 10", text(row, R.id.quan));
        row.findViewById(R.id.collect_detail).performClick();
        // Tapping the detail area must start the item screen for the collected item's id, passed
        // as a string extra.
        assertEquals("600001", shadowOf(collects).getNextStartedActivity().getStringExtra(ItemNewActivity.NUM_IID));
        row.findViewById(R.id.cancle_collect).performClick();
        waitForToast("已取消收藏");
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    /** T20: an unused order puts the red dot on the shop; my orders, newest first; a long press marks one bought, which clears the dot, or deletes it. */
    @Test
    public void t20OrdersMarkBoughtAndDelete() {
        signedIn();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The dot is shown only after the main screen's order check comes back, so the test waits
        // before it opens the list.
        waitFor(() -> main.findViewById(R.id.icon_unread).getVisibility() == View.VISIBLE);
        OrderActivity orders = openOrders(main);
        ListView list = orders.findViewById(R.id.listView);
        View first = row(list, 0);
        assertEquals("蓝牙耳机", text(first, R.id.title));
        assertEquals("话费：10.00元", text(first, R.id.ecallEduction));
        // The newest order comes first; it is still unused and shows the placeholder status, while
        // the older one is already bought.
        assertEquals("...", text(first, R.id.status));
        assertEquals("已购", text(row(list, 1), R.id.status));
        // The stored flag backs the red dot and must be set before any order is marked.
        assertTrue(PrefersUtil.getSingle().getBooleanValue("tbk_order_red", false));
        longPress(orders, 1, 0);
        waitForToast("操作成功");
        // The default here is true, so a missing key never passes this wait; only an explicit
        // stored false does.
        waitFor(() -> !PrefersUtil.getSingle().getBooleanValue("tbk_order_red", true));
        assertEquals("已购", text(row(list, 0), R.id.status));
        // Deletes the older, already bought order at position 1, leaving only the one just marked.
        longPress(orders, 2, 1);
        waitForToast("操作成功");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("蓝牙耳机", text(row(list, 0), R.id.title));
    }

    /** T21: an unused Taobao order reopens through Baichuan for free; a bought JD one costs its call credit again. */
    @Test
    public void t21OrderTapReopensCouponLink() {
        signedIn();
        OrderActivity orders = openOrders(Robolectric.setupActivity(MainActivity.class));
        ListView list = orders.findViewById(R.id.listView);
        // Row 0 is the unused Taobao order. The e-commerce SDK is not available under the test
        // runner, so the tap ends in its error toast and the balance stays at 20.00.
        list.performItemClick(null, 0, 0);
        waitForToast("电商SDK出错");
        assertEquals("20.00", balance());
        // Row 1 is the bought JD order. Reopening it takes its call credit again: 20.00 becomes
        // 5.00, which is a 15.00 charge.
        list.performItemClick(null, 1, 0);
        // the main screen's own permission request may come first; the tap's intent is the web screen
        Intent web = opened(WebViewActivity.class);
        assertEquals("https://uland.shop.example/coupon/600002", web.getStringExtra("url"));
        assertEquals("5.00", balance());
    }

    /** T21: a bought order without enough call credit left is refused. */
    @Test
    public void t21ShortCreditRefused() {
        signedIn();
        // 14.99 is one cent short of the 15.00 that reopening the bought order costs in the test
        // above.
        credit(14.99);
        OrderActivity orders = openOrders(Robolectric.setupActivity(MainActivity.class));
        ((ListView) orders.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        waitForToast("话费余额不足");
        // The server's second order record still reads status "1", so the refused tap changed
        // nothing on the server.
        assertEquals("1", ((JSONObject) tbk().getJSONArray("orders").get(1)).getString("status"));
    }

    /** T22: "领话费" opens the claim page for the signed-in user, and only when the config allows it. */
    @Test
    public void t22ClaimCreditPage() {
        signedIn();
        OrderActivity orders = openOrders(Robolectric.setupActivity(MainActivity.class));
        Toolbar toolbar = orders.findViewById(R.id.toolbar);
        // Menu id 1 is the claim item. It exists only while the config allows conversion.
        toolbar.getMenu().performIdentifierAction(1, 0);
        String url = shadowOf(orders).getNextStartedActivity().getStringExtra("url");
        assertTrue(url.startsWith("http://tk.shop.example/static/assets/convert-cost.html?"));
        // The claim URL carries the signed-in user's phone as its last parameter.
        assertTrue(url.endsWith("&ecallUser=" + PHONE));

        // The config is changed before a fresh screen is built, because the menu is created from
        // the config when the screen is set up.
        AppCache.getInstance().getAppConfigInfo().tkConversion = "0";
        Toolbar off = Robolectric.setupActivity(OrderActivity.class).findViewById(R.id.toolbar);
        assertNull(off.getMenu().findItem(1));
        // With the claim item gone, the Taobao orders item (id 2) is still present and visible.
        assertTrue(off.getMenu().findItem(2).isVisible());
    }

    /** T23: the Taobao orders and cart pages go to Baichuan, which cannot open them here. */
    @Test
    public void t23TaobaoOrdersAndCart() {
        signedIn();
        Toolbar toolbar = openOrders(Robolectric.setupActivity(MainActivity.class)).findViewById(R.id.toolbar);
        // Ids 2 and 3 are the Taobao orders and cart entries. Both go through the e-commerce SDK
        // and so end in its error toast.
        toolbar.getMenu().performIdentifierAction(2, 0);
        waitForToast("电商SDK出错");
        toolbar.getMenu().performIdentifierAction(3, 0);
        waitForToast("电商SDK出错");
    }
}
