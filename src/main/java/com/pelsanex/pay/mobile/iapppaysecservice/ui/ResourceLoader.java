package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;

import java.io.File;

/**
 * Images of the dynamic build (PublishMode.MODE_DYNAMIC): read from the app's files folder
 * "fentenix", where that build keeps them, instead of from the assets.
 */
public class ResourceLoader {
    private static ResourceLoader instance;
    private final File dir;

    private ResourceLoader(Context context) {
        dir = new File(context.getFilesDir(), AppConfig.APP_NAME_FOLDER);
    }

    /**
     * The first context fixes the folder for the life of the process; later contexts are ignored.
     */
    public static synchronized ResourceLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceLoader(context);
        }
        return instance;
    }

    public Drawable getDrawable(String name) {
        // Name "logo" reads logo.png from that folder. A missing or unreadable file gives null.
        return Drawable.createFromPath(new File(dir, name + ".png").getAbsolutePath());
    }
}
