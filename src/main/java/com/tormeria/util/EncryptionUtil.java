package com.tormeria.util;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class EncryptionUtil {

    /**
     * Lower-case hex md5 of the UTF-8 bytes.
     */
    public static String md5Encode(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Request signature: the params sorted by key, empty values and "sign" left out, joined as
     * k=v with "&", then "key=" and the app key; md5 of that. E.g. {b=2, a=1} with key K signs
     * "a=1&b=2&key=K".
     */
    public static String getParamSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                if (TextUtils.isEmpty(e.getValue()) || "sign".equals(e.getKey())) {
                    continue;
                }
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(AppInfoUtil.getInstance().getAppKey());
        return md5Encode(sb.toString());
    }
}
