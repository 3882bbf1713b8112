package com.baidu.android.pay.model;

/**
 * 充值卡、游戏点卡、短信支付的下单结果
 */
public class NoBankPayResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	public NoBankPayResult content;
}
