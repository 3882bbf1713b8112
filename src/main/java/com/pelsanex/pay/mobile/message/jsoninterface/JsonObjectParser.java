package com.pelsanex.pay.mobile.message.jsoninterface;

import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现此接口，可以解析JSONObject到指定class对象中
 */
public interface JsonObjectParser<T> {
	/**
	 * 将JSONObject对象转成自己的对象
	 */
	public T parseJson(JSONObject jsonObject) throws JSONException, ParseJsonException;
}
