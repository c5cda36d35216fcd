/*
 * Prepares each call, contact and call-history test: it installs PhoneData, grants contact,
 * call-log and call permissions to the Robolectric application, and registers the ringback tone
 * with ShadowMediaPlayer as a 30000 ms clip with no preparation delay. Subclasses then chain the
 * helpers: login signs in, callType picks the dialling mode, dialTab opens the dial tab, and
 * started, sipCall or callLog read what the app did. Every helper reads app, so each one depends
 * on the @Before method phone having run first.
 */
package com.tormeria.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;

import com.tormeria.ModuleManager;
import com.tormeria.R;
import com.tormeria.ServerTest;
import com.tormeria.service.T9Service;
import com.tormeria.util.SharePreferce;

import org.junit.Before;
import org.linphone.LinphoneDialCall;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Base of the call, contact and call-history tests: the phone's providers, its permissions and the dial tab. */
public abstract class PhoneTest extends ServerTest {

    /**
     * Set anew for each test by phone(); shared by every helper below.
     */
    Application app;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        PhoneData.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE);
        // the callback screen's ringback tone, as the phone plays it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.callback_music), new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    /** Signs the seeded user in (A1) and forgets the screens that opened. */
    void login() {
        signIn();
        // Sign-in opens screens of its own, and clearing them means a later started() returns only
        // a screen the test itself caused.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Stores the dialling mode as the call settings screen does (LinphoneHelper.RADIO_*). */
    void callType(int type) {
        SharePreferce.getInstance(app).setCache("call_type", type);
    }

    /** The number the SIP engine was last asked to call. */
    static String sipCall() {
        // The cast holds only while the module manager's dial call is a LinphoneDialCall; any
        // other type throws ClassCastException here.
        return ((LinphoneDialCall) ModuleManager.getInstance().getDialCall()).getCallNumber();
    }

    /** The main screen on its dial tab, once the device contacts are loaded. */
    MainActivity dialTab(int contacts) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The count must match exactly. With 3 contacts installed, for example, dialTab(3)
        // proceeds only once T9Service holds 3, and a wrong count never satisfies the condition.
        waitFor(() -> T9Service.getInstance().getContactList().size() == contacts);
        main.findViewById(R.id.main).performClick();
        // Both the fragment and its view are required, because callers look up views inside the
        // dial tab right after this returns.
        waitFor(() -> fragment(main.getSupportFragmentManager(), CallFragment.class) != null
                && fragment(main.getSupportFragmentManager(), CallFragment.class).getView() != null);
        return main;
    }

    /** The activity started last (the started list is emptied by reading it). */
    Intent started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Null means nothing has started since the last read, because each read removes the Intent
        // it returns.
        assertNotNull("no screen started", i);
        return i;
    }

    /** Numbers of the call-log rows, newest first. */
    String callLog() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null,
                CallLog.Calls.DEFAULT_SORT_ORDER)) {
            while (c.moveToNext()) {
                // The separator is added only between rows, so rows "100" and "200" give
                // "100,200", and an empty log gives "".
                sb.append(sb.length() == 0 ? "" : ",").append(c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
            }
        }
        return sb.toString();
    }
}
