package com.baidu.android.pay;

import android.util.SparseArray;

/**
 * Per calling process (by pid): the pay type it asked for, the callback a direct pay answers to
 * and the result it ended with.
 */
public final class EbpayRemotePayer {
    private static final SparseArray<IRemoteServiceCallback> sCallbacks = new SparseArray<IRemoteServiceCallback>();

    private static final SparseArray<PayType> sPayTypes = new SparseArray<PayType>();

    private static final SparseArray<String> sResults = new SparseArray<String>();

    private EbpayRemotePayer() {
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
