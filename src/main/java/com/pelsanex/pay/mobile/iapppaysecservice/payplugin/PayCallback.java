/*
 * Declares fixed string result codes and a single callback, onPayResult, that hands a payment
 * outcome back as one string; the constants carry no behaviour of their own.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin;

/**
 * 支付回调
 */
public interface PayCallback {
	public final static String CODE_0 = "0";
	public final static String CODE_1 = "1";
	public final static String CODE_2 = "2";
	public final static String CODE_3 = "3";
	public final static String CODE_4 = "4";
	public final static String CODE_5 = "5";
	public final static String CODE_6 = "6";
	public final static String CODE_9632 = "9632";
	
	
	public final static String CODE_01 = "01";
	public final static String CODE_02 = "02";
	
	public void onPayResult(String result);
}
