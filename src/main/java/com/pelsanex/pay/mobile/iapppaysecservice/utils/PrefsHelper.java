/*
 * Wraps a SharedPreferences file for plain and encrypted reads and writes. Each put or remove
 * commits at once. The encrypted variants pass keys, and values too for putEncString, through
 * DesProxy's local-parameter cipher, using the key sequence in InitKeyStore. With a sequence of -1
 * they store plain text. The Context constructors open the file, DEFAULT_PREFS when no name is
 * given. The no-argument constructor leaves prefs and editor unset until setPreferences is called.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * app信息存储操作类
 */
public class PrefsHelper {
    public static final float DEFAULT_FLOAT = 0f;

    public static final int DEFAULT_INT = 0;

    public static final boolean DEFAULT_BOOLEAN = false;
    /**
     * shareprefs 存储地址
     */
    public static final String DEFAULT_PREFS = "pay_default";

    /**
     * 临时密钥shareprefs 存储地址
     */
    public static final String TMP_KEY_PREFS = "pay_tmpkeyfile";

    /**
     * 存储费用信息
     */
    public static final String FEE_PREFS = "pay_feefile";

    public static final String CHILD_PREFS = "child_file";

    public static final String WARES_INFO_PREFS = "waresinfo";

    public static final String ENCODE_WARES_PREFS = "encode_waresinfo";

    public static final String ACTIVITY_LIST_PREFS = "activitylist";

    private SharedPreferences prefs;

    /**
     * One editor is created per preferences object and reused by every write. setPreferences
     * replaces both together.
     */
    private SharedPreferences.Editor editor;

    /**
     * Set only by the Context constructors. encryptKey and decryptValue pass it on, but the shown
     * InitKeyUtil.getKeySeq does not use it.
     */
    private Context mContext;

    /**
     * 通过文件名查询SPFile
     * 
     * @param shareName
     * @param context
     */
    public PrefsHelper(Context context, String shareName) {
        mContext = context;
        prefs = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * 通过SharePreference查询SPFile
     * 
     * @param prefs
     */
    public PrefsHelper(SharedPreferences prefs) {
        super();
        this.prefs = prefs;
        editor = prefs.edit();
    }

    public PrefsHelper(Context context) {
        initPrefs(context);
    }

    public PrefsHelper() {
    }

    private void initPrefs(Context context) {
        mContext = context;
        prefs = context.getSharedPreferences(DEFAULT_PREFS, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * 根据上面构造的SharePreference查询SPFile
     * 
     * @param prefs
     */
    public final void setPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
        editor = prefs.edit();
    }

    /**
     * 清空SharePreference中的所有信息
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }

    /**
     * 删除指定Key其value
     * 
     * @param key 待删除字段的key
     */
    public void remove(String key, boolean encryption) {
        String enKey = "";
        if (encryption) {
            // The encrypted key must match the one putEncString produced. An entry written under a
            // different key sequence is therefore not found and stays in the file.
            enKey = encryptKey(key);
        } else {
            enKey = key;
        }
        editor.remove(enKey);
        editor.commit();
    }

    /**
     * 向SPFile增加或修改boolean类型数据
     * 
     * @param key key
     * @param value value
     */
    public void put(String key, boolean value) {
        String enKey = "";
        enKey = key;
        editor.putBoolean(enKey, value);
        editor.commit();

    }

    /**
     * 获取boolean类型数据
     * 
     * @param key key
     * @param defvalue 指定键key对应的值不存在时，方法返回此默认参数
     * @return boolean
     */
    public boolean getBoolean(String key, boolean defvalue) {
        String enKey = "";
        enKey = key;
        return prefs.getBoolean(enKey, defvalue);
    }

    /**
     * 向SPFile增加或修改int类型数据
     * 
     * @param key key
     * @param value value
     */
    public void put(String key, int value) {
        String enKey = "";
        enKey = key;
        editor.putInt(enKey, value);
        editor.commit();
    }

    /**
     * 获取int类型数据
     * 
     * @param key key
     * @param defvalue 指定键key对应的值不存在时，方法返回此默认参数
     * @return int
     */
    public int getInt(String key, int defvalue) {
        String enKey = "";
        enKey = key;
        return prefs.getInt(enKey, defvalue);
    }

    /**
     * 向SPFile增加或修改string类型数据
     * 
     * @param key key
     * @param value value
     */
    public void put(String key, String value) {
        String enKey = "";
        String enValue = "";
        enKey = key;
        enValue = value;
        editor.putString(enKey, enValue);
        editor.commit();
    }

    public void putAll(Map<String, String> map) {
        // All entries are written through the shared editor and committed once at the end. Keys
        // and values are stored as given, without encryption.
        for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> entry = it.next();
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    public void putEncString(String key, String value) {
        String enKey = "";
        String enValue = "";
        enKey = encryptKey(key);
        // The value is encrypted with the same routine as the key, and getEncString undoes it with
        // decryptValue.
        enValue = encryptKey(value);
        editor.putString(enKey, enValue);
        editor.commit();
    }

    /**
     * 获取string类型数据
     * 
     * @param key key
     * @param defValue 指定键key对应的值不存在时，方法返回此默认参数
     * @return string
     */
    public String getString(String key, String defValue) {
        String value = "";
        value = prefs.getString(key, defValue);
        return value;
    }

    /**
     * 获取加密数据
     */
    public String getEncString(String key, String defValue) {
        String enKey = "";
        String value = "";

        // 加密key后获取
        enKey = encryptKey(key);
        String enValue;
        try {
            // A stored value of another type makes getString throw; it is then treated as missing.
            enValue = prefs.getString(enKey, "");
        } catch (Exception e) {
            enValue = "";
        }
        // A missing or empty stored value returns defValue without attempting decryption.
        if (StringHelper.isEmpty(enValue)) {
            value = defValue;
        } else {
            if (prefs.contains(enKey)) {
                value = decryptValue(enValue);
            } else {
                value = enValue;
            }

            // A value that ends up empty after decryption also falls back to defValue.
            if (TextUtils.isEmpty(value)) {
                value = defValue;
            }
        }

        return value;
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    /**
     * 对key加密
     * 
     * @param source 待加密的key
     * @return 加密后的key
     */
    private String encryptKey(String source) {
        // 本地密钥序列号
        int localKeySeq = InitKeyUtil.getKeySeq(mContext);
        // 如果密钥不存在，不加密
        if (localKeySeq == -1) {
            return source;
        }

        String target = "";
        // 根据密钥进行加密
        target = DesProxy.encryptLocParam(source, (localKeySeq));
        // An empty result from the native cipher falls back to storing the source unencrypted.
        if (StringHelper.isEmpty(target)) {
            target = source;
        }
        return target;
    }

    /**
     * 对value解密
     * 
     * @param source 待解密的value
     * @return 解密后的value
     */
    private String decryptValue(String source) {
        // 本地密钥序列号
        int localKeySeq = InitKeyUtil.getKeySeq(mContext);
        if (localKeySeq == -1) {
            return source;
        }

        String target = "";
        target = DesProxy.decryptLocParam(source, (localKeySeq));
        // If decryption yields nothing, the raw stored text is returned instead.
        if (StringHelper.isEmpty(target)) {
            target = source;
        }
        return target;
    }
}
