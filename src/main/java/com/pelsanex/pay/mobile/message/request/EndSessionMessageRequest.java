/*
 * Ends a session with command 0x0002. Its getJSONObject returns null, so toJson sends only the
 * header, with no "Body" key.
 */
package com.pelsanex.pay.mobile.message.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销会话消息请求
 */
public class EndSessionMessageRequest extends BaseRequest {

	private static final long serialVersionUID = -338851597692532544L;

	public EndSessionMessageRequest() {
		super();
		
		this.CommandID = 0x0002;
	}

	public JSONObject getJSONObject() throws JSONException {
		return null;
	}
}
