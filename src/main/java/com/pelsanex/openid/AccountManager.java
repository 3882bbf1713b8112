package com.pelsanex.openid;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.android.pay.AccountListener;
import com.baidu.android.pay.BaiduPay;
import com.pelsanex.init.AcidChecker;
import com.pelsanex.mpay.ifmgr.IAccountCallback;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.plat.PayProxy;
import com.pelsanex.statistics.EventReporter;

/**
 * The account the pay hub runs under: the logged-in one after the welcome box, or a new login.
 */
public class AccountManager {
	/**
	 * Created lazily under the class lock by getInstance, so there is one shared manager.
	 */
	private static AccountManager instance;

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	/**
	 * Answers RETCODE_SUCCESS (34950) with the user name, uid and token, or RETCODE_FAIL /
	 * RETCODE_CANCEL when the login does not end in an account.
	 */
	public void login4PreEnterHub(Activity activity, IAccountCallback callback) {
		MyApplication app = MyApplication.getInstance();
		// Stored on the application so the login listener and the welcome box answer the same
		// callback. A later call replaces it.
		app.mIAccountCallback = callback;
		// An account in memory (uid and token both set), or one restored by PayProxy, is offered
		// in the welcome box instead of a fresh login.
		if ((!TextUtils.isEmpty(app.mUID) && !TextUtils.isEmpty(app.mAccessToken)) || PayProxy.restoreKeptAccount(activity)) {
			showWelcome(activity, app.mUserName);
		} else {
			login(activity);
		}
	}

	/**
	 * Enter answers with the current account. Change closes the box and starts a new login.
	 */
	private void showWelcome(final Activity activity, String name) {
		final IntoAppDialog dialog = new IntoAppDialog(activity, AcidChecker.getInstance().afficheInfo, name,
				MyApplication.getInstance().mIAccountCallback);
		dialog.intoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dialogDissmiss();
				answerAccount();
			}
		});
		dialog.chageButn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dialogDissmiss();
				login(activity);
			}
		});
		dialog.dialogShow();
	}

	private void login(final Activity activity) {
		BaiduPay.getInstance().login(activity, new AccountListener() {
			@Override
			public void onComplete(Bundle bundle) {
				MyApplication app = MyApplication.getInstance();
				app.mAccessToken = bundle.getString("access_token");
				app.mUID = bundle.getString("uid");
				app.mUserName = bundle.getString("uname");
				// A login without a token answers RETCODE_FAIL, even though uid and name were
				// already stored on the application.
				if (TextUtils.isEmpty(app.mAccessToken)) {
					app.mIAccountCallback.onCallBack(IAccountCallback.RETCODE_FAIL, "", 0, "");
					return;
				}
				answerAccount();
			}

			@Override
			public void onFail() {
				// the screens report a player who leaves the sign-in as onFail
				MyApplication.getInstance().mIAccountCallback.onCallBack(IAccountCallback.RETCODE_CANCEL, "", 0, "");
			}

			@Override
			public void onStatistics(int event) {
				// Forwards the login screens' event ids to the app's event reporting.
				EventReporter.getInstance(activity).recordEventId(event);
			}
		});
	}

	private void answerAccount() {
		MyApplication app = MyApplication.getInstance();
		long uid = 0;
		// A uid that is null or not a number is answered as 0, with name and token still passed
		// on.
		try {
			uid = Long.parseLong(app.mUID);
		} catch (NumberFormatException e) {
		}
		app.mIAccountCallback.onCallBack(IAccountCallback.RETCODE_SUCCESS, app.mUserName, uid, app.mAccessToken);
	}
}
