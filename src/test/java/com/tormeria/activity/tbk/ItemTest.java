/*
 * Tests the item detail screens and the feedback form against the tbk data in
 * StandInServer.state(), which the tests read and edit through tbk() and the tbkItems list.
 * signedIn gives every test a signed-in user with 20 in call credit and an empty queue of started
 * activities. openItem then waits until the screen's item field is filled, and the tests click
 * views and check texts, dialogs, started intents, toasts and the balance. Exchanges deduct credit
 * on the server even where the Baichuan SDK then fails, so the balance and the submit text prove
 * the deduction.
 */
package com.tormeria.activity.tbk;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.R;
import com.tormeria.ServerTest;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.tbk.bean.Channel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Item detail, buying, sharing and feedback: T13-T18, T24, and the recent-purchase ads (T5). */
public class ItemTest extends ServerTest {

    /** Signs in and forgets the main screen that the login opened. */
    static void signedIn() {
        signIn();
        // A balance of 20 is what the later "15.00" and "5.00" balances are measured from.
        credit(20);
        // Clears the intents the login started, so getNextStartedActivity in a test sees only what
        // the screen under test started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static ItemNewActivity openItem(Intent intent) {
        ItemNewActivity item = Robolectric.buildActivity(ItemNewActivity.class, intent).setup().get();
        // item is the screen's own field and is set once the detail has loaded, so callers can
        // read views without racing the request.
        waitFor(() -> item.item != null);
        return item;
    }

    static ItemNewActivity openItem(String numIid) {
        // numIid travels as a String here. The feedback and old-detail tests pass it as a long
        // instead.
        return openItem(new Intent().putExtra(ItemNewActivity.NUM_IID, numIid));
    }

    static JSONObject tbk() {
        return StandInServer.state().area("tbkItem");
    }

    /** T13: the detail shows the item, its coupon, the collect and exchange state and the recommended items. */
    @Test
    public void t13DetailShowsItemCouponAndRecommend() {
        signedIn();
        ItemNewActivity item = openItem("600001");
        assertEquals("蓝牙耳机", text(item, R.id.itemTitle));
        assertEquals("天猫价：29.90", text(item, R.id.price));
        assertEquals("月销量：903件", text(item, R.id.volume));
        assertEquals("10元抵用券", text(item, R.id.quan));
        assertEquals("有效期至 2027-12-31", text(item, R.id.couponEndTime));
        // "已兑换" shows that this user has already exchanged the item's coupon.
        assertEquals("已兑换", text(item, R.id.submit));
        assertEquals(item.getResources().getColor(R.color.tbk_text_red),
                ((TextView) item.findViewById(R.id.tv_collect)).getCurrentTextColor());
        GridView grid = item.findViewById(R.id.grid_recommend);
        assertEquals(3, grid.getAdapter().getCount());
        // Position 1 of the recommended grid must open item 600004 with no ID extra.
        grid.performItemClick(null, 1, 0);
        Intent next = shadowOf(item).getNextStartedActivity();
        assertEquals("600004", next.getStringExtra(ItemNewActivity.NUM_IID));
        assertNull(next.getStringExtra(ItemNewActivity.ID));
        // an empty coupon end shows no date; a recommended item without numIid opens none
        JSONArray items = StandInServer.state().list("tbkItems");
        // A blank couponEndTime on 600004 must leave the date text empty on its screen.
        standin.State.find(items, "numIid", "600004").put("couponEndTime", "");
        // A copy of the first item without numIid is appended, so it becomes the last recommended
        // entry on the next screen.
        items.add(((JSONObject) items.getJSONObject(0).clone()).fluentRemove("numIid"));
        ItemNewActivity other = openItem(next);
        assertEquals("", text(other, R.id.couponEndTime));
        GridView more = other.findViewById(R.id.grid_recommend);
        more.performItemClick(null, more.getAdapter().getCount() - 1, 0);
        // The intent from that last entry has no numIid, so starting it ends in the "商品不存在" toast.
        Robolectric.buildActivity(ItemNewActivity.class, shadowOf(other).getNextStartedActivity()).setup();
        waitForToast("商品不存在");
    }

    /** T14: the collect icon adds the item to the favourites, a second tap removes it. */
    @Test
    public void t14CollectAddsAndRemovesFavourite() {
        signedIn();
        ItemNewActivity item = openItem("600000");
        // The array is the live server state, so contains reflects each toggle the screen sends.
        JSONArray mine = tbk().getJSONObject("collects").getJSONArray(PHONE);
        item.findViewById(R.id.collect).performClick();
        waitForToast("收藏成功");
        assertTrue(mine.contains("600000"));
        item.findViewById(R.id.collect).performClick();
        waitForToast("已取消收藏");
        assertFalse(mine.contains("600000"));
    }

    /** T14: cancelling an item the server no longer holds as a favourite keeps the collected look. */
    @Test
    public void t14CancelRefusedKeepsCollected() {
        signedIn();
        ItemNewActivity item = openItem("600001");
        // The favourite is removed on the server while the screen still shows it as collected, so
        // the next tap asks for a cancel that the server refuses.
        tbk().getJSONObject("collects").getJSONArray(PHONE).clear();
        item.findViewById(R.id.collect).performClick();
        waitForToast("未收藏该商品");
        assertEquals(item.getResources().getColor(R.color.tbk_text_red),
                ((TextView) item.findViewById(R.id.tv_collect)).getCurrentTextColor());
    }

    /** T15: buying a Taobao item asks first, takes the coupon's call credit and hands the link to Baichuan. */
    @Test
    public void t15BuyDeductsCreditAndOpensTaobao() {
        signedIn();
        ItemNewActivity item = openItem("600000");
        item.findViewById(R.id.submit_bootom).performClick();
        // The confirm text names the 5.00 in call credit that the exchange will take.
        assertTrue(((TextView) item.alertDialog.findViewById(R.id.dialog_content)).getText().toString().contains("5.00元话费"));
        item.alertDialog.findViewById(R.id.btn_comfirm).performClick();
        // Baichuan fails in tests and shows its error toast, but the deduction to 15.00 and the
        // exchanged label still stand.
        waitForToast("电商SDK出错");
        assertEquals("15.00", balance());
        assertEquals("已兑换", text(item, R.id.submit));
    }

    /** T15: a JD coupon opens in the web screen; once exchanged, or with nothing to deduct, no question is asked. */
    @Test
    public void t15OtherPlatformOpensWebAndSkipsConfirmWhenNothingToPay() {
        signedIn();
        ItemNewActivity item = openItem("600002");
        item.findViewById(R.id.submit).performClick();
        item.alertDialog.findViewById(R.id.btn_comfirm).performClick();
        waitFor(() -> shadowOf(item).peekNextStartedActivity() != null);
        // After the confirm, the JD item opens its coupon url in the web screen and the balance
        // falls to 5.00.
        assertEquals("https://uland.shop.example/coupon/600002", shadowOf(item).getNextStartedActivity().getStringExtra("url"));
        assertEquals("5.00", balance());
        // alertDialog is reset so that assertNull below shows the second tap asked nothing, since
        // the item is already exchanged.
        item.alertDialog = null;
        item.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(item).peekNextStartedActivity() != null);
        assertNull(item.alertDialog);
        assertEquals("5.00", balance());

        ((JSONObject) StandInServer.state().list("tbkItems").get(3)).put("quan", "0");
        ItemNewActivity free = openItem("600003");
        free.findViewById(R.id.submit_bootom).performClick();
        waitFor(() -> shadowOf(free).peekNextStartedActivity() != null);
        assertNull(free.alertDialog);
    }

    /** T15: without enough call credit the exchange fails; a flash-sale item not on sale yet ignores the buy bar. */
    @Test
    public void t15ShortCreditFailsAndComingSaleIgnoresBuy() {
        signedIn();
        credit(1);
        ItemNewActivity item = openItem("600000");
        item.findViewById(R.id.submit).performClick();
        item.alertDialog.findViewById(R.id.btn_comfirm).performClick();
        // With a balance of 1 the server refuses, and the order list keeps the three orders
        // already there.
        waitForToast("话费余额不足");
        assertEquals("立即兑换", text(item, R.id.submit));
        assertEquals(3, tbk().getJSONArray("orders").size());

        // With secIsNotGet true the item is a flash sale not yet open, so the bottom buy bar does
        // nothing and no dialog appears.
        ItemNewActivity sec = openItem(new Intent().putExtra(ItemNewActivity.NUM_IID, "600000").putExtra("secIsNotGet", true));
        sec.findViewById(R.id.submit_bootom).performClick();
        assertNull(sec.alertDialog);
    }

    /** T16: the detail block opens the Taobao item page, or the click url for other platforms. */
    @Test
    public void t16DetailBlockOpensItemPage() {
        signedIn();
        ItemNewActivity tb = openItem("600000");
        tb.findViewById(R.id.ll).performClick();
        Intent page = shadowOf(tb).getNextStartedActivity();
        // Taobao items open through AliSdkWebViewProxyActivity with a numId extra. Other platforms
        // open WebViewActivity with the click url.
        assertEquals(AliSdkWebViewProxyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("600000", page.getStringExtra("numId"));
        ItemNewActivity jd = openItem("600002");
        jd.findViewById(R.id.ll).performClick();
        page = shadowOf(jd).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://uland.shop.example/coupon/600002", page.getStringExtra("url"));
    }

    /** T17: the share text goes to the clipboard; QQ is not installed. */
    @Test
    public void t17ShareCopiesTextAndNeedsQq() {
        signedIn();
        ItemNewActivity item = openItem("600000");
        item.findViewById(R.id.goods_share).performClick();
        // The share dialog is held in mAlertDialog, a field separate from the buy confirm in
        // alertDialog.
        waitFor(() -> item.mAlertDialog != null);
        String msg = ((TextView) item.mAlertDialog.findViewById(R.id.dialog_content)).getText().toString();
        assertTrue(msg.startsWith("纯棉短袖T恤"));
        item.mAlertDialog.findViewById(R.id.share_to_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) item.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip must equal the dialog text exactly.
        assertEquals(msg, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        item.mAlertDialog.findViewById(R.id.share_to_qq).performClick();
        waitForToast("您还没有安装QQ");
    }

    /** T18: the detail's feedback button opens the form; a category and a text are sent. */
    @Test
    public void t18FeedbackSent() {
        signedIn();
        ItemNewActivity item = openItem("600000");
        item.findViewById(R.id.backFeedback).performClick();
        // The form is built from the intent the button started, so it receives the item's numIid.
        TbkFeedBackActivity form = Robolectric.buildActivity(TbkFeedBackActivity.class,
                shadowOf(item).getNextStartedActivity()).setup().get();
        Spinner spinner = form.findViewById(R.id.list);
        // Categories load asynchronously, and the spinner has an adapter only once they have
        // arrived.
        waitFor(() -> spinner.getAdapter() != null);
        // Position 1 is the category that must be sent, "优惠券已失效".
        spinner.setSelection(1);
        ((EditText) form.findViewById(R.id.content)).setText("领不到券");
        form.findViewById(R.id.btnSubmit).performClick();
        waitForToast("反馈成功！");
        assertTrue(form.isFinishing());
        JSONObject sent = tbk().getJSONArray("feedback").getJSONObject(0);
        assertEquals("600000", sent.getString("numIid"));
        assertEquals("优惠券已失效", sent.getString("category"));
    }

    /** T18: an empty text, a category the server no longer has, and no category at all. */
    @Test
    public void t18FeedbackChecksTextAndCategory() {
        signedIn();
        Intent intent = new Intent().putExtra(ItemNewActivity.NUM_IID, 600000L);
        TbkFeedBackActivity form = Robolectric.buildActivity(TbkFeedBackActivity.class, intent).setup().get();
        waitFor(() -> ((Spinner) form.findViewById(R.id.list)).getAdapter() != null);
        ((EditText) form.findViewById(R.id.content)).setText("  ");
        form.findViewById(R.id.btnSubmit).performClick();
        waitForToast("请填写问题描述");
        // The categories are cleared on the server after the form loaded them, so the chosen one
        // is unknown and the send fails.
        tbk().getJSONArray("feedbackCategories").clear();
        ((EditText) form.findViewById(R.id.content)).setText("领不到券");
        form.findViewById(R.id.btnSubmit).performClick();
        waitForToast("反馈失败：");
        // A new form built after the clear has no categories to pick from, so it stops at the
        // category check.
        TbkFeedBackActivity none = Robolectric.buildActivity(TbkFeedBackActivity.class, intent).setup().get();
        waitFor(() -> ((Spinner) none.findViewById(R.id.list)).getAdapter() != null);
        none.findViewById(R.id.btnSubmit).performClick();
        waitForToast("请选择问题类别");
    }

    /** T24: the old detail shows the item, buys after the confirm through Baichuan and opens the item page. */
    @Test
    public void t24OldDetailBuysAfterConfirm() {
        signedIn();
        ItemActivity item = Robolectric.buildActivity(ItemActivity.class,
                new Intent().putExtra(ItemActivity.NUM_IID, 600000L)).setup().get();
        waitFor(() -> "纯棉短袖T恤".equals(text(item, R.id.itemTitle)));
        // The old detail shows the deduction as "可抵扣：5元" rather than as a coupon amount.
        assertEquals("可抵扣：5元", text(item, R.id.quan));
        item.findViewById(R.id.ll).performClick();
        assertEquals("600000", shadowOf(item).getNextStartedActivity().getStringExtra("numId"));
        item.findViewById(R.id.submit).performClick();
        item.alertDialog.findViewById(R.id.btn_comfirm).performClick();
        waitForToast("电商SDK出错");
        assertEquals("15.00", balance());
    }

    /** T5: the shop's main page pops a recent purchase; a tap opens that item. */
    @Test
    public void t5MainPageAdOpensItem() {
        signedIn();
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // The channel has empty item and banner lists, so the page's content comes only from the
        // server.
        Channel channel = new Channel("首页", new ArrayList<>());
        channel.setBanners(new ArrayList<>());
        Bundle args = new Bundle();
        args.putSerializable("mainPage", channel);
        MainPageFragment page = new MainPageFragment();
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View ad = page.getView().findViewById(R.id.show_hide_ads);
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
        ad.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ItemNewActivity.class.getName(), next.getComponent().getClassName());
        // The ad names one of the recent purchases, so the opened item must be one of 600001,
        // 600002 or 600004.
        assertTrue(next.getStringExtra(ItemNewActivity.NUM_IID).matches("60000[124]"));
    }

    /** T5: on the detail, an ad of the item on screen stays where it is. */
    @Test
    public void t5DetailAdOfSameItemStays() {
        signedIn();
        JSONArray orders = tbk().getJSONArray("orders");
        // Two orders are removed so that only the purchase of 600001 remains, the item this detail
        // shows.
        orders.remove(0);
        orders.remove(0);
        ItemNewActivity item = openItem("600001");
        View ad = item.findViewById(R.id.show_hide_ads);
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
        ad.performClick();
        // A tap on an ad for the item already on screen starts nothing.
        assertNull(shadowOf(item).getNextStartedActivity());
    }
}
