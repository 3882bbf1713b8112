/*
 * Describes one account recharge option read from a JSON object. parseJson copies each known key
 * into the matching public field and returns this same instance, so a caller can create, parse and
 * use it in one expression. Keys that are absent or JSON null leave the field at its current
 * value, which for a new object is 0 or null. The getters and setters read and write the same
 * public fields.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonObjectParser;
import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户充值方式
 * 
 *
 */
public class ChargetypeSchema implements
		JsonObjectParser<ChargetypeSchema>, Serializable {
	private static final long serialVersionUID = 4651852573320459973L;

	/**
	 * 充值方式id
	 */
	public int PayAccount;

	/**
	 * 充值方式说明
	 */
	public String PayAccountDesc;

	public String FeeRate;

	/**
	 * 充值金额上限
	 */
	public int upperlimit;

	/**
	 * 充值金额下限
	 */
	public int lowerlimit;
	
	/**
	 * 充值方式信息
	 */
	public String payAccountInfo;

	@Override
	public ChargetypeSchema parseJson(JSONObject json) throws JSONException,
			ParseJsonException {
		// A null object is reported as ParseJsonException before any field is touched.
		if (json == null) {
			throw new ParseJsonException("JSONObject is null");
		}
		// isNull is true for a missing key and for an explicit null, so either case keeps the old
		// value; getInt throws JSONException if the value cannot be read as an int, after earlier
		// fields are already set.
		if (json.isNull("PayAccount") == false)
			this.PayAccount = json.getInt("PayAccount");
		if (json.isNull("PayAccountDesc") == false)
			this.PayAccountDesc = json.getString("PayAccountDesc");
		if (json.isNull("FeeRate") == false)
			this.FeeRate = json.getString("FeeRate");
		if (json.isNull("upperlimit") == false)
			this.upperlimit = json.getInt("upperlimit");
		if (json.isNull("lowerlimit") == false)
			this.lowerlimit = json.getInt("lowerlimit");
		if (json.isNull("payAccountInfo") == false)
			this.payAccountInfo = json.getString("payAccountInfo");
		return this;
	}

	public String toString() {
		return "PayAccount:" + PayAccount + " PayAccountDesc:"
				+ PayAccountDesc + " FeeRate:" + FeeRate + " upperlimit:"
				+ upperlimit + " lowerlimit:" + lowerlimit;
	}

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

	public String getFeeRate() {
		return FeeRate;
	}

	public void setFeeRate(String feeRate) {
		FeeRate = feeRate;
	}

	public int getUpperlimit() {
		return upperlimit;
	}

	public void setUpperlimit(int upperlimit) {
		this.upperlimit = upperlimit;
	}

	public int getLowerlimit() {
		return lowerlimit;
	}

	public void setLowerlimit(int lowerlimit) {
		this.lowerlimit = lowerlimit;
	}
}
