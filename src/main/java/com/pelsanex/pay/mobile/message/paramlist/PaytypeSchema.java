/*
 * Describes one payment option and holds static lists of the payment codes treated as supported.
 * parseJson copies known keys into the public fields and returns this instance; absent or null
 * keys keep the field defaults, so Discount stays 100, IfSplit 1 and IfPrimary 0 unless the JSON
 * sends them. isAliablePaytype and isAliableChargetype check a code against ALL_PAY_ACCOUNT_ARRAY
 * and ALL_CHARGE_ACCOUNT_ARRAY, and createPaytypeSchema builds the entry whose code is
 * PAY_ACCOUNT_MORE.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonObjectParser;
import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式
 *
 */
public class PaytypeSchema implements JsonObjectParser<PaytypeSchema>, Serializable {
	private static final long serialVersionUID = -7657037072264915294L;

	/**
	 * 充值方式id
	 */
	public int PayAccount;

	/**
	 * 充值方式说明
	 */
	public String PayAccountDesc;

	/**
	 * 充值折扣，100为不打折
	 */
	public int Discount = 100;

	/**
	 * 折扣金额
	 */
	public int Amount;
	
	/**
	 * 折扣百分比
	 */
	public float ChargeDiscount;

	/**
	 * 是否是支持先下单
	 */
	public int IfSplit = 1;
	
	/**
	 * 是否是首选支付方式
	 */
	public int IfPrimary = 0;

	/**
	 * 充值方式信息
	 */
	public String PayAccountInfo;
	/**
	 * Payment codes; the membership checks below compare them against PayAccount values as read by
	 * parseJson.
	 */
	public static final int PAY_ACCOUNT_ALIPAY = 1;
	// MOCARD == 神州协议支付
	public static final int PAY_ACCOUNT_SHENZHOUFU = 2;
	// 应用充值
	public static final int PAY_ACCOUNT_YINGYONGDOU = 7;
	// 点卡充值
	public static final int PAY_ACCOUNT_DIANKA = 8;
	// 快钱快捷充值
	public static final int Pay_ACCOUNT_FAST_DEPOSTPAY = 17;
	// 支付宝无线
	public static final int PAY_ACCOUNT_ALIPAY_WAP = 24;
	// 快钱快捷支付
	public static final int Pay_ACCOUNT_FAST_XINYONGPAY = 18;
	// 话费充值
	public static final int PAY_ACCOUNT_HUAFEI_V2 = 19;
	// 余额支付
	public static final int PAY_ACCOUNT_BFB_YUE_V2 = 23;
	// 银联快捷
	public static final int PAY_ACCOUNT_YINLIAN = 25;
	// 财付通客户端
	public static final int PAY_ACCOUNT_CAIFUTONG_CLIENT = 9;
	/**
	 * Code 0 is used by createPaytypeSchema; it is also the value PayAccount keeps when the JSON
	 * has no PayAccount key, so a parsed entry without that key looks like this entry.
	 */
	public static final int PAY_ACCOUNT_MORE = 0;
	
	// 可支持的支付方式数组
	public static final int[] ALL_PAY_ACCOUNT_ARRAY = {
	/** 支付宝 */
	PaytypeSchema.PAY_ACCOUNT_ALIPAY,
	/** 神州协议 */
	PaytypeSchema.PAY_ACCOUNT_SHENZHOUFU,
	/** 应用充值接口 */
	PaytypeSchema.PAY_ACCOUNT_YINGYONGDOU,
	/** 点卡充值 */
	PaytypeSchema.PAY_ACCOUNT_DIANKA,
	/** 银联快捷支付接口 */
    PAY_ACCOUNT_YINLIAN,
	/** 财付通客户端 */
    PaytypeSchema.PAY_ACCOUNT_CAIFUTONG_CLIENT,
	/** 快钱快捷 */
	PaytypeSchema.Pay_ACCOUNT_FAST_DEPOSTPAY,
	/** 快钱信用卡快捷 */
	PaytypeSchema.Pay_ACCOUNT_FAST_XINYONGPAY,
};
	
	// 可支持的充值方式数组
	public static final int[] ALL_CHARGE_ACCOUNT_ARRAY = {
		/** 支付宝 */
		PaytypeSchema.PAY_ACCOUNT_ALIPAY,
		/** 神州协议 */
		PaytypeSchema.PAY_ACCOUNT_SHENZHOUFU,
		/** 点卡充值 */
		PaytypeSchema.PAY_ACCOUNT_DIANKA,
		/** 银联快捷支付接口 */
	    PAY_ACCOUNT_YINLIAN,
		/** 财付通客户端 */
	    PaytypeSchema.PAY_ACCOUNT_CAIFUTONG_CLIENT,
		/** 快钱快捷 */
		PaytypeSchema.Pay_ACCOUNT_FAST_DEPOSTPAY,
		/** 快钱信用卡快捷 */
		PaytypeSchema.Pay_ACCOUNT_FAST_XINYONGPAY,
		/** 充值 话费 单独支付方式 */
		PaytypeSchema.PAY_ACCOUNT_HUAFEI_V2, 
		/** 余额支付 */
		PaytypeSchema.PAY_ACCOUNT_BFB_YUE_V2};


	public int getPayAccount() {
		return PayAccount;
	}

	public void setPayAccount(int payAccount) {
		PayAccount = payAccount;
	}

	public String getPayAccountDesc() {
		return PayAccountDesc;
	}

	public void setPayAccountDesc(String payAccountDesc) {
		PayAccountDesc = payAccountDesc;
	}

	public int getDiscount() {
		return Discount;
	}

	public void setDiscount(int discount) {
		Discount = discount;
	}

	public int getAmount() {
		return Amount;
	}

	public void setAmount(int amount) {
		Amount = amount;
	}

	public int getIfSplit() {
		return IfSplit;
	}

	public void setIfSplit(int ifSplit) {
		IfSplit = ifSplit;
	}
	
	public int getIfPrimary() {
		return IfPrimary;
	}

	public void setIfPrimary(int ifPrimary) {
		IfPrimary = ifPrimary;
	}

	@Override
	public PaytypeSchema parseJson(JSONObject json) throws JSONException, ParseJsonException {
		if (json == null) {
			throw new ParseJsonException("JSONObject is null");
		}
		// Each key is read only when present and not JSON null; getInt throws JSONException for a
		// non-numeric value, leaving fields set earlier in this call already changed.
		if (json.isNull("PayAccount") == false)
			this.PayAccount = json.getInt("PayAccount");
		if (json.isNull("PayAccountDesc") == false)
			this.PayAccountDesc = json.getString("PayAccountDesc");
		if (json.isNull("Amount") == false)
			this.Amount = json.getInt("Amount");
		if(json.isNull("Discount") == false)
			this.Discount = json.getInt("Discount");
		if (json.isNull("IfSplit") == false)
			this.IfSplit = json.getInt("IfSplit");
		if (json.isNull("IfPrimary") == false) {
			this.IfPrimary = json.getInt("IfPrimary");
		}
		if (json.isNull("PayAccountInfo") == false) {
			this.PayAccountInfo = json.getString("PayAccountInfo");
		}
		return this;
	}

	public String toString() {
		return " PayAccount:" + PayAccount + " PayAccountDesc:" + PayAccountDesc + " Amount:" + Amount + " Discount:" + Discount
				+ " IfSplit:" + IfSplit + " IfPrimary:" + IfPrimary;
	}

	public static boolean isAliablePaytype(int paytype) {
		boolean rs = false;
		// Linear scan over the eight codes in the pay list. Example: 25 is found and returns true,
		// while 24 (PAY_ACCOUNT_ALIPAY_WAP) is not in the array and returns false.
		for(int i=0; i<ALL_PAY_ACCOUNT_ARRAY.length; i++){
			int itemPaytype = ALL_PAY_ACCOUNT_ARRAY[i];
			if(itemPaytype == paytype){
				rs = true;
				break;	
			}
		}
		return rs;
	}
	
	public static boolean isAliableChargetype(int paytype) {
		boolean rs = false;
		// Same scan over the nine charge codes; this list leaves out 7 and adds 19 and 23, so 7 is
		// a valid pay type but not a charge type.
		for(int i=0; i<ALL_CHARGE_ACCOUNT_ARRAY.length; i++){
			int itemPaytype = ALL_CHARGE_ACCOUNT_ARRAY[i];
			if(itemPaytype == paytype){
				rs = true;
				break;	
			}
		}
		return rs;
	}
	
	/**
	 * 用于生成更多
	 */
	public static PaytypeSchema createPaytypeSchema(){
		PaytypeSchema mSchema = new PaytypeSchema();
		mSchema.PayAccount = PaytypeSchema.PAY_ACCOUNT_MORE;
		// Discount is already 100 by its initializer; assigning it here keeps this entry
		// undiscounted regardless of the field default.
		mSchema.Discount = 100;
		return mSchema;
	}
}
