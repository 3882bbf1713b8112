package com.pelsanex.openid.baidu;

import android.content.Context;

import com.baidu.android.pay.util.Account;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.plat.MyApplication;

/**
 * The account that the login keeps (PayProxy: its token in util.Account, which the auto-login and
 * the wallet's requests read) and the one logged in now (MyApplication).
 */
public class Util {

	public static boolean hasSDcard() {
		return ToolUtils.hasSDcard();
	}

	// Nothing of the account is on the SD card: the login keeps it in the app's own storage.
	public static void cleanAccountFromSDCard() {
		cleanAccountFromCache(MyApplication.getInstance().getContext());
	}

	/**
	 * Ends the kept account through util.Account, then clears uid, token and name from memory.
	 * login4PreEnterHub then starts a new login unless PayProxy restores an account.
	 */
	public static void cleanAccountFromCache(Context context) {
		Account.getInstance(context).logout();
		MyApplication app = MyApplication.getInstance();
		app.mAccessToken = null;
		app.mUID = null;
		app.mUserName = null;
	}
}
