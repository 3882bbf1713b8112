/*
 * Stand-in for the wallet's analytics SDK (com.baidu.mobstat): it sends nothing and only records
 * the events it gets, so a test can read them.
 */
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {

    /** "eventId|label" in the order received; "resume|Name" and "pause|Name" for page visits. */
    public static final List<String> events = new ArrayList<String>();

    public static synchronized void onEvent(Context context, String eventId, String label) {
        events.add(eventId + "|" + label);
    }

    public static void onResume(Context context) {
        onEvent(context, "resume", context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        onEvent(context, "pause", context.getClass().getSimpleName());
    }
}
