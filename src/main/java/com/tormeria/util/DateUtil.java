package com.tormeria.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** Today's date in the given pattern, e.g. "yyyyMMdd" gives "20240131". */
    public static String getCurDateStr(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
