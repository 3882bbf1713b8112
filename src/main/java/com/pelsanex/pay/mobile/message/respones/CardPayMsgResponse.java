/*
 * Parses the card payment reply (command 33301), taking the payment transaction ID from the body
 * when RetCode is 0 and adding it to the toString summary.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

public class CardPayMsgResponse extends BaseResponse{

	private static final long serialVersionUID = 2592371059080718002L;
	//PayTransID = 支付流水号
	public String PayTransID;
	
	public CardPayMsgResponse() {
		this.CommandID = 33301;
	}

	public String getPayTransID() {
		return PayTransID;
	}

	public void setPayTransID(String payTransID) {
		PayTransID = payTransID;
	}
	
	/**
	 * 用于解析返回字符串
	 * @param json
	 * @throws JSONException
	 */
	public void parseJson(String json) throws JSONException, ParseJsonException {
		super.parseJson(json);
		// PayTransID stays null on a failed reply, or when the body lacks the key or holds JSON
		// null for it.
		if (RetCode == RETCODE_SUCCESS) {
			if(mBodyJsonObject == null){
				throw new ParseJsonException("body is null");
			}
			if(!mBodyJsonObject.isNull("PayTransID")){
				PayTransID = mBodyJsonObject.getString("PayTransID");
			}
		}
	}
	
	@Override
	public String toString() {
		super.toString();
		mBuffer.append(" PayTransID:" + PayTransID);
		return mBuffer.toString();
	}
}
