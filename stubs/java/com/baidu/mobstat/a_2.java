/*
 * Stand-in for the analytics SDK's event call under its short name (com.baidu.mobstat): records
 * the event through StatService.
 */
package com.baidu.mobstat;

import android.content.Context;

public class a_2 {

    public static void c(Context context, String eventId, String label) {
        StatService.onEvent(context, eventId, label);
    }
}
