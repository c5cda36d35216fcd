/*
 * Parses the number with libphonenumber and asks its offline geocoder for a Chinese-language
 * region description, through one lazily created instance.
 */
package com.tormeria.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

/**
 * The home region of a phone number, from libphonenumber's offline number-range data.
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
     * E.g. "广东省广州市" for 02000000001; "" when the number has no known region (short service
     * numbers) or is no phone number.
     */
    public String queryVestIn(String number) {
        try {
            // Region "CN" applies only to numbers written without a leading "+"; for an
            // international number, its own country code decides.
            return PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(
                    PhoneNumberUtil.getInstance().parse(number, "CN"), Locale.CHINA);
        } catch (NumberParseException e) {
            // Text that cannot be parsed at all ends up as "", the same result as a valid number
            // with no known region.
            return "";
        }
    }
}
