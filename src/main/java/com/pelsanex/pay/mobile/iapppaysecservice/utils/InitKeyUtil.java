/*
 * Answers questions about the local key sequence held in InitKeyStore and wipes all cached key and
 * preference data. The validity check compares the stored sequence against the range reported by
 * DesProxy's native code.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 密钥信息工具
 */
public class InitKeyUtil {

    public static final String INIT_KEY_FILE = "initkeyfile";

    private static final String APP_PACKAGE = "com.pelsanex.pay.mobile.appchinapayclient";

    /**
     * 验证当前密钥信息是否合法
     * @return true:合法, false:不合法
     */
    public static boolean isLegalKeySeq(Context context) {
        int keySeq = InitKeyStore.getInstance().getKeySeq();
        // -1 is the value InitKeyStore uses when no key sequence is present.
        if (keySeq == -1) {
            return false;
        }
        try {
            DesProxy.KeyRange keyRange = DesProxy.getKeyRange();
            int max = keyRange.getMax();
            int min = keyRange.getMin();
            // Both bounds are inclusive. With a range of 10|20, a keySeq of 20 is legal and 21 is
            // not. A null range makes keyRange.getMax() throw, which the catch turns into false.
            if (keySeq >= min && keySeq <= max) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.error("InitKeyTool", "isLelagalKeySeq()", e.toString());
            return false;
        }
    }

    public static int getKeySeq(Context context) {
        return InitKeyStore.getInstance().getKeySeq();
    }

    /**
     * 清空所有与cache相关的缓存数据
     * 
     * @param context
     */
    public static void clearAllPrefs(Context context) {
        // Clears memory first and then the stored copy. clean uses the storage location chosen by
        // the last InitKeyStore.load.
        InitKeyStore.getInstance().init();

        InitKeyStore.getInstance().clean(context);

        SharedPreferences preferences =
                context.getSharedPreferences(
                        PrefsHelper.DEFAULT_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Each of the three preference files is emptied and committed synchronously, so the data
        // is gone when the method returns.
        editor.clear();
        editor.commit();

        preferences =
                context.getSharedPreferences(
                        PrefsHelper.TMP_KEY_PREFS,
                        Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.clear();
        editor.commit();

        preferences =
                context.getSharedPreferences(
                        CacheKeys.HELP_INFO_KEY,
                        Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}
