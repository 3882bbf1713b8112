/*
 * Groups the user, the merchant and order details, and the payment modes of a direct-pay reply.
 */
package com.baidu.android.pay.model;

import java.io.Serializable;

public class DirectPayContent implements Serializable {

	private static final long serialVersionUID = 7486403901481980347L;
	public UserModel user; //用户信息
	public DirectPayMore more; //商户信息
	public DirectPayPay pay; //pay模块的信息
}
