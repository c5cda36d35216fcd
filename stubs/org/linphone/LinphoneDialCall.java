// Stand-in for the Linphone SIP engine behind IDialCall: no SIP stack or audio here; it keeps the account it is given and records each call it is asked to place.
package org.linphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeria.module.IDialCall;

public class LinphoneDialCall implements IDialCall {
    private Context context;
    private Class<? extends Activity> messageClass;

    // The account: user id and password on the SIP domain, registered through the proxy address.
    private String username;
    private String password;
    private String domain;
    private String proxy;
    private Integer expires;
    private Boolean isLan;

    // The last call placed: dialled number, the name it was dialled for, and when.
    private String callNumber;
    private String callName;
    private long callTime;

    @Override
    public void init(Context context, Class<? extends Activity> messageClass) {
        this.context = context.getApplicationContext();
        this.messageClass = messageClass;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /** Arguments in the order the callers pass them: user id, password, domain, proxy "ip:port". */
    @Override
    public void login(Context context, String username, String password, String domain, String proxy, Integer expires, Boolean isLan) {
        this.username = username;
        this.password = password;
        this.domain = domain;
        this.proxy = proxy;
        this.expires = expires;
        this.isLan = isLan;
    }

    /** The app config names the SIP server again: its address and domain, for the kept account. */
    @Override
    public void refreshRegisterInfo(String proxy, String domain, Integer expires, Boolean isLan) {
        this.proxy = proxy;
        this.domain = domain;
        this.expires = expires;
        this.isLan = isLan;
    }

    /** Places the call when an account is kept; without one there is no line to call on. */
    @Override
    public void doCall(Context context, String number, String name) {
        if (username == null) {
            return;
        }
        callNumber = number;
        callName = name;
        callTime = System.currentTimeMillis();
    }

    /** The number of the last call placed, or null. */
    public String getCallNumber() {
        return callNumber;
    }

    @Override
    public void removeAccount(Context context) {
        username = null;
        password = null;
        domain = null;
        proxy = null;
        expires = null;
        isLan = null;
    }

    /** Stops the engine: the call in progress ends. */
    @Override
    public void exit() {
        callNumber = null;
        callName = null;
        callTime = 0;
    }
}
