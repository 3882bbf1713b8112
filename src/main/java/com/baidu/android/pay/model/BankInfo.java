/*
 * Describes a bank as a name, code, numeric card type and logo URL.
 */
package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * BankInfo 银行信息
 */
public class BankInfo implements Serializable {

	private static final long serialVersionUID = -435838417454393708L;
	public String bankname;
	public String bankcode;
	public int cardtype;
	public String logourl;
	
	/**
	 * Joins key=value pairs with '#', for example bankname=X#bankcode=Y#cardtype=1#logourl=Z; null
	 * fields print as "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		sb.append("bankname=").append(bankname).append('#');
		sb.append("bankcode=").append(bankcode).append('#');
		sb.append("cardtype=").append(cardtype).append('#');
		sb.append("logourl=").append(logourl);
		
		return sb.toString();
	}
}
