/*
 * Turns a user name and password into a JSON array of ParamName/ParamValue objects, the pair shape
 * ParamList parses. getJsonArray adds one object per field that is neither null nor empty,
 * UserName first, so the array holds zero, one or two entries.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonArrayProvider;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户的信息
 * 
 */
public class UserActiveParamList implements JsonArrayProvider, Serializable {
	private static final long serialVersionUID = 6449924410587932999L;

	public String UserName;
	public String Password;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		this.Password = password;
	}

	/**
	 * 没值的不要
	 */
	@Override
	public JSONArray getJsonArray() throws JSONException {
		JSONArray array = new JSONArray();
		JSONObject json = null;
		if (UserName != null && !"".equals(UserName)) {
			// A fresh object per entry; reusing the first would make both array slots point at one
			// object.
			json = new JSONObject();
			json.put("ParamName", "UserName");
			json.put("ParamValue", UserName);
			array.put(json);
		}
		if (Password != null && !"".equals(Password)) {
			json = new JSONObject();
			json.put("ParamName", "Password");
			json.put("ParamValue", Password);
			array.put(json);
		}
		return array;
	}
}
