/*
 * Holds two string constants, APP_ID and SECRET_KEY, and an isEnabled check that always returns
 * true.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.ebpay;

public class PayConfig {
	
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	public static boolean isEnabled(){
		return true;
	}
	
}
