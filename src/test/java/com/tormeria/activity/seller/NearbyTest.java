/*
 * Drives the nearby-shop and coupon screens under Robolectric against the server state reached
 * through StandInServer.state(), which each test seeds or edits before it opens a screen. A test
 * signs in, sets a last-known fix with locate so the list screens have a position when they start,
 * then builds the activity or fragment. It then waits with waitFor until the asynchronously loaded
 * rows appear and checks their texts, and it checks clicks through assertOpened, which consumes
 * the next started intent. The helpers clone seeded shops and coupons so new records differ only
 * in the fields a test sets. Some tests compare the location-listener count before start and after
 * destroy to show a screen unregisters everything it registered.
 */
package com.tormeria.activity.seller;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tormeria.R;
import com.tormeria.ServerTest;
import com.tormeria.activity.FindNewFragment;
import com.tormeria.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import standin.StandInServer;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Nearby shops and coupons, user side: N1-N8, and the find tab's shop list F5. */
public class NearbyTest extends ServerTest {

    /** Where the seeded shops are: 1 老街面馆 (美食, 120 views, a coupon), 2 街角书店 (购物, no coupon). */
    private static final double[] SHOP1 = {113.2644, 23.1291}, SHOP2 = {113.27, 23.135};

    /** N1: shops nearest the GPS fix first, with popularity and "领券" as they have them; row -> N2, 领券 -> N3. */
    @Test
    public void n1NearbyShopsNearestFirst() {
        signIn();
        // The fix sits on shop 2's coordinates, so shop 2 is nearest and prints 0.00km, and shop 1
        // follows as the second row.
        locate(LocationManager.GPS_PROVIDER, SHOP2);
        NearbySellerListActivity a = Robolectric.setupActivity(NearbySellerListActivity.class);
        ListView list = list(a.findViewById(R.id.listView));
        // Rows come from an asynchronous request, so the test waits for the count instead of
        // reading the adapter straight after setup.
        waitFor(() -> rows(list).getCount() == 2);
        View near = row(list, 0), far = row(list, 1);
        assertEquals("街角书店", text(near, R.id.seller_title));
        assertEquals("0.00km", text(near, R.id.distance));
        // Shop 2 has no views and no coupon in the seed, so popularity is hidden but keeps its
        // layout space (INVISIBLE) and the coupon button is removed (GONE).
        assertEquals(View.INVISIBLE, near.findViewById(R.id.popularity).getVisibility());
        assertEquals(View.GONE, near.findViewById(R.id.get_coupon).getVisibility());
        assertEquals("0.87km", text(far, R.id.distance));
        assertEquals("人气120", text(far, R.id.popularity));
        // Each click starts one intent and assertOpened pops it, so the row click and the coupon
        // click must be checked in this order.
        far.findViewById(R.id.rl_item).performClick();
        assertOpened(a, NearbySellerActivity.class, "shopId", "1");
        far.findViewById(R.id.get_coupon).performClick();
        assertOpened(a, SellerCouponListActivity.class, "shopId", "1");
    }

    /** N1: with GPS off the network fix is used; "只看有券" keeps the shops with a coupon to claim; closed, it asks no more updates. */
    @Test
    public void n1NetworkFixAndOnlyShopsWithCoupons() {
        signIn();
        // Only the network provider holds a fix and locate reports GPS disabled, so the screen has
        // to use the network fix, which puts shop 1 first.
        locate(LocationManager.NETWORK_PROVIDER, SHOP1);
        // Counted before the screen starts, so equality after destroy shows that the screen
        // removed every listener it added.
        int listeners = locationListeners();
        // The controller is kept rather than only the activity, because the test drives destroy
        // through it at the end.
        ActivityController<NearbySellerListActivity> c = Robolectric.buildActivity(NearbySellerListActivity.class).setup();
        NearbySellerListActivity a = c.get();
        ListView list = list(a.findViewById(R.id.listView));
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals("老街面馆", text(row(list, 0), R.id.seller_title));
        ((CheckBox) a.findViewById(R.id.cb_have_coupon)).setChecked(true);
        // Checking the box reloads the list, and only shop 1 has a coupon, so two rows shrink to
        // one.
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("老街面馆", text(row(list, 0), R.id.seller_title));
        c.destroy();
        assertEquals(listeners, locationListeners());
    }

    /** N1: a full page keeps pull-up on, and pulling up appends the next page. */
    @Test
    public void n1PullUpAppendsNextPage() {
        signIn();
        // The 12 added shops plus the 2 seeded make 14, the first page shows 12 of them, and a
        // full page keeps pull-up enabled.
        addShops(12);
        locate(LocationManager.GPS_PROVIDER, SHOP2);
        NearbySellerListActivity a = Robolectric.setupActivity(NearbySellerListActivity.class);
        ListView list = list(a.findViewById(R.id.listView));
        waitFor(() -> rows(list).getCount() == 12);
        pullUp(a.findViewById(R.id.listView));
        // The second page holds the last two shops. Shop 2 stays at index 0 at distance zero, and
        // 店12, the furthest north, lands at index 13.
        waitFor(() -> rows(list).getCount() == 14);
        assertEquals("街角书店", text(row(list, 0), R.id.seller_title));
        assertEquals("店12", text(row(list, 13), R.id.seller_title));
    }

    /** N2: the shop page shows the shop, and "领券" opens its coupons. */
    @Test
    public void n2ShopPage() {
        signIn();
        // The shop id travels as a String extra, and the screen loads that shop from the server by
        // it.
        NearbySellerActivity a = Robolectric.buildActivity(NearbySellerActivity.class,
                new Intent(app(), NearbySellerActivity.class).putExtra("shopId", "1")).setup().get();
        // The phone and hours are read only after the name arrives, because all three come from
        // the same asynchronous response.
        waitFor(() -> "老街面馆".equals(text(a.getWindow().getDecorView(), R.id.shop_name)));
        assertEquals("02000000001", text(a.getWindow().getDecorView(), R.id.shop_phone));
        assertEquals("09:00-21:00", text(a.getWindow().getDecorView(), R.id.shop_time));
        a.findViewById(R.id.get_coupon).performClick();
        assertOpened(a, SellerCouponListActivity.class, "shopId", "1");
    }

    /** N2: an unknown shop gets the server's message. */
    @Test
    public void n2UnknownShopShowsMessage() {
        signIn();
        // Shop 99 is not among the seeded shops, so the server answers with an error message that
        // the screen shows as a toast.
        Robolectric.buildActivity(NearbySellerActivity.class,
                new Intent(app(), NearbySellerActivity.class).putExtra("shopId", "99")).setup();
        waitFor(() -> "商家不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** N3: the shop's coupons with amount, condition and validity; row -> N4. */
    @Test
    public void n3ShopCoupons() {
        signIn();
        SellerCouponListActivity a = Robolectric.buildActivity(SellerCouponListActivity.class,
                new Intent(app(), SellerCouponListActivity.class).putExtra("shopId", "1")).setup().get();
        ListView list = list(a.findViewById(R.id.listView));
        waitFor(() -> rows(list).getCount() == 1);
        View row = row(list, 0);
        assertEquals("5", text(row, R.id.money));
        // The expected end time is formatted here with the same pattern in the JVM's default time
        // zone, so the assertion holds whatever zone the test runs in.
        assertEquals("满30元可用", text(row, R.id.use_condition));
        assertEquals("有效期: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1830297600000L)),
                text(row, R.id.endTime));
        row.findViewById(R.id.rl_item).performClick();
        assertOpened(a, CouponDetailActivity.class, "couponId", "1");
    }

    /** N4: the coupon's amount, rule, title and what it costs in call credit. */
    @Test
    public void n4CouponDetail() {
        signIn();
        CouponDetailActivity a = couponDetail();
        assertEquals("5", text(a.getWindow().getDecorView(), R.id.money));
        assertEquals("满30元可用", text(a.getWindow().getDecorView(), R.id.userRule));
        assertEquals("满30减5", text(a.getWindow().getDecorView(), R.id.coupon_name));
        assertEquals("领取此代金券需要1元话费兑换", text(a.getWindow().getDecorView(), R.id.exchange_method_detail));
    }

    /** N5: claiming takes the coupon's cost from the call credit and offers N6. */
    @Test
    public void n5ClaimForCallCredit() {
        signIn();
        // A balance of 10 against a cost of 1 leaves 9 after the claim. The returned object is
        // read again after the server has changed it.
        JSONObject credit = credit(10);
        CouponDetailActivity a = couponDetail();
        a.findViewById(R.id.tv_coupon_get).performClick();
        // alertDialog is the screen's own field and becomes non-null only when the claim succeeds,
        // so this wait also orders the toast check after the response.
        waitFor(() -> a.alertDialog != null);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals(9, credit.getIntValue("balance"));
        // Confirming the success dialog must lead to the user's coupon list, MyCouponListActivity.
        a.alertDialog.findViewById(R.id.btn_comfirm).performClick();
        assertEquals(MyCouponListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** N5: without enough call credit the claim is refused and nothing changes. */
    @Test
    public void n5ClaimRefusedWithoutCredit() {
        signIn();
        // 0.5 is below the coupon's cost of 1, so the server refuses the claim.
        credit(0.5);
        // Recorded before the attempt, so the later equality shows that no card was added on
        // refusal.
        int cards = StandInServer.state().list("userCoupons").size();
        CouponDetailActivity a = couponDetail();
        a.findViewById(R.id.tv_coupon_get).performClick();
        waitFor(() -> "话费余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(a.alertDialog);
        assertEquals(cards, StandInServer.state().list("userCoupons").size());
    }

    /** N6: my coupons in tabs unused / expired (past its end) / used (redeemed by the shop); unused row -> N7. */
    @Test
    public void n6MyCouponsByStatus() {
        signIn();
        // Coupon 2 copies coupon 1 with amount 8 and endTime 1000, far below the current time in
        // milliseconds, so a card of it counts as expired.
        addCoupon(2, "{shopId:1, couponMoney:8, endTime:1000}");
        // Emptying the seeded cards makes the three added below the only ones, so each tab's count
        // is exact.
        StandInServer.state().list("userCoupons").clear();
        // Card 1 is coupon 1 not yet redeemed, card 2 is coupon 1 redeemed by the shop
        // (isUseStatus 1), and card 3 is the expired coupon 2. The tabs use their own status
        // strings, so card 2 lands in tab "2" and card 3 in tab "1".
        addUserCoupon(1, 1, 0);
        addUserCoupon(2, 1, 1);
        addUserCoupon(3, 2, 0);
        MyCouponListActivity a = Robolectric.setupActivity(MyCouponListActivity.class);
        android.support.design.widget.TabLayout tabs = a.findViewById(R.id.coupon_tabLayout);
        android.support.v4.view.ViewPager pager = a.findViewById(R.id.coupon_viewpager);
        assertEquals("已失效", tabs.getTabAt(1).getText().toString());
        assertEquals("已使用", tabs.getTabAt(2).getText().toString());
        // Moving to the last tab and idling the main looper lets the pager create the later tabs'
        // fragments, which couponList looks up among the added fragments.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        ListView unused = couponList(a, "0"), expired = couponList(a, "1"), used = couponList(a, "2");
        waitFor(() -> rows(unused).getCount() == 1 && rows(expired).getCount() == 1 && rows(used).getCount() == 1);
        assertEquals("8", text(row(expired, 0), R.id.money));
        // The stamp is compared by the resource id the drawable was inflated from, not by its
        // pixels.
        assertEquals(R.drawable.coupon_expired, stamp(row(expired, 0)));
        assertEquals(R.drawable.coupon_used, stamp(row(used, 0)));
        View row = row(unused, 0);
        assertEquals("满30减5", text(row, R.id.coupon_name));
        // An unused card carries no stamp, so its usage image is GONE.
        assertEquals(View.GONE, row.findViewById(R.id.coupon_usage).getVisibility());
        row.findViewById(R.id.coupon_info_parent).performClick();
        assertOpened(a, UnusedCouponDetailActivity.class, "id", "1");
    }

    /** N7: the unused coupon with its card number and the card as a QR code, larger on a tap. */
    @Test
    public void n7CouponCardAsQrCode() throws Exception {
        signIn();
        // Only card 1 is left, numbered "00000000000" + 1, that is "000000000001", which the text
        // and the decoded QR code must both equal.
        StandInServer.state().list("userCoupons").clear();
        addUserCoupon(1, 1, 0);
        UnusedCouponDetailActivity a = Robolectric.buildActivity(UnusedCouponDetailActivity.class,
                new Intent(app(), UnusedCouponDetailActivity.class).putExtra("id", "1")).setup().get();
        waitFor(() -> "000000000001".equals(text(a.getWindow().getDecorView(), R.id.pay_code_detail)));
        // The QR image is read back as the Bitmap behind the ImageView's BitmapDrawable so that it
        // can be decoded.
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
        assertEquals("000000000001", decode(qr));
        a.findViewById(R.id.rl_qr_code).performClick();
        ImageView large = ShadowDialog.getLatestDialog().findViewById(R.id.qr_image);
        assertEquals(qr, ((BitmapDrawable) large.getDrawable()).getBitmap());
    }

    /** N8: the find list of nearby shops by the GPS fix; pulling up appends the next page. */
    @Test
    public void n8FindNearbyList() {
        signIn();
        addShops(12);
        locate(LocationManager.GPS_PROVIDER, SHOP2);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow below makes the fragment's view exist at once, so getView is not null on the
        // next line.
        Fragment f = FindNearbyListFragment.newInstance("");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ListView list = list(f.getView().findViewById(R.id.listView));
        // This is the same paging as the activity test: 12 rows on the first page, and 14 after a
        // pull-up.
        waitFor(() -> rows(list).getCount() == 12);
        assertEquals("街角书店", text(row(list, 0), R.id.seller_title));
        pullUp(f.getView().findViewById(R.id.listView));
        waitFor(() -> rows(list).getCount() == 14);
        assertEquals("店12", text(row(list, 13), R.id.seller_title));
    }

    /** F5: the find tab lists the shops of the type tab picked, in the sort picked; row -> N2, 领券 -> N3. */
    @Test
    public void f5FindTabShopsByTypeAndSort() {
        // The find tab gets a single module with a near_shop feature. loadConfig must run after
        // this edit and before MainActivity starts, or the app reads the old config.
        StandInServer.state().oem("1").getJSONObject("config").getJSONObject("find_config").put("modules",
                JSON.parseArray("[{title:'便民服务', features:[{type:'near_shop', text:'附近商家'}]}]"));
        loadConfig();
        signIn();
        // Shop 3 copies shop 2 as type 美食 at shop 1's latitude, and the fix placed on it below
        // makes it the nearest shop.
        JSONObject snack = (JSONObject) shop("2").clone();
        snack.putAll(JSON.parseObject("{id:3, shopName:'小吃店', shopType:'美食', addressLongitude:113.26, addressLatitude:23.1291}"));
        StandInServer.state().list("shops").add(snack);
        locate(LocationManager.GPS_PROVIDER, new double[]{113.26, 23.1291});
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.find).performClick();
        ShadowLooper.idleMainLooper();
        View root = fragment(main.getSupportFragmentManager(), FindNewFragment.class).getView();
        ListView list = root.findViewById(R.id.listView);
        // The first type tab picked lists shop 1 and shop 3, the two 美食 shops, so there are two
        // rows with the nearer shop 3 first.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("小吃店", text(row(list, 0), R.id.seller_title));
        ((android.view.ViewGroup) root.findViewById(R.id.sort_ll)).getChildAt(1).performClick();
        // After the second sort option is clicked, shop 1 comes before the nearer shop 3, so this
        // order is not by distance.
        waitFor(() -> "老街面馆".equals(text(row(list, 0), R.id.seller_title)));
        View shop1 = row(list, 0);
        shop1.findViewById(R.id.rl_item).performClick();
        assertOpened(main, NearbySellerActivity.class, "shopId", "1");
        shop1.findViewById(R.id.get_coupon).performClick();
        assertOpened(main, SellerCouponListActivity.class, "shopId", "1");
        // The type row's adapter builds a fresh view for position 1, and clicking its tv selects
        // the second type.
        ListAdapter types = ((com.tormeria.activity.view.HorizontalListView) root.findViewById(R.id.hListView)).getAdapter();
        types.getView(1, null, null).findViewById(R.id.tv).performClick();
        // Only shop 2 has the second type here, so the list drops to one row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("街角书店", text(row(list, 0), R.id.seller_title));
    }

    /** F5: with one shop type (no tab row) the first page still loads; closed, the tab asks no more location updates. */
    @Test
    public void f5OneTypeListsShopsOnOpen() {
        // retainAll keeps only 美食 in shopTypes, so there is a single type and no tab row to pick
        // from.
        StandInServer.state().list("shopTypes").retainAll(Collections.singleton("美食"));
        loadConfig();
        signIn();
        locate(LocationManager.NETWORK_PROVIDER, SHOP1);
        int listeners = locationListeners();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.find).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = fragment(c.get().getSupportFragmentManager(), FindNewFragment.class).getView().findViewById(R.id.listView);
        // The first page loads without any tab click, and the two seeded shops fill it.
        waitFor(() -> list.getAdapter().getCount() == 2);
        c.destroy();
        assertEquals(listeners, locationListeners());
    }

    // ---- device and state as the tests need them

    /** The listeners that get location updates now (the app's own one among them). */
    private static int locationListeners() {
        // Reads the listeners registered on Robolectric's shadow LocationManager, which includes
        // any the screens under test registered.
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fix {lng, lat} of the provider; GPS is on only when the fix is a GPS one. */
    private static void locate(String provider, double[] lngLat) {
        // Fine location is granted first, because the screens ask for updates only with the
        // permission.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // GPS reports enabled only for a GPS fix, so a network fix forces the app onto the network
        // provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, LocationManager.GPS_PROVIDER.equals(provider));
        Location l = new Location(provider);
        l.setLongitude(lngLat[0]);
        l.setLatitude(lngLat[1]);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(provider, l);
    }

    /**
     * Looks a seeded shop up by its "id" field, compared with the given String.
     */
    private static JSONObject shop(String id) {
        return State.find(StandInServer.state().list("shops"), "id", id);
    }

    /** n more shops like shop 2, each one further north ("店1" nearest). */
    private static void addShops(int n) {
        // Shop i gets id 100 + i and a latitude 0.01·i north of shop 2. For n = 12 the ids run 101
        // to 112 and 店12 is the furthest.
        for (int i = 1; i <= n; i++) {
            JSONObject s = (JSONObject) shop("2").clone();
            s.put("id", 100 + i);
            s.put("shopName", "店" + i);
            s.put("addressLatitude", SHOP2[1] + 0.01 * i);
            StandInServer.state().list("shops").add(s);
        }
    }

    /** A coupon like coupon 1 with the given fields. */
    private static void addCoupon(int id, String fields) {
        // The seeded coupon is cloned so that it stays untouched. The given fields are laid over
        // the copy and the id is set last so the fields cannot replace it.
        JSONObject c = (JSONObject) State.find(StandInServer.state().list("coupons"), "id", "1").clone();
        c.putAll(JSON.parseObject(fields));
        c.put("id", id);
        StandInServer.state().list("coupons").add(c);
    }

    /** A coupon the seeded user holds, card "00000000000" + id; isUseStatus as the shop left it. */
    private static void addUserCoupon(int id, int couponId, int isUseStatus) {
        // Builds the record from a fastjson string with unquoted keys. The card number is
        // "00000000000" followed by the id, so id 1 gives twelve digits and id 10 gives thirteen.
        // getTime is set to now.
        StandInServer.state().list("userCoupons").add(JSON.parseObject("{id:" + id + ", couponId:" + couponId
                + ", shopId:1, userPhone:'" + PHONE + "', shopCouponCard:'00000000000" + id + "', isUseStatus:"
                + isUseStatus + ", getTime:" + System.currentTimeMillis() + "}"));
    }

    // ---- screens

    private static CouponDetailActivity couponDetail() {
        CouponDetailActivity a = Robolectric.buildActivity(CouponDetailActivity.class,
                new Intent(app(), CouponDetailActivity.class).putExtra("couponId", "1")).setup().get();
        // Waiting for the amount "5" ensures that the coupon has loaded before any click on the
        // returned screen.
        waitFor(() -> "5".equals(text(a.getWindow().getDecorView(), R.id.money)));
        return a;
    }

    private static ListView couponList(MyCouponListActivity a, String status) {
        // The tabs are found by their isUseStatus argument, not by position. If no added fragment
        // matches, an AssertionError ends the test.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (status.equals(f.getArguments().getString("isUseStatus"))) {
                return list(f.getView().findViewById(R.id.listView));
            }
        }
        throw new AssertionError("no tab for status " + status);
    }

    private static ListView list(View pullToRefresh) {
        // The listView id names a PullToRefreshBase wrapper, and the rows live in the ListView it
        // wraps. The cast is unchecked.
        return ((PullToRefreshBase<ListView>) pullToRefresh).getRefreshableView();
    }

    private static int stamp(View row) {
        // The shadow of the drawable tells which resource id created it, which is what the stamp
        // assertions compare against.
        return shadowOf(((ImageView) row.findViewById(R.id.coupon_usage)).getDrawable()).getCreatedFromResId();
    }

    private static String decode(Bitmap b) throws Exception {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        // The ARGB pixels are copied row by row with stride w so that RGBLuminanceSource can take
        // them as one array.
        b.getPixels(px, 0, w, 0, 0, w, h);
        // PURE_BARCODE tells the reader that the image holds only the code with no surrounding
        // scene, so no locating step is needed.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private static void assertOpened(android.app.Activity from, Class<?> screen, String extra, String value) {
        // Consumes the next started intent, so a second call checks the next click rather than
        // this one.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(value, i.getStringExtra(extra));
    }
}
