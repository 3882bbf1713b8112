/*
 * Plain holder for four strings, bindId, bankname, lastNo and msisdn, each public and also
 * reachable through a getter and setter; nothing here parses, validates or copies them.
 */
package com.pelsanex.pay.mobile.message.paramlist;

public class BindCardInfo {
	public String bindId;
	public String bankname;
	public String lastNo;
	public String msisdn;
	
	public String getBindId() {
		return bindId;
	}
	public void setBindId(String bindId) {
		this.bindId = bindId;
	}
	public String getBankname() {
		return bankname;
	}
	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
	public String getLastNo() {
		return lastNo;
	}
	public void setLastNo(String lastNo) {
		this.lastNo = lastNo;
	}
	public String getMsisdn() {
		return msisdn;
	}
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	
	
}
