/*
 * Builds the body of the payment result query, which holds only PayTransID.
 */
package com.pelsanex.pay.mobile.message.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询支付结果
 */
public class QueryResultMessageRequest extends BaseRequest {

	private static final long serialVersionUID = -3918854885321307626L;

	public String PayTransID;

	public QueryResultMessageRequest() {
		super();

		// 520 is 0x0208 in hex.
		CommandID = 520;
	}
	public JSONObject getJSONObject() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		// PayTransID is written with no emptiness check, unlike the string fields of the other
		// requests.
		jsonObj.put("PayTransID", PayTransID);
		return jsonObj;
	}
	public String getPayTransID() {
		return PayTransID;
	}

	public void setPayTransID(String PayTransID) {
		this.PayTransID = PayTransID;
	}	
}
