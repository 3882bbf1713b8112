/*
 * Top-level record of a bound bank card, with card_type as an int (1 credit, 2 debit) and the
 * other fields as strings. It is not the same class as CashdeskResponse.BondCard; DirectPayPay's
 * easypay array holds this one.
 */
package com.baidu.android.pay.model;

import java.io.Serializable;

public class BondCard implements Serializable {

	private static final long serialVersionUID = -435838417454393708L;
	public String bank_code;
	public String account_no;
	public int card_type;		// 	表示卡种：1信用卡；2借记卡/储蓄卡
	public String mobile;
	public String account_no_head_tail;
	public String bank_name;
	public String bank_url;
	public String bind_time;
	
	/**
	 * Prints one field per line inside a bracketed block, including the full account_no.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		sb.append("BondCard Info [").append("\n");
		sb.append("bank_code = ").append(bank_code).append("\n");
		sb.append("account_no = ").append(account_no).append("\n");
		sb.append("card_type = ").append(card_type).append("\n");
		sb.append("mobile = ").append(mobile).append("\n");
		sb.append("account_no_head_tail = ").append(account_no_head_tail).append("\n");
		sb.append("bank_name = ").append(bank_name).append("\n");
		sb.append("bank_url = ").append(bank_url).append("\n");
		sb.append("bind_time = ").append(bind_time).append("\n");
		sb.append("]");
		
		return sb.toString();
	}
}
