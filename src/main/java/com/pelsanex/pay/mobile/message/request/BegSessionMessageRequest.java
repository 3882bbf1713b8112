/*
 * Builds the body of the session-start request, command 0x0001, from a client name, a client DC, a
 * temp key and an optional parameter list. Constructors fill these fields along with base header
 * values. getJSONObject then writes the non-empty strings, the list's JSON array and a parameter
 * count derived from the list.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import com.pelsanex.pay.mobile.message.paramlist.BegSessionParamList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话建立消息请求
 */
public class BegSessionMessageRequest extends BaseRequest {

	private static final long serialVersionUID = -5042834137562608923L;
	
	/**
	 * ClientName has a non-empty default, so it is sent unless replaced with null or empty;
	 * ClientDC and TempKey start empty and are omitted until set.
	 */
	private String ClientName = "000000000000000";
	private String ClientDC = "";
	private String TempKey = "";
	/**
	 * ParamNum starts at 2, but getJSONObject overwrites it from ParamList, so a value set here or
	 * through setParamNum never reaches the JSON.
	 */
	private int ParamNum = 2;
	private BegSessionParamList ParamList;
	public String getClientDC() {
		return ClientDC;
	}
	public void setClientDC(String ClientDC) {
		this.ClientDC = ClientDC;
	}
	
	public String getTempKey() {
		return TempKey;
	}
	public void setTempKey(String TempKey) {
		this.TempKey = TempKey;
	}
	public int getParamNum() {
		return ParamNum;
	}
	public void setParamNum(int ParamNum) {
		this.ParamNum = ParamNum;
	}
	public String getClientName() {
		return ClientName;
	}

	/**
	 * @return the paramList
	 */
	public BegSessionParamList getParamList() {
		return ParamList;
	}

	public void setClientName(String ClientName) {
		this.ClientName = ClientName;
	}

	public BegSessionMessageRequest() {
		super();

		CommandID = 0x0001;
	}

	/**
	 * @param paramList
	 *            the paramList to set
	 */
	public void setParamList(BegSessionParamList paramList) {
		ParamList = paramList;
	}

	/**
	 * @param msgID
	 * @param nodeType
	 * @param nodeID
	 * @param TokenId
	 * @param ClientName
	 * @param ClientDC
	 */
	public BegSessionMessageRequest(int msgID, int nodeType,
			String nodeID, String TokenId, String ClientName, String ClientDC) {
		
		// Unlike the two-argument base constructor, this one also copies nodeType, nodeID and
		// TokenId into the header; ParamNum is zeroed because no list is given.
		super(0x0001, msgID, nodeType, nodeID, TokenId);
		this.ClientName = ClientName;
		this.ClientDC = ClientDC;
		this.ParamNum = 0;
	}

	public BegSessionMessageRequest(int msgID, String ClientName, String ClientDC){
		super(0x0001, msgID);
		this.ClientName = ClientName;
		this.ClientDC = ClientDC;
		this.ParamNum = 0;
	}

	public BegSessionMessageRequest(int msgID, String ClientName, String ClientDC, BegSessionParamList paramList) {
		super(0x0001, msgID);
		this.ClientName = ClientName;
		this.ClientDC = ClientDC;
		// A null list gives a count of 0; otherwise the count comes from the list itself.
		if( paramList != null)
			this.ParamNum = paramList.getParamNumber();
		else
			this.ParamNum = 0;
		this.ParamList = paramList;
	}
	
	public BegSessionMessageRequest(int msgID, int nodeType,
			String ClientName, String ClientDC) {
		
		super(0x0001, msgID);
		this.ClientName = ClientName;
		this.ClientDC = ClientDC;
		this.ParamNum = 0;
		// NodeType is set after super because the two-argument base constructor only sets
		// CommandID and MsgID.
		this.NodeType = nodeType;
	}

	public BegSessionMessageRequest(int msgID, int nodeType,
			String ClientName, String ClientDC, BegSessionParamList paramList) {
		
		super(0x0001, msgID);
		this.ClientName = ClientName;
		this.ClientDC = ClientDC;
		if( paramList != null)
			this.ParamNum = paramList.getParamNumber();
		else
			this.ParamNum = 0;
		this.ParamList = paramList;
		this.NodeType = nodeType;
	}

	public JSONObject getJSONObject() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		if (!TextUtils.isEmpty(ClientName)) {
			jsonObj.put("ClientName", ClientName);
		}
		if (!TextUtils.isEmpty(ClientDC)) {
			jsonObj.put("ClientDC", ClientDC);
		}
		if (!TextUtils.isEmpty(TempKey)) {
			jsonObj.put("TempKey", TempKey);
		}
		
		// The list is written first, and the count is recomputed on every call so that it matches
		// the list. A null list gives 0, and a list reporting 3 parameters gives ParamNum 3 even
		// if setParamNum(5) was called.
		if (ParamList != null) {
			jsonObj.put("ParamList", ParamList.getJsonArray());
		}
		if( ParamList != null) 
			ParamNum = ParamList.getParamNumber();
		else
			ParamNum = 0;
		
		jsonObj.put("ParamNum", ParamNum);
		return jsonObj;
	}
}
