/*
 * Builds the body of the token request, command 0x0404, from UserID, LoginName and AccessToken.
 * Each is written only when non-empty, so an instance with none of them set yields an empty body
 * object.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get Token消息请求
 */
public class GetTokenMessageRequest extends BaseRequest {
	private static final long serialVersionUID = 4139422962035868149L;
	public String UserID ;
	public String LoginName ;
	public String AccessToken; 
	
	public GetTokenMessageRequest() {
		super();
		this.CommandID = 0x0404;
	}

	public JSONObject getJSONObject() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		if (!TextUtils.isEmpty(UserID)) {
			jsonObj.put("UserID", UserID);
		}
		if (!TextUtils.isEmpty(LoginName)) {
			jsonObj.put("LoginName", LoginName);
		}
		if (!TextUtils.isEmpty(AccessToken)) {
			jsonObj.put("AccessToken", AccessToken);
		}
		
		return jsonObj;
	}
}
