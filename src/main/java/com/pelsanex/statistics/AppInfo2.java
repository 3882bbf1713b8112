/*
 * Holds one application's name, package, version and type, and turns them into a JSON object under
 * lowercase keys.
 */
package com.pelsanex.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo2 {
	public String appName;//应用名称
	public String pkgName;//包名
	public String version; //版本号
	public int appType;//应用类型

	public JSONObject getJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("appname", appName);
		jo.put("pkgname", pkgName);
		jo.put("version", version);
		jo.put("apptype", appType);
		
		return jo;
	}
}
