package com.baidu.android.pay.util;

import android.content.Context;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return ToolUtils.isNetworkAvailable(context);
    }
}
