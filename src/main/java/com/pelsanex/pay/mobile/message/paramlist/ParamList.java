/*
 * One name/value pair read from JSON: parseJson copies ParamName and ParamValue when present and
 * not null, leaves them unchanged otherwise, and returns this instance; a null object throws
 * ParseJsonException.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonObjectParser;
import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamList implements JsonObjectParser<ParamList>, Serializable {
	private static final long serialVersionUID = 9001487866809673482L;

	public String ParamName;
	public String ParamValue;

	public ParamList parseJson(JSONObject json) throws JSONException, ParseJsonException {
		if (json == null) {
			throw new ParseJsonException("JSONObject is null");
		}
		if (json.isNull("ParamName") == false)
			this.ParamName = json.getString("ParamName");
		if (json.isNull("ParamValue") == false)
			this.ParamValue = json.getString("ParamValue");
		return this;
	}

	public String toString() {
		return "ParamName:" + ParamName + " ParamValue:" + ParamValue;
	}
}
