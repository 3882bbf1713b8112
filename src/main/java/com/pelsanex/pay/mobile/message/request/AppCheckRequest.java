package com.pelsanex.pay.mobile.message.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用校验请求（entry），应答 AppCheckResponse（0x8402）带回 AppKey
 */
public class AppCheckRequest extends BaseRequest {

	private static final long serialVersionUID = 4520718376912834501L;

	public AppCheckRequest() {
		super();
		// The body is an empty JSON object; only the command id identifies the request.
		CommandID = 0x0402;
	}

	public JSONObject getJSONObject() throws JSONException {
		return new JSONObject();
	}
}
