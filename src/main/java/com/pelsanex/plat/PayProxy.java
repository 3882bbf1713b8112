package com.pelsanex.plat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.android.pay.AccountListener;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.User;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.PreferencesManager;
import com.pelsanex.init.AcidChecker;
import com.pelsanex.mpay.ifmgr.ILoginCallbackEx;
import com.pelsanex.mpay.ifmgr.IPayManager;
import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.mpay.ifmgr.UserCenterManager;
import com.pelsanex.mpay.tools.PayRequest;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PayFlowController;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.StringUtils;
import com.pelsanex.statistics.EventReporter;
import com.pelsanex.statistics.UserActiveReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay manager that SDKApi loads by name: runs each pay in a new PayFlowController and hands it
 * the events that PayManagerActivity forwards.
 */
public class PayProxy implements IPayManager {
	private static final String KEPT_UID = "kept_uid";

	private PayFlowController payController;

	public PayProxy() {
	}

	@Override
	public void init(Activity activty, String waresID, int nOrientationType) {
		MyApplication.getInstance().mAppID = waresID;
		// the pay screens read DEBUG_MODE as "landscape"
		AppConfig.DEBUG_MODE = nOrientationType == SDKApi.LANDSCAPE;
		AcidChecker.getInstance().checkAppInfo(activty, waresID);
		new UserActiveReporter().reportActive(UserActiveReporter.TYPE_LAUNCH, activty, waresID, "");
	}

	@Override
	public void startpay(Activity activity, boolean isFestival, String postData, Handler handler,
			IPayResultCallback iAppCallbackListener) {
		// Each pay gets a new controller. Lifecycle events go only to the latest one and do
		// nothing before the first pay.
		payController = new PayFlowController();
		payController.startPay(activity, isFestival, parseParams(postData), handler, iAppCallbackListener);
	}

	/**
	 * PayRequest's "k=v&k=v" string; values are not encoded, so each pair splits on its first '='.
	 */
	static Map<String, String> parseParams(String postData) {
		Map<String, String> params = new HashMap<String, String>();
		// A pair without '=', or starting with it, is dropped, and a repeated key keeps its last
		// value. "a=b=c" maps a to "b=c". A null postData throws.
		for (String pair : postData.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}

	/**
	 * Opens the sign-in, unless isAutoLogin finds a kept account. Calls back exactly once:
	 * RETCODE_SUCCESS with uid, time, sign and access token; RETCODE_CANCEL when the player leaves
	 * the sign-in (the screens report that as onFail); RETCODE_FAIL when it ends without a token.
	 */
	@Override
	public void loginUIEx(final Activity activity, String appInfo, String menstruum, final String privateKey,
			final ILoginCallbackEx callback, final boolean isRememberPassword, boolean isAutoLogin) {
		// Auto login skips the sign-in screen and keepAccount, so isRememberPassword is not
		// applied again.
		if (isAutoLogin && restoreKeptAccount(activity)) {
			answerLogin(callback, privateKey);
			return;
		}
		BaiduPay.getInstance().login(activity, new AccountListener() {
			// answered keeps the exactly-once callback even if the listener fires more than once.
			private boolean answered;

			@Override
			public void onComplete(Bundle bundle) {
				if (answered) {
					return;
				}
				answered = true;
				MyApplication app = MyApplication.getInstance();
				app.mAccessToken = bundle.getString("access_token");
				app.mUID = bundle.getString("uid");
				app.mUserName = bundle.getString("uname");
				// With no token, only the fail callback runs: nothing is kept and mSuccessCallback
				// is not called.
				if (TextUtils.isEmpty(app.mAccessToken)) {
					callback.onCallBack(ILoginCallbackEx.RETCODE_FAIL, "", "", "", "");
					return;
				}
				keepAccount(activity, isRememberPassword);
				answerLogin(callback, privateKey);
			}

			@Override
			public void onFail() {
				if (!answered) {
					answered = true;
					callback.onCallBack(ILoginCallbackEx.RETCODE_CANCEL, "", "", "", "");
				}
			}

			@Override
			public void onStatistics(int event) {
				EventReporter.getInstance(activity).recordEventId(event);
			}
		});
	}

	/** The game checks sign with PayRequest.isLegalSign(sign, uid + "&" + time, its key). */
	private static void answerLogin(ILoginCallbackEx callback, String privateKey) {
		MyApplication app = MyApplication.getInstance();
		app.mTimestamp = StringUtils.getTimeStamp();
		// sign = MD5(key + uid + "&" + time + key); uid "u1" at time T gives MD5(key + "u1&" + T +
		// key). The time is taken anew on every answer, auto login included.
		app.mSign = PayRequest.MD5(privateKey + app.mUID + "&" + app.mTimestamp + privateKey);
		callback.onCallBack(ILoginCallbackEx.RETCODE_SUCCESS, app.mUID, app.mTimestamp, app.mSign, app.mAccessToken);
		if (app.mSuccessCallback != null) {
			app.mSuccessCallback.onCallBack(0);
		}
	}

	/** Keeps the account on the device (its token in util.Account), or forgets one kept before. */
	private static void keepAccount(Context context, boolean remember) {
		MyApplication app = MyApplication.getInstance();
		PreferencesManager prefs = PreferencesManager.getPreferencesManager(context);
		if (remember) {
			// The token type written here must match the one restoreKeptAccount requires.
			Account.getInstance(context).sync(new User(1, app.mAccessToken));
			prefs.setUserName(app.mUserName);
		}
		// Not remembering writes "" to KEPT_UID, which restoreKeptAccount treats as no kept
		// account. The stored token is left in place.
		prefs.putString(KEPT_UID, remember ? app.mUID : "");
	}

	/** Logs the kept account in (MyApplication); false when none is kept. */
	public static boolean restoreKeptAccount(Context context) {
		Account account = Account.getInstance(context);
		PreferencesManager prefs = PreferencesManager.getPreferencesManager(context);
		String uid = prefs.getString(KEPT_UID);
		// A kept uid and a non-empty token of the type keepAccount writes are all required.
		if (TextUtils.isEmpty(uid) || account.getTokenType() != 1 || TextUtils.isEmpty(account.getTokenValue())) {
			return false;
		}
		MyApplication app = MyApplication.getInstance();
		app.mAccessToken = account.getTokenValue();
		app.mUID = uid;
		app.mUserName = prefs.getUserName();
		return true;
	}

	/** PayManagerActivity opened without a pay shows only the user center, and closes with it. */
	@Override
	public void userCenter(final Activity activity) {
		// Every logout outcome closes the activity.
		SDKApi.userCenter(activity, new UserCenterManager.OnLogoutLinstener() {
			@Override
			public void logoutSuc() {
				activity.finish();
			}

			@Override
			public void logoutFail() {
				activity.finish();
			}

			@Override
			public void logoutCancle() {
				activity.finish();
			}

			@Override
			public void noLoginState() {
				activity.finish();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (payController != null) {
			payController.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (payController != null) {
			payController.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// false when no pay is running, so the host handles the key itself.
		return payController != null && payController.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (payController != null) {
			payController.onSaveInstanceState(outState);
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return payController == null ? null : payController.onCreateDialog(id);
	}

	@Override
	public void onDestroy() {
		if (payController != null) {
			payController.onDestroy();
			// Cleared so events after destroy do nothing until the next startpay.
			payController = null;
		}
	}

	@Override
	public void onResume() {
		if (payController != null) {
			payController.onResume();
		}
	}

	@Override
	public void onPause() {
		if (payController != null) {
			payController.onPause();
		}
	}

	@Override
	public void onRestart() {
		if (payController != null) {
			payController.onRestart();
		}
	}

	@Override
	public void onStart() {
		if (payController != null) {
			payController.onStart();
		}
	}

	@Override
	public void onStop() {
		if (payController != null) {
			payController.onStop();
		}
	}

	@Override
	public void onHandler(Message msg) {
	}

	@Override
	public void onCloseHub() {
		// Closes the running pay's activity, and does nothing when there is none.
		if (payController != null && payController.mActivity != null) {
			payController.mActivity.finish();
		}
	}
}
