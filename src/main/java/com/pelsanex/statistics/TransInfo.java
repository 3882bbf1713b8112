/*
 * Describes one payment transaction as a statistics JSON object. Like AppInfo, it takes the device
 * id, channel and local IP from the MyApplication singleton instead of its own udid, dkchannelid
 * and ip fields, and writes other values only when set.
 */
package com.pelsanex.statistics;

import android.text.TextUtils;

import com.pelsanex.plat.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class TransInfo extends BaseInfo {

	private static final long serialVersionUID = 1434877269466955830L;

	public String transseq;
	public String appuseseq;
	public String waresid;
	public String begtime;
	public String transtime;
	/**
	 * localauth, authtype and money start at -1 so that 0 is a real value, and they are written
	 * whenever above -1. chargepoint, paytype and feetype default to 0 and are written only when
	 * above 0, so for them 0 means unset.
	 */
	public int localauth = -1;
	public String result;
	public String cltversion;
	public String clttype;
	// 鉴权类型
	public int authtype = -1;
	public String transid;
	public String imsi;
	public String nettype;
	public int money = -1;
	public String channelid;
	public int chargepoint;
	public int paytype;
	public int feetype;
	public String udid;
	public String dkchannelid;
	public String ip;
	public String changre;

	public TransInfo() {

	}

	@Override
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("msgtype", msgtype);
		// paykubi is always present and always an empty string.
		json.put("paykubi", "");
		if (!TextUtils.isEmpty(MyApplication.getInstance().mDKudid)) {
			json.put("udid", MyApplication.getInstance().mDKudid);
		}
		if (!TextUtils.isEmpty(MyApplication.getInstance().mDKchannelid)) {
			json.put("dkchannelid", MyApplication.getInstance().mDKchannelid);
		}
		if (!TextUtils.isEmpty(MyApplication.getInstance().mIp)) {
			json.put("localip", MyApplication.getInstance().mIp);
		}
		if (!TextUtils.isEmpty(changre)) {
			json.put("changre", changre);
		}

		if (!TextUtils.isEmpty(terminalid)) {
			json.put("terminalid", terminalid);
		}
		if (!TextUtils.isEmpty(waresid)) {
			json.put("waresid", waresid);
		}
		if (!TextUtils.isEmpty(transseq)) {
			json.put("transseq", transseq);
		}
		if (!TextUtils.isEmpty(appuseseq)) {
			json.put("appuseseq", appuseseq);
		}
		if (!TextUtils.isEmpty(begtime)) {
			json.put("begtime", begtime);
		}
		if (!TextUtils.isEmpty(transtime)) {
			json.put("transtime", transtime);
		}
		if (!TextUtils.isEmpty(result)) {
			json.put("result", result);
		}
		if (!TextUtils.isEmpty(cltversion)) {
			json.put("cltversion", cltversion);
		}
		if (!TextUtils.isEmpty(clttype)) {
			json.put("clttype", clttype);
		}
		if (authtype > -1) {
			json.put("authtype", authtype);
		}
		if (!TextUtils.isEmpty(transid)) {
			json.put("transid", transid);
		}
		if (!TextUtils.isEmpty(imsi)) {
			json.put("imsi", imsi);
		}
		if (!TextUtils.isEmpty(nettype)) {
			json.put("nettype", nettype);
		}

		// For example, a money value of 0 is sent as 0, while the default -1 leaves the key out.
		if (money > -1) {
			json.put("money", money);
		}

		if (!TextUtils.isEmpty(channelid)) {
			json.put("channelid", channelid);

		}
		if (chargepoint > 0) {
			json.put("chargepoint", chargepoint);
		}

		if (localauth > -1) {
			json.put("localauth", localauth);
		}

		// A paytype of 0 therefore looks the same in the output as an unset one.
		if (paytype > 0) {
			json.put("paytype", paytype);
		}

		if (feetype > 0) {
			json.put("feetype", feetype);
		}

		return json;
	}
}
