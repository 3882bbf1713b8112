package com.baidu.android.pay.util;

import android.util.Log;

/**
 * 钱包日志
 */
public final class LogUtil {

    private static final String TAG = "BaiduPay";

    private LogUtil() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null" so Log does not throw.
        Log.d(tag, String.valueOf(msg));
    }

    public static void logd(String msg) {
        d(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void errord(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    /** 打印调用栈，看是谁走到了这里 */
    public static void traces() {
        // The Throwable is never thrown; it is only built to capture the current stack.
        Log.d(TAG, Log.getStackTraceString(new Throwable()));
    }
}
