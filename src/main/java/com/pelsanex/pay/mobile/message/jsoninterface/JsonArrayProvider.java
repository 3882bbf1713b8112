package com.pelsanex.pay.mobile.message.jsoninterface;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 实现此接口，可以获取表示自己的JsonArray
 */
public interface JsonArrayProvider {
	/**
	 * 获取自己的JsonArray
	 */
	public JSONArray getJsonArray() throws JSONException;
}
