/*
 * Result of a quick payment, carrying the order and bank numbers as strings; toString prints only
 * order_no.
 */
package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * 
 * 快捷支付返回结果
 * 
 */
public class FastPayResult implements Serializable {

	private static final long serialVersionUID = -435838417454393709L;
	public String order_no;
	public String bank_no;
	@Override
	public String toString() {
		return "FastPayResult [order_no=" + order_no + "]";
	}
}
