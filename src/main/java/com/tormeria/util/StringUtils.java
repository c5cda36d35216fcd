/*
 * Normalizes a phone number string, passing null through unchanged.
 */
package com.tormeria.util;

public class StringUtils {

    /**
     * Cleans a phone number: drops a leading "+86" and the spaces, brackets and dashes, e.g.
     * "+86 138-0013 8000" gives "13800138000".
     */
    public static String replace(String number) {
        if (number == null) {
            return null;
        }
        String s = number.trim();
        // The prefix is checked after trim, so leading spaces don't hide it; a "0086" prefix is
        // kept.
        if (s.startsWith("+86")) {
            s = s.substring(3);
        }
        return s.replace(" ", "").replace("(", "").replace(")", "").replace("-", "");
    }
}
