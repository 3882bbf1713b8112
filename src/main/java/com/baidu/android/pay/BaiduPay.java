package com.baidu.android.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pay.ui.LoginActivity;
import com.pelsanex.plat.MyApplication;

/**
 * Starts the sign-in screens and keeps the listener they report to.
 */
public final class BaiduPay {
    private static final BaiduPay INSTANCE = new BaiduPay();

    private AccountListener mAccountListener;

    private BaiduPay() {
    }

    public static BaiduPay getInstance() {
        return INSTANCE;
    }

    public AccountListener getAccountListener() {
        return mAccountListener;
    }

    /** Whether the screens offer the third-party (social) sign-in, as the host set it. */
    public boolean getIsThird() {
        return MyApplication.getInstance().mIsThird;
    }

    /** The listener for a sign-in that a pay screen opens itself (EbpayRemotePayer.pay). */
    void setAccountListener(AccountListener listener) {
        // Package-private, unlike login: it sets the listener without opening the screens.
        mAccountListener = listener;
    }

    /**
     * Opens the sign-in; it ends in listener.onComplete or listener.onFail. A later login replaces
     * the listener.
     */
    public void login(Context context, AccountListener listener) {
        // Replaces any earlier listener, so only the latest sign-in is reported.
        mAccountListener = listener;
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a context that isn't an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
