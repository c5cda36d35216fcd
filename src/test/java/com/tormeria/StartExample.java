/*
 * Prints, rather than asserts, what the first screen after the splash shows: once from the seeded
 * state and once after signIn has stored an account. launch builds SplashActivity and advances the
 * main looper 3 seconds so its delayed start runs. It then builds the screen named in the started
 * intent and advances one more second. show walks that screen's visible view tree and prints every
 * non-empty text.
 */
package com.tormeria;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormeria.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as a phone's launcher does it: opens SplashActivity against the stand-in server, lets the
 * splash wait run out, opens the screen it goes on to and prints the texts that screen shows; first for
 * a new install, then with a saved account. Run: mvn -B -q test -Dtest=StartExample
 */
public class StartExample extends ServerTest {

    /**
     * Both launches share one test, so the account signIn stores is still there for the second
     * one.
     */
    @Test
    public void start() {
        System.out.println("== new install");
        show(launch());
        signIn();
        System.out.println("== saved account");
        show(launch());
    }

    /** Opens the launcher screen and then the screen it starts. */
    private static Activity launch() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Advances the looper clock by 3 seconds and runs what comes due. The splash must start
        // its next screen within that time, or next is null.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        try {
            // The started class is looked up by name; asSubclass throws ClassCastException if it
            // is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Built from the intent so the screen sees its extras; setup runs create, start,
            // resume and makes it visible.
            Activity a = Robolectric.buildActivity(screen, next).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity a) {
        System.out.println(a.getClass().getSimpleName() + ":");
        print(a.getWindow().getDecorView());
    }

    private static void print(View v) {
        // A hidden view prunes its whole subtree, because its children cannot be shown either.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Newlines become spaces so each text prints as one line.
            System.out.println("  " + ((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
