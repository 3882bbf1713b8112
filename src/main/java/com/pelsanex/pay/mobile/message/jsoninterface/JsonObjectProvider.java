package com.pelsanex.pay.mobile.message.jsoninterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现此接口，可以获取表示自己的JSONObject
 */
public interface JsonObjectProvider {
	/**
	 * 获取自己的JSONObject
	 */
	public JSONObject getJSONObject() throws JSONException;
}
