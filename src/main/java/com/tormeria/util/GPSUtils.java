/*
 * Hands out one lazily created instance whose only method reads the providers' newest last known
 * fix through LocationUtil.
 */
package com.tormeria.util;

import android.content.Context;
import android.location.Location;

/**
 * The device's current position as last fixed by its location providers.
 */
public class GPSUtils {
    private static GPSUtils instance;

    public static GPSUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GPSUtils();
        }
        return instance;
    }

    /**
     * The newest last known fix, or null when there is none or no location permission.
     */
    public Location showLocation() {
        // Queries the providers afresh on every call and never reads the fix that LocationUtil's
        // listener stores.
        return LocationUtil.lastKnownLocation();
    }
}
