package com.pelsanex.mpay.ifmgr;

/**
 * 接入方回调接口
 * 
 */
public interface ILoginCallbackEx{
	/**
	 * 回调结果码
	 */
	public static final int RETCODE_SUCCESS = 0x8886;// 回调成功的标识码
	/**
	 * The success code has a different digit count from fail and cancel, so ordering or range
	 * checks on these codes do not hold.
	 */
	public static final int RETCODE_FAIL = 0x887;// 回调失败的标识码
	public static final int RETCODE_CANCEL = 0x888;// 回调取消的标识码
	
	/**
	 * 接入方回调函数，帐号完成相关操作后，会通过此函数进行相关结果的回调
	 * 
	 * @param nRetCode
	 *            回调结果码
	 * @param openId
	 *            成功时的openId
	 * @param time
	 *            时间
	 * @param sign
	 *            签名
	 * @param token
	 *           成功时的access_token
	 */

	public void onCallBack(int nRetCode, String openId, String time, String sign, String token);

	
}
