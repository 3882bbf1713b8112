package com.pelsanex.pay.mobile.message.jsoninterface;

import android.net.ParseException;

import org.json.JSONException;

/**
 * 实现此接口，可以自行解析json串到对象中
 */
public interface JsonParser {
	/**
	 * 将自己相应的Json字符串解析到自己当前对象中
	 */
	public void parseJson(String jsonString) throws JSONException, ParseException;
}
