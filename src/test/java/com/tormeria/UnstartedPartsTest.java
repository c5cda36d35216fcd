/*
 * Starts directly the parts of the app that nothing else reaches in these tests, and checks their
 * effects. Those effects are: a log line from ContactsReceiver, toasts from the push bind helper,
 * AdConfig values in shared preferences, a file written by DownloadFileAsync, and a refresh of
 * MainActivity after UserDataCache.refreshData. Each test leans on waitFor to idle the main looper
 * until broadcasts and asynchronous results have arrived.
 */
package com.tormeria;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.tormeria.activity.CallFragment;
import com.tormeria.activity.MainActivity;
import com.tormeria.activity.PhoneData;
import com.tormeria.ad.AdConfig;
import com.tormeria.broadcast.ContactsReceiver;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.push.BaiduPush;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background parts G7-G11 that nothing in the app starts, started or called as their code implies. */
public class UnstartedPartsTest extends ServerTest {

    /** G7: the receiver declared for "com.contacts_end.receiver" takes the broadcast and logs it. */
    @Test
    public void g7ContactsReceiverLogsBroadcast() {
        // Sent with the receiver's own action string; the receiver logs under tag "123" with the
        // action as its message.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ContactsReceiver.RECEIVER));
        waitFor(() -> ShadowLog.getLogsForTag("123").stream().anyMatch(l -> ContactsReceiver.RECEIVER.equals(l.msg)));
    }

    /** G8: binding push without a key tells so; with one it does nothing (no push service here). */
    @Test
    public void g8PushBindNeedsKey() {
        Application app = RuntimeEnvironment.getApplication();
        BaiduPush.bind(app, "");
        // The empty key is refused synchronously, so the toast is already there. The reset makes
        // the count below cover only the second bind.
        assertEquals("未绑定推送KEY", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        BaiduPush.bind(app, "push-key");
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** G9: the ad id and key are kept in "app_cache" and read back. */
    @Test
    public void g9AdConfigKeepsIdAndKey() {
        AdConfig.getInstance().setAdappid("ad-1");
        AdConfig.getInstance().setAdappkey("key-1");
        // The id is read from the "app_cache" preferences themselves, which shows it was written
        // there and not only kept in memory; the key is checked only through the getter.
        assertEquals("ad-1", RuntimeEnvironment.getApplication().getSharedPreferences("app_cache", Context.MODE_PRIVATE)
                .getString("appid", null));
        assertEquals("key-1", AdConfig.getInstance().getAdappkey());
    }

    /** G10: a file the server serves lands in the cache dir; a path it does not serve gives null. */
    @Test
    public void g10DownloadToCacheDir() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://home.example/app/1/sales/10001";
        // Starts as "" because the callback reports a failed download as null; "" therefore means
        // no answer yet.
        AtomicReference<String> path = new AtomicReference<>("");
        new DownloadFileAsync(app, url, path::set).execute(url);
        waitFor(() -> !"".equals(path.get()));
        // The file is named after the URL's last segment, "10001", inside the app's cache
        // directory.
        assertEquals(new File(app.getCacheDir(), "10001").getAbsolutePath(), path.get());
        assertTrue(new String(Files.readAllBytes(new File(path.get()).toPath()), StandardCharsets.UTF_8).contains("金牌代理"));
        String missing = "http://home.example/app/1/sales/99999";
        new DownloadFileAsync(app, missing, path::set).execute(missing);
        // The server does not serve id 99999, so the callback is expected to pass null.
        waitFor(() -> path.get() == null);
    }

    /** G11: after a login data refresh the dial tab rebinds its banner and the contact list drops its first row. */
    @Test
    public void g11LoginDataUpdateRefreshesDialAndContacts() {
        signIn();
        // The contacts permission is granted before MainActivity starts, so the contact tab can
        // read the two contacts added next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneData.install();
        PhoneData.addContact("Alice", "13900000001");
        PhoneData.addContact("Bob", "13900000002");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.main).performClick();
        // Waits until the contact list exists and holds both contacts; contacts() returns -1 until
        // it has an adapter.
        waitFor(() -> main.findViewById(R.id.country_lvcountry) != null && contacts(main) == 2);
        View dial = fragment(main.getSupportFragmentManager(), CallFragment.class).getView();
        // The banner's first child is its ViewPager. With no dial ads in the seeded config it
        // starts with no pages.
        ViewPager pages = (ViewPager) ((Banner) dial.findViewById(R.id.ad_view)).getChildAt(0);
        assertEquals(0, pages.getAdapter().getCount());
        AppConfigInfo.AdImg ad = new AppConfigInfo.AdImg();
        ad.img = "http://home.example/ad/dial.png";
        // Adds an ad to the cached config. refreshData then sends the update that makes the dial
        // tab rebind to one page.
        AppCache.getInstance().getAppConfigInfo().ad_config.dial.add(ad);
        UserDataCache.getInstance().refreshData(main);
        waitFor(() -> pages.getAdapter().getCount() == 1 && contacts(main) == 1);
    }

    private static int contacts(MainActivity main) {
        ListView list = main.findViewById(R.id.country_lvcountry);
        // -1 for no adapter keeps "not built yet" apart from an empty list of 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }
}
