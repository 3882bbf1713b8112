package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;

/**
 * DensityUtil操作类
 */
public class DensityUtil {

    /**
     * 返回指定字体大小的文字高度
     *
     * @param fontSize
     * @return
     */
    public static int getTextHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // FontMetrics.top is negative, so descent - top adds the space above and below the
        // baseline, rounded up. For example, top -11.2 and descent 2.9 give 15.
        return (int) Math.ceil(fm.descent - fm.top);
    }

    /**
     * Description: 根据手机分辨率从px(像素)转成dp(密度)，逻辑像素
     *
     * @param pxValue - 像素
     * @return 密度，逻辑像素
     */
    public static int px2dip(float pxValue, Activity activity) {
        final float scale = ScreenInfo.getInstance(activity).density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative input. For example,
        // 100 px at density 1.5 gives 67.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Description: 根据手机分辨率从dp(密度)转成px(像素)，逻辑像素
     *
     * @param dipValue - 密度，逻辑像素
     * @return 像素
     */
    public static int dip2px(float dipValue, Context activity) {
        // Unlike the other methods, this reads density from the Context's own resources rather
        // than from ScreenInfo.
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Description: 根据手机的分辨率从px(像素)转成sp(字体像素单位)
     *
     * @param pxValue - 像素
     * @return 字体像素单位
     */
    public static int px2sp(float pxValue, Activity activity) {
        final float fontScale = ScreenInfo.getInstance(activity).fontScale;
        // Uses the same rounding as px2dip, but divides by ScreenInfo's fontScale instead of
        // density.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Description: 根据手机的分辨率从sp(字体像素单位)转成px(像素)
     *
     * @param spValue - 字体像素单位
     * @return 像素
     */
    public static int sp2px(float spValue, Activity activity) {
        final float fontScale = ScreenInfo.getInstance(activity).fontScale;
        return (int) (spValue * fontScale + 0.5f);
    }
}
