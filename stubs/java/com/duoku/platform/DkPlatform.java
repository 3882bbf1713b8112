/*
 * Stand-in for the game platform SDK's entry class (com.duoku.platform.DkPlatform), called members
 * only: DkInit takes the game's id and key on the platform, DkGetUdid gives the device's id there
 * (derived from the app id and the device's ANDROID_ID, stable per device).
 */
package com.duoku.platform;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DkPlatform {
    private static DkPlatform instance;
    private String udid;

    public static synchronized DkPlatform getInstance() {
        if (instance == null) {
            instance = new DkPlatform();
        }
        return instance;
    }

    public void DkInit(Context context, String appId, String appKey) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        udid = UUID.nameUUIDFromBytes((appId + "|" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String DkGetUdid() {
        return udid;
    }
}
