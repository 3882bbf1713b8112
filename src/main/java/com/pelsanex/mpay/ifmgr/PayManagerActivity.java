/*
 * Host Activity that hands itself to the shared SDKApi.m_IPayManager. onCreate picks the entry
 * from SDKApi.mEntryType: either the user center, or the cashier with SDKApi.mParamUrl and the
 * stored result callback. After that, lifecycle, key, dialog, result and Handler events are
 * forwarded to the manager. All input arrives through SDKApi's static fields, so callers must set
 * them before starting this activity, as SDKApi.startPay does. A logout_success broadcast,
 * registered for the activity's lifetime, closes the cashier through onCloseHub.
 */
package com.pelsanex.mpay.ifmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

public class PayManagerActivity extends Activity {
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		// Keeps the soft keyboard hidden when this window gains focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onCreate: ");
		//设置注销的广播接收，在退出SDK时使用
		IntentFilter filter = new IntentFilter("logout_success");
		// Registered before the manager is invoked so a logout during the session can close the
		// cashier; it is unregistered in onDestroy.
		registerReceiver(mExitReceiver, filter);
		
		try {
			if(SDKApi.m_IPayManager != null){
				// An mEntryType other than the two entries starts nothing and leaves the activity
				// open and empty.
				switch (SDKApi.mEntryType) {
				case SDKApi.ENTRY_USERCENTER:
					SDKApi.m_IPayManager.userCenter(this);
					SDKApi.e2cp("#######调用userCenter成功");
					break;
				case SDKApi.ENTRY_PAYHUB:
					// true is passed as isFestival, and mHandler routes the manager's messages
					// back to it through onHandler.
					SDKApi.m_IPayManager.startpay(this, true, SDKApi.mParamUrl, mHandler, SDKApi.m_iAppCallbackListener);
					SDKApi.e2cp("#######调用startpay成功");
					break;
				}
			}else{
				// With no loaded manager there is nothing to host, so the activity closes at once.
				this.finish();
			}
		} catch (Exception e) {
			// A failure from the manager is only logged; the activity stays open.
			SDKApi.e2cp("########PayManagerActivity startpay失败 " + e.toString());
		}
	}
	
	@Override
	protected void onActivityResult(int reqCode, int respCode, Intent extras) {
		super.onActivityResult(reqCode, respCode, extras);
		if(SDKApi.m_IPayManager != null){
			SDKApi.m_IPayManager.onActivityResult(reqCode, respCode, extras);
		}
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onActivityResult: "+ respCode);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(SDKApi.m_IPayManager != null){
			// A true result means the manager consumed the key, so the default handling, such as
			// Back finishing the activity, is skipped.
			if(SDKApi.m_IPayManager.onKeyDown(keyCode, event)){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		if(SDKApi.m_IPayManager != null){
			// The manager's dialog, possibly null, is returned unchanged.
			return SDKApi.m_IPayManager.onCreateDialog(id);
		}
		return null;
	}
	
	@Override
	protected void onDestroy() {
		if(SDKApi.m_IPayManager != null){
			SDKApi.m_IPayManager.onDestroy();
		}
		if(mExitReceiver != null){
			// Matches the registration in onCreate.
			unregisterReceiver(mExitReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onResume: ");
		if(SDKApi.m_IPayManager != null){
			SDKApi.m_IPayManager.onResume();
		}else{
			// Finishes when no manager is loaded, matching the check in onCreate.
			this.finish();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onPause: ");
		if(SDKApi.m_IPayManager != null){
			SDKApi.m_IPayManager.onPause();
		}
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onRestart: ");
		if(SDKApi.m_IPayManager != null){
			SDKApi.m_IPayManager.onRestart();
		}
		super.onRestart();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onSaveInstanceState: ");
		if(SDKApi.m_IPayManager != null){
			SDKApi.m_IPayManager.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onStart: ");
		if(SDKApi.m_IPayManager != null){
			SDKApi.m_IPayManager.onStart();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onStop: ");
		if(SDKApi.m_IPayManager != null){
			SDKApi.m_IPayManager.onStop();
		}
		super.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onConfigurationChanged: "+ newConfig.toString());
		if(SDKApi.m_IPayManager != null){
			SDKApi.m_IPayManager.onConfigurationChanged(newConfig);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	// 将消息转交给支付管理器处理
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(SDKApi.m_IPayManager != null){
				SDKApi.m_IPayManager.onHandler(msg);
			}
			super.handleMessage(msg);
		}
	};
	
	private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the logout_success action registered in onCreate triggers a close.
			if ("logout_success".equals(action)) {
				if(SDKApi.m_IPayManager != null){
					SDKApi.m_IPayManager.onCloseHub();
				}
			}
		}
	};
	
}
