// Compile-time stand-in for the hidden telephony interface: the android-all 15 jar no longer declares
// answerRingingCall() and endCall(), which PhoneReceiver calls on the object TelephonyManager hands out.
package com.android.internal.telephony;

public interface ITelephony {

    void answerRingingCall();

    boolean endCall();
}
