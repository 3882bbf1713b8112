package com.pelsanex.plat;

/**
 * 
 * 类描述：支付结果
 * 
 */
public interface PayResult {
	/*
	 * 支付成功
	 */
	int PAY_SUCCESS=1001;
	/*
	 * 支付失败
	 */
	int PAY_FAIL=1002;
	/*
	 * 支付取消
	 */
	int PAY_CANCEL=1003;
	/*
	 * 订单处理中
	 */
	int PAY_HANDLING=1004;
}
