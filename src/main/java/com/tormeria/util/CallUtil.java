package com.tormeria.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import java.io.IOException;

/**
 * Ways to answer a ringing call without the system's phone permission. Each may fail and
 * throw; the caller tries the next.
 */
public class CallUtil {

    /** Sends the headset-hook key, down then up, as media-button broadcasts. */
    public static void answerCallHeadset(Context context) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");
        }
    }

    /** Hands the headset-hook key to the audio service as a media button press. */
    public static void answerCallButton(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
    }

    /** Injects the headset-hook key through the shell's input command. */
    public static void answerCallPointer() throws IOException {
        Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_HEADSETHOOK);
    }
}
