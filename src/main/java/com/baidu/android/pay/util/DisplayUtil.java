package com.baidu.android.pay.util;

import android.content.Context;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.DensityUtil;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dip2px(Context context, float dipValue) {
        // The library method takes its arguments in the other order.
        return DensityUtil.dip2px(dipValue, context);
    }
}
