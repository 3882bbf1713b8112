/*
 * Parses the app-info check reply (command 33794). On success it reads from the body a notice
 * text, an ACID, an app version, a download URL, a size and an IfMust flag.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

public class CheckAppInfoResponse extends BaseResponse{

	private static final long serialVersionUID = 2592371059080718002L;
	public String AfficheInfo;
	public String ACID;
	public String AppVersion;
	public String DLUrl;
	public int ApkSize;
	public int IfMust;
	
	public CheckAppInfoResponse() {
		this.CommandID = 33794;
	}

	/**
	 * 用于解析返回字符串
	 * @param json
	 * @throws JSONException
	 */
	public void parseJson(String json) throws JSONException, ParseJsonException {
		super.parseJson(json);
		// Every key is optional: omitted strings stay null and the two int fields stay 0.
		if (RetCode == RETCODE_SUCCESS) {
			if(mBodyJsonObject == null){
				throw new ParseJsonException("body is null");
			}
			if(!mBodyJsonObject.isNull("AfficheInfo")){
				AfficheInfo = mBodyJsonObject.getString("AfficheInfo");
			}
			if(!mBodyJsonObject.isNull("ACID")){
				ACID = mBodyJsonObject.getString("ACID");
			}
			if(!mBodyJsonObject.isNull("AppVersion")){
				AppVersion = mBodyJsonObject.getString("AppVersion");
			}
			if(!mBodyJsonObject.isNull("DLUrl")){
				DLUrl = mBodyJsonObject.getString("DLUrl");
			}
			if(!mBodyJsonObject.isNull("ApkSize")){
				ApkSize = mBodyJsonObject.getInt("ApkSize");
			}
			if(!mBodyJsonObject.isNull("IfMust")){
				IfMust = mBodyJsonObject.getInt("IfMust");
			}
		}
	}
	
	@Override
	public String toString() {
		super.toString();
		// Only AfficheInfo is added to the header summary; the other body fields do not appear in
		// toString.
		mBuffer.append(" AfficheInfo:" + AfficheInfo);
		return mBuffer.toString();
	}
}
