/*
 * Integer codes for the charge, pay and query modes, numbered 1 to 3.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

public final  class PayMode2  {

	public static final int MODE_CHARGE =1;
	public static final int MODE_PAY =2;
	public static final int MODE_QUERY =3;

}
