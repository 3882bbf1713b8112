package com.pelsanex.pay.mobile.message.jsoninterface;

import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 实现此接口，可以解析JSONArray到指定对象中
 */
public interface JsonArrayParser<T> {
	/**
	 * 将JsonArray解析成多个对象
	 */
	public List<T> parseJsonArray(JSONArray jsonArray) throws ParseJsonException, JSONException;
}
