/*
 * Contract for the calling module: set it up with init and login, place calls with doCall, receive
 * lifecycle events forwarded from activities, update or remove the registration, and shut it down
 * with exit.
 */
package com.tormeria.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 呼入呼出模块接口类
 * 需要实现
 */
public interface IDialCall {
    public void init(Context aContext, Class<? extends Activity> messageClass);

    public abstract void doCall(Context aContext, String number, String name);

    public void onResume();

    void onCreate(Bundle savedInstanceState, Activity cx);

    void onNewIntent(Intent intent);

    void refreshRegisterInfo(String ip, String domain, Integer expire, Boolean isIPIP);

    void login(Context aContext, String username, String passwd, String domain, String ip, Integer expire, Boolean isIPIP);

    void removeAccount(Context aContext);

    public abstract void exit();
}
