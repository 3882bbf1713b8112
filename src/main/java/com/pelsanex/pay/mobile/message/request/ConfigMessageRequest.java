/*
 * Builds the body of the configuration fetch request, command 0x0011, which carries only the
 * configuration version held in CfgVersion.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置信息获取消息请求
 */
public class ConfigMessageRequest  extends BaseRequest {

	private static final long serialVersionUID = 2837539754060877849L;

	private String CfgVersion;

	/**
	 * @return the cfgVersion
	 */
	public String getCfgVersion() {
		return CfgVersion;
	}

	/**
	 * @param cfgVersion the cfgVersion to set
	 */
	public void setCfgVersion(String cfgVersion) {
		CfgVersion = cfgVersion;
	}

	public ConfigMessageRequest() {
		super();
		CommandID = 0x0011;
	}
	
	/**
	 * Equivalent to the no-argument constructor followed by setCfgVersion(version).
	 */
	public ConfigMessageRequest(String version) {
		super();
		CommandID = 0x0011;
		CfgVersion = version;
	}
	
	public JSONObject getJSONObject() throws JSONException{
		JSONObject jsonObj = new JSONObject();
		// A null or empty version leaves the body as {}, which still appears under "Body".
		if(!TextUtils.isEmpty(CfgVersion)){
			jsonObj.put("CfgVersion", CfgVersion);
		}		
		return jsonObj;
	}
}
