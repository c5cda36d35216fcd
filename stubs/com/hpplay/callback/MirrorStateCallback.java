// Stand-in for the TV-casting screen-mirror callback.
package com.hpplay.callback;

public interface MirrorStateCallback {
    void onMirrorStarting();

    void onMirrorFailed();

    void onMirrorDisconnected();

    void onMirrorConnected();
}
