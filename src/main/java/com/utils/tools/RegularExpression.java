package com.utils.tools;

import java.util.regex.Pattern;

public class RegularExpression {

    private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * true for an 11-digit mainland China mobile number.
     */
    public static boolean isMobileNo(String mobiles) {
        return MOBILE_NO.matcher(mobiles).matches();
    }
}
