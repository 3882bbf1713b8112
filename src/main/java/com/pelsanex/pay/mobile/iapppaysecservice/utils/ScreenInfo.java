package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕密度，DensityUtil换算时用
 */
public class ScreenInfo {

    private static ScreenInfo instance;

    public float density;

    /** 字体缩放后的密度 */
    public float fontScale;

    private ScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        fontScale = dm.scaledDensity;
    }

    /**
     * The first Context fixes density and fontScale for the whole process. Later calls ignore
     * their argument, so a density change after that is not picked up.
     */
    public static synchronized ScreenInfo getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenInfo(context);
        }
        return instance;
    }
}
