/*
 * Singleton that stores and reads UI configuration for the channel reported by MyApplication.
 * Reads go to ConfigItem's static list or to ResourceLoader. Writes go to SharedPreferences: the
 * version is kept under the channel name in the "uiconfigver" file, and configuration entries go
 * in a preferences file named after the channel itself. Image files in the private files directory
 * carry the prefix channel_; openOutputFile creates them and clearImages deletes three fixed ones.
 * mContext is assigned only in getInstance, so every method that uses it depends on getInstance
 * having run first.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.plat.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;

public class UiConfigStore
{
    private static Context mContext;

    private static final String VERSION_PREF_NAME = "uiconfigver";
    public static final String TITLE_KEY = "pay_title";
    public static final String PAY_TYPE_7_KEY = "pay_type_7";
    public static final String TITLE_ICON_KEY = "pay_title_icon";

    /**
     * 单实例
     */
    private static UiConfigStore instance = null;

    /**
     * 获取单实例
     */
    public static UiConfigStore getInstance()
    {
        // The first call creates the instance and captures the application context into the static
        // mContext; later calls return the same object.
        if (instance == null)
        {
            instance = new UiConfigStore();
            mContext = MyApplication.getInstance().getContext();

        }
        return instance;
    }

    public String getConfigString(String key)
    {
        // Both null and empty collapse to "", unlike ResourceHelper.getString, which falls back to
        // packaged resources.
        String txt = UiConfigStore.getInstance().getString(key);
        if(TextUtils.isEmpty(txt)){
            return "";
        }else{
            return  txt;
        }
    }

    public String getResourceString(String key)
    {
        Context context = MyApplication.getInstance().getContext();
        String text = ResourceLoader.getInstance(context).getString(key);
        return text;
    }
    
    
    public void saveVersion(String chnVersion)
    {
        String channel = MyApplication.getInstance().getChannel();
        SharedPreferences prefs = mContext.getSharedPreferences(VERSION_PREF_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(channel, chnVersion);

        editor.commit();
    }
    
    
    public void clearChannelConfig() {
        String channel = MyApplication.getInstance().getChannel();

        // 清除versioncode
        SharedPreferences prefs1 = mContext.getSharedPreferences(VERSION_PREF_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor1 = prefs1.edit();

        // The version is overwritten with an empty string rather than removed, so the key still
        // exists afterwards.
        editor1.putString(channel, "");

        editor1.commit();

        // 清除配置

        SharedPreferences prefs2 = mContext.getSharedPreferences(channel, Context.MODE_PRIVATE);

        // Removes every entry in the preferences file named after the channel.
        prefs2.edit().clear().commit();

    }

    public String getString(String key)
    {
		return ConfigItem.getValue(key);
    }

    public void saveConfig(java.util.Map<String, String> cfg)
    {
        String channel = MyApplication.getInstance().getChannel();
        
        SharedPreferences prefs = mContext.getSharedPreferences(channel, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        Iterator<?> iter = cfg.entrySet().iterator();
        while (iter.hasNext())
        {
            // Keys and values are cast to String, so a map holding other types fails here. Entries
            // already in the file but absent from cfg are kept, because the editor is not cleared
            // first.
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            editor.putString(key, val);
        }

        editor.commit();
    }

    public FileOutputStream openOutputFile(String key)
    {
        String channel = MyApplication.getInstance().getChannel();
        try
        {
            // With channel "c1" and key "pay_title" the file is c1_pay_title, with no .png added.
            // MODE_PRIVATE replaces any existing content, and the caller owns the returned stream
            // and must close it; null comes back when the file cannot be opened.
            FileOutputStream hFile = mContext.openFileOutput(channel + "_" +
                    key, Context.MODE_PRIVATE);

            return hFile;
        }
        catch (FileNotFoundException e)
        {
            return null;
        }
    }

    private void deleteImage(String key)
    {
        String channel = MyApplication.getInstance().getChannel();
        // Builds <files dir>/c1_pay_title.png for channel "c1" and key "pay_title". The result of
        // delete is ignored, so a missing file is simply skipped.
        String path = MyApplication.getInstance().getContext().getFilesDir().getAbsolutePath() +
                "/" + channel+"_" + key + ".png";
        File file = new File(path);
        file.delete();
    }

    public void clearImages()
    {
        deleteImage(TITLE_KEY);
        deleteImage(PAY_TYPE_7_KEY);
        deleteImage(TITLE_ICON_KEY);
    }
}
