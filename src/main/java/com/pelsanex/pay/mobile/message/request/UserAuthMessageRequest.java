/*
 * Builds the authentication request body for command 7 from a user name, an auth type, an auth
 * name and a password. The fields can be filled by the setters or, for all but the user name, by
 * the three-argument constructor. getJSONObject then emits only the values that are set.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthMessageRequest extends BaseRequest {
	/** serial version UID */
	private static final long serialVersionUID = -2245219198711542894L;
	private String UserName;
	/**
	 * Boxed so that an unset type can be told apart from 0; a null AuthType is omitted from the
	 * JSON.
	 */
	private Integer AuthType ;
	private String AuthName ;
	private String Password ;
	
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public int getAuthType() {
		return AuthType;
	}
	public void setAuthType(int AuthType) {
		this.AuthType = AuthType;
	}
	public String getAuthName() {
		return AuthName;
	}
	public void setAuthName(String AuthName) {
		this.AuthName = AuthName;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}

	public UserAuthMessageRequest(){
		this.CommandID = 7;
	}
	
	/**
	 * Sets the command number just as the no-argument constructor does; UserName stays null and so
	 * is omitted unless it is set later.
	 */
	public UserAuthMessageRequest(int AuthType,String AuthName,String Password){
		this.CommandID = 7;
		this.AuthType = AuthType;
		this.AuthName = AuthName;
		this.Password = Password;
	}
	
	/**
	 * 拼装MessageRequest的JSONObject
	 * @return
	 * @throws JSONException
	 */
	public JSONObject getJSONObject() throws JSONException {
		// Strings are skipped when null or empty, so a request built with (1, "name", "") carries
		// AuthType and AuthName but no Password key.
		JSONObject json = new JSONObject();
		if(AuthType != null){
			json.put("AuthType", this.AuthType);
		}
		if(!TextUtils.isEmpty(AuthName)){
			json.put("AuthName", this.AuthName);
		}
		if(!TextUtils.isEmpty(Password)){
			json.put("Password", this.Password);
		}
		if(!TextUtils.isEmpty(UserName)){
			json.put("UserName", this.UserName);
		}
		return json;
	}
}
