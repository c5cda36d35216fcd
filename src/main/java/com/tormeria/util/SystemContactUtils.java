/*
 * Starts the T9Service contact reload only when READ_CONTACTS is already granted. Without the
 * permission nothing happens and no permission is requested, so callers must ask for it first.
 */
package com.tormeria.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.tormeria.service.T9Service;

public class SystemContactUtils {

    /** Reloads the device contacts into T9Service when READ_CONTACTS is granted. */
    public static void refreshContectList(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            T9Service.getInstance().queryContact();
        }
    }
}
