package com.baidu.android.pay;

import android.util.Base64;
import android.util.SparseArray;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the wallet API takes encrypted. A value is AES-encrypted (CBC, the IV in front,
 * Base64) with a key made once per process; that key goes along as the "key" parameter (getpw),
 * RSA-encrypted with the wallet server's public key. localEncrypt keeps values on the device
 * under a local key instead.
 */
public final class SafePay {
    private static final String SERVER_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDi44WNoP6EUMGGk8fFrgDeeSECR9t5h+OK6Xs2tLsobE2zlquB0EurciUYUZ0mSx3DCGwneaoCsJaGO5b7dfxYpOdgRP9od3+JIAesRvNGiZEunjTqy8/33YWbR1Ylg2eWe/ClOJZVeKg00oaN0Ez+JYWMAoFhQaoeyFuW7zY0MwIDAQAB";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final SecretKeySpec LOCAL_KEY = new SecretKeySpec("com.baidu.ebpay!".getBytes(UTF8), "AES");

    private static SafePay sInstance;

    /**
     * Made once per instance, and getInstance keeps one instance, so everything encrypted in this
     * process shares this key.
     */
    private final SecretKeySpec mSessionKey;

    /**
     * The RSA result is cached; the session key never changes, so neither does this value.
     */
    private String mPw;

    /** What the secure keyboard holds per field type, never shown in the field itself. */
    private final SparseArray<String> mTyped = new SparseArray<String>();

    private SafePay() {
        // 16 bytes gives an AES-128 key.
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        mSessionKey = new SecretKeySpec(key, "AES");
    }

    public static synchronized SafePay getInstance() {
        if (sInstance == null) {
            sInstance = new SafePay();
        }
        return sInstance;
    }

    public String encrypt(String plain) {
        return aes(mSessionKey, plain);
    }

    /** The session key for the server: RSA/PKCS1 with its public key, Base64. */
    public synchronized String getpw() {
        if (mPw == null) {
            try {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.decode(SERVER_PUBLIC_KEY, Base64.DEFAULT))));
                // NO_WRAP keeps the Base64 on one line, with no line breaks inside a parameter.
                mPw = Base64.encodeToString(rsa.doFinal(mSessionKey.getEncoded()), Base64.NO_WRAP);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return mPw;
    }

    public String localEncrypt(String plain) {
        // null passes through unencrypted as null.
        return plain == null ? null : aes(LOCAL_KEY, plain);
    }

    /** Null when there is nothing stored or it can't be read back. */
    public String localDecrypt(String secret) {
        if (secret == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(secret, Base64.NO_WRAP);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes are the IV and the rest is ciphertext, the layout aes() writes.
            aes.init(Cipher.DECRYPT_MODE, LOCAL_KEY, new IvParameterSpec(data, 0, 16));
            // Input shorter than 16 bytes, another key or bad padding throws here, and the catch
            // turns that into null.
            return new String(aes.doFinal(data, 16, data.length - 16), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The secret typed for a field type, encrypted for the server. */
    public synchronized String getSafeStr(int type) {
        String typed = mTyped.get(type);
        // Nothing typed is encrypted as an empty string, not returned as null.
        return encrypt(typed == null ? "" : typed);
    }

    public synchronized void clearKeyboard(int type) {
        mTyped.remove(type);
    }

    /**
     * A key of the secure keyboard for a field type: the secret keeps the first {@code kept}
     * characters (as many as the field still shows), then takes the key's character, or loses the
     * last one for delete. Returns its length.
     */
    public synchronized int typeKey(int type, int kept, int code) {
        String typed = mTyped.get(type, "");
        // Example: stored "1234" with kept 2 becomes "12"; key '5' then makes "125" and returns 3,
        // while delete makes "1". A negative kept throws.
        typed = typed.substring(0, Math.min(kept, typed.length()));
        if (code == android.inputmethodservice.Keyboard.KEYCODE_DELETE) {
            typed = typed.isEmpty() ? typed : typed.substring(0, typed.length() - 1);
        } else {
            // Any code other than delete is taken as a character code.
            typed += (char) code;
        }
        mTyped.put(type, typed);
        return typed.length();
    }

    private static String aes(SecretKeySpec key, String plain) {
        try {
            byte[] iv = new byte[16];
            // A fresh IV for each value, so the same plain text encrypts differently each time.
            new SecureRandom().nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = aes.doFinal(plain.getBytes(UTF8));
            // The IV goes first, then the body: 5 bytes of plain text pad to 16, giving 32 bytes
            // and 44 Base64 characters.
            byte[] out = new byte[16 + body.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(body, 0, out, 16, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
