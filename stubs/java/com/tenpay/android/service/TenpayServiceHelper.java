/*
 * Stand-in for the Tenpay service's client helper and, behind it, the Tenpay service app on the
 * device. Called members only. The app counts as installed when the package manager has its
 * package (a test or the example installs it); installTenpayService opens its store page. By
 * default the payer does not pay and pay answers pay_result=-1 (a cancel). Only payerPays(true), a
 * test's own call, makes the payer pay: the token then goes to the provider's gateway (the
 * stand-in server, through the server setting), which books the payment and answers.
 */
package com.tenpay.android.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

public class TenpayServiceHelper {
	public static final String PACKAGE = "com.tenpay.android.service";
	public static final String GATEWAY = "https://cl.tenpay.example/tenpay/pay";

	private static volatile boolean payerPays;

	private Context context;
	private boolean logEnabled = true;

	public static void payerPays(boolean pays) {
		payerPays = pays;
	}

	public TenpayServiceHelper(Context context) {
		this.context = context;
	}

	public void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public boolean isTenpayServiceInstalled() {
		try {
			context.getPackageManager().getPackageInfo(PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void installTenpayService() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Answers "pay_result=<code>&pay_info=<text>" to the handler as Message(what, answer). */
	public void pay(final Map<String, String> params, final Handler handler, final int what) {
		new Thread() {
			public void run() {
				String answer = "pay_result=-1&pay_info=cancel";
				if (payerPays) {
					try {
						StringBuilder form = new StringBuilder();
						for (Map.Entry<String, String> e : params.entrySet()) {
							form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
									.append(URLEncoder.encode(e.getValue(), "UTF-8"));
						}
						HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.toServerUrl(GATEWAY)).openConnection();
						conn.setDoOutput(true);
						conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
						answer = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
					} catch (Exception e) {
						answer = "pay_result=66200000&pay_info=" + e;
					}
				}
				if (logEnabled) {
					Log.d("TenpayServiceHelper", answer);
				}
				handler.sendMessage(handler.obtainMessage(what, answer));
			}
		}.start();
	}
}
