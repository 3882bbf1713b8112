package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * 直接支付的用户信息：收银台的用户信息加上账户余额
 */
public class UserModel extends CashdeskResponse.User {

	private static final long serialVersionUID = 1L;
	public Account account;

	public static class Account implements Serializable {
		private static final long serialVersionUID = 1L;
		public String can_amount; // 可用余额
	}
}
