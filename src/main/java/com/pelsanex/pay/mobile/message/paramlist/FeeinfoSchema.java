/*
 * Holds the fee terms of one item, read from JSON by parseJson or set through public fields and
 * setters. parseJson fills only keys that are present and not JSON null and returns this instance,
 * so defaults survive for absent keys: null strings, zero ints, or the type passed to the int
 * constructor. The static getFeeValueByType maps a numeric fee type to one of the string constants
 * declared here.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonObjectParser;
import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品费用相关
 *
 */
public class FeeinfoSchema implements JsonObjectParser<FeeinfoSchema>, Serializable {
	private static final long serialVersionUID = -1060949630977161576L;

	// PARAMERTERS ==========================================:
	/**
	 * 费用id
	 */
	public String FeeID;

	/**
	 * 费用显示url
	 */
	public String FeeUrl;

	/**
	 * 费用显示tip
	 */
	public String FeeTip;

	public int FeeType;

	public int Price;

	public int Count;

	public int Unit;

	// CONTANTS ==============================================:
	public static final String FEE_BAO_ZI_RANG_SHI_CHANG = "包自然时长";
	public static final String FEE_BAO_ZHANG_QI = "包账期";
	public static final String FEE_MAI_DUAN = "买断";
	public static final String FEE_BAO_CI_SHU = "包次数";
	public static final String FEE_BAO_HUO_YUE_SHI_CHANG = "包活跃时长";
	public static final String FEE_AN_CI_MIAN_FEI_SHI_YONG = "按次免费试用";
	public static final String FEE_SHI_CHANG_MIAN_FEI_SHI_YONG = "按时长免费试用";
	public FeeinfoSchema() {
		super();
	}
	
	/**
	 * Sets only FeeType; a later parseJson call overwrites it if the JSON carries a FeeType key.
	 */
	public FeeinfoSchema(int feeType){
		this.FeeType = feeType;
	}

	// UTIL ==================================================:
	/**
	 * 根据费用类型，获得相应字段的些说明
	 */
	public static String getFeeValueByType(int type){
		// Stays null for any type not listed below, so callers must handle a null label; for
		// example type 7 returns null.
		String desc = null;
		switch (type) {
		// Types 3 and 8 fall through to the same label.
		case 3:
		case 8:
			desc = FEE_BAO_ZI_RANG_SHI_CHANG;
			break;
		case 4: 
			desc = FEE_BAO_ZHANG_QI;
			break;
		case 5:
			desc = FEE_MAI_DUAN;
			break;
		case 6:
			desc = FEE_BAO_CI_SHU;
			break;
		// Codes 100 and 101 map to FEE_AN_CI_MIAN_FEI_SHI_YONG and
		// FEE_SHI_CHANG_MIAN_FEI_SHI_YONG.
		case 100:
			desc = FEE_AN_CI_MIAN_FEI_SHI_YONG;
			break;
		case 101:
			desc = FEE_SHI_CHANG_MIAN_FEI_SHI_YONG;
			break;
		default:
			break;
		}
		return desc;
	}

	// GET/SET ===============================================:
	public String getFeeID() {
		return FeeID;
	}

	public void setFeeID(String feeID) {
		FeeID = feeID;
	}

	public String getFeeUrl() {
		return FeeUrl;
	}

	public void setFeeUrl(String feeUrl) {
		FeeUrl = feeUrl;
	}

	public String getFeeTip() {
		return FeeTip;
	}

	public void setFeeTip(String feeTip) {
		FeeTip = feeTip;
	}

	public int getFeeType() {
		return FeeType;
	}

	public void setFeeType(int feeType) {
		FeeType = feeType;
	}

	public int getPrice() {
		return Price;
	}

	public void setPrice(int price) {
		Price = price;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}

	public int getUnit() {
		return Unit;
	}

	public void setUnit(int unit) {
		Unit = unit;
	}

	// PARSE/TOSTRING ========================================:
	@Override
	public FeeinfoSchema parseJson(JSONObject json) throws JSONException, ParseJsonException {
		// A null argument throws ParseJsonException; a value of the wrong type, such as text in
		// Price, throws JSONException from getInt and leaves fields set earlier in this call
		// already updated.
		if (json == null) {
			throw new ParseJsonException("JSONObject is null");
		}
		if (json.isNull("FeeID") == false)
			this.FeeID = json.getString("FeeID");
		if (json.isNull("FeeUrl") == false)
			this.FeeUrl = json.getString("FeeUrl");
		if (json.isNull("FeeTip") == false)
			this.FeeTip = json.getString("FeeTip");
		if (json.isNull("FeeType") == false)
			this.FeeType = json.getInt("FeeType");
		if (json.isNull("Price") == false)
			this.Price = json.getInt("Price");
		if (json.isNull("Count") == false)
			this.Count = json.getInt("Count");
		if (json.isNull("Unit") == false)
			this.Unit = json.getInt("Unit");

		return this;
	}

	@Override
	public String toString() {
		return "FeeID:" + FeeID + " FeeUrl:" + FeeUrl + " FeeTip:" + FeeTip + " FeeType:" + FeeType + " Price:" + Price + " Count:" + Count
				+ " Unit:" + Unit;
	}
}
