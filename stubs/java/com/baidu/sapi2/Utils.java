/*
 * Stand-in for the sign-in SDK (com.baidu.sapi2): the input checks the screens run before a
 * request.
 */
package com.baidu.sapi2;

public final class Utils {
    private Utils() {
    }

    public static boolean isValid(String s) {
        return s != null && s.trim().length() > 0;
    }

    /** Digits only: the screens run it on phone numbers and on SMS codes. */
    public static boolean isValidPhone(String s) {
        return isValid(s) && s.matches("[0-9]+");
    }

    public static boolean isValidEmail(String s) {
        return isValid(s) && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
