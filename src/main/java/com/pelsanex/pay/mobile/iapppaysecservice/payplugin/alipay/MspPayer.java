package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

/**
 * 绑定支付宝安全支付服务，把订单交给它；返回的结果串以 Message(what, 结果串) 发给 handler
 */
public class MspPayer {
	/**
	 * Non-null while a pay is bound; pay checks it as the busy flag and cancel clears it.
	 */
	private Context context;
	private ServiceConnection connection;

	/** 正在支付或绑定失败时返回 false */
	public synchronized boolean pay(final String orderInfo, final Handler handler, final int what,
			Activity activity) {
		if (context != null) {
			return false;
		}
		// The application context, so the binding does not hold the activity that started it.
		context = activity.getApplicationContext();
		connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				final IAlixPay service = IAlixPay.Stub.asInterface(binder);
				// The remote Pay call is made off the main thread, where onServiceConnected runs.
				new Thread() {
					public void run() {
						try {
							handler.sendMessage(handler.obtainMessage(what, service.Pay(orderInfo)));
						} catch (Exception e) {
							Logger.e("MspPayer pay failed: " + e);
							// On failure the handler still gets a message, with a null result.
							handler.sendMessage(handler.obtainMessage(what, null));
						}
						// Unbinds after every pay, success or failure, so the next pay can start.
						cancel();
					}
				}.start();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent(IAlixPay.class.getName()).setPackage(MspHelper.PACKAGE);
		if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			return true;
		}
		// A failed bind must clear context, or every later pay would be refused as busy.
		cancel();
		return false;
	}

	/** 解除与安全支付服务的绑定 */
	public synchronized void cancel() {
		if (context != null) {
			try {
				context.unbindService(connection);
			} catch (Exception e) {
			}
			context = null;
		}
	}
}
