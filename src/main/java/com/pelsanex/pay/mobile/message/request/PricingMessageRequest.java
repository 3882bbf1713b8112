/*
 * Builds the body of the pricing request, command 0x0102. It covers a ware and charge point with
 * quantity, price, order ID, app signature, cache count, ACID, IMSI, notify URL and a private
 * value. The fields are private and are reached through the setters or the ten-argument
 * constructor. getJSONObject mixes rules: some values are always written and others only when
 * non-empty. WaresID is checked with TextUtils and the rest with StringUtils.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计费请求
 */
public class PricingMessageRequest extends BaseRequest {

	private static final long serialVersionUID = -5581516243355675245L;

	private String WaresID;
	private int ChargePoint;
	private int Quantity;
	private int Price;
	private String CPOrderID;
	private String AppSign;
	private int CacheAuthTimes;
	/**
	 * ACID starts as "" rather than null, and getJSONObject writes it without a check, so the key
	 * is present even when no ACID was set.
	 */
	private String ACID = "";
	private String IMSI;
	private String NotifyUrl;
	private String CpPrivate;
	
	public String getWaresID() {
		return WaresID;
	}

	public void setWaresID(String waresID) {
		WaresID = waresID;
	}

	public int getChargePoint() {
		return ChargePoint;
	}

	public void setChargePoint(int chargePoint) {
		ChargePoint = chargePoint;
	}

	public int getQuantity() {
		return Quantity;
	}

	public void setQuantity(int quantity) {
		Quantity = quantity;
	}

	/**
	 * @return the price
	 */
	public int getPrice() {
		return Price;
	}

	/**
	 * @param price the price to set
	 */
	public void setPrice(int price) {
		Price = price;
	}

	public String getCPOrderID() {
		return CPOrderID;
	}

	public void setCPOrderID(String cPOrderID) {
		CPOrderID = cPOrderID;
	}

	public String getAppSign() {
		return AppSign;
	}

	public void setAppSign(String appSign) {
		AppSign = appSign;
	}

	public int getCacheAuthTimes() {
		return CacheAuthTimes;
	}

	public void setCacheAuthTimes(int cacheAuthTimes) {
		CacheAuthTimes = cacheAuthTimes;
	}

	public PricingMessageRequest() {
		super();

		CommandID = 0x0102;
	}

	

	public String getACID() {
		return ACID;
	}

	public void setACID(String aCID) {
		ACID = aCID;
	}

	public String getIMSI() {
		return IMSI;
	}

	public void setIMSI(String iMSI) {
		IMSI = iMSI;
	}
	public String getNotifyUrl() {
		return NotifyUrl;
	}
	public void setNotifyUrl(String NotifyUrl){
	  this.NotifyUrl = NotifyUrl;
	}
	
	/**
	 * @return the cpPrivate
	 */
	public String getCpPrivate() {
		return CpPrivate;
	}

	/**
	 * @param cpPrivate the cpPrivate to set
	 */
	public void setCpPrivate(String cpPrivate) {
		CpPrivate = cpPrivate;
	}

	/**
	 * @param waresID
	 * @param chargePoint
	 * @param quantity
	 * @param exOrderId
	 * @param aCID
	 * @param iMSI
	 */
	public PricingMessageRequest(String waresID, int chargePoint, int quantity,int price,
			String exOrderId, String appSign,int CacheAuthTimes, int KeyFlag, String aCID, String iMSI) {
		// NotifyUrl is not a constructor argument; it stays null, and so is left out of the body,
		// unless setNotifyUrl is called.
		super();
		CommandID = 0x0102;
		WaresID = waresID;
		ChargePoint = chargePoint;
		Quantity = quantity;
		Price = price;
		CPOrderID = exOrderId;
		AppSign = appSign;
		this.CacheAuthTimes = CacheAuthTimes;
		ACID = aCID;
		IMSI = iMSI;
		CpPrivate = CpPrivate;
	}
	
	public JSONObject getJSONObject() throws JSONException{
		JSONObject jsonObj = new JSONObject();
		if(!TextUtils.isEmpty(WaresID)){
			jsonObj.put("WaresID", WaresID);
		}
		// ChargePoint, Quantity and Price are always written, so unset values are sent as 0.
		jsonObj.put("ChargePoint", ChargePoint);
		jsonObj.put("Quantity", Quantity);
		jsonObj.put("Price", Price);
		
		// CPOrderID is written with no emptiness check, unlike AppSign below, so an empty order ID
		// is sent as "".
		jsonObj.put("CPOrderID", CPOrderID);
		if(!StringUtils.isEmpty(AppSign)) {
			jsonObj.put("AppSign", AppSign);
		}
		jsonObj.put("CacheAuthTimes", CacheAuthTimes);
		
		jsonObj.put("ACID", ACID);
		
		// IMSI, NotifyUrl and CpPrivate are optional keys, present only when the helper reports
		// the string non-empty.
		if(!StringUtils.isEmpty(IMSI)) {
			jsonObj.put("IMSI", IMSI);
		}
		
		if(!StringUtils.isEmpty(NotifyUrl)) {
			jsonObj.put("NotifyUrl", NotifyUrl);
		}
		
		if(!StringUtils.isEmpty(CpPrivate)) {
			jsonObj.put("CpPrivate", CpPrivate);
		}
		
		return jsonObj;
	}
}
