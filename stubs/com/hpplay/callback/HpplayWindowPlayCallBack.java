// Stand-in for the TV-casting device window callback.
package com.hpplay.callback;

public interface HpplayWindowPlayCallBack {
    void onIsConnect(boolean isSuccess);

    void onIsPlaySuccess(boolean isSuccess);

    void onHpplayWindowDismiss();
}
