/*
 * Holds the header fields shared by the request messages and renders a request as a JSON string.
 * toJson writes the header keys into mJsonObject, then calls the subclass's getJSONObject and
 * nests a non-null result under "Body". Subclasses set CommandID in their constructors and fill
 * their own fields before toJson runs.
 */
package com.pelsanex.pay.mobile.message.request;

import com.pelsanex.pay.mobile.message.jsoninterface.IntConstants;
import com.pelsanex.pay.mobile.message.jsoninterface.JsonObjectProvider;
import com.pelsanex.pay.mobile.message.jsoninterface.JsonSerializable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest implements IntConstants, JsonObjectProvider,
		JsonSerializable, Serializable {

	private static final long serialVersionUID = 1064766153542759928L;
	public static final int NODE_TYPE_UI  = 0;
	public static final int NODE_TYPE_SERVICE  = 1;
	
	public int CommandID = 1;
	public int MsgID = 0;
	public int NodeType = 0;
	public String NodeID = "absc";
	public String Version = "2.3.1";
	/**
	 * TokenID starts empty, so toJson omits it until setTokenId or the five-argument constructor
	 * supplies one; RetCode is written by toJson, but ErrorMsg is not.
	 */
	public String TokenID = "";
	/**
	 * 错误码
	 */
	public int RetCode = 0;
	/**
	 * 错误描述
	 */
	public String ErrorMsg = "";


	public BaseRequest() {

	}

	/**
	 * @param commandID
	 *            业务命令字
	 * @param msgID
	 *            消息ID
	 */
	public BaseRequest(int commandID, int msgID) {
		this.CommandID = commandID;
		this.MsgID = msgID;
	}

	/**
	 * @param commandID
	 *            业务命令字
	 * @param msgID
	 *            消息ID
	 * @param nodeType
	 *            节点类型
	 * @param nodeID
	 *            节点ID
	 * @param TokenID
	 *            令牌
	 */
	public BaseRequest(int commandID, int msgID, int nodeType, String nodeID, String TokenID) {
		this.CommandID = commandID;
		this.MsgID = msgID;
		this.NodeType = nodeType;
		this.NodeID = nodeID;
		this.TokenID = TokenID;
	}

	public void setTokenId(String TokenID) {
		this.TokenID = TokenID;
	}
	
	public void setNodeId(String NodeId) {
		this.NodeID = NodeId;
	}
	
	public void setMessageId(int MsgId) {
		this.MsgID = MsgId;
	}

	/**
	 * This object lives across calls, so each toJson call adds to it rather than starting fresh,
	 * and a key put by an earlier call stays unless it is overwritten.
	 */
	protected JSONObject mJsonObject = new JSONObject();

	public String toJson() throws JSONException {
		mJsonObject.put("CommandID", this.CommandID);
		mJsonObject.put("MsgID", this.MsgID);
		mJsonObject.put("NodeType", NodeType);
		mJsonObject.put("RetCode", this.RetCode);
		if( this.NodeID != null && !"".equals(this.NodeID))
			mJsonObject.put("NodeID", this.NodeID);
		mJsonObject.put("Version", Version);
		if( this.TokenID != null && !"".equals(this.TokenID))
			mJsonObject.put("TokenID", TokenID);
		// A null body, as returned by EndSessionMessageRequest, leaves out the "Body" key
		// entirely.
		JSONObject joRoot = getJSONObject();
		if (joRoot != null)
			mJsonObject.put("Body", joRoot);

		return mJsonObject.toString();
	}

	/**
	 * 把数组转化为JSONArray
	 * 
	 * @param arr
	 * @return JSONArray
	 */
	protected JSONArray arrayToJsonArray(String[] arr) {
		JSONArray jsonArr = null;

		// A null or zero-length array yields null rather than an empty JSONArray; otherwise the
		// elements are appended in order, so {"a","b"} gives ["a","b"].
		if (arr == null || arr.length <= 0)
			return null;
		int arrlen = arr.length;
		jsonArr = new JSONArray();
		for (int i = 0; i < arrlen; i++) {
			jsonArr.put(arr[i]);
		}
		return jsonArr;
	}
}
