/*
 * Builds a multi-line debug message, with each argument on a tab-prefixed entry between a
 * plus-sign banner and an end marker, and logs it only while EventTracker.debugEnabled is set.
 */
package com.fentenix.analytics;

import android.util.Log;

public class DebugLog {


    static void debugLog(String... msg) {
        if (EventTracker.debugEnabled) {
            StringBuilder sb = new StringBuilder();
            sb.append("+++++++++++++++++++++++\r\n");
            for (String t : msg) {
                sb.append(("\t"));
                sb.append((t));
            }
            sb.append("\r\n");
            sb.append("---------------------- end");
            Log.d("TDLog", sb.toString());
        }
    }
}
