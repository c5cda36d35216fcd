package com.tormeria.util;

/**
 * The home region of a phone number.
 */
public class PhoneLocalUtil {
    private static PhoneLocalUtil instance;

    public static PhoneLocalUtil getInstance() {
        if (instance == null) {
            instance = new PhoneLocalUtil();
        }
        return instance;
    }

    /**
     * The region comes from a number-range database, and the app ships none, so no region is
     * known: every number gives "".
     */
    public String queryVestIn(String number) {
        return "";
    }
}
