/*
 * Stand-in for the service interface (AIDL) of the Alipay secure-pay app, as MspPayer binds it.
 * Called members only; the app is in-process under Robolectric, so no remote proxy.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {
	String Pay(String orderInfo) throws RemoteException;

	abstract class Stub extends Binder implements IAlixPay {
		public Stub() {
			attachInterface(this, IAlixPay.class.getName());
		}

		public static IAlixPay asInterface(IBinder binder) {
			// A binder from another process gives null here, unlike a generated AIDL stub, which
			// wraps it in a proxy.
			return binder == null ? null : (IAlixPay) binder.queryLocalInterface(IAlixPay.class.getName());
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
