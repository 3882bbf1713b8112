/*
 * A mutable data holder whose fields are all strings, set and read only through matching getters
 * and setters, with no parsing or validation.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.hanxin;

/**
 * Has no equals, hashCode or toString overrides, so instances compare by identity and print in the
 * default Object form.
 */
public class UnionPayInfo {
	
	/**
	 * Every field starts as null and stays null until its setter is called, since no defaults are
	 * assigned.
	 */
	private String merchantId;//商户代码
	private String merchantOrderId;//商户订单号
	private String merchantOrderTime;// 商户订单时间
	private String cupsQid;			// 交易流水号
	private String cupsTraceNum;	// 银联系统跟踪号
	private String cupsTraceTime;	// 银联系统跟踪时间
	private String cupsRespCode;	// 银联系统返回码
	private String respCode;	// 错误代码
	private String respDesc;	// 错误描述
	
	
	private String merchantName;//商户名字
	private String merchantOrderDesc;//订单描述
	private String transTimeout;//交易超时时间
	private String backEndUrl;//后台通知地址

	
	/**
	 * The settlement amount and conversion rate are stored as text, so callers must parse them
	 * before doing arithmetic and must handle null or malformed values themselves.
	 */
	private String settleDate;//清算日期
	private String settleAmount;//清算金额
	private String settleCurrency;//清算币种
	private String conversionRate;//汇率值
	

	
	public String getMerchantId() {
		return merchantId;
	}
	/**
	 * Each setter stores the given reference as is, including null or empty strings, and may be
	 * called repeatedly, with the last value kept.
	 */
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public String getMerchantOrderId() {
		return merchantOrderId;
	}
	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}
	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}
	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}
	public String getCupsQid() {
		return cupsQid;
	}
	public void setCupsQid(String cupsQid) {
		this.cupsQid = cupsQid;
	}
	public String getCupsTraceNum() {
		return cupsTraceNum;
	}
	public void setCupsTraceNum(String cupsTraceNum) {
		this.cupsTraceNum = cupsTraceNum;
	}
	public String getCupsTraceTime() {
		return cupsTraceTime;
	}
	public void setCupsTraceTime(String cupsTraceTime) {
		this.cupsTraceTime = cupsTraceTime;
	}
	public String getCupsRespCode() {
		return cupsRespCode;
	}
	public void setCupsRespCode(String cupsRespCode) {
		this.cupsRespCode = cupsRespCode;
	}
	public String getRespCode() {
		return respCode;
	}
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
	public String getRespDesc() {
		return respDesc;
	}
	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public String getMerchantOrderDesc() {
		return merchantOrderDesc;
	}
	public void setMerchantOrderDesc(String merchantOrderDesc) {
		this.merchantOrderDesc = merchantOrderDesc;
	}
	public String getTransTimeout() {
		return transTimeout;
	}
	public void setTransTimeout(String transtimeout) {
		this.transTimeout = transtimeout;
	}
	public String getBackEndUrl() {
		return backEndUrl;
	}
	public void setBackEndUrl(String backEndUrl) {
		this.backEndUrl = backEndUrl;
	}
	
	
	public String getSettleDate() {
		return settleDate;
	}
	public void setSettleDate(String settleDate) {
		this.settleDate = settleDate;
	}
	public String getSettleAmount() {
		return settleAmount;
	}
	public void setSettleAmount(String setlAmt) {
		this.settleAmount = setlAmt;
	}
	public String getSettleCurrency() {
		return settleCurrency;
	}
	public void setSettleCurrency(String setlCurrency) {
		this.settleCurrency = setlCurrency;
	}
	public String getConversionRate() {
		return conversionRate;
	}
	public void setConversionRate(String converRate) {
		this.conversionRate = converRate;
	}
	
	

}
