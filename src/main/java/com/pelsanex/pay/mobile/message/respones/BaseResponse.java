/*
 * Holds the common envelope of a server reply and parses it from a JSON string: header fields at
 * the top level, plus the raw Body object that subclasses read after calling parseJson here. Each
 * subclass follows the same pattern: it calls super.parseJson, reads its own body keys only when
 * RetCode is 0, and extends toString by appending to the buffer this class creates. A header key
 * that is absent or JSON null leaves its field at its prior value.
 */
package com.pelsanex.pay.mobile.message.respones;

import android.net.ParseException;
import android.util.Log;

import com.pelsanex.pay.mobile.message.jsoninterface.IntConstants;
import com.pelsanex.pay.mobile.message.jsoninterface.JsonParser;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseResponse implements  IntConstants, JsonParser, Serializable {
	/** serial version UID */
	private static final long serialVersionUID = -9202709350423042613L;
	public static final int RETCODE_SUCCESS = 0;
	public static final int RETCODE_UNNCONNECT = -2;
	public static final int RETCODE_NETWORK_EXCEPTION = -1;
	public static final int RETCODE_OPEN_SESSION_OLD = 9;
	public static final int RETCODE_LESS_PARAM = 2;
	/**
	 * State from the last parse: the whole reply and its Body. mBodyJsonObject stays null when the
	 * reply has no Body or Body is JSON null.
	 */
	protected transient JSONObject mJsonObject;
	public transient JSONObject mBodyJsonObject;
	/**
	 * Recreated on each toString call. Subclasses append their fields after calling
	 * super.toString, which must run first or the buffer is null or still holds the text of an
	 * earlier call.
	 */
	protected transient StringBuffer mBuffer;
	
	/**
	 * 命令字
	 */
	public transient int CommandID;
	/**
	 * 消息序列号
	 */
	public transient int MsgID;
	/**
	 * 节点类型0－终端，1－转发服务，2－验证服务，3－交易服务
	 */
	public transient int NodeType;
	/**
	 * 节点标识
	 */
	public transient String NodeID = "";
	/**
	 * 版本信息（YYMMDD）
	 */
	public transient String Version = "";
	/**
	 * 口令，由后台下发
	 */
	public transient String TokenID = "";
	/**
	 * 结果信息
	 */
	public transient String ErrorMsg = "";
	/**
	 * Like the header fields, this is transient, so Java serialization keeps only RetCode from
	 * this class. A deserialized copy gets 0 or null in these fields rather than their initial
	 * values.
	 */
	public transient String jsonPk;

	/**
	 * 处理结果，为0的时候是成功结果
	 */
	public int RetCode = -1; 
	
	public int getRetCode() {
		return RetCode;
	}

	public String getErrorMsg() {
		return ErrorMsg;
	}
 
	/**
	 * 用于解析返回字符串
	 * @param json
	 * @throws JSONException
	 */
	public void parseJson(String json) throws JSONException, ParseException{
		Log.d("","###parseJson.");
		// Null and empty input both end in ParseJsonException. A top-level JSON array or scalar
		// fails the cast to JSONObject with ClassCastException.
		if(json != null && !"".equals(json)){
			mJsonObject = (JSONObject) new JSONTokener(json).nextValue();
			// isNull is true both for a missing key and for an explicit null, so either case skips
			// the assignment. getInt coerces numeric strings, so "MsgID":"12" gives 12, but a
			// non-numeric string throws JSONException.
			if(!mJsonObject.isNull("Body")){
				mBodyJsonObject = mJsonObject.getJSONObject("Body");
			}
			if(!mJsonObject.isNull("CommandID")){
				CommandID = mJsonObject.getInt("CommandID");
			}
			if(!mJsonObject.isNull("MsgID")){
				MsgID = mJsonObject.getInt("MsgID");
			}
			if(!mJsonObject.isNull("NodeType")){
				NodeType = mJsonObject.getInt("NodeType");
			}
			if(!mJsonObject.isNull("NodeID")){
				NodeID = mJsonObject.getString("NodeID");
			}
			if(!mJsonObject.isNull("Version")){
				Version = mJsonObject.getString("Version");
			}
			if(!mJsonObject.isNull("TokenID")){
				TokenID = mJsonObject.getString("TokenID");
			}
			// RetCode starts at -1, so a reply without it counts as a failure and subclasses skip
			// the body.
			if(!mJsonObject.isNull("RetCode")){
				RetCode = mJsonObject.getInt("RetCode");
			}
			if(!mJsonObject.isNull("ErrorMsg")){
				ErrorMsg = mJsonObject.getString("ErrorMsg");
			}
		}else{
			throw new ParseJsonException("response is null.");
		}
	}

	@Override
	public String toString() {
		// ErrorMsg and the Body are not part of this summary.
		mBuffer = new StringBuffer();
		mBuffer.append("CommandID:" + CommandID);
		mBuffer.append(" MsgID:" + MsgID);
		mBuffer.append(" NodeType:" + NodeType);
		mBuffer.append(" NodeID:" + NodeID);
		mBuffer.append(" Version:" + Version);
		mBuffer.append(" TokenID:" + TokenID);
		mBuffer.append(" RetCode:" + RetCode);
		return mBuffer.toString();
	}
	
	/**
	 * Returns null, not an empty array, when the input is null or has no elements. Otherwise each
	 * element is converted with getString, so [1,"a"] gives {"1","a"}.
	 */
	public String[] parseArray(JSONArray array) throws JSONException{
		String [] strings = null;
		if(array != null){
			int len = array.length();
			if(len != 0){
				strings = new String[len];
				for(int i=0;i<len;i++){
					strings[i] = array.getString(i);
				}
			}
		}
		return strings;
	}

	public int getCommandID() {
		return CommandID;
	}

	public void setCommandID(int commandID) {
		CommandID = commandID;
	}

	public int getMsgID() {
		return MsgID;
	}

	public void setMsgID(int msgID) {
		MsgID = msgID;
	}

	public int getNodeType() {
		return NodeType;
	}

	public void setNodeType(int nodeType) {
		NodeType = nodeType;
	}

	public String getNodeID() {
		return NodeID;
	}

	public void setNodeID(String nodeID) {
		NodeID = nodeID;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getTokenID() {
		return TokenID;
	}

	public void setTokenID(String tokenID) {
		TokenID = tokenID;
	}

	public void setErrorMsg(String errorMsg) {
		ErrorMsg = errorMsg;
	}

	public void setRetCode(int retCode) {
		RetCode = retCode;
	}

	public String getJsonPk() {
		return jsonPk;
	}

	public void setJsonPk(String jsonPk) {
		this.jsonPk = jsonPk;
	}
}
