/*
 * Builds the activation request body for command 23 from an activation type, a declared item count
 * and an optional parameter list. The fields are public and also have setters, and getJSONObject
 * reads them as they stand when it is called.
 */
package com.pelsanex.pay.mobile.message.request;

import com.pelsanex.pay.mobile.message.paramlist.UserActiveParamList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActiveMessageRequest extends BaseRequest {
	/** serial version UID */
	private static final long serialVersionUID = -3971218441320354169L;
	/**
	 * ActiveType";//激活类型. 0：一般用户注册激活.1：匿名注册激活.2：其他注册激活.3：获取激活码
	 */
	public int ActiveType;
	/**
	 * ParamNum";//激活数据项个数
	 */
	public int ParamNum = 0;
	/**
	 * ParamList [K]//激活数据列表.ActiveType 为 0 时无此字段.详见激活数据项列表
	 */
	public UserActiveParamList ParamList;

	/**
	 * Each new instance starts as command 23.
	 */
	public UserActiveMessageRequest() {
		this.CommandID = 23;
	}

	/**
	 * 拼装MessageRequest的JSONObject
	 * 
	 * @return
	 * @throws JSONException
	 */
	@Override
	public JSONObject getJSONObject() throws JSONException {
		// ActiveType and ParamNum are always written, even at their defaults. ParamList is
		// serialized through its own getJsonArray.
		JSONObject json = new JSONObject();
		// 注册类型
		json.put("ActiveType", this.ActiveType);

		// 激活数据列表
		if (ParamList != null) {
			// ParamNum is not derived from this list, so a caller that sets a list but not
			// ParamNum sends ParamNum 0.
			json.put("ParamList", ParamList.getJsonArray());
		}

		// 数据个数
		json.put("ParamNum", this.ParamNum);
		return json;
	}

	public int getActiveType() {
		return ActiveType;
	}

	public void setActiveType(int activeType) {
		ActiveType = activeType;
	}

	public int getParamNum() {
		return ParamNum;
	}

	public void setParamNum(int paramNum) {
		ParamNum = paramNum;
	}

	public UserActiveParamList getParamList() {
		return ParamList;
	}

	public void setParamList(UserActiveParamList paramList) {
		ParamList = paramList;
	}
}
