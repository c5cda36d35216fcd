/*
 * Covers the More tab and the screens it leads to: profile, daily sign-in, sharing, settings, push
 * messages, notices, updates, the about page and the scanner. Each test first edits StandInServer
 * state or the oem config, reloads the config when it changed, then builds a screen with
 * Robolectric and checks text, toasts, dialogs or started intents. Robolectric records started
 * activities without launching them, so a test that goes further builds the next activity from the
 * captured intent. addMessages and listView serve the paged message-list tests.
 */
package com.tormeria.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tormeria.R;
import com.tormeria.ServerTest;
import com.tormeria.activity.view.myview.MyDialog;
import com.tormeria.data.cache.AppCache;
import com.tormeria.push.PushDetailAcitivty;
import com.tormeria.push.PushMsgInfo;
import com.tormeria.push.PushMsgListActivity;
import com.tormeria.util.PrefersUtil;
import com.zbar.zxing.QrCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static com.tormeria.activity.MoneyTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More-tab jobs O1-O11: profile, sign-in, share, settings, messages, notices, updates, about, scanner. */
public class MoreTest extends ServerTest {

    /** O1: the More header shows the own phone; the profile shows the cached user, the server's signature and the phone masked. */
    @Test
    public void o1HeaderAndProfileShowOwnUser() {
        // Set on the server before sign-in. The profile is expected to show it beside the cached
        // nick and an account masked to its first three and last four characters.
        StandInServer.state().userByPhone(PHONE).put("userSign", "天天好心情");
        signIn();
        MainActivity main = openTab(R.id.more);
        assertEquals(PHONE, text(main.getWindow().getDecorView(), R.id.nameTV));
        assertEquals("138", text(main.getWindow().getDecorView(), R.id.tv_avatar));
        View profile = Robolectric.setupActivity(UserProfileActivity.class).getWindow().getDecorView();
        assertEquals("小张", text(profile, R.id.nick));
        assertEquals("138****0001", text(profile, R.id.acct));
        assertEquals("天天好心情", text(profile, R.id.sign));
    }

    /** O2: the daily sign-in toasts the server's answer: once a day. */
    @Test
    public void o2SignInOnceADay() {
        signIn();
        MainActivity main = openTab(R.id.more);
        main.findViewById(R.id.signin).performClick();
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.signin).performClick();
        // A second tap on the same day must get the server's already-signed answer instead of
        // another success.
        waitFor(() -> "今天已经签到过了，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** O3: with WeChat AppId "0" the share goes to the system chooser with the config's text, ids filled in. */
    @Test
    public void o3ShareGoesToChooser() {
        signIn();
        // The ${id} placeholder is expected to be replaced by user id 10001; the config is
        // reloaded so the edited link is used.
        StandInServer.state().oem("1").getJSONObject("config").getJSONObject("share").put("url", "http://home.example/s/${id}");
        loadConfig();
        MainActivity main = openTab(R.id.more);
        main.findViewById(R.id.share).performClick();
        Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("话费通", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the config's message, then a space and a line break, then the filled
        // link.
        assertEquals("打电话、领话费，邀你一起用 \nhttp://home.example/s/10001", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** O3: with a WeChat AppId set the share asks the server and shares its title, text and link, ids filled in. */
    @Test
    public void o3ShareWithAppIdSharesServerLink() {
        signIn();
        MainActivity main = openTab(R.id.more);
        // Earlier starts are cleared, so the chooser found after the wait is the one the share
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The property is set only around the tap and the wait and is cleared in finally, so later
        // tests see no AppId even if the wait fails.
        System.setProperty("sharesdk.Wechat.AppId", "wx0001");
        try {
            main.findViewById(R.id.share).performClick();
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        } finally {
            System.clearProperty("sharesdk.Wechat.AppId");
        }
        Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("话费通邀请你", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("打电话、领话费，扫码注册话费通 http://home.example/app/1/invite/10001?phone=" + PHONE,
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** O4: the settings rows open their screens, "commend" nothing. */
    @Test
    public void o4SettingsRowsOpenTheirScreens() {
        signIn();
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // what the sign-in started
        settings.findViewById(R.id.callSet).performClick();
        opened(CallSettingActivity.class);
        settings.findViewById(R.id.modifyPwd).performClick();
        opened(ModifyPasswordActivity.class);
        settings.findViewById(R.id.commend).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /** O4: displayDial "0" hides the dialer rows. */
    @Test
    public void o4NoDialerHidesItsRows() {
        // No sign-in is needed; only the reloaded config decides whether the dialer rows show.
        StandInServer.state().oem("1").getJSONObject("config").put("displayDial", "0");
        loadConfig();
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        for (int row : new int[]{R.id.callSet, R.id.bindPhone, R.id.uploadPhone}) {
            assertEquals(View.GONE, settings.findViewById(row).getVisibility());
        }
    }

    /** O5: "system_msg" opens the message list, which shows the user's messages newest first. */
    @Test
    public void o5SystemMsgOpensMessages() {
        signIn();
        MainActivity main = openTab(R.id.more);
        main.findViewById(R.id.system_msg).performClick();
        PushMsgListActivity list = Robolectric.buildActivity(PushMsgListActivity.class,
                opened(PushMsgListActivity.class)).setup().get();
        waitFor(() -> rows(listView(list)).getCount() == 3);
        assertEquals("系统公告", text(row(listView(list), 0), R.id.item_msg_title));
    }

    /** O6: an unseen notice (config msgId) shows once; its OK button remembers it. */
    @Test
    public void o6UnseenNoticeShowsOnce() throws Exception {
        signIn();
        StandInServer.state().oem("1").getJSONObject("config").put("msgId", "2");
        loadConfig();
        Robolectric.setupActivity(MainActivity.class);
        // The wait is on the dialog type MyDialog, so only the notice satisfies it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("资费调整", text(notice.getWindow().getDecorView(), R.id.my_dialog_title));
        notice.findViewById(R.id.my_dialog_ok).performClick();
        assertEquals("2", PrefersUtil.getSingle().getStrValue("notifyMsgId"));
        Robolectric.setupActivity(MainActivity.class);
        // The sleep gives background work from the second start a moment and the idle runs what it
        // posted; only then is the latest dialog checked, and it must still be the first notice.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    /** O7: a forced newer version stops the start; "立即更新" downloads the apk and opens the installer. */
    @Test
    public void o7ForcedUpdateStopsStartAndDownloads() throws Exception {
        JSONObject version = StandInServer.state().oem("1").getJSONObject("version");
        version.put("version", 2);
        // minVersion 2 makes version 2 a forced update; the once-a-day test raises only version.
        version.put("minVersion", 2);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Five seconds of main-looper time let any delayed start fire. Each recorded start must
        // then lack a component or name a class not ending in Activity, so no app screen opened
        // behind the dialog.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().endsWith("Activity"));
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AtomicReference<Intent> install = new AtomicReference<>();
        // The installer intent is started only after the download, so the next started activity is
        // polled until one appears.
        waitFor(() -> {
            install.set(shadowOf(splash).getNextStartedActivity());
            return install.get() != null;
        });
        assertEquals("application/vnd.android.package-archive", install.get().getType());
        // the FileProvider's "external" root is the external storage
        File apk = new File(Environment.getExternalStorageDirectory(), install.get().getData().getPath().substring(10));
        try (InputStream in = new FileInputStream(apk); Scanner s = new Scanner(in, "UTF-8")) {
            // The \\A delimiter makes next() return the whole file, which must equal the expected
            // apk body.
            assertEquals("apk 话费通 2", s.useDelimiter("\\A").next());
        }
    }

    /** O7: the main screen offers a newer (not forced) version once a day. */
    @Test
    public void o7MainOffersUpdateOnceADay() {
        signIn();
        StandInServer.state().oem("1").getJSONObject("version").put("version", 2);
        Robolectric.setupActivity(SplashActivity.class);
        // The wait makes sure the splash has stored version 2 before either main screen is built.
        waitFor(() -> AppCache.getInstance().getVersionInfo().version == 2);
        // before may be null or an older dialog; the first main screen must raise a different
        // prompt that is showing.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.setupActivity(MainActivity.class);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, prompt);
        assertTrue(prompt.isShowing());
        Robolectric.setupActivity(MainActivity.class);
        // The second main screen on the same day raises no prompt, so the latest dialog is still
        // the first one.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** O8: "aboutMe" opens the about page with the hotline of the config. */
    @Test
    public void o8AboutShowsHotline() {
        StandInServer.state().oem("1").getJSONObject("config").put("service_phone", "4001234567");
        loadConfig();
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.aboutMe).performClick();
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class,
                opened(AboutMeActivity.class)).setup().get();
        assertEquals("客服热线：4001234567", text(about.getWindow().getDecorView(), R.id.about_service_phone));
    }

    /** O9: the "shop" row opens the QR scanner. */
    @Test
    public void o9ShopRowOpensScanner() {
        signIn();
        MainActivity main = openTab(R.id.more);
        main.findViewById(R.id.shop).performClick();
        opened(QrCodeActivity.class);
    }

    /** O10: the first page comes from the server (and is kept), a pull up adds the older page; a reused row shows its own subtitle. */
    @Test
    public void o10MessagesPageAndStayCached() {
        signIn();
        // Ids 104 to 125 add 22 messages to the user's three, 25 in all: 20 on the first page and
        // 5 on the page that a pull-up loads.
        JSONArray messages = addMessages(125);
        PushMsgListActivity list = Robolectric.setupActivity(PushMsgListActivity.class);
        waitFor(() -> rows(listView(list)).getCount() == 20);
        pullUp(list.findViewById(R.id.message_listview));
        waitFor(() -> rows(listView(list)).getCount() == 25);
        // Row 24 is the last row. The added messages are all titled 消息 plus a number, so this row
        // holds one of the three earlier messages.
        assertEquals("充值到账", text(row(listView(list), 24), R.id.item_msg_title));
        // Row 21 is bound onto the view built for row 22. Row 21 is expected to be an added
        // message without a subtitle, so the empty text shows the reused view drops its old
        // subtitle.
        assertEquals("", text(rows(listView(list)).getView(21, row(listView(list), 22), listView(list)), R.id.item_msg_desc));
        // After the server's list is emptied, a new screen still shows 20 rows, so that page comes
        // from what the earlier screen kept.
        messages.clear();
        PushMsgListActivity again = Robolectric.setupActivity(PushMsgListActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(20, rows(listView(again)).getCount());
    }

    /** O10: deleting one message and then all of a full page clears them on the server and in the list; pull-up goes off. */
    @Test
    public void o10DeletingClearsOnServer() throws Exception {
        signIn();
        // Ids 104 to 124 add 21 messages to the three, 24 in all, with 20 shown after the first
        // load.
        JSONArray messages = addMessages(124);
        PushMsgListActivity list = Robolectric.setupActivity(PushMsgListActivity.class);
        waitFor(() -> rows(listView(list)).getCount() == 20);
        AlertDialog dialog = new AlertDialog.Builder(list).create();
        // Position 1 removes the top row, message 124: the server keeps 23, 消息123 moves to the
        // top, and the list still shows 20 rows.
        list.deleteMessage(dialog, 1);
        waitFor(() -> messages.size() == 23 && rows(listView(list)).getCount() == 20
                && "消息123".equals(text(row(listView(list), 0), R.id.item_msg_title)));
        list.deleteAll(dialog);
        waitFor(() -> messages.isEmpty() && rows(listView(list)).getCount() == 0);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // The pull mode is read by reflection. PULL_FROM_START means pulling up for older pages is
        // off once nothing is left.
        Field mode = PullToRefreshBase.class.getDeclaredField("mode");
        mode.setAccessible(true);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, mode.get(list.findViewById(R.id.message_listview)));
    }

    /** O11: the detail shows the message that the server holds under the extra's id. */
    @Test
    public void o11DetailShowsServerMessage() {
        PushMsgInfo info = new PushMsgInfo();
        // The extra carries an old title and server id 2; the detail must replace both title and
        // content with the server's message 2, the notice title from O6.
        info.title = "旧标题";
        info.serverMsgId = "2";
        PushDetailAcitivty detail = Robolectric.buildActivity(PushDetailAcitivty.class,
                new Intent().putExtra(PushDetailAcitivty.KEY_PUSHMSGINFO, info)).setup().get();
        waitFor(() -> "资费调整".equals(detail.title.getText().toString()));
        assertEquals("自下月起国内通话每分钟0.12元。", detail.contentView.getText().toString());
    }

    /** Adds messages 104 to last, without subtitles, to the seeded user's three. */
    private static JSONArray addMessages(int last) {
        // The phone's live message array is returned, so a test can later clear it or count it.
        JSONArray messages = StandInServer.state().area("messages").getJSONArray(PHONE);
        for (int id = 104; id <= last; id++) {
            // Every added message gets the same created value and no subtitle field.
            messages.add(JSONObject.parseObject("{\"id\":\"" + id + "\",\"title\":\"消息" + id + "\",\"created\":\"1719792000\"}"));
        }
        return messages;
    }

    private static ListView listView(PushMsgListActivity list) {
        // The pull-to-refresh wrapper holds the inner ListView, whose adapter the tests read.
        return ((PullToRefreshListView) list.findViewById(R.id.message_listview)).getRefreshableView();
    }
}
