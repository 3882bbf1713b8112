package com.pelsanex.pay.mobile.iapppaysecservice.utils;

/**
 * PrefsHelper所用的字符串判断，同StringUtils
 */
public class StringHelper {

    /**
     * Gives the same result as StringUtils.isEmpty: true for null and for "".
     */
    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }
}
