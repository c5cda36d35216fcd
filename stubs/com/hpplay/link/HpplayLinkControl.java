// Stand-in for the TV-casting (screen mirror) SDK: no TV is on the network here, so the device search finds none and mirroring fails.
package com.hpplay.link;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.callback.HpplayWindowPlayCallBack;
import com.hpplay.callback.MirrorStateCallback;

public class HpplayLinkControl {
    private static HpplayLinkControl instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HpplayLinkControl getInstance() {
        if (instance == null) {
            instance = new HpplayLinkControl();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
    }

    public void initHpplayLink(Activity activity, String appKey) {
    }

    /** The search finds no TV: the callback hears that no connection was made. */
    public void showHpplayWindow(Activity activity, String url, final HpplayWindowPlayCallBack callBack, int windowType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onIsConnect(false);
            }
        });
    }

    /** With no TV connected, mirroring cannot start. */
    public void castStartMirror(Activity activity, final MirrorStateCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMirrorFailed();
            }
        });
    }

    /** No mirror was started, so there is nothing to stop. */
    public void castStopMirror() {
    }

    /** No device was connected, so there is nothing to disconnect. */
    public void castDisconnectDevice() {
    }

    /** No mirror permission request is ever made, so no result belongs to it. */
    public void castStartMirrorResult(int requestCode, int resultCode, Intent data) {
    }
}
