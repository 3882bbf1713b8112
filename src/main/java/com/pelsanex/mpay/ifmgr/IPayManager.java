/*
 * Contract for the payment implementation that SDKApi loads by class name. It offers init,
 * payment, login and user-center entry points. It also mirrors the Activity lifecycle, key, dialog
 * and result hooks, which PayManagerActivity forwards so the implementation can drive its own
 * screens inside that host activity.
 */
package com.pelsanex.mpay.ifmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

public interface IPayManager {
	/**
	 * SDKApi.init passes its stored nActSdkType as the third argument.
	 */
	public void init(Activity activty, String waresID , int nOrientationType);
	public void startpay(final Activity activity, final boolean isFestival, final String postData, 
			final Handler handler, final IPayResultCallback  iAppCallbackListener);	
	public void loginUIEx(final Activity activity, String appInfo, String menstruum, 
			final String privateKey, final ILoginCallbackEx callback, boolean isRememberPassword, boolean isAutoLogin);
	
	public void userCenter(final Activity activity);
	
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onConfigurationChanged(Configuration newConfig);
	public boolean onKeyDown(int keyCode, KeyEvent event);
	public void onSaveInstanceState(Bundle outState);
	public Dialog onCreateDialog(int id);
	
	public void onDestroy();
	public void onResume();
	public void onPause();
	public void onRestart();
	public void onStart();
	public void onStop();
	
	/**
	 * Receives each Message handled by the Handler that PayManagerActivity passes to startpay.
	 */
	public void onHandler(Message msg);
	
	/**
	 * Called from SDKApi.closeHub and from the host activity when the logout_success broadcast
	 * arrives.
	 */
	void onCloseHub();
}
