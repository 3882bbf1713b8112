package com.baidu.android.pay.model;

import java.io.Serializable;

public class DirectPayPostInfo implements Serializable {

	/**
	 * Held as post_info by DirectPayBalance and DirectPayPay.EasyPay. Every field is a string
	 * except recv_type.
	 */
	private static final long serialVersionUID = 6849201402331934157L;
	
	/**
	 * Same values as the NO_PASSWORD constants in CashdeskResponse.User.
	 */
	public static final int NO_PASSWORD_TRUE = 1;		//用户支持免密支付
	public static final int NO_PASSWORD_FALSE = 0;
	
	public String service;				//接口服务名称
	public String buyer_login_name;		//用户名
	public int recv_type;			//服务渠道
	public String reqip;				//请求ip
	public String amount;				//待支付金额
	public String deposit_amount;		//支付金额
	public String buyer_user_id;			//用户id
	public String trans_need_to_pay;	//支付基线
	public String count;				//分宝API
	public String mobile_lock_idt;		//锁号
	public String noise_value;			//站点噪音值
	public String every_order_no;		//流水号
	public String ret_url;		//返回地址
	public String every_amount_tpl;	//支付金额
	public String first_seller_login_name; //登录名
	public String first_seller_user_id;	//用户id
	public String first_sp_id_tpl;	//分宝API
	public String sign;	//rsa防重放检验
	public String pay_type;	//支付类型
	public String mobile_amount;	//短信支付金额
	public String post_noise_value;
}
