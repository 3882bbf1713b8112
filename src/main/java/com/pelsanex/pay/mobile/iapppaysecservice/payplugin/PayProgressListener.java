/*
 * Callback pair reporting when a payment starts and each progress update, both as strings.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin;

public interface PayProgressListener {
	public void onPayUpdate(String process, String payInfo);
	public void onPayStart();
}
