/*
 * Parses the session-start reply (command 32769). On success it reads from the body a server time,
 * config and help versions, a user ID, an update URL with its IfMust flag, and a key version.
 * toString adds these to the header summary, and any field absent from the body stays null, or 0
 * for IfMust.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

public class BegSessionMessageResponse extends BaseResponse{

	private static final long serialVersionUID = -231983019638294587L;
	//ServerTime":"080918171312",服务器时间. 用YYMMDDHHmmss表示
	//CfgVersion":"YYMMDD",配置信息版本号. 递增
	//UserID":"10000000001",用户ID. 由转发服务器分配
	//HelpVersion":"000000", 帮助信息版本号. 递增
	public String ServerTime;//":"080918171312"
	public String CfgVersion;//":"YYMMDD"
	public String UserID;//":"10000000001"
	public String HelpVersion;//":"000000"
	public String VersionURL;
	public int IfMust;
	public String KeyVersion;
	
	/**
	 * Presets the expected command; parseJson replaces it with the reply's CommandID when that key
	 * is present.
	 */
	public BegSessionMessageResponse(){
		this.CommandID = 32769;
	}

	/**
	 * 用于解析返回字符串
	 * @param json
	 * @throws JSONException
	 */
	public void parseJson(String json) throws JSONException, ParseJsonException {
		super.parseJson(json);
		// On a non-zero RetCode the body is ignored and every body field keeps its earlier value.
		// On success, a missing Body is an error rather than an empty result.
		if (RetCode == RETCODE_SUCCESS) {
			if(mBodyJsonObject == null){
				throw new ParseJsonException("body is null");
			}
			if(!mBodyJsonObject.isNull("ServerTime")){
				ServerTime = mBodyJsonObject.getString("ServerTime");
			}
			if(!mBodyJsonObject.isNull("CfgVersion")){
				CfgVersion = mBodyJsonObject.getString("CfgVersion");
			}
			if(!mBodyJsonObject.isNull("UserID")){
				UserID = mBodyJsonObject.getString("UserID");
			}
			if(!mBodyJsonObject.isNull("HelpVersion")){
				HelpVersion = mBodyJsonObject.getString("HelpVersion");
			}
			if(!mBodyJsonObject.isNull("VersionURL")){
				VersionURL = mBodyJsonObject.getString("VersionURL");
			}
			if(!mBodyJsonObject.isNull("IfMust")){
				// getInt also accepts a numeric string, so "IfMust":"1" and "IfMust":1 both give
				// 1.
				IfMust = mBodyJsonObject.getInt("IfMust");
			}
			if(!mBodyJsonObject.isNull("KeyVersion")){
				KeyVersion = mBodyJsonObject.getString("KeyVersion"); 
			}
		}
	}
	
	public String getServerTime() {
		return ServerTime;
	}

	public void setServerTime(String serverTime) {
		ServerTime = serverTime;
	}

	public String getCfgVersion() {
		return CfgVersion;
	}

	public void setCfgVersion(String cfgVersion) {
		CfgVersion = cfgVersion;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getHelpVersion() {
		return HelpVersion;
	}

	public void setHelpVersion(String helpVersion) {
		HelpVersion = helpVersion;
	}

	public String getVersionURL() {
		return VersionURL;
	}

	public void setVersionURL(String versionURL) {
		VersionURL = versionURL;
	}

	public int getIfMust() {
		return IfMust;
	}

	public void setIfMust(int ifMust) {
		IfMust = ifMust;
	}
	
	public String getKeyVersion() {
		return KeyVersion;
	}

	public void setKeyVersion(String keyVersion) {
		KeyVersion = keyVersion;
	}

	@Override
	public String toString() {
		// The return value is discarded; the call resets mBuffer with the header text, which the
		// appends below then extend.
		super.toString();
		mBuffer.append(" ServerTime:" + ServerTime);
		mBuffer.append(" CfgVersion:" + CfgVersion);
		mBuffer.append(" UserID:" + UserID);
		mBuffer.append(" HelpVersion:" + HelpVersion);
		mBuffer.append(" VersionURL:" + VersionURL);
		mBuffer.append(" IfMust:" + IfMust);
		mBuffer.append(" KeyVersion:" + KeyVersion);
		return mBuffer.toString();
	}
}
