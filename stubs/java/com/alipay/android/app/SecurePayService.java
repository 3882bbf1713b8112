/*
 * Stand-in for the Alipay secure-pay app on the device: the service that MspPayer binds (a test or
 * the example installs it; absent otherwise). By default the payer does not pay and Pay answers a
 * cancel (6001). Only payerPays(true), a test's own call, makes the payer pay: the order then goes
 * to the provider's gateway (the stand-in server, through the server setting), which checks the
 * merchant's signature, books the payment and answers the provider-signed result.
 */
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class SecurePayService extends Service {
	public static final String GATEWAY = "https://mapi.alipay.example/alipay/gateway";

	private static volatile boolean payerPays;

	public static void payerPays(boolean pays) {
		payerPays = pays;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IAlixPay.Stub() {
			public String Pay(String orderInfo) {
				if (!payerPays) {
					return "resultStatus={6001};memo={用户中途取消};result={}";
				}
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.toServerUrl(GATEWAY)).openConnection();
					conn.setDoOutput(true);
					conn.getOutputStream().write(orderInfo.getBytes("UTF-8"));
					return new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
				} catch (Exception e) {
					return "resultStatus={6002};memo={网络连接出错};result={}";
				}
			}
		};
	}
}
