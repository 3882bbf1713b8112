/*
 * Payment agent entry point: login does nothing, and logout delegates to the Account singleton's
 * logout.
 */
package com.baidu.android.pay.agent.game;

import android.content.Context;

import com.baidu.android.pay.util.Account;

public class PayAgent{
	
	public void login() {
	}
	
	public void logout(Context mContext) {
		Account.getInstance(mContext, null).logout();
	}
}
