/*
 * Builds the body of the order request, command 0x0223. OldPayTransID, TransID, FeeID and
 * OrderDesc are written only when non-empty, while PayAccount, Fee and Denomination are always
 * written and default to 0.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单请求
 */
public class OrderMsgRequest extends BaseRequest {
	private static final long serialVersionUID = 4139422962035868149L;
	public String OldPayTransID ;
	public String TransID ;
	public String FeeID ;
	public int PayAccount ;
	public int Fee ;
	public int Denomination ; 
	public String OrderDesc ; 

	
	/**
	 * Only CommandID is set here; all body fields are public and are assigned by the caller before
	 * toJson.
	 */
	public OrderMsgRequest() {
		super();
		this.CommandID = 0x0223;
	}

	public JSONObject getJSONObject() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		if (!TextUtils.isEmpty(OldPayTransID)) {
			jsonObj.put("OldPayTransID", OldPayTransID);
		}
		if (!TextUtils.isEmpty(TransID)) {
			jsonObj.put("TransID", TransID);
		}
		if (!TextUtils.isEmpty(FeeID)) {
			jsonObj.put("FeeID", FeeID);
		}
		jsonObj.put("PayAccount", PayAccount);
		jsonObj.put("Fee", Fee);
		jsonObj.put("Denomination", Denomination);
		if (!TextUtils.isEmpty(OrderDesc)) {
			jsonObj.put("OrderDesc", OrderDesc);
		}
		
		return jsonObj;
	}
}
