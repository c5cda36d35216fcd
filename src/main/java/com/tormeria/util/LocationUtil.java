/*
 * Keeps, in one shared instance, the fix with the newest timestamp. Listener updates from the
 * network and GPS providers feed it once uploadLocation has run. uploadLocation registers the
 * listener and seeds the stored fix with each provider's last known location. Every later callback
 * goes through the same newer comparison, so an older fix never replaces a newer one. While no fix
 * is stored, getLocation falls back to polling every provider's last known fix.
 */
package com.tormeria.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.tormeria.BaseApplication;

/**
 * Keeps the newest device location. It reaches the server as the "location" param that
 * HttpBaseParams adds to every request.
 */
public class LocationUtil implements LocationListener {
    /**
     * Time and distance thresholds handed to requestLocationUpdates: 60 * 1000 = 60000 ms and 100
     * m.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 100;
    private static LocationUtil instance;
    private Location location;

    public static LocationUtil getInstance() {
        if (instance == null) {
            instance = new LocationUtil();
        }
        return instance;
    }

    private static LocationManager manager() {
        return (LocationManager) BaseApplication.appContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts listening to the network and GPS providers; a provider without permission or not
     * present is skipped.
     */
    public void uploadLocation() {
        LocationManager lm = manager();
        if (lm == null) {
            return;
        }
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            try {
                // Providers the device lacks are skipped instead of being requested.
                if (lm.getAllProviders().contains(provider)) {
                    // Callbacks are delivered on the main looper, so the calling thread needs no
                    // looper of its own.
                    lm.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                    // A null last known fix leaves the stored one unchanged, because newer returns
                    // the other argument.
                    onLocationChanged(lm.getLastKnownLocation(provider));
                }
            } catch (SecurityException e) {
                Log.w("location", provider + ": " + e.getMessage());
            }
        }
    }

    /**
     * "longitude,latitude" of the newest fix, else of the newest last known one, else "".
     */
    public String getLocation() {
        Location l = location == null ? lastKnownLocation() : location;
        return l == null ? "" : l.getLongitude() + "," + l.getLatitude();
    }

    /**
     * The newest last known fix of the providers the app may read, or null when there is none.
     */
    static Location lastKnownLocation() {
        Location l = null;
        LocationManager lm = manager();
        if (lm != null) {
            for (String provider : lm.getAllProviders()) {
                try {
                    l = newer(l, lm.getLastKnownLocation(provider));
                } catch (SecurityException e) {
                    Log.w("location", provider + ": " + e.getMessage());
                }
            }
        }
        return l;
    }

    private static Location newer(Location a, Location b) {
        if (a == null) return b;
        if (b == null) return a;
        // On equal timestamps the first argument is kept; for example, times 5000 and 5000 return
        // a.
        return b.getTime() > a.getTime() ? b : a;
    }

    @Override
    public void onLocationChanged(Location l) {
        location = newer(location, l);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
