/*
 * Checks phone numbers and passwords with whole-string regular expressions; null or empty input
 * fails.
 */
package com.selvatro.sample.utils;

import android.text.TextUtils;

public class RegExpUtils {

    private RegExpUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Chinese mobile number: 11 digits, 1 then 3-9.
     */
    public static boolean isMobileNO(String mobiles) {
        // matches needs the whole string to fit, e.g. 13812345678 passes but 12812345678 fails on
        // its second digit.
        return !TextUtils.isEmpty(mobiles) && mobiles.matches("1[3-9]\\d{9}");
    }

    public static boolean isMobile(String mobile) {
        return isMobileNO(mobile);
    }

    /**
     * Password: 6 to 12 letters and digits.
     */
    public static boolean isPassword(String password) {
        return !TextUtils.isEmpty(password) && password.matches("[A-Za-z0-9]{6,12}");
    }
}
