/*
 * Builds the body of the initialisation request, command 0x0301, from a terminal ID, three key
 * sequence numbers, the client's public and MOD keys, and the client version. The fields are set
 * either through the seven-argument constructor or directly, since they are public. getJSONObject
 * then serialises them.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * init消息请求
 */
public class InitMessageRequest extends BaseRequest {

	private static final long serialVersionUID = 9024362795293536638L;

	//终端号，唯一标识符
	public String TerminalID;
	//签名密钥起始序列号
	public int SignKeySeq;
	//秘钥开始序列号，
	public int KeyBegSeq;
	//密钥结束序列号
	public int KeyEndSeq;
	//客户端公钥
	public String ClientPublicKey;
	//MOD
	public String ClientModKey;
	//客户端版本
	public String  ClientVersion;
	
	public InitMessageRequest() {
		super();
		
		CommandID = 0x0301;
	}

	/**
	 * @param terminalID
	 * @param signKeySeq
	 * @param keyBegSeq
	 * @param keyEndSeq
	 * @param clientPublicKey
	 * @param clientModKey
	 * @param clientVersion
	 */
	public InitMessageRequest(String terminalID, int signKeySeq, int keyBegSeq,
							int keyEndSeq, String clientPublicKey, String clientModKey,
							String clientVersion ) {
		// super() keeps the base header defaults, so MsgID, NodeType, NodeID and TokenID stay as
		// initialised in BaseRequest unless the setters are called.
		super();
		CommandID = 0x0301;
		TerminalID = terminalID;
		SignKeySeq = signKeySeq;
		KeyBegSeq = keyBegSeq;
		KeyEndSeq = keyEndSeq;
		ClientPublicKey = clientPublicKey;
		ClientModKey = clientModKey;
		ClientVersion = clientVersion;
	}
	
	public JSONObject getJSONObject() throws JSONException{
		JSONObject jsonObj = new JSONObject();
		if(!TextUtils.isEmpty(TerminalID)){
			jsonObj.put("TerminalID", TerminalID);
		}
		// The three sequence numbers are always written, so unset ones are sent as 0; the string
		// fields are skipped when null or empty.
		jsonObj.put("SignKeySeq", SignKeySeq);
		jsonObj.put("KeyBegSeq", KeyBegSeq);
		jsonObj.put("KeyEndSeq", KeyEndSeq);
		if(!TextUtils.isEmpty(ClientPublicKey)){
			jsonObj.put("ClientPublicKey", ClientPublicKey);
		}
		if(!TextUtils.isEmpty(ClientModKey)){
			jsonObj.put("ClientModKey", ClientModKey);
		}
		if(!TextUtils.isEmpty(ClientVersion)){
			jsonObj.put("ClientVersion", ClientVersion);
		}
		
		return jsonObj;
	}
	
}
