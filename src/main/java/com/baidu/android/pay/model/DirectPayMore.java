/*
 * Holds the merchant (Seller) and the transaction list (OrderInfo) of a direct payment. Every
 * amount and count in OrderInfo is a string, so arithmetic needs parsing first; only
 * settlement_type and goods_type are ints. Both nested classes only hold data and have no methods.
 */
package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * 直钱支付more内容
 *
 */
public class DirectPayMore implements Serializable {

	private static final long serialVersionUID = 652071856292315933L;
	public Seller seller;
	public OrderInfo[] trans; // 交易数据
	
	public static class Seller implements Serializable
	{
		private static final long serialVersionUID = -4195325794689864273L;
		public String seller_user_id;
		public String seller_display_name;
		public String seller_login_name;
		public String seller_true_name;
		public String sp_id_tpl;
	}
	
	public static class OrderInfo implements Serializable
	{
		private static final long serialVersionUID = 181229427656835833L;
		
		public String trans_id_tpl;
		public String trans_id_ext;
		public String order_no;
		public String cash_amount;
		public String price_amount;
		public String adjust_amount;
		public String fee_user_id;
		public String fee_amount;
		public String goods_name;
		public String unit_count;
		public String unit_price_amount;
		public String transport_amount;
		public String goods_url;
		public int settlement_type;
		public int goods_type;
		public String adjust_price_amount;
		public String adjust_transport_amount;
		public String ext_time;
		
	}
}
