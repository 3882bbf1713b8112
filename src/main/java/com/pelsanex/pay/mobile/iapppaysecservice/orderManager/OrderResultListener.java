package com.pelsanex.pay.mobile.iapppaysecservice.orderManager;

/**
 * 支付结果接口
 *
 */
public interface OrderResultListener {
	
	/**
	 * 支付结果回调
	 * @param succeful
	 * @param payID
	 */
	void onResult(boolean succeful, String payID);
}
