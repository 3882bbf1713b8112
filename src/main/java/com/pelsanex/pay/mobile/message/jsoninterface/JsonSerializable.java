package com.pelsanex.pay.mobile.message.jsoninterface;

import org.json.JSONException;

/**
 * 实现此接口，可以生成自己的json字符串
 */
public interface JsonSerializable {
	/**
	 * 获取自己的json串
	 */
	public String toJson() throws JSONException;
}
