package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付请求
 */
public class PayMessageRequest extends BaseRequest {

	private static final long serialVersionUID = 8157763752581847456L;

	public String TransID;
	public String FeeID;
	public int Fee;
	public int PayAccount;
	public String OldPayTransID;
	/**
	 * @return the transID
	 */
	public String getTransID() {
		return TransID;
	}
	/**
	 * @param transID the transID to set
	 */
	public void setTransID(String transID) {
		TransID = transID;
	}
	/**
	 * @return the feeID
	 */
	public String getFeeID() {
		return FeeID;
	}
	/**
	 * @param feeID the feeID to set
	 */
	public void setFeeID(String feeID) {
		FeeID = feeID;
	}
	/**
	 * @return the fee
	 */
	public int getFee() {
		return Fee;
	}
	/**
	 * @param fee the fee to set
	 */
	public void setFee(int fee) {
		Fee = fee;
	}
	/**
	 * @return the payAccount
	 */
	public int getPayAccount() {
		return PayAccount;
	}
	/**
	 * @param payAccount the payAccount to set
	 */
	public void setPayAccount(int payAccount) {
		PayAccount = payAccount;
	}
	/**
	 * @return the oldPayTransID
	 */
	public String getOldPayTransID() {
		return OldPayTransID;
	}
	/**
	 * @param oldPayTransID the oldPayTransID to set
	 */
	public void setOldPayTransID(String oldPayTransID) {
		OldPayTransID = oldPayTransID;
	}

	public PayMessageRequest() {
		super();

		this.CommandID = 0x0201;
	}

	/**
	 * @param transID
	 * @param feeID
	 * @param fee
	 * @param payAccount
	 * @param oldPayTransID
	 */
	public PayMessageRequest(String transID, String feeID, int fee,
			int payAccount, String oldPayTransID) {
		super();
		CommandID = 0x0201;
		TransID = transID;
		FeeID = feeID;
		Fee = fee;
		PayAccount = payAccount;
		OldPayTransID = oldPayTransID;
	}
	
	/**
	 * Fee and PayAccount are always written. The three ID strings are written only when non-empty.
	 */
	public JSONObject getJSONObject() throws JSONException{
		JSONObject jsonObj = new JSONObject();
		if(!TextUtils.isEmpty(TransID)){
			jsonObj.put("TransID", TransID);
		}
		if(!TextUtils.isEmpty(FeeID)){
			jsonObj.put("FeeID", FeeID);
		}
		if(!TextUtils.isEmpty(OldPayTransID)){
			jsonObj.put("OldPayTransID", OldPayTransID);
		}
		jsonObj.put("Fee", Fee);
		jsonObj.put("PayAccount", PayAccount);
		
		return jsonObj;
	}
}
