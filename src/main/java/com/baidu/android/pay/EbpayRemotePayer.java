package com.baidu.android.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.SparseArray;

import com.baidu.android.pay.ui.WelcomeActivity;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.PreferencesManager;

/**
 * Per calling process (by pid): the pay type it asked for, the callback a direct pay answers to
 * and the result it ended with.
 */
public final class EbpayRemotePayer {
    /**
     * All three maps are keyed by pid, so a new pay from the same process replaces the last one's
     * entries.
     */
    private static final SparseArray<IRemoteServiceCallback> sCallbacks = new SparseArray<IRemoteServiceCallback>();

    private static final SparseArray<PayType> sPayTypes = new SparseArray<PayType>();

    private static final SparseArray<String> sResults = new SparseArray<String>();

    private EbpayRemotePayer() {
    }

    /**
     * Starts a direct pay of the signed order for the calling app (here the caller's process is
     * this one): WelcomeActivity loads the order and opens the screen of the pay type, or the
     * mode chooser when payType is null; the pay ends in callback.onPayEnd.
     */
    public static void pay(final Context context, String signParam, PayType payType,
            IRemoteServiceCallback callback) {
        int pid = Process.myPid();
        // The maps change under the class lock, which the static synchronized getters also take,
        // so a reader sees one pay's entries together.
        synchronized (EbpayRemotePayer.class) {
            sPayTypes.put(pid, payType);
            sCallbacks.put(pid, callback);
            // Drops an earlier pay's result for this pid so it isn't read as this pay's.
            sResults.remove(pid);
        }
        // the wallet's own sign-in (WelcomeActivity opens it for a payer not logged in) keeps
        // the payer's token for the wallet requests
        BaiduPay.getInstance().setAccountListener(new AccountListener() {
            @Override
            public void onComplete(Bundle bundle) {
                // Kept as userType 1, an access token.
                Account.getInstance(context).sync(new User(1, bundle.getString("access_token")));
                PreferencesManager.getPreferencesManager(context).setUserName(bundle.getString("uname"));
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onStatistics(int event) {
            }
        });
        Intent intent = new Intent(context, WelcomeActivity.class);
        // WelcomeActivity uses this pid to find the pay type, callback and result stored above.
        intent.putExtra("key_calling_pid", pid);
        intent.putExtra("extra_sign_param", signParam);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static synchronized IRemoteServiceCallback getCallback(int pid) {
        return sCallbacks.get(pid);
    }

    public static synchronized PayType getPayType(int pid) {
        return sPayTypes.get(pid);
    }

    public static synchronized String getResult(int pid) {
        return sResults.get(pid);
    }

    public static synchronized void setResult(int pid, String result) {
        sResults.put(pid, result);
    }
}
