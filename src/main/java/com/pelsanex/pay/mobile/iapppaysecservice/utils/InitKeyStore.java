/*
 * Keeps one process-wide set of key material in memory: a key sequence number plus server and
 * client key strings. It persists this set as Base64-encoded JSON. load chooses the storage
 * location, the SD card when ToolUtils reports one and the app cache otherwise, and remembers that
 * choice for save and clean. Those two therefore act on the SD card until load has run.
 * InitKeyUtil and PrefsHelper read keySeq to decide whether and how local data is encrypted.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.text.TextUtils;

import it.sauronsoftware.base64.Base64;

import org.json.JSONObject;

/**
 * 密钥信息缓存存储
 */
public class InitKeyStore {

    private static InitKeyStore sInstance = null;

    private InitKeyStore() {

    }

    /**
     * 获得{@link InitKeyStore}对象
     * @return
     */
    public static synchronized InitKeyStore getInstance() {
        if (sInstance == null) {
            sInstance = new InitKeyStore();
        }
        return sInstance;
    }

    /**
     * 初始化密钥信息
     */
    public void init() {
        // Resets only the in-memory values, with -1 marking "no key sequence". The stored copy
        // stays until clean is called.
        keySeq = -1;
        ServPublicKey = null;
        servModuleKey = null;
        clientPrivateKey = null;
        clientModuleKey = null;

    }

    private static final String KEY_SEQ_NAME = "key_seq";

    private static final String DEVICE_DC_NAME = "device_dc";

    private static final String SERV_PUBLIC_KEY_NAME = "serv_publickey";

    private static final String SERV_MODULE_KEY_NAME = "serv_modulekey";

    private static final String CLIENT_PRIVATE_KEY_NAME = "client_privatekey";

    private static final String CLIENT_MODULE_KEY_NAME = "client_modulekey";

    /**
     * 密钥信息
     */
    private int keySeq = -1;

    /**
     * 密钥信息
     */
    private String ServPublicKey;

    /**
     * 密钥信息
     */
    private String servModuleKey;

    /**
     * 密钥信息
     */
    private String clientPrivateKey;

    /**
     * 密钥信息
     */
    private String clientModuleKey;

    /**
     * Starts as true and is replaced on every load, so save and clean use the location picked by
     * the most recent load.
     */
    private boolean useSdCard = true;

    /**
     * 从文件中读取密钥信息到内存中
     * @param context
     */
    @SuppressWarnings("deprecation")
    public void load(Context context) {
        useSdCard = ToolUtils.hasSDcard();
        String result = "";
        if (useSdCard) {
            result = ToolUtils.readUserFlagFromSDCard();
        } else {
            result = ToolUtils.readPayFlagFromCache(context);
        }
        // When nothing is stored, memory is reset to the empty state instead of keeping earlier
        // values.
        if (result == null || result.equals("")) {
            init();
            return;
        }
        try {
            // Fields missing or null in the JSON keep whatever value they already had in memory,
            // because load does not call init first. A decode or parse error is logged and can
            // leave the fields partly updated.
            String jsonString = Base64.decode(result);
            JSONObject jsonObject = new JSONObject(jsonString);

            if (!jsonObject.isNull(KEY_SEQ_NAME)) {
                keySeq = jsonObject.getInt(KEY_SEQ_NAME);
            }
            if (!jsonObject.isNull(SERV_PUBLIC_KEY_NAME)) {
                ServPublicKey = jsonObject.getString(SERV_PUBLIC_KEY_NAME);
            }
            if (!jsonObject.isNull(SERV_MODULE_KEY_NAME)) {
                servModuleKey = jsonObject.getString(SERV_MODULE_KEY_NAME);
            }
            if (!jsonObject.isNull(CLIENT_PRIVATE_KEY_NAME)) {
                clientPrivateKey = jsonObject.getString(CLIENT_PRIVATE_KEY_NAME);
            }
            if (!jsonObject.isNull(CLIENT_MODULE_KEY_NAME)) {
                clientModuleKey = jsonObject.getString(CLIENT_MODULE_KEY_NAME);
            }
        } catch (Exception e) {
            Logger.error("InitKeyHelper", "parseJson()", e.toString());
        }
    }

    public void clean(Context context) {
        if (useSdCard) {
            ToolUtils.cleanFlagFromSDCard();
        } else {
            ToolUtils.cleanPayCache(context);
        }
    }

    public void save(Context context) {
        try {
            JSONObject json = new JSONObject();
            // A keySeq of -1 and empty key strings are left out of the JSON, so a later load does
            // not overwrite those fields.
            if (keySeq > -1) {
                json.put(KEY_SEQ_NAME, keySeq);
            }
            if (!TextUtils.isEmpty(ServPublicKey)) {
                json.put(SERV_PUBLIC_KEY_NAME, ServPublicKey);
            }
            if (!TextUtils.isEmpty(servModuleKey)) {
                json.put(SERV_MODULE_KEY_NAME, servModuleKey);
            }
            if (!TextUtils.isEmpty(clientPrivateKey)) {
                json.put(CLIENT_PRIVATE_KEY_NAME, clientPrivateKey);
            }
            if (!TextUtils.isEmpty(clientModuleKey)) {
                json.put(CLIENT_MODULE_KEY_NAME, clientModuleKey);
            }
            if (json.toString() != null) {
                String encodeString = Base64.encode(json.toString());
                if (useSdCard) {
                    // Writes to the same location that the last load read from, keeping reads and
                    // writes on one store.
                    ToolUtils.writeUserFlag(encodeString);
                } else {
                    ToolUtils.writePayFlagToCache(encodeString, context);
                }
            }
        } catch (Exception e) {
            Logger.error("InitKeyHelper", "save()", e.toString());
        }
    }

    /**
     * @return keySeq
     */
    public int getKeySeq() {
        return keySeq;
    }

    /**
     * @param keySeq 要设置的 keySeq
     */
    public void setKeySeq(int keySeq) {
        this.keySeq = keySeq;
    }

    /**
     * @return ServPublicKey
     */
    public String getServPublicKey() {
        return ServPublicKey;
    }

    /**
     * @param servPublicKey 要设置的 ServPublicKey
     */
    public void setServPublicKey(String servPublicKey) {
        ServPublicKey = servPublicKey;
    }

    /**
     * @return servModuleKey
     */
    public String getServModuleKey() {
        return servModuleKey;
    }

    /**
     * @param servModuleKey 要设置的 servModuleKey
     */
    public void setServModuleKey(String servModuleKey) {
        this.servModuleKey = servModuleKey;
    }

    /**
     * @return clientPrivateKey
     */
    public String getClientPrivateKey() {
        return clientPrivateKey;
    }

    /**
     * @param clientPrivateKey 要设置的 clientPrivateKey
     */
    public void setClientPrivateKey(String clientPrivateKey) {
        this.clientPrivateKey = clientPrivateKey;
    }

    /**
     * @return clientModuleKey
     */
    public String getClientModuleKey() {
        return clientModuleKey;
    }

    /**
     * @param clientModuleKey 要设置的 clientModuleKey
     */
    public void setClientModuleKey(String clientModuleKey) {
        this.clientModuleKey = clientModuleKey;
    }


}
