package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class a {
    private static final String QX = "ex_mode";
    private static final String QW = "reqOriginalId";
    private static final String QY = "tn";

    // Starts the payment activity with the order number, mode and extra data; result arrives with request code 100.
    public static void a(Activity activity, Class<?> cls, String tn, String mode, String extra) {
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        // The receiving activity reads these keys, so renaming a constant's value or changing this
        // fixed 2 alters what it sees, not just this class.
        bd.putInt(QW, 2);
        bd.putString(QX, mode);
        bd.putString(QY, tn);
        bd.putString("extra", extra);
        intent.putExtras(bd);
        intent.setClass(activity, cls);
        // Callers match the result in onActivityResult by request code 100.
        activity.startActivityForResult(intent, 100);
    }
}
