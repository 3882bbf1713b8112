/*
 * Builds a signed payment request string from key/value parameters and checks server signatures,
 * both by taking MD5 over joined fields and a private key. Callers add entries with addParam into
 * a key-sorted map and then call genSignedUrlParamString. That method checks the external order
 * number, has buildSignValue compute the signature (which may insert a default quantity into the
 * same map), and joins every entry as key=value pairs with signvalue last. isLegalSign stands
 * apart and recomputes MD5(key + data + key) for comparison.
 */
package com.pelsanex.mpay.tools;

import android.text.TextUtils;

import com.pelsanex.mpay.ifmgr.SDKApi;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 订单支付请求体
 */
public class PayRequest {

    /**
     * key=value参数组装
     */
    private static final String EQUALS = "=";
    /**
     * 参数分隔符
     */
    private static final String SEPORATOR = "&";

    private static final String TAG_APPID = "appid";
    private static final String TAG_WARESID = "waresid";
    private static final String TAG_PRICE = "price";
    private static final String TAG_QUALITY = "quantity";
    private static final String TAG_SIGNVALUE = "signvalue";
    private static final String TAG_EXORDERNO = "exorderno";
    private static final String TAG_CPPRIVATEINFO = "cpprivateinfo";
    static final String EXORDERNO_ERRMSG = "exOrderNo can not longer than 50!";
    static final int EXORDER_MAX_LENGTH = 50;

    /**
     * 参数Map
     */
    private Map<String, Object> mParamMap = new TreeMap<String, Object>();

    /**
     * 添加字段的key 和value
     *
     * @param key
     * @param value
     */
    public void addParam(String key, Object value) {

        // A null key is dropped. A repeated key replaces the earlier value. Null values are kept
        // and later render as "null" in the request string.
        if (key != null)
            mParamMap.put(key, value);

    }


    /**
     * MD5加密
     */
    public static String MD5(String s) {
        MessageDigest algorithm = null;
        try {
            algorithm = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Each char is cast straight to a byte, so 'a' (0x61) becomes byte 0x61, and the digest is
        // taken over these bytes.
        char[] md5ResultChar = s.toCharArray();
        byte[] md5ResultByte = new byte[md5ResultChar.length];
        for (int i = 0; i < md5ResultChar.length; i++) {
            md5ResultByte[i] = (byte) md5ResultChar[i];
        }

        byte[] md5result = algorithm.digest(md5ResultByte);

        String tmpStr = "";

        StringBuffer result = new StringBuffer();
        for (int i = 0; i < md5result.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
            // "ffffffff". With the zero padding below, byte 0x0a becomes "0a", so 16 digest bytes
            // always yield 32 lowercase hex characters.
            tmpStr = (Integer.toHexString(md5result[i] & 0xFF));
            if (tmpStr.length() == 1) {
                result.append("0");
            }
            result.append(tmpStr);
        }
        return result.toString();
    }

    /**
     * 签名验证
     *
     * @param signValue  服务器端签名值
     * @param resultInfo 待签名串
     * @param privateKey 应用秘钥
     * @return
     */
    public static boolean isLegalSign(String signValue, String resultInfo, String privateKey) {

        if (TextUtils.isEmpty(privateKey)) {
            SDKApi.e2cp("应用秘钥为空，请检查!!", "");
            return false;
        }

        if (TextUtils.isEmpty(signValue)) {
            SDKApi.e2cp("签名值为空，请检查!!", "");
            return false;
        }

        // The key wraps both ends of the data here, unlike buildSignValue, which appends it only
        // at the end.
        String mdInValue = MD5(privateKey + resultInfo + privateKey);

        Charset utf8 = Charset.forName("UTF-8");
        // Both sides are lowercased before the byte comparison, so an uppercase hex signature
        // still matches.
        byte[] expected = mdInValue.toLowerCase(Locale.ENGLISH).getBytes(utf8);
        byte[] actual = signValue.toLowerCase(Locale.ENGLISH).getBytes(utf8);
        return MessageDigest.isEqual(expected, actual);
    }

    /**
     * 生成signvalue的值
     *
     * @param mParamMap
     * @return
     */
    private String buildSignValue(Map<String, Object> mParamMap, String privateKey) {

        StringBuilder sb = new StringBuilder();
        // Concatenating with "" turns a missing value into the text "null". The check below maps
        // that back to an empty string, so an absent cpprivateinfo adds nothing to the signed
        // text.
        String cppriavte = mParamMap.get(TAG_CPPRIVATEINFO) + "";
        if (TextUtils.isEmpty(cppriavte) || cppriavte.equalsIgnoreCase("null")) {
            cppriavte = "";
        }
        // The default of 1 is written into the shared map, so it also appears in the request
        // string that genSignedUrlParamString builds after signing.
        if (mParamMap.get(TAG_QUALITY) == null) {
            mParamMap.put(TAG_QUALITY, 1);
        }
        sb.append(mParamMap.get(TAG_WARESID)).append(cppriavte)
                .append(mParamMap.get(TAG_EXORDERNO)).append(mParamMap.get(TAG_PRICE))
                .append(mParamMap.get(TAG_QUALITY)).append(mParamMap.get(TAG_APPID));

        // value生成顺序 ：waresId+ cpprivateinfo+exorderno + price +
        // quantity+appid+privateKey

        String unSignValue = sb.toString();

        SDKApi.e2cp("unsignValue: " + unSignValue, "");

        // Example: waresid 5, no cpprivateinfo, exorderno A1, price 100, no quantity and appid 9
        // give "5A110019". MD5 is then taken of that text, trimmed, followed by the private key.
        String signValue = MD5(unSignValue.trim() + privateKey);

        return signValue;

    }

    /**
     * 根据参数map生成签名后的请求参数串
     *
     * @return
     */
    public String genSignedUrlParamString(String privateKey) {
        // The order number must be stored as a String, be non-empty, be at most 50 characters, and
        // contain neither = nor &. Those two characters are the output's separators and would
        // split the value.
        String outerOrderNo = (String) mParamMap.get(TAG_EXORDERNO);
        if (TextUtils.isEmpty(outerOrderNo)) {
            SDKApi.e2cp("外部订单号不能为空", "");
            return null;
        } else {
            if (outerOrderNo.length() > EXORDER_MAX_LENGTH) {
                SDKApi.e2cp("外部订单号长度不能超过" + EXORDER_MAX_LENGTH + "位", "");
                return null;
            } else {
                if (outerOrderNo.contains(EQUALS) || outerOrderNo.contains(SEPORATOR)) {
                    SDKApi.e2cp("外部订单号不能包含" + EQUALS + "和" + SEPORATOR, "");
                    return null;
                }
            }
        }
        StringBuilder sb = new StringBuilder();

        if (TextUtils.isEmpty(privateKey)) {
            SDKApi.e2cp("商品私钥为空，请检查!!", "");
            return null;
        }

        String signvalue = buildSignValue(mParamMap, privateKey);

        Set<String> keys = this.mParamMap.keySet();
        // TreeMap iterates in ascending key order, for example appid, cpprivateinfo, exorderno,
        // price, quantity, waresid. Each pair ends with &, so signvalue follows directly.
        for (String key : keys) {
            sb.append(key).append(EQUALS).append(mParamMap.get(key) + "").append(SEPORATOR);

        }

        sb.append(TAG_SIGNVALUE).append(EQUALS).append(signvalue);
        return sb.toString();
    }

}
