package com.baidu.android.pay.util.codec;

import java.security.MessageDigest;

/**
 * MD5 摘要，小写十六进制，按 UTF-8 取字节
 */
public final class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5() {
    }

    public static String md5Hex(String s) {
        try {
            // A null input or a missing algorithm ends in the catch, so the result is null rather
            // than an exception.
            byte[] md = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            char[] out = new char[md.length * 2];
            for (int i = 0; i < md.length; i++) {
                // A byte widens to int with its sign, so the mask is needed: byte 0xAB gives "ab".
                // The result is always 32 characters.
                out[i * 2] = HEX[md[i] >>> 4 & 0xf];
                out[i * 2 + 1] = HEX[md[i] & 0xf];
            }
            return new String(out);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toMD5(String s) {
        return md5Hex(s);
    }
}
