/*
 * Logs the RECEIVER action string under the tag "123" for every broadcast it receives and does
 * nothing else.
 */
package com.tormeria.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ContactsReceiver extends BroadcastReceiver {

    public static final String RECEIVER = "com.contacts_end.receiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("123", RECEIVER);
    }
}
