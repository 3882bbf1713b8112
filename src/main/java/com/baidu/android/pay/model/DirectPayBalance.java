/*
 * The balance option of a direct payment: whether it is supported, balance, order and pending
 * amounts as strings, the post URL and its parameters. balance_pay_status is an int, so "00"
 * arrives as 0.
 */
package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * 直钱支付快捷余额支付内容
 */
public class DirectPayBalance implements Serializable {

	private static final long serialVersionUID = -7327874890500741091L;
	public int status;                //是否支持余额支付，1 支持 0 不支持
	public String balance_amount;     //账户余额
	public String total_amount;       //订单金额
	public String post_url;           //提交地址
	public DirectPayPostInfo post_info;
	public String amount;             //待支付
	public int balance_pay_status;	                //用户是否绑定余额(绑定 1， 不绑 00）
	public int enough;
}
