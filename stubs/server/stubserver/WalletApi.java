/*
 * Stand-in wallet API (the payservice host): its transport and the login exchange
 * android/0/login_ab/0. A request is a GET query or a POST form; the answer is JSON
 * {"ret", "msg", "content"} (ret 0 and msg "OK" on success) plus "token", the wallet session the
 * client keeps and sends back in the cookie "token"; the answer is gzipped exactly when the
 * request has needCompress=1. Values the client encrypts with SafePay come with "key": the AES
 * key, RSA-encrypted with this server's public key. Other wallet endpoints register in
 * StubServer's static block with WalletApi.endpoint(path, handler, reset). State in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class WalletApi {
    /** The ret of a request made without a known account. */
    public static final int RET_NOT_LOGIN = 5003;

    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAOLjhY2g/oRQwYaTx8WuAN55IQJH23mH44rpeza0uyhsTbOWq4HQS6tyJRhRnSZLHcMIbCd5qgKwloY7lvt1/Fik52BE/2h3f4kgB6xG80aJkS6eNOrLz/fdhZtHViWDZ5Z78KU4llV4qDTSho3QTP4lhYwCgWFBqh7IW5bvNjQzAgMBAAECgYAMBLBM3cPNn3d42PgijQKHxlPMyqCiEeQoNhDsR2uIiyAcjLUeBboUZVH4tU4FOsJjU91iw+uRA+idSKfJPyk0MVK7lFLbQbA1X3eR032WvYogB1LU7A/6mpg3hiIFjei7jB01j44cFz0rt5MSLUBr/QuVBwrvrzm+6WinoWr4zQJBAPUdxNPuycGpD/8d3laKYOLSfCnMIhOXoC6tKslIhDGKLmmZPFUGEmFXS9QVcnqEt6wlhq7a3QfVr3YHeyFigX8CQQDs9o+aCLk3vT+Yh3ujGJxEawe+IEa3yPDhHWF1t4VgTCKnUik6mt7PsSX/mbiINyrlg7UMRQLUzn0GxgoGyT9NAkEAys/Q1lLT2UtbkwlRuGVS+RqT5bmj0HY68aQSrO01hBADixhhVTBq8OPcOCVuzXUWzHdYU0GAdUUXox9ZgCwTXQJAZ5u62B++VFfD6b47WemV0fh2TzQvl4YdhGBjT6Qphhxj/oLXEg/LIkaTlbmxzKVKdUXsMGwwO7n5Qq/ujF8L9QJBANEoS8zia+iVCokH0NhmchxIzhjbNccsv1J6BoBMKH978f7356AkS2j7apJtdgNU46OxI2BS7kI1Y/C8NYZ6FU0=";

    /** Access token to account, as login_ab issued them. */
    private static final Map<String, String> ACCESS = new HashMap<>();
    /** Wallet session token to account, and back. */
    private static final Map<String, String> SESSIONS = new HashMap<>();
    private static final Map<String, String> SESSION_OF = new HashMap<>();

    private WalletApi() {
    }

    /** Answers one wallet request: returns the reply's content (JSONObject, JSONArray, String, number or null). */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    /** A reply with this ret (not 0) and msg. */
    public static final class Failure extends Exception {
        public final int ret;

        public Failure(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    /** One request: its query and form parameters, and its cookies (header and "atbc"). */
    public static final class Call {
        public final Map<String, String> params;
        public final Map<String, String> cookies = new LinkedHashMap<>();
        /** Fields the reply carries beside ret, msg and content (such as the cashdesk's version). */
        public final Map<String, Object> extra = new LinkedHashMap<>();
        private String account;

        Call(Map<String, String> params, String cookieHeader) throws Failure {
            this.params = params;
            parseCookies(cookieHeader);
            if (params.get("atbc") != null && !params.get("atbc").isEmpty()) {
                parseCookies(decrypt("atbc"));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /** A parameter the client encrypted with SafePay, in plain text. */
        public String decrypt(String name) throws Failure {
            try {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                        new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
                byte[] key = rsa.doFinal(Base64.getDecoder().decode(params.get("key")));
                byte[] data = Base64.getDecoder().decode(params.get(name));
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
                return new String(aes.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new Failure(-1, "参数解密失败: " + name);
            }
        }

        /** The account the request is made for (by its wallet token, access token or BDUSS), or null. */
        public String account() {
            if (account == null) {
                synchronized (WalletApi.class) {
                    account = SESSIONS.get(cookies.get("token"));
                    if (account == null) {
                        account = ACCESS.get(cookies.get("access_token"));
                    }
                }
                if (account == null && cookies.get("BDUSS") != null) {
                    account = accountOf(cookies.get("BDUSS"));
                }
            }
            return account;
        }

        /** As account(), but a request without one is refused as not logged in. */
        public String requireAccount() throws Failure {
            if (account() == null) {
                throw new Failure(RET_NOT_LOGIN, "未登录");
            }
            return account;
        }

        private void parseCookies(String header) {
            if (header == null) {
                return;
            }
            for (String pair : header.split(";")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    cookies.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
                }
            }
        }
    }

    /** Registers an endpoint at its path (and what forgets its state on StubServer.reset()). */
    public static void endpoint(String path, Endpoint endpoint, Runnable reset) {
        StubServer.route(path, ex -> serve(ex, endpoint), reset);
    }

    public static synchronized void reset() {
        ACCESS.clear();
        SESSIONS.clear();
        SESSION_OF.clear();
    }

    /** Test call: the access token login_ab handed out for this account, or null. */
    public static synchronized String accessToken(String account) {
        for (Map.Entry<String, String> e : ACCESS.entrySet()) {
            if (e.getValue().equals(account)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The account of a live access token that login_ab issued, or null (unknown or revoked). */
    static synchronized String accountOfAccessToken(String accessToken) {
        return accessToken == null ? null : ACCESS.get(accessToken);
    }

    /** Revokes an access token; false when it was not a live one. */
    static synchronized boolean revokeAccessToken(String accessToken) {
        return accessToken != null && ACCESS.remove(accessToken) != null;
    }

    /** The uid login_ab gives the account. */
    static String uid(String account) {
        try {
            return String.valueOf(Long.parseLong(sha256("wallet:" + account).substring(0, 7), 16));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(HttpExchange ex, Endpoint endpoint) throws IOException {
        Map<String, String> params = StubServer.form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            params.putAll(StubServer.form(new String(StubServer.body(ex), StandardCharsets.UTF_8)));
        }
        JSONObject reply;
        try {
            reply = answer(new Call(params, ex.getRequestHeaders().getFirst("Cookie")), endpoint);
        } catch (Failure f) {
            reply = answer(f);
        }
        byte[] data = reply.toString().getBytes(StandardCharsets.UTF_8);
        if ("1".equals(params.get("needCompress"))) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(data);
            }
            data = zipped.toByteArray();
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        StubServer.reply(ex, 200, data);
    }

    private static JSONObject answer(Call call, Endpoint endpoint) throws Failure {
        try {
            Object content = endpoint.answer(call);
            JSONObject reply = new JSONObject().put("ret", 0).put("msg", "OK")
                    .put("content", content == null ? JSONObject.NULL : content);
            for (Map.Entry<String, Object> e : call.extra.entrySet()) {
                reply.put(e.getKey(), e.getValue());
            }
            return call.account == null ? reply : reply.put("token", session(call.account));
        } catch (Failure f) {
            throw f;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject answer(Failure f) {
        try {
            return new JSONObject().put("ret", f.ret).put("msg", f.getMessage());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized String session(String account) {
        String token = SESSION_OF.get(account);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            SESSION_OF.put(account, token);
            SESSIONS.put(token, account);
        }
        return token;
    }

    /** The sign-in stand-in's BDUSS is the account's UTF-8 bytes in hex; null if it isn't one. */
    static String accountOf(String bduss) {
        if (bduss == null || bduss.isEmpty() || bduss.length() % 2 != 0 || !bduss.matches("[0-9a-f]+")) {
            return null;
        }
        byte[] bytes = new byte[bduss.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(bduss.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Trades the BDUSS (sent SafePay-encrypted as "BDUSS=...") for the account's access token, uid and name. */
    static Object loginAb(Call call) throws Exception {
        String cookie = call.decrypt("bduss");
        String account = cookie.startsWith("BDUSS=") ? accountOf(cookie.substring(6)) : null;
        if (account == null) {
            throw new Failure(RET_NOT_LOGIN, "BDUSS无效");
        }
        String h = sha256("wallet:" + account);
        String accessToken = "21." + h.substring(0, 32);
        synchronized (WalletApi.class) {
            ACCESS.put(accessToken, account);
        }
        call.account = account;
        return new JSONObject().put("access_token", accessToken).put("refresh_token", "22." + h.substring(32))
                .put("expires_in", "2592000").put("session_key", h.substring(8, 40))
                .put("session_secret", h.substring(24, 56)).put("activetoken", h.substring(16, 48))
                .put("udi", uid(account)).put("uname", account);
    }

    static String sha256(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
