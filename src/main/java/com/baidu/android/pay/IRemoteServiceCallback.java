package com.baidu.android.pay;

import android.os.RemoteException;

/**
 * The calling app's side of a direct pay: told once when the pay ends.
 */
public interface IRemoteServiceCallback {
    /**
     * Declared to throw RemoteException, so whoever calls it must handle a failed call.
     */
    void onPayEnd(boolean isSuccess, String payResult) throws RemoteException;

    /** Whether the caller wants no loading page while its order loads. */
    boolean isHideLoadingDialog() throws RemoteException;
}
