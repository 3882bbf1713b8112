/*
 * Holds what is collected while binding a card: real-name identity, card number, bank details,
 * credit-card security code and expiry, and phone number. Each private field is reached through
 * its own get/set pair, but mSmsVCode is public and is read or written directly. No setter checks
 * or reformats its input.
 */
package com.baidu.android.pay.data;

import com.baidu.android.pay.model.BankInfo;

import java.io.Serializable;

/**
 * 绑卡实体类，存储实名信息，银行卡信息，个人信息
 */
public class BindFastInfo implements Serializable{

    private static final long serialVersionUID = 1882211445193322417L;
	public static final String BANK_INFO = "bankinfo";
	
	public static final int ID_CARD = 1; // 身份证
	
	/**
	 * Card-type codes for the card being bound; when the type is still undecided, 0 must still be
	 * sent rather than the type being left out.
	 */
	public static final int CARD_TYPE_NUKONOW = 0;	//未定,需要传0
	public static final int CARD_TYPE_CREDIT = 1;	//信用卡
	public static final int CARD_TYPE_DEBIT = 2;	//借记卡
	private String mName; //姓名 
	private String mIdCard; //身份证号
	private String mBankCard; //银行卡
	private BankInfo mBankInfo;
	private String mCvv; //信用卡安全码
	private String mPhone; // 手机号码
	/**
	 * Expiry year and month are kept as two-digit strings and never parsed, so leading zeros such
	 * as "05" are kept.
	 */
	private String mYear; //年 两位
	private String mMonth; //月 两位
	private boolean isBindCard;
	public String mSmsVCode;
	
	public boolean isBindCard() {
		return isBindCard;
	}
	public void setBindCard(boolean isBindCard) {
		this.isBindCard = isBindCard;
	}
	public String getmBankCard() {
		return mBankCard;
	}
	public void setmBankCard(String mBankCard) {
		this.mBankCard = mBankCard;
	}
	public String getmIdCard() {
		return mIdCard;
	}
	public void setmIdCard(String mIdCard) {
		this.mIdCard = mIdCard;
	}
	public BankInfo getmBankInfo() {
		return mBankInfo;
	}
	public void setmBankInfo(BankInfo mBankInfo) {
		this.mBankInfo = mBankInfo;
	}
	public String getmMonth() {
		return mMonth;
	}
	public void setmMonth(String mMonth) {
		this.mMonth = mMonth;
	}
	public String getmYear() {
		return mYear;
	}
	public void setmYear(String mYear) {
		this.mYear = mYear;
	}
	public String getmCvv() {
		return mCvv;
	}
	public void setmCvv(String mCvv) {
		this.mCvv = mCvv;
	}
	public String getmName() {
		return mName;
	}
	public void setmName(String mName) {
		this.mName = mName;
	}
	public String getmPhone() {
		return mPhone;
	}
	public void setmPhone(String mPhone) {
		this.mPhone = mPhone;
	}


}
