package com.tormeria.util;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tormeria.BaseApplication;

import java.util.UUID;

public class DeviceUtil {
    private static final String KEY_UNIQUE_SIGN = "uniqueSign";
    private static DeviceUtil instance;

    public static DeviceUtil getInstance() {
        if (instance == null) {
            instance = new DeviceUtil();
        }
        return instance;
    }

    /**
     * The device's ANDROID_ID; where the system gives none, a random id made once and kept, so
     * the value stays the same for this install.
     */
    public String getUniqueSign() {
        String sign = Settings.Secure.getString(BaseApplication.appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(sign)) {
            return sign;
        }
        sign = PrefersUtil.getSingle().getStrValue(KEY_UNIQUE_SIGN);
        if (TextUtils.isEmpty(sign)) {
            sign = UUID.randomUUID().toString().replace("-", "");
            PrefersUtil.getSingle().setValue(KEY_UNIQUE_SIGN, sign);
        }
        return sign;
    }

    public String getOSversion() {
        return Build.VERSION.RELEASE;
    }

    public String getOSDevice() {
        return Build.MODEL;
    }
}
