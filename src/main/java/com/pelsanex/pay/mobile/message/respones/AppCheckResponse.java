/*
 * Parses a reply whose body carries a single AppKey string, on top of the common header fields
 * that the base parser reads.
 */
package com.pelsanex.pay.mobile.message.respones;

import android.net.ParseException;

import org.json.JSONException;

public class AppCheckResponse extends BaseResponse{

	private static final long serialVersionUID = 7623762114877913103L;
	/**
	 * Keeps its empty-string default when RetCode is non-zero or when the key is absent or JSON
	 * null.
	 */
	private String AppKey = "";  //安全服务分配的唯一标识，设置在安全服务的ACID字段里.给回复包签名的密钥.
	
	@Override
	public void parseJson(String json) throws JSONException, ParseException {
		super.parseJson(json);
		if(RetCode == RETCODE_SUCCESS){
			if(mBodyJsonObject == null){
				throw new ParseJsonException("body is null");
			}
			if(!mBodyJsonObject.isNull("AppKey")){
				this.setAppKey(mBodyJsonObject.getString("AppKey"));
			}
		}
	}

	public String getAppKey() {
		return AppKey;
	}

	public void setAppKey(String appKey) {
		AppKey = appKey;
	}
}
