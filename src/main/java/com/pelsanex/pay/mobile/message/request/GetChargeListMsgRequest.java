/*
 * Builds the body of the charge list request, command 0x0226, whose only field is IMSI; the body
 * is {} when IMSI is null or empty.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Charge List 消息请求
 */
public class GetChargeListMsgRequest extends BaseRequest {
	private static final long serialVersionUID = -687980289666700482L;
	public String IMSI ;
		
	public GetChargeListMsgRequest() {
		super();
		this.CommandID = 0x0226;
	}

	public JSONObject getJSONObject() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		
		if (!TextUtils.isEmpty(IMSI)) {
			jsonObj.put("IMSI", IMSI);
		}
		return jsonObj;
	}
}
