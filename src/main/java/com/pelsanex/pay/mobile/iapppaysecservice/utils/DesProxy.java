/*
 * Exposes the DES, RSA, signing and local-parameter encryption of a native library through static
 * Java methods, and adds an MD5 hex digest in plain Java. The public wrappers near the top turn a
 * null or empty native result into null and log it; the thin wrappers at the bottom return the
 * native result untouched. getKeyRange and createClientRsaKeys parse pipe-separated strings from
 * native code into small value classes. PrefsHelper relies on encryptLocParam and decryptLocParam
 * with the key sequence held in InitKeyStore.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * 本地加解密, 包括des/rsa加密等
 */
public class DesProxy {

    /**
     * 加载c代码的lib包
     */
    static {
        // Runs once when the class is first initialized. If the library cannot be loaded, class
        // initialization fails and none of the native-backed methods can be called.
        System.loadLibrary("usedes");
    }

    public final static boolean DEBUG = true;

    /**
     * des加密
     * @param in 输入
     */
    private static native String desEcb(String in, int textLen, String key);

    /**
     * des解密
     * @param in 输入
     */
    private static native String desDec(String in, int textLen, String key);

    /**
     * rsa加密
     * @param in 输入
     */
    private static native String rsaEnc(String in);

    /**
     * rsa签名
     * @param in 输入
     */
    private static native String rsaSign(String in);

    /**
     * rsa解签
     * @param in 输入
     */
    private static native String rsaDeSign(String in);

    private static native int getInitEncIndex();

    private static native String getLocalKeyRange();

    private static native String createClientRsa();

    private static native String EncTranceParam(String in, String key);

    private static native String DecTranceParam(String in, String key);

    /**
     * The int argument is a key sequence number; PrefsHelper passes the value held by
     * InitKeyStore.
     */
    private static native String EncLocParam(String in, int seq);

    private static native String DecLocParam(String in, int seq);

    private static native String SignMsg(String in, String seq);

    private static native String DeSignMsg(String in, String seq);

    /**
     * Backs both rsaSign2 and signBegMsg; only rsaSign2 maps an empty result to null.
     */
    private static native String SignBegMsg(String in, String privatekey,
                                            String modulekey);

    private static native String DecSignBegMsg(String in, String publickey,
                                               String modulekey);

    private static native String SignInitMsg(String in, int seq);

    private static native String DecInitMsg(String in, int seq);

    private static native int InitKey();

    /**
     * 对输入进行des加密
     * @return 加密结果, 失败时为null
     */
    public static String encryptDes(String in, String key) {
        // The native call sits inside the try, so a null in, whose length cannot be taken, is
        // caught along with native exceptions and ends as a null return.
        String ret = "";
        try {
            ret = desEcb(in, in.length(), key);
        } catch (Exception e) {
            ret = null;
            Logger.error("DesProxy", "doDes()", "encrypt failed!" + e.toString());
        }

        // An empty string from native code counts as a failure, the same as null.
        if (ret == null || "".equals(ret)) {
            return null;
        }
        return ret;
    }

    /**
     * 对输入进行des解密
     * @return 解密后内容
     */
    public static String decryptDes(String in, String key) {
        // Unlike encryptDes, nothing is caught here, so in must be non-null. A failure is reported
        // only through a null or empty native result.
        String ret = desDec(in, in.length(), key);

        if (ret == null || "".equals(ret)) {
            Logger.error("DesProxy", "doDec()", "decrypt failed!, in = " + in);
            return null;
        }
        // Leading and trailing whitespace is stripped from a successful result before it is
        // returned.
        return ret.trim();
    }

    /**
     * 使用rsa加密算法对输入进行加密
     */
    public static String rsaEncrypt(String in, String publickey, String modulekey) {
        String ret = rsaEnc(in);
        if (ret == null || "".equals(ret)) {
            Logger.error("DesProxy", "doRsaEnc()", "rsa Encypt failed!");
            return null;
        }
        return ret;
    }

    /**
     * 使用rsa算法对输入进行签名
     */
    public static String rsaSign2(String in, String privatekey, String modulekey) {
        String ret = SignBegMsg(in, privatekey, modulekey);

        if (ret == null || "".equals(ret)) {
            Logger.error("DesProxy", "doRsaSign()", "rsa sign failed!");
            return null;
        }
        return ret;
    }

    /**
     * 使用rsa算法对输入签名解签进行验证
     * @return 对in使用public验证签名
     */
    public static String rsaVerifySign(String in, String publickey, String modulekey) {
        String ret = DecSignBegMsg(in, publickey, modulekey);

        if (ret == null || "".equals(ret)) {
            Logger.error("DesProxy", "doRsaDeSign()", "rsa design failed!");
            return null;
        }
        return ret;
    }

    /**
     * Returns the MD5 of the UTF-8 bytes of res as 32 lowercase hex characters, or null if the
     * digest cannot be built. res must be non-null, because the resulting exception is not caught.
     */
    public static final String md5Digest2(String res) {
        char[] hexDigits =
                {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        byte[] strTemp;
        try {
            strTemp = res.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            Logger.error("DesProxy", "md5Digest()", "MD5 digest Error!");
            return null;
        }

        MessageDigest mdTemp;
        try {
            mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each byte gives two characters, high nibble first. For byte 0xAB, which Java
                // holds as -85, byte0 >>> 4 & 0xf gives 0xA and byte0 & 0xf gives 0xB, so the
                // output is "ab". The mask keeps sign extension out of the index.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            String dd = new String(str);
            return dd;

        } catch (Exception e) {
            Logger.error("DesProxy", "md5Digest()", "MD5 digest Error!");
        }

        return null;
    }

    /**
     * Holds an inclusive range of valid local key sequence numbers; InitKeyUtil.isLegalKeySeq
     * accepts values from min through max.
     */
    public static class KeyRange {
        private final int min;
        private final int max;

        public KeyRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

    ;

    /**
     * 获取本地密钥序列号区间
     */
    public static KeyRange getKeyRange() {
        // Expects the native result in the form "min|max"; for example, "10|20" gives KeyRange(10,
        // 20). A null or empty result, or anything that does not split into exactly two fields,
        // returns null.
        String strResult = getLocalKeyRange();
        if (strResult == null || "".equals(strResult)) {
            return null;
        }
        String[] keys = strResult.split("\\|");
        if (keys == null || keys.length != 2) {
            return null;
        }

        // If parsing fails, the bound not yet parsed stays -1. A bad first field leaves both
        // bounds at -1; a bad second field leaves only max at -1. A KeyRange is still returned in
        // both cases.
        int min = -1;
        int max = -1;
        try {
            min = Integer.parseInt(keys[0]);
            max = Integer.parseInt(keys[1]);
        } catch (NumberFormatException n) {

        }
        return new KeyRange(min, max);
    }

    /**
     * 获取本地密钥加解密使用的索引
     */
    public static int getEncIndex() {
        return getInitEncIndex();
    }

    /**
     * The constructor takes the keys in the order private, public, module, which differs from the
     * order the fields are declared in.
     */
    public static class ClientRsaKeys {
        private final String publicKey;
        private final String privateKey;
        private final String moduleKey;

        public String getPrivateKey() {
            return privateKey;
        }

        public String getPublicKey() {
            return publicKey;
        }

        public String getModuleKey() {
            return moduleKey;
        }

        public ClientRsaKeys(String privatekey, String publickey, String modkey) {
            this.privateKey = privatekey;
            this.publicKey = publickey;
            this.moduleKey = modkey;
        }
    }

    ;

    public static ClientRsaKeys createClientRsaKeys() {
        // Expects three pipe-separated parts from native code. They map in order to the private,
        // public and module key, so "p|q|r" gives private p, public q and module r. Any other
        // count returns null.
        String strResult = createClientRsa();
        if (strResult == null || "".equals(strResult)) {
            return null;
        }
        String[] keys = strResult.split("\\|");
        if (keys == null || keys.length != 3) {
            return null;
        }
        return new ClientRsaKeys(keys[0], keys[1], keys[2]);
    }

    /**
     * This wrapper and the ones after it pass native results straight through, so callers must
     * handle null or empty results themselves.
     */
    public static String encryptTransParam(String in, String key) {
        return EncTranceParam(in, key);
    }

    public static String decryptTransParam(String in, String key) {
        return DecTranceParam(in, key);
    }

    public static String encryptLocParam(String in, int key) {
        return EncLocParam(in, key);
    }

    public static String decryptLocParam(String in, int key) {
        return DecLocParam(in, key);
    }

    public static int initKey() {
        return InitKey();
    }

    public static String signBegMsg(String in, String privatekey, String modkey) {
        return SignBegMsg(in, privatekey, modkey);
    }

    public static String verifySignBegMsg(String in, String publickey, String modkey) {
        return DecSignBegMsg(in, publickey, modkey);
    }

    public static String signInitMsg(String in, int key) {
        return SignInitMsg(in, key);
    }

    public static String decInitMsg(String in, int key) {
        return DecInitMsg(in, key);
    }
}
