/*
 * Robolectric tests of three background jobs, each driving the app through real activities and
 * shadows. g1 reads the service start queue after SplashActivity. g2 feeds a GPS fix before
 * signing in and reads the location the server stored under the device's unique sign. g3 seeds the
 * clipboard before MainActivity opens.
 */
package com.tormeria;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.tormeria.activity.MainActivity;
import com.tormeria.activity.SplashActivity;
import com.tormeria.util.DeviceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The background jobs G1-G3: the main service, the device location, the clipboard. */
public class BackgroundTest extends ServerTest {

    /** G1: the start runs the background service, and not again while it runs. */
    @Test
    public void g1StartRunsMainService() {
        Robolectric.setupActivity(SplashActivity.class);
        // getNextStartedService removes the intent it returns, so the later assertNull sees only
        // starts after this point.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        // Creating the service makes it count as running when the second SplashActivity starts.
        Robolectric.buildService(MainService.class, service).create();
        Robolectric.setupActivity(SplashActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** G2: every {host} request tells the server where the device is. */
    @Test
    public void g2RequestsCarryDeviceLocation() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(120.5);
        fix.setLatitude(30.25);
        // A current timestamp, because LocationUtil keeps whichever fix has the larger getTime().
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        signIn();
        // Longitude comes first, as LocationUtil.getLocation formats it.
        assertEquals("120.5,30.25", StandInServer.state().area("locations").getString(DeviceUtil.getInstance().getUniqueSign()));
    }

    /** G3: text copied in another app is offered once as a shop search. */
    @Test
    public void g3CopiedTextOfferedOnce() {
        signIn();
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", "蓝牙耳机"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("蓝牙耳机", ((TextView) main.alertDialog.findViewById(R.id.dialog_content)).getText().toString());
        main.alertDialog.dismiss();
        // The second launch, with the clipboard unchanged, shows no dialog.
        assertNull(Robolectric.setupActivity(MainActivity.class).alertDialog);
    }
}
