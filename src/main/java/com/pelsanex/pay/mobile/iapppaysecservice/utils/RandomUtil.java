package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import java.security.SecureRandom;

/**
 * 随机串，用作会话的DES密钥
 */
public class RandomUtil {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 长度在minLength与maxLength之间(含)的字母数字串
     */
    public static String randomString(int minLength, int maxLength) {
        // nextInt's bound excludes itself, so the +1 lets maxLength occur; min 8 and max 8 always
        // give 8. maxLength below minLength makes the bound zero or negative, and nextInt throws.
        int length = minLength + RANDOM.nextInt(maxLength - minLength + 1);
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
