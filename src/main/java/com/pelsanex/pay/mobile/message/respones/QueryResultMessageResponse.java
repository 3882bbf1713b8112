/*
 * Holds an order query result: OrderStatus, Amount and ErrorMsg. parseJson runs the base parse,
 * and on RetCode 0 it requires a body and reads OrderStatus and Amount. ErrorMsg is read from any
 * non-null body whatever the RetCode, so a failed reply can still carry its message.
 */
package com.pelsanex.pay.mobile.message.respones;

import android.net.ParseException;

import org.json.JSONException;

/**
 * 查询支付结果 Response
 */
public class QueryResultMessageResponse extends BaseResponse {

	
	public QueryResultMessageResponse() {
		CommandID = 33288;
	}
	

	/**
	 * CommandID is not assigned here, unlike the no-arg constructor; the three given values are
	 * stored as they are.
	 */
	public QueryResultMessageResponse(int orderStatus, int amount,String ErrorMsg) {
		
		OrderStatus = orderStatus;
		Amount = amount;
		this.ErrorMsg = ErrorMsg;
	}



	private static final long serialVersionUID = -3269361847937412122L;

	/**
	 * 操作结果 OrderStatus
	 */

	public int OrderStatus;
	/**
	 * 消费金额 Amount
	 */
	public int Amount;
	/**
	 * 错误信息  ErrorMsg
	 */
	public String ErrorMsg;

	@Override
	public void parseJson(String jsonObj) throws JSONException,
	ParseException {

		super.parseJson(jsonObj);
		if (RetCode == 0) {
			if (mBodyJsonObject == null) {
				throw new ParseJsonException("body is null");
			}

			// OrderStatus
			if (!mBodyJsonObject.isNull("OrderStatus"))
				OrderStatus = mBodyJsonObject.getInt("OrderStatus");

			// Amount
			if (!mBodyJsonObject.isNull("Amount"))
				Amount = mBodyJsonObject.getInt("Amount");
		}

		// ErrorMsg
		if (mBodyJsonObject != null && !mBodyJsonObject.isNull("ErrorMsg"))
			ErrorMsg = mBodyJsonObject.getString("ErrorMsg");

	}

	public int getOrderStatus() {
		return OrderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		OrderStatus = orderStatus;
	}

	public int getAmount() {
		return Amount;
	}

	public void setAmount(int amount) {
		Amount = amount;
	}

	/**
	 * Returns the field that setErrorMsg writes; that setter overrides a BaseResponse method.
	 */
	public String getErrormsg() {
		return ErrorMsg;
	}

	@Override
	public void setErrorMsg(String ErrorMsg) {
		this.ErrorMsg = ErrorMsg;
	}


}
