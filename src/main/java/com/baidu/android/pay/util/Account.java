/*
 * Keeps login credentials for the whole process in one shared instance, backed by the private
 * preferences file "account". That file holds the token value encrypted with SafePay.localEncrypt,
 * a token type, a login type and a separate token. The constructor registers the instance as a
 * preference listener and syncs the User it was given, if any. sync writes a User's credential
 * only when it differs from the cached mLastUserType and mLastTokenValue. saveBduss and logout
 * reset that cache so the next sync writes again. The static mTokenValue serves isLogin and is
 * refreshed by onSharedPreferenceChanged, and mToken caches the separate token.
 */
package com.baidu.android.pay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.User;

public final class Account implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String FILE_PREFERENCE_ACCOUNT = "account";
    
    private static final String PREFERENCE_TOKEN = "token";
    private static final String PREFERENCE_TOKENVALUE = "token_value";
    private static final String PREFERENCE_TOKENTYPE = "token_type";
    private static final String PREFERENCE_LOGINTYPE = "login_type";
    
	private static Account sInstance;
	/**
	 * This holds the decrypted token value, shared statically. isLogin fills it when it is empty,
	 * and the listener reloads it when the login type key changes.
	 */
	private static String mTokenValue;
	
	private final SharedPreferences mPreferences;
	private SafePay mSafePay;
    /**
     * A null value means the token is not cached, so getBfbToken reads it from preferences.
     */
    private String mToken;

    
    /**
     * The User is used only by the call that creates the instance, and later calls ignore info;
     * the application context is kept so no Activity is held.
     */
    public static Account getInstance(final Context context, final User info) {
        synchronized (Account.class) {
            if (sInstance == null) {
                sInstance = new Account(context.getApplicationContext(), info);
            }
        }

        return sInstance;
    }

    public static synchronized Account getInstance (final Context context) {
        if (sInstance == null) {
            sInstance = new Account(context.getApplicationContext(), null);
        }
        return sInstance;
    }
    
    private Account(final Context context, final User info) {
    	mSafePay = SafePay.getInstance();
        mPreferences = context.getSharedPreferences(FILE_PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
        // Because this instance listens, commits made by setBfbToken, saveBduss, logout and sync
        // also update mToken and mTokenValue.
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        sync(info);
    }
    
    public String getBfbToken() {
    	// setBfbToken(null) leaves mToken null, so later reads fall back to the stored value.
    	if(mToken == null) {
    		return mPreferences.getString(PREFERENCE_TOKEN, null);
    	} else {
    		return mToken;
    	}
    }
    
    public void setBfbToken(String token) {
    	mToken = token;
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCE_TOKEN, token);
        editor.commit();
    }
    
    public String getTokenValue() {
    	// The stored string is decrypted on every call with no caching; saveBduss and sync write
    	// it encrypted.
    	return mSafePay.localDecrypt(mPreferences.getString(PREFERENCE_TOKENVALUE, null));
    }
    
    public int getTokenType() {
    	// -1 means nothing is stored or the user has logged out.
    	return mPreferences.getInt(PREFERENCE_TOKENTYPE, -1);
    }
    public int getLoginType() {
    	return mPreferences.getInt(PREFERENCE_LOGINTYPE, -1);
    }
    public void saveBduss(String bduss) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        // A bduss is stored with token type 0 and login type 0, and any separate token is cleared.
        editor.putInt(PREFERENCE_TOKENTYPE, 0);
        editor.putString(PREFERENCE_TOKENVALUE, mSafePay.localEncrypt(bduss));
        editor.putInt(PREFERENCE_LOGINTYPE, 0);
        editor.putString(PREFERENCE_TOKEN, null);
        editor.commit();
        // Resetting the sync cache makes the next sync compare against the stored value rather
        // than a stale one.
        mLastUserType = -1;
        mLastTokenValue = "";
    }
    
    /**
     * @return 是否登陆
     */
    public boolean isLogin() {
    	// Once mTokenValue is non-empty, this returns true without reading preferences again; only
    	// the listener changes it after that.
    	boolean tmp = false;
    	if(TextUtils.isEmpty(mTokenValue)) {
    		mTokenValue = getTokenValue();
    		if (!TextUtils.isEmpty(mTokenValue)){
    			tmp =  true;
            } 
    	} else {
    		tmp = true;
    	}
		return tmp;
    }
    
    /**
     * 登出
     */
    public void  logout() {
        final SharedPreferences.Editor editor = mPreferences.edit();
    	editor.putInt(PREFERENCE_TOKENTYPE, -1);
    	editor.putInt(PREFERENCE_LOGINTYPE, -1);
    	editor.putString(PREFERENCE_TOKENVALUE, null);
        editor.putString(PREFERENCE_TOKEN, null);
        editor.commit();
        // the stored credential is gone: the next sync must write it even when it is the same one
        mLastUserType = -1;
        mLastTokenValue = "";
    }
    
    /**
     * This caches the last credential written by sync, in plain form, so an identical one can be
     * skipped; -1 and "" mean unknown.
     */
    private int mLastUserType = -1;
    private String mLastTokenValue = "";
    /**
     * 同步本地登录数据
     * @param info
     */
    public void sync(User info) {
    	if(info == null) {
    		return;
    	}
        final SharedPreferences.Editor editor = mPreferences.edit();
        if (info != null) {
        	// When the cache is unknown, it is loaded from preferences first, so a repeat of the
        	// stored credential is still recognised.
        	if(mLastUserType == -1 || TextUtils.isEmpty(mLastTokenValue)) {
        		mLastUserType = getTokenType();
        		mLastTokenValue = getTokenValue();
        	}
        	boolean save = true;
        	// For example, if stored type 2 with value "abc" and info has type 2 with "abc", save
        	// is false and only the login type is written; any difference writes type, encrypted
        	// value and a cleared token.
        	if(!TextUtils.isEmpty(mLastTokenValue) && info.userType == mLastUserType && mLastTokenValue.equals(info.tokenValue)) {
        		save = false;
        	}
        	// The login type is set to 1 on every non-null sync, even when the credential is
        	// unchanged.
        	editor.putInt(PREFERENCE_LOGINTYPE, 1);
            if(save) {
            	mLastUserType = info.userType;
            	mLastTokenValue = info.tokenValue;
                editor.putInt(PREFERENCE_TOKENTYPE, info.userType);
                editor.putString(PREFERENCE_TOKENVALUE, mSafePay.localEncrypt(info.tokenValue));
                editor.putString(PREFERENCE_TOKEN, null);
            }
        }
        editor.commit();
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		if(TextUtils.isEmpty(key)) {
			return;
		}
		// A change to the login type key decrypts the stored value again, so the static cache
		// follows writes from sync, saveBduss and logout.
		if(key.equals(PREFERENCE_LOGINTYPE)) {
			mTokenValue = mSafePay.localDecrypt(mPreferences.getString(PREFERENCE_TOKENVALUE, null));
		}
		if(key.equals(PREFERENCE_TOKEN)) {
			mToken = mPreferences.getString(PREFERENCE_TOKEN, null);
		}
	}
}
