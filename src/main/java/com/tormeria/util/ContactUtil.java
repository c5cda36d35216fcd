package com.tormeria.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.tormeria.BaseApplication;

public class ContactUtil {

    /** The device contact's name for a number, or "" when none matches or contacts can't be read. */
    public static String getContactNameByNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = null;
        try {
            c = BaseApplication.appContext.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (c != null && c.moveToFirst()) {
                String name = c.getString(0);
                return name == null ? "" : name;
            }
        } catch (Exception e) {
            Log.w("contact", e.getMessage());
        } finally {
            if (c != null) c.close();
        }
        return "";
    }
}
