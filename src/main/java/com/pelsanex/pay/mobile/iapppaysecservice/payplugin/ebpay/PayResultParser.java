package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.ebpay;

/**
 * Reads the wallet's pay result string, as PayStateManager.getPayResult makes it:
 * "statecode={0};order_no={...};notify={...}".
 */
public final class PayResultParser {

	private static final String NOTIFY = ";notify={";

	private PayResultParser() {
	}

	/**
	 * STATE_TWO once the wallet has handed back the merchant notice (the pay is confirmed),
	 * STATE_ONE while the notice is still empty, 0 when the string has no notice part.
	 */
	public static int parseStatus(String result) {
		// "statecode={0};order_no={12};notify={x}" gives STATE_TWO, and "...;notify={}" gives
		// STATE_ONE.
		int start = result == null ? -1 : result.indexOf(NOTIFY);
		// The notice must run to the final '}' of the string; anything else counts as no notice.
		if (start < 0 || !result.endsWith("}")) {
			return 0;
		}
		String notify = result.substring(start + NOTIFY.length(), result.length() - 1);
		return notify.length() > 0 ? PayHandler.STATE_TWO : PayHandler.STATE_ONE;
	}
}
