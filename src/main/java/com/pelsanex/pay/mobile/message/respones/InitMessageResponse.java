/*
 * Parses the init reply (command 33537). On success it reads from the body a signing-key sequence
 * number, a server public key, a server modulus string and an update URL. The second constructor
 * builds an instance directly from such values instead of parsing.
 */
package com.pelsanex.pay.mobile.message.respones;

import android.net.ParseException;

import org.json.JSONException;

public class InitMessageResponse extends BaseResponse{

	private static final long serialVersionUID = -8590308250327726405L;
	//SignKeySeq":1,签名密钥序号.根据需要选用密钥加解密
	//ServPublicKey":"00000000...",服务器公钥. 密钥加解密算法为 1
	//ServModKey":"00000000...",服务器模数串. 密钥加解密算法为 2
	public int SignKeySeq;//":1
	public String ServPublicKey;//":"00000000..."
	public String ServModKey;//":"00000000..."
	public String VersionURL;
	
	public InitMessageResponse(){
		this.CommandID = 33537;
	}
	public InitMessageResponse(int signKeySeq,String servPublicKey,String servModKey,String versionURL,int ifMust) {
		this.CommandID = 33537;
		this.SignKeySeq = signKeySeq;
		this.ServPublicKey = servPublicKey;
		this.ServModKey = servModKey;
		this.VersionURL = versionURL;
	}
		
	/**
	 * 用于解析返回字符串
	 * @param json
	 * @throws JSONException
	 * @throws ParseException 
	 */
	public void parseJson(String json) throws JSONException, ParseException {
		super.parseJson(json);
		// On failure the body is skipped, so values given to the constructor survive a failed
		// parse. On success, each key that is present overwrites them.
		if (RetCode == RETCODE_SUCCESS) {
			if(mBodyJsonObject == null){
				throw new ParseJsonException("body is null");
			}
			if(!mBodyJsonObject.isNull("SignKeySeq")){
				SignKeySeq = mBodyJsonObject.getInt("SignKeySeq");
			}
			if(!mBodyJsonObject.isNull("ServPublicKey")){
				ServPublicKey = mBodyJsonObject.getString("ServPublicKey");
			}
			if(!mBodyJsonObject.isNull("ServModKey")){
				ServModKey = mBodyJsonObject.getString("ServModKey");
			}
			if(!mBodyJsonObject.isNull("VersionURL")){
				VersionURL = mBodyJsonObject.getString("VersionURL");
			}
		}
	}
}
