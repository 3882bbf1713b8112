package com.pelsanex.mpay.ifmgr;

/**
 * 接入方回调接口
 */
public interface IPayResultCallback {

	/**
	 * 接入方回调函数，用户支付后，会通过此函数进行相关结果的回调
	 * 
	 * @param resultCode  支付结果码
	 * @param resultInfo  支付结果描述信息
	 * @param resultData  补充支付信息
	 */

	public void onPayResult(int resultCode, String resultInfo, String resultData);
}
