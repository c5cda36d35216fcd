package com.tormeria.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.ModuleManager;
import com.tormeria.R;
import com.tormeria.activity.weight.SwitchView;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.bean.CallLogInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.CallBackCache;
import com.tormeria.util.SharePreferce;

import org.junit.Test;
import org.linphone.LinphoneDialCall;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calling: the dial pad C1, its ads C6, direct C2 and callback C3 calls, the callback answer C4, call settings C5, SIP G6. */
public class CallTest extends PhoneTest {

    /**
     * Clicks dial-pad cells by adapter position. Each cell view is built through the adapter and
     * the position doubles as the row id, so the grid's item-click listener gets a view, a
     * position and an id for every key pressed.
     */
    private static void press(GridView keys, int... positions) {
        for (int p : positions) {
            keys.performItemClick(keys.getAdapter().getView(p, null, keys), p, p);
        }
    }

    /**
     * Reads the static CallFragment.editText, so it shows the input of whichever CallFragment last
     * set that field.
     */
    private static String typed() {
        return CallFragment.editText.getText().toString();
    }

    /**
     * Makes a connected WiFi network the active one on the shadow ConnectivityManager. Without
     * this call the default active network stays, and c2AreaCodeAndNetworkChecks shows the app
     * treats that network as mobile data.
     */
    private void wifi() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** C1: digits with their tones, backspace, a T9 match from the contacts, tapped -> the call (callback mode). */
    @Test
    public void c1DialPadMatchesContactAndCalls() {
        PhoneData.addContact("Li Si", "13912345678");
        PhoneData.addContact("Wang Wu", "13700000000");
        login();
        callType(LinphoneHelper.RADIO_DEFAULT_CALLBACK);
        MainActivity main = dialTab(2);
        CallFragment call = fragment(main.getSupportFragmentManager(), CallFragment.class);
        GridView keys = call.getView().findViewById(R.id.gv_dia);
        // Five presses leave "139": positions 0, 2 and 8 type 1, 3 and 9, position 7 types one
        // more digit, and position 11 (backspace) deletes it. Every key, backspace included, plays
        // a tone, hence five played tones.
        press(keys, 0, 2, 8, 7, 11);
        assertEquals("139", typed());
        assertEquals(5, ShadowToneGenerator.getPlayedTones().size());
        ListView matches = call.getView().findViewById(R.id.lv_call_contacts);
        // The T9 match list fills asynchronously. Only the 139 contact matches, and the 137
        // contact is filtered out, so exactly one row is awaited.
        waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, matches.getVisibility());
        // In callback mode a tapped match starts CallBackActivity with that number, empties the
        // input and writes the number to the call log.
        tapRow(matches, 0);
        Intent callback = started();
        assertEquals(CallBackActivity.class.getName(), callback.getComponent().getClassName());
        assertEquals("13912345678", callback.getStringExtra(CallBackActivity.KEY_PHONENUMBER));
        assertEquals("", typed());
        assertEquals("13912345678", callLog());
    }

    /** C6: the dial tab shows the config's LED text and dial banner; a tapped banner opens its page. */
    @Test
    public void c6DialBannerAndLedFromConfig() {
        JSONObject ads = StandInServer.state().oem("1").getJSONObject("config").getJSONObject("ad_config");
        ads.put("led", "充值送话费");
        ads.put("dial", JSON.parseArray("[{img:'http://home.example/ad/dial.png', url:'http://home.example/ad/shop'}]"));
        loadConfig();
        login();
        CallFragment call = fragment(dialTab(0).getSupportFragmentManager(), CallFragment.class);
        TextView led = call.getView().findViewById(R.id.ledTextView);
        assertEquals(View.VISIBLE, led.getVisibility());
        assertEquals("充值送话费", led.getText().toString());
        // The banner pager is the first child of ad_view, and its first page is the one configured
        // banner.
        ViewPager pages = (ViewPager) ((ViewGroup) call.getView().findViewById(R.id.ad_view)).getChildAt(0);
        pages.getChildAt(0).performClick();
        Intent web = started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The title extra is fixed by the app; only the url comes from the banner's config entry.
        assertEquals("商家推荐", web.getStringExtra("title"));
        assertEquals("http://home.example/ad/shop", web.getStringExtra("url"));
    }

    /** C1: paste takes the clip (a warning when it is no number), long backspace clears, empty call fills the last number. */
    @Test
    public void c1PasteClearAndLastNumber() {
        // One outgoing 30 s call a minute ago becomes the only history row and the number an empty
        // call fills in.
        PhoneData.addCall("13600000000", null, CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis() - 60000, 30);
        PhoneData.addContact("Li Si", "13912345678");
        login();
        MainActivity main = dialTab(1);
        CallFragment call = fragment(main.getSupportFragmentManager(), CallFragment.class);
        GridView keys = call.getView().findViewById(R.id.gv_dia);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("", "不是号码"));
        // Position 9 is the paste key. A clip that is not a number only raises the warning toast
        // and leaves the input as it was.
        press(keys, 9);
        assertEquals("剪切板内容不是一个电话号码", ShadowToast.getTextOfLatestToast());
        clip.setPrimaryClip(ClipData.newPlainText("", "010-12345678"));
        press(keys, 9);
        assertEquals("010-12345678", typed());
        // A long press on the backspace key (position 11) empties the whole input, not just one
        // digit.
        keys.getOnItemLongClickListener().onItemLongClick(keys, null, 11, 11);
        assertEquals("", typed());
        ListView history = call.getView().findViewById(R.id.history_list);
        // The history list loads asynchronously; until it has its row, an empty call has no last
        // number to fill in.
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        // Clears the started list so the assertNull below proves that an empty call only fills in
        // the number and starts nothing.
        shadowOf(app).clearNextStartedActivities();
        call.getView().findViewById(R.id.imageViewCall).performClick();
        assertEquals("13600000000", typed());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** C2: smart mode on WiFi places a VoIP call on the SIP account from login ("2" + number) and logs it. */
    @Test
    public void c2SmartDialOnWifiCallsOverSip() {
        PhoneData.addContact("Li Si", "13912345678");
        login();
        callType(LinphoneHelper.RADIO_SMART_DIAL);
        wifi();
        HistoryDetailActivity detail = detail("13912345678");
        detail.findViewById(R.id.call).performClick();
        // sipCall() yields "2" followed by the callee. On WiFi there is no data-usage toast and no
        // screen is started.
        assertEquals("213912345678", sipCall());
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("13912345678", callLog());
    }

    /** The call-history detail of one number (C8), where the call icon calls it. */
    private HistoryDetailActivity detail(String number) {
        // One Call entry gives the detail screen a row. The info object travels as the "info"
        // extra and setup() runs the activity through create, start and resume.
        CallLogInfo info = new CallLogInfo();
        info.number = number;
        info.callList.add(new CallLogInfo.Call());
        return Robolectric.buildActivity(HistoryDetailActivity.class,
                new Intent(app, HistoryDetailActivity.class).putExtra("info", info)).setup().get();
    }

    /** C2: a 7/8-digit number needs the area code, other short numbers go through (on mobile data); no network, no call. */
    @Test
    public void c2AreaCodeAndNetworkChecks() {
        login();
        // In direct mode, the 8-digit 12345678 with no area code only opens the warning dialog and
        // places no SIP call.
        callType(LinphoneHelper.RADIO_DEFAULT_DIRECT);
        detail("12345678").findViewById(R.id.call).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(sipCall());
        // The 5-digit 10086 is dialled as "210086". The toast shows the default network counts as
        // mobile data.
        detail("10086").findViewById(R.id.call).performClick();
        assertEquals("210086", sipCall());
        assertEquals("正在使用流量拨打电话.", ShadowToast.getTextOfLatestToast());
        // With no active network the call is refused by toast. sipCall() still returns "210086",
        // so no new call was placed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        detail("13912345678").findViewById(R.id.call).performClick();
        assertEquals("网络不给力啊，去看看网络设置吧。", ShadowToast.getTextOfLatestToast());
        assertEquals("210086", sipCall());
    }

    /** C3: callback mode -> the callback screen asks the server, which rings the user back; ringback, ad and status. */
    @Test
    public void c3CallbackRingsUserBack() {
        // The config is built locally and put straight into AppCache instead of being fetched with
        // loadConfig, with one call-screen ad.
        AppConfigInfo config = new AppConfigInfo();
        // the config's ringback cannot be loaded: the built-in tone plays instead
        config.ringback = "http://home.example/ringback.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(config.ringback), new IOException("unreachable"));
        AppConfigInfo.AdImg ad = new AppConfigInfo.AdImg();
        ad.img = "http://home.example/ad/call.png";
        ad.url = "http://home.example/ad/call";
        config.ad_config.call.add(ad);
        AppCache.getInstance().setAppConfigInfo(config, JSON.toJSONString(config));
        PhoneData.addContact("Li Si", "13912345678");
        login();
        // Twenty units of credit let the server accept the callback; c3CallbackRefusals uses 0 to
        // get a refusal.
        credit(20);
        CallBackActivity screen = callback("13912345678");
        assertEquals("Li Si", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        assertTrue(screen.mediaPlayer.isPlaying());
        TextView status = screen.findViewById(R.id.textViewStatus);
        waitFor(() -> "呼叫成功，请接听...".equals(status.getText().toString()));
        JSONArray calls = StandInServer.state().area("callbacks").getJSONArray("10001");
        assertEquals("13912345678", calls.getJSONObject(0).getString("callee"));
        // CallBackCache keeps the requested number while the callback is pending; the refusal and
        // end-of-call tests check it is emptied again.
        assertEquals("13912345678", CallBackCache.getInstance().getPhone());
        screen.findViewById(R.id.adpng).performClick();
        // The ad's click opens a page whose url extra is the ad's url.
        assertEquals(ad.url, started().getStringExtra("url"));
        screen.findViewById(R.id.buttonClose).performClick();
        assertTrue(screen.isFinishing());
    }

    /** The callback screen as LinphoneHelper opens it for this number (from a call-history row). */
    private CallBackActivity callback(String number) {
        // Callback mode is set first so the detail's call icon routes to CallBackActivity. The
        // started intent is only recorded, so the screen is then built from it by hand.
        callType(LinphoneHelper.RADIO_DEFAULT_CALLBACK);
        HistoryDetailActivity detail = detail(number);
        detail.findViewById(R.id.call).performClick();
        Intent intent = started();
        assertEquals(CallBackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CallBackActivity.class, intent).setup().get();
    }

    /** C3: the server refuses when the wallet is empty and the screen shows why; a too-short number closes the screen. */
    @Test
    public void c3CallbackRefusals() {
        // With zero credit the server refuses, the status shows its reason and no number is left
        // pending in CallBackCache.
        callbackShowing(0, "余额不足，请先充值");
        assertEquals("", CallBackCache.getInstance().getPhone());
        // Opened directly with the 5-digit 10086, the callback screen toasts and finishes at once,
        // unlike direct mode where 10086 is dialled.
        CallBackActivity shortNumber = Robolectric.buildActivity(CallBackActivity.class,
                new Intent(app, CallBackActivity.class).putExtra(CallBackActivity.KEY_PHONENUMBER, "10086")).setup().get();
        assertEquals("号码不正确。", ShadowToast.getTextOfLatestToast());
        assertTrue(shortNumber.isFinishing());
    }

    /** C4: the callback ringing within 60 s is answered, the overlay times the call, the end button closes it. */
    @Test
    public void c4CallbackIsAnsweredAndTimed() {
        CallBackActivity screen = answeredCallback();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Once the ring is answered, the ringback stops.
        assertFalse(screen.mediaPlayer.isPlaying());
        // Going off-hook shows an overlay window with a visible timer, and both the overlay's and
        // the screen's buttons switch to the end-call label.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "95000000");
        ShadowLooper.idleMainLooper();
        View overlay = overlays().get(0);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.timer).getVisibility());
        assertEquals("结束通话", ((Button) overlay.findViewById(R.id.buttonClose)).getText().toString());
        assertEquals("结束通话", ((Button) screen.findViewById(R.id.buttonClose)).getText().toString());
        overlay.findViewById(R.id.buttonClose).performClick();
        assertTrue(screen.isFinishing());
        // The 3 s idle advances the looper clock so delayed main-thread work runs; after it the
        // overlay is gone and the pending number cleared.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(overlays().isEmpty());
        assertEquals("", CallBackCache.getInstance().getPhone());
    }

    /** C4: a callback that rings and is dropped before it is picked up ends the call screen and the wait. */
    @Test
    public void c4DroppedCallbackEndsTheWait() {
        CallBackActivity screen = answeredCallback();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The callback goes from ringing straight to idle, never off-hook. The screen still
        // finishes and the pending number is cleared.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        assertEquals("", CallBackCache.getInstance().getPhone());
    }

    /** A callback to 13912345678 with this credit, once its screen shows this status (C3, C4). */
    private CallBackActivity callbackShowing(int amount, String status) {
        // Waits for the given status text, because the server's answer arrives asynchronously.
        login();
        credit(amount);
        CallBackActivity screen = callback("13912345678");
        TextView shown = screen.findViewById(R.id.textViewStatus);
        waitFor(() -> status.equals(shown.getText().toString()));
        return screen;
    }

    /** A callback to 13912345678, with credit, that rings and is answered (C4). */
    private CallBackActivity answeredCallback() {
        CallBackActivity screen = callbackShowing(20, "呼叫成功，请接听...");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ring from any number while the request is pending is answered; answered() detects this
        // by the media-button broadcast.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "95000000");
        ShadowLooper.idleMainLooper();
        assertTrue(answered());
        return screen;
    }

    /**
     * Scans every broadcast sent so far in the test. Any ACTION_MEDIA_BUTTON counts, so the result
     * never turns back to false within a test.
     */
    private boolean answered() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private List<View> overlays() {
        // the call windows PhoneReceiver adds over the screens (not the screens' own decor views)
        List<View> views = new ArrayList<>();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            // Keeps window views that contain the timer view and whose class name has no
            // "DecorView", which drops the activities' own windows.
            if (v.findViewById(R.id.timer) != null && !v.getClass().getName().contains("DecorView")) {
                views.add(v);
            }
        }
        return views;
    }

    /** C4: a ring more than 60 s after the callback request is some other call and is left alone. */
    @Test
    public void c4OtherCallsAreNotAnswered() {
        login();
        credit(20);
        CallBackActivity screen = callback("13912345678");
        TextView status = screen.findViewById(R.id.textViewStatus);
        waitFor(() -> "呼叫成功，请接听...".equals(status.getText().toString()));
        // Backdates the request by 61 s, just past the 60 s window, so the next ring is not
        // answered and the ringback keeps playing.
        CallBackCache.getInstance().setTime(System.currentTimeMillis() - 61000);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "95000000");
        ShadowLooper.idleMainLooper();
        assertFalse(answered());
        assertTrue(screen.mediaPlayer.isPlaying());
    }

    /** C5: the call settings screen shows the stored mode and stores the one chosen. */
    @Test
    public void c5CallSettingStoresMode() {
        // The mode is stored before the screen is created, so the screen's first state shows it as
        // on.
        callType(LinphoneHelper.RADIO_YOURSELF_CHOICE);
        CallSettingActivity settings = Robolectric.setupActivity(CallSettingActivity.class);
        assertEquals(SwitchView.STATE_SWITCH_ON, ((SwitchView) settings.findViewById(R.id.yourself_choice)).getState());
        // Tapping default_callback stores RADIO_DEFAULT_CALLBACK under "call_type" and switches
        // the ask-each-time switch off.
        settings.findViewById(R.id.default_callback).performClick();
        assertEquals(LinphoneHelper.RADIO_DEFAULT_CALLBACK, SharePreferce.getInstance(app).getInt("call_type", -1));
        assertEquals(SwitchView.STATE_SWITCH_OFF, ((SwitchView) settings.findViewById(R.id.yourself_choice)).getState());
    }

    /** C5: "ask each time" offers direct or callback; the choice takes its path. */
    @Test
    public void c5AskEachTimeOffersBothWays() {
        login();
        callType(LinphoneHelper.RADIO_YOURSELF_CHOICE);
        HistoryDetailActivity detail = detail("13912345678");
        detail.findViewById(R.id.call).performClick();
        // In ask-each-time mode the call icon opens a dialog. Direct dials "2" plus the number and
        // closes it; a second tap opens a new dialog whose callback starts CallBackActivity.
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.direct_call).performClick();
        assertEquals("213912345678", sipCall());
        assertFalse(menu.isShowing());
        detail.findViewById(R.id.call).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.callback).performClick();
        assertEquals(CallBackActivity.class.getName(), started().getComponent().getClassName());
    }

    /** G6: the main screen hands itself to the SIP module when it is made, and passes on its resumes and new intents. */
    @Test
    public void g6SipModuleFollowsTheMainScreen() throws Exception {
        login();
        List<Object> told = new ArrayList<>();
        // Replaces the private dialCall field of the ModuleManager singleton with a recorder by
        // reflection. This must happen before MainActivity is built, or onCreate would reach the
        // old object.
        Field engine = ModuleManager.class.getDeclaredField("dialCall");
        engine.setAccessible(true);
        engine.set(ModuleManager.getInstance(), new LinphoneDialCall() {
            @Override
            public void onCreate(Bundle savedInstanceState, Activity activity) {
                told.add(activity);
            }

            @Override
            public void onResume() {
                told.add("resume");
            }

            @Override
            public void onNewIntent(Intent intent) {
                told.add(intent);
            }
        });
        // setup() records the activity and a first "resume". pause().resume() adds a second
        // "resume", and newIntent adds the very intent passed in, giving the expected order.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent again = new Intent(app, MainActivity.class);
        main.pause().resume().newIntent(again);
        assertEquals(Arrays.asList(main.get(), "resume", "resume", again), told);
    }
}
