package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA-SHA1 签名与验签，密钥为 Base64 (私钥 PKCS8，公钥 X509)
 */
public class SignUtils {
	private static final String ALGORITHM = "SHA1WithRSA";

	/** 签名失败(如私钥无效)时返回 null */
	public static String sign(String content, String privateKey) {
		// Any failure, such as a bad key or encoding, returns null, so callers must check before
		// using the sign.
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 signature on one line, without newlines.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Never throws: a malformed key or sign, or a mismatch, all give false.
	 */
	public static boolean verify(String content, String sign, String publicKey) {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			// Content is UTF-8 on both sides; signing and checking must agree on the encoding.
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
