package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * 支付结果里回给调用方的内容
 */
public class PayStateContent implements Serializable {

	private static final long serialVersionUID = 1L;
	public String order_no;
	public String notify;
}
