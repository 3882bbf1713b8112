/*
 * Holds one account record and fills itself from a JSONObject through parseJson, which returns
 * this same instance, so a caller can write new AccountSchema().parseJson(obj). Each of the five
 * keys is read only when it is present and not JSON null. Otherwise the field keeps its current
 * value, which is null for strings and 0 for ints on a fresh object.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonObjectParser;
import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息
 *
 */
public class AccountSchema implements JsonObjectParser<AccountSchema> , Serializable{
	private static final long serialVersionUID = -5251607338972821094L;

	/**账户ID*/
	public String AccountID;
	
	/**
	 * 账户类型
	 */
	public int AccountType;
	
	/**
	 * 账户的状态
	 */
	public String Status;
	
	/**金额*/
	public int Amount;
	
	/**账户描述*/
	public String AccountDesc;
	
	@Override
	public AccountSchema parseJson(JSONObject jsonObject)
			throws JSONException, ParseJsonException {
		if(jsonObject == null){
			throw new ParseJsonException("JSONObject is null");
		}
		
		if(!jsonObject.isNull("AccountID")){
			this.AccountID = jsonObject.getString("AccountID");
		}
		
		if(!jsonObject.isNull("Status")){
			this.Status = jsonObject.getString("Status");
		}

		if(!jsonObject.isNull("AccountDesc")){
			this.AccountDesc = jsonObject.getString("AccountDesc");
		}
		
		// getInt accepts a number or a numeric string. Any other value throws JSONException and
		// stops parsing, while the string fields above stay assigned.
		if(!jsonObject.isNull("AccountType")){
			this.AccountType = jsonObject.getInt("AccountType");
		}
		
		if(!jsonObject.isNull("Amount")){
			this.Amount = jsonObject.getInt("Amount");
		}
		
		return this;
	}

	public String getAccountID() {
		return AccountID;
	}

	public void setAccountID(String accountID) {
		AccountID = accountID;
	}

	public int getAccountType() {
		return AccountType;
	}

	public void setAccountType(int accountType) {
		this.AccountType = accountType;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public int getAmount() {
		return Amount;
	}

	public void setAmount(int amount) {
		Amount = amount;
	}

	public String getAccountDesc() {
		return AccountDesc;
	}

	public void setAccountDesc(String accountDesc) {
		AccountDesc = accountDesc;
	}
	
	
	/**
	 * Fields that were never set print as null or 0.
	 */
	public String toString(){
		return "AccountID:"+AccountID+" Status:"+Status+" AccountDesc:"+AccountDesc+" AccountType:"+AccountType+" Amount:"+Amount;
	}

}
