/*
 * Wraps a BalancePayResult under ret and msg; toString calls content.toString directly, so content
 * must be set before printing.
 */
package com.baidu.android.pay.model;

/**
 * 余额支付结果
 */
public class BalancePayResponse extends BaseResponse{

	private static final long serialVersionUID = 7324694335209779012L;

	public BalancePayResult content;
	
	@Override
	public String toString() {
		return "ResponseResult [ret=" + ret + ", msg=" + msg + ", content="
				+ content.toString() + "]";
	}
}
