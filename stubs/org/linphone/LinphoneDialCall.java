// Stand-in for the Linphone SIP engine behind IDialCall: no SIP stack or audio here; it keeps the account's user id and records the number of the last call it is asked to place.
package org.linphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeria.module.IDialCall;

public class LinphoneDialCall implements IDialCall {
    private String username;
    private String callNumber;

    @Override
    public void init(Context context, Class<? extends Activity> messageClass) {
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
        // Only the user id is kept; the other arguments are ignored, and nothing registers with a
        // SIP server as a SIP engine's login would.
        this.username = username;
    }

    @Override
    public void refreshRegisterInfo(String proxy, String domain, Integer expires, Boolean isLan) {
    }

    /** Places the call when an account is kept; without one there is no line to call on. */
    @Override
    public void doCall(Context context, String number, String name) {
        if (username == null) {
            return;
        }
        callNumber = number;
    }

    /** The number of the last call placed, or null. */
    public String getCallNumber() {
        return callNumber;
    }

    @Override
    public void removeAccount(Context context) {
        username = null;
    }

    /** Stops the engine: the call in progress ends. */
    @Override
    public void exit() {
        callNumber = null;
    }
}
