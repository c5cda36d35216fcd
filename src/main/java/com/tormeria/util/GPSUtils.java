package com.tormeria.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's current position as last fixed by the GPS or network provider.
 */
public class GPSUtils {
    private static GPSUtils instance;
    private final LocationManager locationManager;

    private GPSUtils(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static GPSUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GPSUtils(context);
        }
        return instance;
    }

    /**
     * The newest last known fix of the GPS or network provider, or null when there is none or no
     * location permission.
     */
    public Location showLocation() {
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w("gps", provider + ": " + e.getMessage());
            }
        }
        return best;
    }
}
