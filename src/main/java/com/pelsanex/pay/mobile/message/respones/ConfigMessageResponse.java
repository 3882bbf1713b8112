/*
 * Parses the configuration reply (command 32785): a config version, a declared parameter count and
 * a list of name/value parameters. parseJsonArray builds ParamList objects from the array, and
 * parseJson folds them into a HashMap keyed by name, which toString prints through
 * ToolUtils.mapToString.
 */
package com.pelsanex.pay.mobile.message.respones;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.jsoninterface.JsonArrayParser;
import com.pelsanex.pay.mobile.message.paramlist.ParamList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ConfigMessageResponse extends BaseResponse implements JsonArrayParser<ParamList> {
	
	private static final long serialVersionUID = 7115018528702987498L;
	public String CfgVersion;//配置版本号，用于配置从新拉取
	public int ParamNum;//":"3",参数项个数
	public HashMap<String,String> paramList;
	
	public String getCfgVersion() {
		return CfgVersion;
	}

	public void setCfgVersion(String cfgVersion) {
		CfgVersion = cfgVersion;
	}

	public int getParamNum() {
		return ParamNum;
	}

	public void setParamNum(int paramNum) {
		ParamNum = paramNum;
	}
	
    public HashMap<String,String> getParamList() {
		return paramList;
	}

	public void setParamList(HashMap<String,String> paramList) {
		this.paramList = paramList;
	}

	public ConfigMessageResponse(){
		this.CommandID = 32785;
	}

	@Override
	public ArrayList<ParamList> parseJsonArray(JSONArray jsonArray)
			throws ParseJsonException, JSONException {
		// A null array is rejected. Each element must be a JSON object or getJSONObject throws
		// JSONException, and an empty array gives an empty list.
		if (jsonArray == null) {
			throw new ParseJsonException("JSONArray is null");
		}
		ArrayList<ParamList> paramLists = new ArrayList<ParamList>();
		int len = jsonArray.length();
		ParamList param = null;
		for (int i=0;i<len;i++) {
			param = new ParamList();
			param.parseJson(jsonArray.getJSONObject(i));
			paramLists.add(param);
		}
		return paramLists;
	}
	
	/**
	 * 用于解析返回字符串
	 * @param json
	 * @throws JSONException
	 */
	public void parseJson(String json) throws JSONException, ParseJsonException {
		super.parseJson(json);
		if (RetCode == RETCODE_SUCCESS) {
			if(mBodyJsonObject == null){
				throw new ParseJsonException("body is null");
			}
			if(!mBodyJsonObject.isNull("CfgVersion")){
				CfgVersion = mBodyJsonObject.getString("CfgVersion");
			}
			if(!mBodyJsonObject.isNull("ParamNum")){
				// ParamNum is stored as sent and is not checked against the number of entries in
				// ParamList.
				ParamNum = mBodyJsonObject.getInt("ParamNum");
			}
			// has is true even for "ParamList":null, in which case getJSONArray throws
			// JSONException. A list with no entries leaves paramList null rather than an empty
			// map.
			if(mBodyJsonObject.has("ParamList")){
				ArrayList<ParamList> paramLists = parseJsonArray(mBodyJsonObject.getJSONArray("ParamList"));
				if(paramLists != null && paramLists.size() > 0){
					paramList = new HashMap<String,String>();
					// Entries sharing a ParamName collapse into one, and the later entry in array
					// order wins: two entries named a, with values 1 and then 2, leave a mapped to
					// 2.
					for(ParamList p : paramLists){
						paramList.put(p.ParamName, p.ParamValue);
					}
				}
			}
		}
	}
	
	@Override
	public String toString() {
		super.toString();
		mBuffer.append(" CfgVersion:" + CfgVersion);
		mBuffer.append(" ParamList:" + ToolUtils.mapToString(paramList));
		return mBuffer.toString();
	}

}
