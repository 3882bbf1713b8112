/*
 * Sorts BankInfo entries into separate unionpay, debit and credit arrays.
 */
package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 *  银行卡信息
 */
public class BankInfoResult implements Serializable {

	private static final long serialVersionUID = -435838417454393709L;
	public BankInfo[] unionpay;
	public BankInfo[] debit;
	public BankInfo[] credit;
}
