package com.tormeria;

import com.tormeria.http.IHttpParams;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.DeviceUtil;
import com.tormeria.util.EncryptionUtil;
import com.tormeria.util.LocationUtil;
import com.tormeria.util.ScreenUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the common device and app fields and a signature to each request.
 */
public class HttpBaseParams implements IHttpParams {
    @Override
    public Map<String, String> getHeaders(Map<String, String> headers) {
        // A null map becomes an empty one, and a non-null map is returned unchanged.
        if (headers == null) {
            return new HashMap();
        }
        return headers;
    }

    @Override
    public Map<String, String> getParams(Map<String, String> params) {
        // A non-null map is modified in place, and caller keys with the same names are
        // overwritten.
        if (params == null) {
            params = new HashMap();
        }
        // Seconds since the epoch, e.g. 12345678 ms gives "12345".
        String timeLine = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("agentId", AppInfoUtil.getInstance().getAppId());
        params.put("oemId", AppInfoUtil.getInstance().getOemId());
        params.put("oldOemId", AppInfoUtil.getInstance().getOldOemId());
        params.put("deviceId", DeviceUtil.getInstance().getUniqueSign());
        params.put("appver", "" + AppInfoUtil.getInstance().getVersionCode());
        params.put("apppackage", AppInfoUtil.getInstance().getPackageName());
        params.put("location", LocationUtil.getInstance().getLocation());
        params.put("deviceType", "ANDROID");
        params.put("osver", DeviceUtil.getInstance().getOSversion());
        params.put("device_type", DeviceUtil.getInstance().getOSDevice());
        params.put("network", "WIFI");
        params.put("sc_size", ScreenUtility.getInstance().getScreenWidth() + "," + ScreenUtility.getInstance().getScreenHeight());
        params.put("timeline", timeLine);
        // Signature over all parameters put above
        params.put("sign", EncryptionUtil.getParamSign(params));
        return params;
    }
}
