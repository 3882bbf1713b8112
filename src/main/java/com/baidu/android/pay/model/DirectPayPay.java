package com.baidu.android.pay.model;

import com.baidu.android.pay.model.CashdeskResponse.NoBankMode;

import java.io.Serializable;

/**
 * pay内容
 */
public class DirectPayPay implements Serializable {
	private static final long serialVersionUID = -3830277262729340098L;
	public EasyPay easypay; //快捷
	/**
	 * These reuse the cashier NoBankMode, so call init on each before reading selections.
	 */
	public NoBankMode pcard; //充值卡
	public NoBankMode yxcard; //游戏充值卡
	public NoBankMode nobanksms; //短信
	public DirectPayBalance balance; //余额
	
	public  static class EasyPay implements Serializable {
		private static final long serialVersionUID = 9204307108365142343L;
		public int status; //是否支持快捷支付，1 支持 0 不支持
		public String amount; // 需要支付的金额
		public String total_amount; // 总金额
		public int no_bind_bank;//	新增无卡用户标识,0：有卡可用 1：无卡可用
		public String post_url; // 提交地址
		/**
		 * Entries are model.BondCard, not the CashdeskResponse nested type, so
		 * account_no_head_tail is present.
		 */
		public BondCard[] bind_card_arr; // 如果绑定了银行卡 + 默认银行卡index
		public DirectPayPostInfo post_info; // 各个参数
	}
}
