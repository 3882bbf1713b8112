package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * 余额支付返回结果
 */
public class BalancePayResult implements Serializable {

	private static final long serialVersionUID = 1L;
	public String order_no;
	public String notify;

	@Override
	public String toString() {
		// Only order_no shows here, and notify is left out.
		return "BalancePayResult [order_no=" + order_no + "]";
	}
}
