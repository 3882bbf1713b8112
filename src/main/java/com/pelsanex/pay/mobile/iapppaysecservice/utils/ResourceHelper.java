/*
 * Resolves UI text, images and resource ids through the application context from MyApplication,
 * letting runtime overrides win over packaged resources. getString first asks UiConfigStore, which
 * reads the list ConfigItem loaded, and falls back to ResourceLoader only when that gives null or
 * empty. getDrawable likewise prefers a PNG in the app's private files directory over the loader,
 * and the remaining methods read screen metrics.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.plat.MyApplication;

import java.io.File;

public class ResourceHelper
{
    public static int getResId(String res)
    {
        Context context = MyApplication.getInstance().getContext();
        int id = ResourceLoader.getInstance(context).getId(res);
        return id;
    }

    protected static String buildMessage(String msg)
    {
        // Frame 0 is buildMessage itself and frame 1 is its caller, so index 2 names the method
        // one level above that caller.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        return caller.getClassName() + "." + caller.getMethodName() + "(): " + msg;
    }

    public static String getString(String key)
    {
        String txt = UiConfigStore.getInstance().getString(key);
        if(TextUtils.isEmpty(txt)){
            return getResString(key);
        }else{
            return  txt;
        }
    }

    public static String getResString(String key)
    {
        Context context = MyApplication.getInstance().getContext();
        String text = ResourceLoader.getInstance(context).getString(key);
        return text;
    }

    public static Drawable getDrawable(String key)
    {
        Drawable draw = null;
        Context context = MyApplication.getInstance().getContext();
        // For key "pay_title" this is <files dir>/pay_title.png; if the file is missing or cannot
        // be decoded, draw stays null and the loader is tried next.
        String path = MyApplication.getInstance().getContext().getFilesDir().getAbsolutePath() + "/" + key + ".png";
        File file = new File(path);
        if (file.exists())
            draw = Drawable.createFromPath(path);

        if (draw == null)
            draw = ResourceLoader.getInstance(context).loadPng(key);

        return draw;
    }

    public static Drawable getPayTypeDrawable(Activity activity, int area)
    {
        Drawable drawable = null;

        // Area 7 is looked up by a fixed key through getDrawable, so a file override is checked
        // first; any other area, such as 3, asks the loader for "pay_type_3".
        if (area != 7)
        {
            drawable = ResourceLoader.getInstance(activity).getDrawable("pay_type_" + area);
        }
        else
            drawable = getDrawable("appchina_pay_type_7");
        return drawable;
    }
    
    public static int getScreenWidth(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int mWidth = dm.widthPixels;
		return mWidth;
	}
	

	/**
	 * 把dp转化成px
	 */
	public static int dpToPx(Context context, int dp){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		// The cast truncates toward zero: 3 dp at density 1.5 gives 4.5, which is returned as 4.
		int px = (int)(dp * density);
		return px;
	}
	
	
}
