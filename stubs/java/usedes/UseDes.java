/*
 * Stand-in for the missing native library usedes: its C half (stubs/native/usedes.c) hands each
 * JNI call of DesProxy to a method here. Own keys and algorithms (triple DES in ECB mode, raw RSA,
 * a key table of its own for the key sequences); the stand-in server uses this class too.
 */
package usedes;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class UseDes {
    /** Key sequences of the table, both for Init's signature and the local key. */
    public static final int KEY_MIN = 1;
    public static final int KEY_MAX = 16;

    private static final SecureRandom RANDOM = new SecureRandom();

    private UseDes() {
    }

    /** desEcb: hex of the text encrypted with the given key. */
    public static String desEcb(String in, String key) {
        try {
            return hex(des(Cipher.ENCRYPT_MODE, keyBytes(key), in.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** desDec: the text of desEcb's hex, or "" when the key or the hex doesn't fit. */
    public static String desDec(String in, String key) {
        try {
            return new String(des(Cipher.DECRYPT_MODE, keyBytes(key), unhex(in)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** SignBegMsg: raw RSA of the text with the given exponent and modulus (hex). */
    public static String rsaSign(String in, String exponent, String modulus) {
        try {
            BigInteger n = new BigInteger(modulus.trim(), 16);
            BigInteger m = new BigInteger(1, in.getBytes(StandardCharsets.UTF_8));
            if (m.compareTo(n) >= 0) {
                return "";
            }
            return m.modPow(new BigInteger(exponent.trim(), 16), n).toString(16);
        } catch (Exception e) {
            return "";
        }
    }

    /** DecSignBegMsg: the text that rsaSign made, taken back with the other exponent. */
    public static String rsaOpen(String in, String exponent, String modulus) {
        try {
            BigInteger c = new BigInteger(in.trim(), 16);
            byte[] b = c.modPow(new BigInteger(exponent.trim(), 16), new BigInteger(modulus.trim(), 16)).toByteArray();
            int from = b.length > 1 && b[0] == 0 ? 1 : 0;
            return new String(b, from, b.length - from, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** createClientRsa: "priv|pub|mod" in hex. */
    public static String createRsa() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024, RANDOM);
            java.security.KeyPair kp = g.generateKeyPair();
            RSAPrivateKey priv = (RSAPrivateKey) kp.getPrivate();
            RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
            return priv.getPrivateExponent().toString(16) + "|" + pub.getPublicExponent().toString(16)
                    + "|" + pub.getModulus().toString(16);
        } catch (Exception e) {
            return "";
        }
    }

    /** SignInitMsg and EncLocParam: hex of the text encrypted with the table's key of seq. */
    public static String seqEnc(String in, int seq) {
        try {
            return hex(des(Cipher.ENCRYPT_MODE, tableKey(seq), in.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** DecInitMsg and DecLocParam. */
    public static String seqDec(String in, int seq) {
        try {
            return new String(des(Cipher.DECRYPT_MODE, tableKey(seq), unhex(in.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** getLocalKeyRange: "min|max" of the sequences the table holds. */
    public static String localKeyRange() {
        return KEY_MIN + "|" + KEY_MAX;
    }

    /** getInitEncIndex and InitKey: a sequence of the table. */
    public static int pickKey() {
        return KEY_MIN + RANDOM.nextInt(KEY_MAX - KEY_MIN + 1);
    }

    private static byte[] tableKey(int seq) throws Exception {
        if (seq < KEY_MIN || seq > KEY_MAX) {
            throw new IllegalArgumentException("no key " + seq);
        }
        byte[] h = MessageDigest.getInstance("SHA-256").digest(("usedes table " + seq).getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(h, 24);
    }

    private static byte[] keyBytes(String key) {
        return Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24);
    }

    private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "DESede"));
        return c.doFinal(data);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
