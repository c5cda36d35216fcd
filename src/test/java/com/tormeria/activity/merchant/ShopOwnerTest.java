/*
 * Covers the shop owner's side and the shop and coupon forms. That means owner login and the shop
 * centre, redeeming a coupon card by typed or scanned code, creating coupons under the form's
 * rules, the claimed and redeemed card tabs, editing and creating shops with geocoded addresses,
 * and uploading logo and detail photos. Assertions look in four places: toasts for form rules, the
 * next started Intent for navigation, the server's lists and areas for stored data, and the "http"
 * log for which URL the app posted to. The Gallery provider answers the app's media query for a
 * picked picture, and PlacesGeocoder decides which addresses resolve. Both must be filled before
 * the action that reads them.
 */
package com.tormeria.activity.merchant;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.R;
import com.tormeria.activity.merchant.bean.MyShopBean;
import com.tormeria.activity.weight.picktime.view.WheelView;
import com.tormeria.util.SharePreferce;
import com.zbar.zxing.QrCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.State;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop owner's jobs and the shop and coupon forms: B2, B11, B12, B14-B17, B19. */
public class ShopOwnerTest extends MerchantTestBase {

    /** The phone's picture gallery: the file path of each picture it holds. */
    public static class Gallery extends ContentProvider {
        /**
         * Maps a content URI to the file path of its picture. It is static and is never cleared in
         * the code shown.
         */
        static final Map<Uri, String> PICTURES = new HashMap<>();

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, so Robolectric can route queries to it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the projection asks for, the cursor has only the DATA column. An unknown
            // URI gives an empty cursor rather than null.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (PICTURES.containsKey(uri)) {
                c.addRow(new Object[]{PICTURES.get(uri)});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same PNG type, matching the picture the upload test writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider accepts no writes: insert returns null, and delete and update report 0
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** B2: the shop owner signs in over https and its shop centre opens with the shop. */
    @Test
    public void b2ShopOwnerLoginOpensShopCenter() {
        Intent next = merchantLogin(R.id.shop_login, OWNER, OWNER_PWD);
        assertEquals(ShopCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("老街面馆", ((MyShopBean) next.getSerializableExtra("MERCHANT_SHOP")).getShopName());
        // The default of -1 makes a missing history flag fail the check, since the owner's login
        // must store 1.
        assertEquals(1, SharePreferce.getInstance(RuntimeEnvironment.getApplication()).getInt("MERCHANT_LOGIN_HAVE_HISTORY", -1));
        // Checks that the login went to the https host, not only that it succeeded.
        assertTrue(sent("https://shop.example/nearShop/shopLogin"));
    }

    /** B14: the shop centre shows the shop; its rows open the shop's form, a new coupon and its coupon history. */
    @Test
    public void b14ShopCenterOpensShopScreens() {
        ShopCenterActivity c = shopCenter();
        assertEquals("老街面馆", text(c, R.id.title));
        // As in the seller centre, the view with id balance shows the login name, not a balance.
        assertEquals(OWNER, text(c, R.id.balance));
        c.findViewById(R.id.rl_seller_info).performClick();
        assertEquals("1", ((MyShopBean) next(c).getSerializableExtra("MERCHANT_SHOP")).getId());
        int[] rows = {R.id.rl_add_coupon, R.id.rl_coupon_history};
        Class<?>[] targets = {AddCouponActivity.class, SellerCouponHistoryActivity.class};
        // Each click is read with next(c) before the following one, so the two Intents cannot be
        // confused.
        for (int i = 0; i < rows.length; i++) {
            c.findViewById(rows[i]).performClick();
            Intent next = next(c);
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            assertEquals("1", next.getStringExtra("id"));
        }
    }

    /** B15: an empty code is not sent; a scanned coupon card is redeemed, and a second try is refused. */
    @Test
    public void b15ScannedCardIsRedeemedOnce() {
        ShopCenterActivity c = shopCenter();
        EditText code = c.findViewById(R.id.et_code);
        // Sending a search action from the empty code field runs the local check; the toast proves
        // nothing was sent.
        code.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        c.findViewById(R.id.ic_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(QrCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Answers the scanner with RESULT_OK and a QRCODE extra, as the scanner screen would. The
        // app then redeems card 80000001.
        shadowOf(c).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("QRCODE", "80000001"));
        waitForToast("核销成功，抵扣5元");
        // The card's isUseStatus on the server must be 2 once it has been redeemed.
        assertEquals(2, State.find(StandInServer.state().list("userCoupons"), "shopCouponCard", "80000001")
                .getIntValue("isUseStatus"));
        // The scanned code is expected to stay in the field, so searching again resends the same
        // card and the server refuses it as used.
        code.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("该券已使用");
    }

    /** B16: a new coupon is kept for the shop, its dates as epoch ms, the condition as useRule, the explanation as couponExplain. */
    @Test
    public void b16CouponCreated() throws Exception {
        // Opens the form for shop "2", so the stored coupon must carry shopId 2 rather than the
        // owner's shop 1.
        AddCouponActivity a = Robolectric.buildActivity(AddCouponActivity.class, new Intent().putExtra("id", "2")).setup().get();
        fillCoupon(a);
        a.findViewById(R.id.commit).performClick();
        waitFor(a::isFinishing);
        JSONObject c = State.find(StandInServer.state().list("coupons"), "couponTitle", "满50减10");
        assertEquals(2, c.getIntValue("shopId"));
        assertEquals("满50元可用", c.getString("useRule"));
        assertEquals("每桌限用一张", c.getString("couponExplain"));
        assertEquals(10, c.getIntValue("couponMoney"));
        assertEquals(20, c.getIntValue("allNum"));
        // The start date is parsed as midnight in the default time zone. The end date is left
        // untouched and so is the same day, whose last millisecond is day + 86400000 - 1.
        long day = new SimpleDateFormat("yyyy-MM-dd").parse(text(a, R.id.tv_start_data)).getTime();
        assertEquals(day, c.getLongValue("startTime"));
        assertEquals(day + 24 * 3600 * 1000L - 1, c.getLongValue("endTime"));
    }

    /** B16: each empty field is named before anything is sent; an end date before the start is refused by the server. */
    @Test
    public void b16CouponFormRules() {
        AddCouponActivity a = Robolectric.buildActivity(AddCouponActivity.class, new Intent().putExtra("id", "1")).setup().get();
        Object[][] fields = {{R.id.et_coupon_title, "优惠券标题不能为空"}, {R.id.et_coupon_money, "优惠券价格不能为空"},
                {R.id.et_coupon_count, "优惠券数量不能为空"}, {R.id.et_coupon_info, "优惠券使用说明不能为空"},
                {R.id.et_coupon_rule, "请输入使用条件"}};
        fillCoupon(a);
        // Only one field is empty in each round. The field's text is restored afterwards, so the
        // next round's toast names just its own field.
        for (Object[] f : fields) {
            TextView field = a.findViewById((Integer) f[0]);
            String was = field.getText().toString();
            field.setText("");
            a.findViewById(R.id.commit).performClick();
            assertEquals(f[1], ShadowToast.getTextOfLatestToast());
            field.setText(was);
        }
        a.findViewById(R.id.tv_end_data).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) ((ViewGroup) picker.findViewById(R.id.date_pick_wheels)).getChildAt(0)).setCurrentItem(0);
        picker.findViewById(R.id.date_pick_sure).performClick();
        a.findViewById(R.id.commit).performClick();
        // Empty fields are refused locally, but this ordering rule is the server's answer, so the
        // test waits for the toast instead of reading it at once.
        waitForToast("结束日期不能早于开始日期");
        assertFalse(a.isFinishing());
    }

    /** B17: the shop's coupon cards, claimed ones on the first tab and redeemed ones on the second. */
    @Test
    public void b17CouponHistoryTabs() {
        SellerCouponHistoryActivity a = Robolectric.buildActivity(SellerCouponHistoryActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        ListView list = a.findViewById(R.id.listView);
        // The list fills after a request. Card 80000001 appearing on the first tab shows the
        // claimed cards have loaded.
        waitFor(() -> cardRow(list, "80000001") != null);
        View row = cardRow(list, "80000001");
        assertEquals("5", ((TextView) row.findViewById(R.id.count)).getText().toString());
        long end = State.find(StandInServer.state().list("coupons"), "id", "1").getLongValue("endTime");
        // The row shows the coupon's endTime formatted as yyyy-MM-dd in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(end), ((TextView) row.findViewById(R.id.endTime)).getText().toString());
        assertNull(cardRow(list, "80000002"));
        a.findViewById(R.id.tv_charged).performClick();
        // Switching to the second tab must bring in redeemed card 80000002 and drop claimed card
        // 80000001.
        waitFor(() -> cardRow(list, "80000002") != null && cardRow(list, "80000001") == null);
    }

    /** B11: the shop's form opens filled in, its type too; saved over https, the shop takes the changes and the place its address is found at. */
    @Test
    public void b11EditedShopIsSaved() {
        // The shop type is set on the server before the form opens, so saving must keep the type
        // the form was filled with.
        StandInServer.state().list("shops").getJSONObject(0).put("shopType", "休闲娱乐");
        AddShopActivity a = shopForm();
        assertEquals("02000000001", text(a, R.id.et_seller_phone));
        type(a, R.id.et_seller_info, "手工拉面，新添早餐");
        type(a, R.id.et_seller_map, "广州市越秀区老街2号");
        // The place is added after typing and before commit, because geocoding happens only when
        // the form is committed.
        PlacesGeocoder.PLACES.put("广州市越秀区老街2号", new double[]{23.1302, 113.2651});
        a.findViewById(R.id.commit).performClick();
        waitFor(a::isFinishing);
        JSONObject shop = State.find(StandInServer.state().list("shops"), "id", "1");
        assertEquals("手工拉面，新添早餐", shop.getString("shopIntro"));
        assertEquals("广州市越秀区老街2号", shop.getString("shopAddress"));
        assertEquals(23.1302, shop.getDoubleValue("addressLatitude"), 1e-9);
        assertEquals(113.2651, shop.getDoubleValue("addressLongitude"), 1e-9);
        assertEquals("02000000001", shop.getString("shopPhone"));
        assertEquals("休闲娱乐", shop.getString("shopType"));
        assertTrue(sent("https://shop.example/nearShop/updateShopById"));
    }

    /** B11: each empty field and a password mismatch are named; an address not found and a shop gone meanwhile are refused. */
    @Test
    public void b11ShopFormRules() {
        AddShopActivity a = shopForm();
        Object[][] fields = {{R.id.et_seller_name, "店铺名称不能为空！"}, {R.id.et_seller_phone, "店铺电话不能为空！"},
                {R.id.et_seller_map, "店铺地址不能为空"}, {R.id.et_seller_info, "店铺简介不能为空"},
                {R.id.et_seller_login_name, "店铺登录名不能为空"}, {R.id.et_seller_login_pwd, "店铺登录密码不能为空"},
                {R.id.et_seller_login_sure_pwd, "请再次输入店铺登录密码"}, {R.id.et_seller_new_time, "请输入营业时间"}};
        for (Object[] f : fields) {
            TextView field = a.findViewById((Integer) f[0]);
            String was = field.getText().toString();
            field.setText("");
            a.findViewById(R.id.commit).performClick();
            assertEquals(f[1], ShadowToast.getTextOfLatestToast());
            field.setText(was);
        }
        // A confirmation password that differs from OWNER_PWD is refused locally before any
        // geocoding or request.
        type(a, R.id.et_seller_login_sure_pwd, "654321");
        a.findViewById(R.id.commit).performClick();
        assertEquals("两次密码输入不相同,请重新输入", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_seller_login_sure_pwd, OWNER_PWD);
        // The passwords now match, but the address is not in PLACES, so the geocoder finds nothing
        // and the form asks for a more exact address.
        a.findViewById(R.id.commit).performClick();
        assertEquals("请输入详细的地址", ShadowToast.getTextOfLatestToast());
        PlacesGeocoder.PLACES.put(text(a, R.id.et_seller_map), new double[]{23.1291, 113.2644});
        // Shop 1 is removed from the server after the form loaded, so the update reaches a shop
        // that no longer exists.
        StandInServer.state().list("shops").remove(State.find(StandInServer.state().list("shops"), "id", "1"));
        a.findViewById(R.id.commit).performClick();
        waitForToast("店铺不存在");
        assertFalse(a.isFinishing());
    }

    /**
     * B12: the logo from the gallery (a square picture, scaled to half first) and a detail photo from the camera are
     * uploaded, an empty shot is refused with a message; a photo opens full screen and the last one cannot be removed;
     * with them the new shop is saved (B11 create).
     */
    @Test
    public void b12PhotosUploadedAndShopCreated() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0001.png");
        // A 2600 by 2600 PNG. The logo saved later is expected to be 1300 wide, half the source.
        ImageIO.write(new BufferedImage(2600, 2600, BufferedImage.TYPE_INT_RGB), "png", picture);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        Gallery.PICTURES.put(picked, picture.getPath());
        Robolectric.setupContentProvider(Gallery.class, "media");
        AddShopActivity a = Robolectric.setupActivity(AddShopActivity.class);
        // Filling waits for the three shop types, since the spinner is empty until they arrive.
        waitFor(() -> ((Spinner) a.findViewById(R.id.spinner)).getCount() == 3);
        // The values follow the order of ids; both password fields get "123456" so they match.
        String[][] form = {{"新店", "02000000009", "广州市越秀区新路9号", "新店开张", "xindian", "123456", "123456", "08:00-20:00"}};
        int[] ids = {R.id.et_seller_name, R.id.et_seller_phone, R.id.et_seller_map, R.id.et_seller_info,
                R.id.et_seller_login_name, R.id.et_seller_login_pwd, R.id.et_seller_login_sure_pwd, R.id.et_seller_new_time};
        for (int i = 0; i < ids.length; i++) {
            type(a, ids[i], form[0][i]);
        }
        PlacesGeocoder.PLACES.put("广州市越秀区新路9号", new double[]{23.14, 113.28});
        a.findViewById(R.id.commit).performClick();
        // With no logo uploaded yet, the form stops at the logo check before sending anything.
        assertEquals("请上传店铺图标", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.logo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the gallery pick with the URI that Gallery maps to the PNG. The upload dialog
        // that follows must close before the next commit.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Dialog logoUpload = ShadowDialog.getLatestDialog();
        waitFor(() -> !logoUpload.isShowing());
        a.findViewById(R.id.commit).performClick();
        assertEquals("至少上传一张店铺详情图片", ShadowToast.getTextOfLatestToast());

        RecyclerView strip = a.findViewById(R.id.hListView);
        // Both the logo and photo cell 0 are taken at the start of the loop. For each one the
        // camera shot is answered with an empty file, and the upload is refused.
        for (View camera : new View[]{a.findViewById(R.id.logo), photoCell(strip, 0)}) { // a shot left empty is refused
            camera.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
            ShadowActivity.IntentForResult empty = shadowOf(a).getNextStartedActivityForResult();
            Uri none = empty.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The app expects the shot at EXTRA_OUTPUT. An empty file with that last path segment
            // is made under external storage so the app finds a file but no picture.
            new File(Environment.getExternalStorageDirectory(), none.getLastPathSegment()).createNewFile();
            shadowOf(a).receiveResult(empty.intent, Activity.RESULT_OK, null);
            Dialog upload = ShadowDialog.getLatestDialog();
            waitFor(() -> !upload.isShowing());
            waitForToast("上传失败");
        }
        photoCell(strip, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The real PNG is copied to the camera's output name, so this upload carries the source
        // bytes unchanged.
        Files.copy(picture.toPath(), new File(Environment.getExternalStorageDirectory(), out.getLastPathSegment()).toPath());
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // Two strip items once the one detail photo is in.
        waitFor(() -> strip.getAdapter().getItemCount() == 2);

        photoCell(strip, 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The only detail photo must stay, so a long click shows a refusal instead of removing it.
        photoCell(strip, 0).performLongClick();
        assertEquals("至少保留一张店铺详情", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.commit).performClick();
        waitFor(a::isFinishing);
        JSONObject shop = State.find(StandInServer.state().list("shops"), "shopLoginName", "xindian");
        JSONObject images = StandInServer.state().area("images");
        // Stripping the image URL prefix leaves the name under which the server's images area
        // keeps the uploaded bytes.
        String logo = shop.getString("shopPic").replace("http://api.shop.example:7979/api/system/comm/image?name=", "");
        String detail = shop.getString("shopDetailsStr").replace("http://api.shop.example:7979/api/system/comm/image?name=", "");
        assertTrue(logo, logo.contains("upload_") && images.containsKey(logo));
        // 1300 is half of 2600, so the logo was scaled to half before upload.
        assertEquals(1300, ImageIO.read(new ByteArrayInputStream((byte[]) images.get(logo))).getWidth());
        assertTrue(detail, detail.endsWith(out.getLastPathSegment()) && images.containsKey(detail));
        // The detail photo's byte count equals the source file's, so it was uploaded without
        // scaling.
        assertEquals(Files.size(picture.toPath()), ((byte[]) images.get(detail)).length);
        assertEquals(113.28, shop.getDoubleValue("addressLongitude"), 1e-9);
        assertTrue(sent("https://shop.example/nearShop/saveNearShop"));
    }

    /** B19: the older shop form, opened with a shop, is filled once the shop types are in; its logo opens the gallery; an address not found is named; it saves a new shop. */
    @Test
    public void b19OldShopFormSavesNewShop() {
        // Gives shop 1 a detail picture before the form loads, so the saved copy has one.
        StandInServer.state().list("shops").getJSONObject(0).put("shopDetailsStr", "http://home.example/img/shop1-1.jpg");
        // Built from the owner login's Intent, so the form opens with that login's shop.
        ShopInfoActivity a = Robolectric.buildActivity(ShopInfoActivity.class,
                merchantLogin(R.id.shop_login, OWNER, OWNER_PWD)).setup().get();
        waitFor(() -> "老街面馆".equals(text(a, R.id.et_seller_name)));
        type(a, R.id.et_seller_name, "老街面馆二店");
        // A new shop name and login name make the save create a second shop instead of changing
        // shop 1.
        type(a, R.id.et_seller_login_name, "mianguan2");
        a.findViewById(R.id.logo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        // The gallery pick is left unanswered, so the logo stays shop 1's, as the last assertion
        // expects.
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        a.findViewById(R.id.commit).performClick();
        assertEquals("请输入详细的地址", ShadowToast.getTextOfLatestToast());
        PlacesGeocoder.PLACES.put(text(a, R.id.et_seller_map), new double[]{23.1291, 113.2644});
        a.findViewById(R.id.commit).performClick();
        waitForToast("添加成功");
        JSONArray shops = StandInServer.state().list("shops");
        JSONObject copy = State.find(shops, "shopLoginName", "mianguan2");
        assertEquals("老街面馆二店", copy.getString("shopName"));
        assertEquals(shops.getJSONObject(0).getString("shopPic"), copy.getString("shopPic"));
    }

    /** Shop 1's form opened from its shop centre (B14), with a detail photo. */
    private static AddShopActivity shopForm() {
        // Without a detail picture the form would refuse to save, so shop 1 is given one first.
        StandInServer.state().list("shops").getJSONObject(0).put("shopDetailsStr", "http://home.example/img/shop1-1.jpg");
        ShopCenterActivity c = shopCenter();
        c.findViewById(R.id.rl_seller_info).performClick();
        AddShopActivity a = Robolectric.buildActivity(AddShopActivity.class, next(c)).setup().get();
        waitFor(() -> "老街面馆".equals(text(a, R.id.et_seller_name)));
        return a;
    }

    private static void fillCoupon(AddCouponActivity a) {
        type(a, R.id.et_coupon_title, "满50减10");
        type(a, R.id.et_coupon_money, "10");
        type(a, R.id.et_coupon_count, "20");
        type(a, R.id.et_coupon_info, "每桌限用一张");
        type(a, R.id.et_coupon_rule, "满50元可用");
    }

    /** Whether the app posted to this url (HttpRequest logs each url with its params). */
    private static boolean sent(String url) {
        // Matches "http" log messages that begin with the URL followed by a newline, so a URL that
        // is only a prefix does not count. For example, ".../shopLogin" does not match a message
        // starting ".../shopLoginX\n".
        return ShadowLog.getLogsForTag("http").stream().anyMatch(l -> l.msg.startsWith(url + "\n"));
    }

    /** The row of the list that shows this coupon card, or null. */
    private static View cardRow(ListView list, String card) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index. The scan is
            // linear and stops at the first row whose id view shows the card.
            View row = list.getAdapter().getView(i, null, list);
            if (card.equals(((TextView) row.findViewById(R.id.id)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The picture of one cell of the photo strip, laid out. */
    private static View photoCell(RecyclerView strip, int position) {
        // The RecyclerView creates view holders only once measured and laid out. A fixed 480 by
        // 120 size lays out the strip so that findViewHolderForAdapterPosition can find the cell.
        strip.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 480, 120);
        return strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv);
    }
}
