package com.baidu.android.pay;

import android.os.RemoteException;

/**
 * The calling app's answer channel for a direct pay: told once when the pay ends.
 */
public interface IRemoteServiceCallback {
    void onPayEnd(boolean isSuccess, String payResult) throws RemoteException;
}
