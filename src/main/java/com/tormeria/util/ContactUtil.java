package com.tormeria.util;

import com.tormeria.BaseApplication;
import com.tormeria.activity.LinphoneHelper;

public class ContactUtil {

    /** The device contact's name for a number, or "" when none matches or contacts can't be read. */
    public static String getContactNameByNumber(String number) {
        return LinphoneHelper.getContactNameFromPhoneNum(BaseApplication.appContext, number);
    }
}
