/*
 * Declares result-code constants and the single callback through which a login result, balance,
 * time and signature are delivered.
 */
package com.pelsanex.mpay.ifmgr;

/**
 * 接入方回调接口
 */
public interface ILoginCallback {
	/**
	 * 回调结果码
	 */
	public static final int RETCODE_SUCCESS = 0x8886;
	public static final int RETCODE_FAIL = 0x887;
	public static final int RETCODE_CANCEL = 0x888;

	/**
	 * 接入方回调函数，帐号完成相关操作后，会通过此函数进行相关结果的回调
	 */
	public void onCallBack(int retCode, String balance, long time, String sign);
}
