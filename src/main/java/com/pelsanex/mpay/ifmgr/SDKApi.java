/*
 * Static entry point for the host app. init loads the payment implementation by class name and
 * initialises it. startPay stores the order data and callback in static fields, then launches
 * PayManagerActivity, which reads them back. loginUIEx, userCenter, closeUserCenter, closeHub and
 * appExit cover login, the account dialog and shutdown. Since PayManagerActivity shares this
 * static state, init must run first; startPay does nothing while no implementation is loaded.
 */
package com.pelsanex.mpay.ifmgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.mobstat.StatService;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.UserActiveReporter;

public class SDKApi {
	// 横屏
	public static final int LANDSCAPE = 0;
	// 竖屏
	public static final int PORTRAIT = 1;

	// 支付成功
	public static final int PAY_SUCCESS = 1001;
	// 支付失败
	public static final int PAY_FAIL = 1002;
	// 取消支付
	public static final int PAY_CANCEL = 1003;
	// 订单处理中
	public static final int PAY_HANDLING = 1004;

	// 钱包入口
	public static final int ENTRY_USERCENTER = 0;
	// 收银台入口
	public static final int ENTRY_PAYHUB = 1;
	// 程序入口类型
	public static int mEntryType = ENTRY_USERCENTER;

	/**
	 * Set by init through reflection. It stays null if loading fails; startPay then returns early
	 * and PayManagerActivity finishes.
	 */
	public static IPayManager m_IPayManager = null;

	// SDK类型
	public static int mActSdkType = 0;

	public static IPayResultCallback  m_iAppCallbackListener = null;
	// PayManager接口实现类名
	public static final String MAIN_CLASS = "com.pelsanex.plat.PayProxy";

	public static String mParamUrl = null;

	/**
	 * Guards loginUIEx against a second call while a login is pending; it is reset to true only
	 * inside the wrapped login callback.
	 */
	private static boolean isHandleOK = true;
	
    private static UserCenterManager mUserCenterManager;
    
	/**
	 * All SDK logging goes to the error level under one tag with a fixed prefix.
	 */
	public static void e2cp(String zh_cn_msg){
        Log.e("baidupay", "+++++++" + zh_cn_msg);
    }

	public static void setLoginSuccessCallBack(LoginSuccessCallback callback){
		MyApplication.getInstance().mSuccessCallback = callback;
	}
	
	public static void e2cp(String zh_cn_msg, String en_cn_msg){
		Log.e("baidupay", "+++++++" + zh_cn_msg);
	}
	
	
    public static void init(final Activity activty, int nActSdkType , String waresID){
    	Context appContext = activty.getApplicationContext(); 
    	MyApplication.getInstance().mAppcontext = appContext;
    	// Analytics failures are swallowed so they cannot stop initialisation.
    	try {
			StatService.onEvent(activty, "app_start", Res.getString(activty, "aipay_enter_app"));
		} catch (Exception e) {
		}
    	
    	mActSdkType = nActSdkType;    	
    	// Only the first successful init loads the class; later calls reuse the instance but still
    	// call its init.
    	if (m_IPayManager == null) {
			e2cp("开始静态加载");
			Class<?> libProviderClazz = null;
			try {
				// newInstance needs an accessible no-argument constructor; any failure leaves
				// m_IPayManager null.
				libProviderClazz = appContext.getClassLoader().loadClass(MAIN_CLASS);
				m_IPayManager  = (IPayManager)libProviderClazz.newInstance();
			} catch (Exception e) {
				e2cp("静态模式调用代码抛出异常!!!" + e.toString());
			} 
		}
    	
		if(m_IPayManager != null){
			m_IPayManager.init(activty, waresID , mActSdkType);
			e2cp("开始调用应用init接口!!");
		}		
    }
    
   
    
	public static void startPay(final Activity activity, String  paramUrl, IPayResultCallback  iAppCallbackListener){
		// Both checks return after a log line only, so the callback is never invoked for these
		// errors.
		if(iAppCallbackListener == null){
			e2cp("startPay 回调地址不能为空");
			return;
		}
		if(paramUrl == null){
			e2cp("startPay paramUrl 参数不能为空");
			return;
		}
		// Stored before the manager check, so they are kept even when no activity is launched.
		mParamUrl = paramUrl;
		m_iAppCallbackListener = iAppCallbackListener;

		if (m_IPayManager != null) {
			// 设置入口类型
			mEntryType = ENTRY_PAYHUB;
			Intent intent = new Intent(activity, PayManagerActivity.class);
			activity.startActivity(intent);
		}else{
			return;
		}	
	}
	
	public static void loginUIEx(final Activity activity, String appInfo, String menstruum, 
			String privateKey, final ILoginCallbackEx callback, boolean isRememberPassword, boolean isAutoLogin){
		if(callback == null){
			e2cp("loginUI 回调地址不能为空");
			return;
		}
		// A call while a login is pending is only logged and dropped; its callback is not invoked.
		if(!isHandleOK){
			e2cp("重复调用!!");
			//单次点击处理
		}else{
			isHandleOK = false; 
			// The caller's callback is wrapped so the guard is released after it returns.
			m_IPayManager.loginUIEx(activity, appInfo, menstruum, privateKey, new ILoginCallbackEx(){
				@Override
				public void onCallBack(int nRetCode, String openId, String time, String sign, String token){
					callback.onCallBack(nRetCode, openId, time, sign, token);
					isHandleOK = true;
				}
			}, isRememberPassword, isAutoLogin);
		}
	}
	
	public static void userCenter(final Activity activity, UserCenterManager.OnLogoutLinstener ls){
		// Offline, a toast is shown and no dialog is created.
		if(!NetworkUtil.isNetworkAvailable(activity)){
			Toast.makeText(activity,Res.string(activity, "ebpay_no_network"), Toast.LENGTH_LONG).show();
			return;
		}
		// Each call replaces the reference, so closeUserCenter reaches only the latest dialog.
		mUserCenterManager = new UserCenterManager(activity);
		mUserCenterManager.setOnLogoutListener(ls);
		try {
			// show() first validates the token in the background; the dialog appears only if that
			// check succeeds.
			mUserCenterManager.show();
		} catch (Throwable e) {
		}
	}
	
	
	/**
	 * 关闭个人中心页面
	 */
	public static void closeUserCenter(){
		if(mUserCenterManager != null && mUserCenterManager.isShowing()){
			mUserCenterManager.cancel();
		}
	}
	
	/**
	 * 在退出应用程序时，请注意追加调用该函数
	 */
	public static void closeHub(){
		if(m_IPayManager != null){
			m_IPayManager.onCloseHub();
		}
	}
	
	/** 商户应用退出时的统计  
	 * @param act 
	 * @param waresId 应用Id
	 */
	public static void appExit(Activity act, String waresId){
		UserActiveReporter manager = new UserActiveReporter();
		// Reports the exit to the statistics reporter before closing the cashier.
		manager.reportActive("3", act, waresId, "");
		//退出时，关闭收银台
		closeHub();
	}
	
	
}
