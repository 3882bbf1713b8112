package com.pelsanex.mpay.ifmgr;

/**
 * 接入方回调接口
 */
public interface IAccountCallback {
	/**
	 * 回调结果码
	 */
	int RETCODE_SUCCESS = 0x8886;
	/**
	 * Success is 0x8886 while fail and cancel are 0x887 and 0x888, so compare against these
	 * constants and never against ranges.
	 */
	int RETCODE_FAIL = 0x887;
	int RETCODE_CANCEL = 0x888;


	/**
	 * 接入方回调函数，帐号完成相关操作后，会通过此函数进行相关结果的回调
	 * @param retCode  回调结果码
	 * @param retMsg  描述信息
	 * @param balance 余额
	 * @param sign   签名
	 */
	public void onCallBack(int retCode, String retMsg, long balance, String sign);
}
