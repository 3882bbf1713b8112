package com.baidu.android.pay.util.codec;

public final class Base64 {

    private Base64() {
    }

    public static byte[] decode(String s) {
        // Throws IllegalArgumentException when the input is not valid Base64.
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }
}
