package com.baidu.android.pay.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 按名字在 context 所在包里查找资源，这样 SDK 不依赖宿主生成的 R 类。
 */
public final class Res {

    private Res() {
    }

    /** 找不到时返回 0，和 getIdentifier 一致。 */
    private static int find(Context context, String name, String type) {
        // Searches the context's own package, so the same name finds the resource of whichever app
        // hosts the SDK.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Every call searches by name, so keep the id where it is needed often.
     */
    public static int id(Context context, String name) {
        return find(context, name, "id");
    }

    public static int layout(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int string(Context context, String name) {
        return find(context, name, "string");
    }

    public static int drawable(Context context, String name) {
        return find(context, name, "drawable");
    }

    public static int color(Context context, String name) {
        return find(context, name, "color");
    }

    public static int style(Context context, String name) {
        return find(context, name, "style");
    }

    public static int dimen(Context context, String name) {
        return find(context, name, "dimen");
    }

    public static int anim(Context context, String name) {
        return find(context, name, "anim");
    }

    public static int array(Context context, String name) {
        return find(context, name, "array");
    }

    public static String getString(Context context, String name) {
        // An unknown name gives id 0, and getString throws Resources.NotFoundException for it; the
        // getters below do the same.
        return context.getString(string(context, name));
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(color(context, name));
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(drawable(context, name));
    }

    public static Animation getAnimation(Context context, String name) {
        return AnimationUtils.loadAnimation(context, anim(context, name));
    }

    public static String[] getStringArray(Context context, String name) {
        return context.getResources().getStringArray(array(context, name));
    }

    public static float getDimension(Context context, String name) {
        return context.getResources().getDimension(dimen(context, name));
    }
}
