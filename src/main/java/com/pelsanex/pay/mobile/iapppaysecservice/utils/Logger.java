package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.util.Log;

/**
 * 日志工具，三个参数的形式为: 类名, 方法名, 内容
 */
public class Logger {

    private static final String TAG = "iapppay";

    public static void e(String msg) {
        // Prefixing "" turns a null message into "null", since Log rejects a null message.
        Log.e(TAG, "" + msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, "" + msg);
    }

    public static void log(String msg) {
        Log.i(TAG, "" + msg);
    }

    public static void log(String cls, String method, String msg) {
        Log.i(TAG, format(cls, method, msg));
    }

    public static void error(String cls, String method, String msg) {
        Log.e(TAG, format(cls, method, msg));
    }

    public static void trace(String cls, String method, String msg) {
        Log.d(TAG, format(cls, method, msg));
    }

    /**
     * logStep, logParam and logMethod log at debug level like trace; only the name differs.
     */
    public static void logStep(String cls, String method, String msg) {
        Log.d(TAG, format(cls, method, msg));
    }

    public static void logParam(String cls, String method, String msg) {
        Log.d(TAG, format(cls, method, msg));
    }

    public static void logMethod(String cls, String method, String msg) {
        Log.d(TAG, format(cls, method, msg));
    }

    public static void n(String cls, String method, String msg) {
        Log.i(TAG, format(cls, method, msg));
    }

    public static void o(String cls, String method, String msg) {
        Log.i(TAG, format(cls, method, msg));
    }

    /**
     * 密钥等只打出前keep位，其余以*代替
     */
    public static String mask(String value, int keep) {
        // Null, or a value no longer than keep, is returned unmasked. mask("abcdef", 2) gives
        // "ab****".
        if (value == null || value.length() <= keep) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.substring(0, keep));
        for (int i = keep; i < value.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    private static String format(String cls, String method, String msg) {
        // ("Pay", "start", "ok") gives "Pay.start: ok".
        return cls + "." + method + ": " + msg;
    }
}
