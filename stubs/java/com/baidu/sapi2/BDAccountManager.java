/*
 * Stand-in for the sign-in SDK (com.baidu.sapi2): the account logged in on the device. A login
 * gives a BDUSS derived from the account name (its UTF-8 bytes in hex), which the wallet server
 * trades for its own token.
 */
package com.baidu.sapi2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

public final class BDAccountManager {
    private static final BDAccountManager INSTANCE = new BDAccountManager();

    private final SapiContext mSapiContext = new SapiContext();

    private String mBduss;

    public static BDAccountManager getInstance() {
        return INSTANCE;
    }

    public static class SapiContext {
        /** Where a phone sends its fast-registration text. */
        public String getFastRegSMSNumber() {
            return "1069000588";
        }
    }

    public SapiContext getSapiContext() {
        return mSapiContext;
    }

    public synchronized boolean isLogin() {
        return mBduss != null;
    }

    /** Forgets the account on this device; true would also end its session on the server. */
    public synchronized void logout(boolean invalidate) {
        mBduss = null;
    }

    /** Answers on the main thread with the logged-in account's BDUSS, or null. */
    public void getAuthTokenAsync(final ITokenCallback callback, Context context) {
        final String bduss;
        synchronized (this) {
            bduss = mBduss;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(bduss);
            }
        });
    }

    synchronized String login(String account) {
        StringBuilder hex = new StringBuilder();
        for (byte b : account.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        mBduss = hex.toString();
        return mBduss;
    }
}
