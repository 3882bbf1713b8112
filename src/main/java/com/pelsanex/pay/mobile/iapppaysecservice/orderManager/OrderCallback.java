package com.pelsanex.pay.mobile.iapppaysecservice.orderManager;

/**
 * 下单结果接口
 *
 */
public interface OrderCallback {

	/**
	 * 下单结果回调
	 * @param object 下单结果数据
	 */
	void onData(Object object);
}
