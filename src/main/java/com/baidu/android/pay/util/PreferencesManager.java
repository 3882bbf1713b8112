/*
 * Gives process-wide access to one private preferences file, opened with the Context of the first
 * caller. The repaired flag is stored per user by adding the saved user name to a fixed key
 * prefix, so setUserName has to come before setRepaired or isRepaired. Every write uses commit,
 * which writes synchronously.
 */
package com.baidu.android.pay.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesManager {

	private static SharedPreferences mPreferences;

	private static PreferencesManager mInstance;

	private static Object mObj = new Object();
	
	public static final String IMEI = "imei";

	private PreferencesManager(Context context) {
		if (mPreferences == null) {
			mPreferences = context.getSharedPreferences(
					"_pay.preferences", Context.MODE_PRIVATE);
		}
	}

	/**
	 * Double-checked locking on mObj creates the single instance once; Contexts passed by later
	 * calls are ignored.
	 */
	public static PreferencesManager getPreferencesManager(Context context) {
		if (mInstance == null) {
			synchronized (mObj) {
				if (mInstance == null) {
					mInstance = new PreferencesManager(context);
				}
			}
		}
		return mInstance;
	}

	public void setRepaired(boolean isrepired) {
		mPreferences
				.edit()
				.putBoolean(
						"com.baidu.android.pay.preferences.account_"
								+ getUserName(), isrepired)
				.commit();
	}

	public boolean isRepaired() {
		return mPreferences.getBoolean(
				"com.baidu.android.pay.preferences.account_"
						+ getUserName(), false);
	}

	public void setUserName(String userName) {
		mPreferences.edit().putString("key_user_name", userName)
				.commit();
	}

	public String getUserName() {
		return mPreferences.getString(
				"key_user_name", "");
	}

	public void putString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		return mPreferences.getString(key, "");
	}
}
