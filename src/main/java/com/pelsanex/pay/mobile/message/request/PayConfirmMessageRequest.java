/*
 * Builds the body of the payment confirmation request, command 0x0103, which reports a payment's
 * identifiers, price, account and result. Values come from the eight-argument constructor or the
 * setters. getJSONObject then writes the five string identifiers only when non-empty, and writes
 * the three int fields always.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付确认消息请求
 */
public class PayConfirmMessageRequest extends BaseRequest {

	private static final long serialVersionUID = 5437044696810327603L;

	/**
	 * The fields are public and also have accessors, so they may be assigned either way; both
	 * routes reach getJSONObject the same.
	 */
	public String FeeID;
	public String TransID;
	public String PayTransID;
	public String ACID;
	public String CPOrderID;
	public int Price;
	public int PayAccount;
	public int PayResult;

	public String getFeeID() {
		return FeeID;
	}

	public void setFeeID(String feeID) {
		FeeID = feeID;
	}

	public String getTransID() {
		return TransID;
	}

	public void setTransID(String transID) {
		TransID = transID;
	}

	public String getPayTransID() {
		return PayTransID;
	}

	public void setPayTransID(String payTransID) {
		PayTransID = payTransID;
	}

	public String getACID() {
		return ACID;
	}

	public void setACID(String aCID) {
		ACID = aCID;
	}

	public String getCPOrderID() {
		return CPOrderID;
	}

	public void setCPOrderID(String cPOrderID) {
		CPOrderID = cPOrderID;
	}

	public int getPrice() {
		return Price;
	}

	public void setPrice(int price) {
		Price = price;
	}

	public int getPayAccount() {
		return PayAccount;
	}

	public void setPayAccount(int payAccount) {
		PayAccount = payAccount;
	}

	public int getPayResult() {
		return PayResult;
	}

	public void setPayResult(int payResult) {
		PayResult = payResult;
	}

	public PayConfirmMessageRequest() {
		super();

		CommandID = 0x0103;
	}

	/**
	 * @param feeID
	 * @param transID
	 * @param payTransID
	 * @param aCID
	 * @param cPOrderID
	 * @param price
	 * @param payAccount
	 * @param payResult
	 */
	public PayConfirmMessageRequest(String feeID, String transID,
			String payTransID, String aCID, String cPOrderID, int price,
			int payAccount, int payResult) {
		// super() leaves the base header defaults in place, so MsgID, NodeID and TokenID must be
		// set through the base setters if they are needed.
		super();
		CommandID = 0x0103;
		FeeID = feeID;
		TransID = transID;
		PayTransID = payTransID;
		ACID = aCID;
		CPOrderID = cPOrderID;
		Price = price;
		PayAccount = payAccount;
		PayResult = payResult;
	}

	public JSONObject getJSONObject() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		if (!TextUtils.isEmpty(FeeID)) {
			jsonObj.put("FeeID", FeeID);
		}
		if (!TextUtils.isEmpty(TransID)) {
			jsonObj.put("TransID", TransID);
		}
		if (!TextUtils.isEmpty(PayTransID)) {
			jsonObj.put("PayTransID", PayTransID);
		}
		if (!TextUtils.isEmpty(ACID)) {
			jsonObj.put("ACID", ACID);
		}
		if (!TextUtils.isEmpty(CPOrderID)) {
			jsonObj.put("CPOrderID", CPOrderID);
		}

		// Price, PayAccount and PayResult have no unset state; a confirmation built with the
		// no-argument constructor and left unfilled sends 0 for each.
		jsonObj.put("Price", Price);
		jsonObj.put("PayAccount", PayAccount);
		jsonObj.put("PayResult", PayResult);
		return jsonObj;
	}
}
