/*
 * Keeps a static reference to the running instance. It is set in onCreate and cleared in
 * onDestroy. onBind returns null, so clients can only start the service, never bind to it.
 */
package com.tormeria;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service started by SplashActivity; getInstance() is null until it has started.
 */
public class MainService extends Service {
    private static MainService instance;

    public static MainService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
