/*
 * Holds one constant, the HTTPS endpoint string for the Alipay MSP service.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

public class AliPayConfig {
	public static final String MSP_URL = "https://msp.alipay.com/x.htm";
}
