package com.pelsanex.mpay.ifmgr;

/**
 * 接入方回调接口
 */
public interface LoginSuccessCallback {
	/**
	 * 登录成功回调，通过SDKApi.setLoginSuccessCallBack(LoginSuccessCallback callback)设置
	 * 
	 * @param message
	 *            回调信息
	 */
	public void onCallBack(int message);

}
