/*
 * Holds a reply body, its Body-Sign value and a command id, and checks the signature with a rule
 * chosen by that id. Ids 0x8111 and 0x8402 pass unchecked, 0x8001 and 0x8301 use decoders in
 * DesProxy, and any other id, including the default 0, compares a keyed MD5 digest.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.network;

import android.net.ParseException;
import android.text.TextUtils;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.InitKeyStore;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.message.respones.InitMessageResponse;

import org.json.JSONException;

/**
 * Http包父类，主要提供body内容以及签名
 * 
 *
 */
public class HttpPkg {
	private String bodySign;
	private String body;
	private int commandId = 0;

	/**
	 * 构造HttpPkg类
	 * 
	 * @param inMsgHead
	 *            http的头
	 * @param inBody
	 *            http的包体
	 */
	public HttpPkg(String inMsgHead, String inBody) {
		if (!TextUtils.isEmpty(inMsgHead)) {
			// The stored signature always ends in a space: "abc" becomes "abc " and "abc " is
			// kept; an empty or null header leaves it null.
			if (inMsgHead.endsWith(" ")) {
				bodySign = inMsgHead;
			} else
				bodySign = inMsgHead + " ";
		}
		body = inBody;
	}

	/**
	 * 只构造HttpPkg的包体部分
	 * 
	 * @param inBody
	 *            http的包体
	 */
	public HttpPkg(String inBody) {
		body = inBody;
	}

	/**
	 * 获取http包的头
	 * 
	 * @return String :http包的头
	 */
	public String getBodySign() {
		return bodySign;
	}

	/**
	 * 获取http包的包体
	 * 
	 * @return String :http包的包体
	 */
	public String getBody() {
		return body;
	}

	/**
	 * 设置命令字
	 * 
	 * @param commandID
	 *            命令字
	 */
	public void setCommandID(int commandID) {
		commandId = commandID;
	}

	/**
	 * 检查http包的签名是否一致
	 * 
	 * @param tmpKey
	 *            包的签名密钥
	 * @return 检查签名是否通过
	 */
	public boolean checkBodySign2(String tmpKey, PrefsHelper mHelper) {
		if (0x8111 == commandId) {
			return true;
		}
		if (0x8402 == commandId || 0x8402 == commandId) {
			return true;
		}
		if (0x8001 == commandId) {
			// Passes when the MD5 of the body equals the value recovered from the signature using
			// the server public and module keys.
			String signValue = DesProxy.md5Digest2(body);
			String publicKey = InitKeyStore.getInstance().getServPublicKey();
			String moduleKey = InitKeyStore.getInstance().getServModuleKey();
			String decValue = DesProxy.verifySignBegMsg(bodySign, publicKey,
					moduleKey);
			return signValue.equals(decValue);
		}
		if (0x8301 == commandId) {
			InitMessageResponse initMessageResponse = new InitMessageResponse();
			try {
				initMessageResponse.parseJson(body);
				// The key sequence used to decode the signature comes from the body itself, so a
				// body that fails to parse gives false.
				int SignKeySeq = initMessageResponse.SignKeySeq;
				String md5Value = DesProxy.decInitMsg(bodySign, SignKeySeq);
				String signValue = DesProxy.md5Digest2(body);
				if (TextUtils.isEmpty(signValue)) {
					return false;
				} else {
					return signValue.equals(md5Value);
				}
			} catch (ParseException e) {
				Logger.error("HttpPkg","checkBodySign() ParseException", e.toString());
			} catch (JSONException e) {
				Logger.error("HttpPkg","checkBodySign() JSONException", e.toString());
			}
			return false;
		}

		// Default rule: with key "k" and body "{}", the MD5 of "k{}k" must equal the signature
		// with its trailing space trimmed off.
		String signValue = DesProxy.md5Digest2(tmpKey + body + tmpKey);

		return signValue.equals(bodySign.trim());
	}
}
