/*
 * Builds the body of the app-info check request, command 0x0401, writing AppID, TerminalID,
 * AppVersion and ACID only when each is non-null and non-empty.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Check App Info消息请求
 */
public class CheckAppInfoRequest extends BaseRequest {
	private static final long serialVersionUID = 4139422962035868149L;
	public String AppID ;
	public String TerminalID ;
	public String AppVersion ;
	public String ACID; 
	public int SdkID;
	
	public CheckAppInfoRequest() {
		super();
		this.CommandID = 0x0401;
	}

	/**
	 * An instance with no fields set yields an empty body object, which toJson still nests under
	 * "Body" because it is non-null.
	 */
	public JSONObject getJSONObject() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		if (!TextUtils.isEmpty(AppID)) {
			jsonObj.put("AppID", AppID);
		}
		if (!TextUtils.isEmpty(TerminalID)) {
			jsonObj.put("TerminalID", TerminalID);
		}
		if (!TextUtils.isEmpty(AppVersion)) {
			jsonObj.put("AppVersion", AppVersion);
		}
		if (!TextUtils.isEmpty(ACID)) {
			jsonObj.put("ACID", ACID);
		}
		return jsonObj;
	}
}
