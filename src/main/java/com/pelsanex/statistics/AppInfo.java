/*
 * Describes one app-use record, converts it to the JSON sent for statistics, and reads a few
 * fields back from a server reply. getJSONObject always writes msgtype, type, optime and version,
 * and adds the device id, channel and local IP from the MyApplication singleton. It includes every
 * other value only when that value is set. parseJson copies msgtype, appuseseq and begtime from a
 * response into this object.
 */
package com.pelsanex.statistics;

import android.text.TextUtils;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.plat.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo extends BaseInfo {

    private static final long serialVersionUID = 3697100279318087981L;

    public String type;
    public String optime;
    public String version;
    public String udid;
    public String dkchannelid;
    public String ip;

    public String appuseseq; // 启动流水号，json返回
    public int usetime; // 使用时间
    public String waresid; // 商品ID
    public String begtime;
    public String appversion;
    public String channelid;
    public String appuserid;
    public String nettype;
    public String basestationid;
    public String wifiid;
    public String imsi;

    public AppInfo() {

    }

    @Override
    public JSONObject getJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("msgtype", msgtype);
        json.put("type", type);
        json.put("optime", optime);
        json.put("version", version);

        // These three keys take their values from MyApplication rather than from this object's
        // udid, dkchannelid and ip fields, and are skipped when the shared value is null or empty.
        if (!TextUtils.isEmpty(MyApplication.getInstance().mDKudid)) {
            json.put("udid", MyApplication.getInstance().mDKudid);
        }
        if (!TextUtils.isEmpty(MyApplication.getInstance().mDKchannelid)) {
            json.put("dkchannelid", MyApplication.getInstance().mDKchannelid);
        }
        if (!TextUtils.isEmpty(MyApplication.getInstance().mIp)) {
            json.put("localip", MyApplication.getInstance().mIp);
        }

        if (!TextUtils.isEmpty(terminalid)) {
            json.put("terminalid", terminalid);
        }

        if (!TextUtils.isEmpty(appuseseq)) {
            json.put("appuseseq", appuseseq);
        }
        if (!TextUtils.isEmpty(waresid)) {
            json.put("waresid", waresid);
        }
        if (!TextUtils.isEmpty(begtime)) {
            json.put("begtime", begtime);
        }
        // Zero or negative usetime is treated as unset and omitted, just as string fields are
        // omitted when null or empty.
        if (usetime > 0) {
            json.put("usetime", usetime);
        }
        if (!TextUtils.isEmpty(appversion)) {
            json.put("appversion", appversion);
        }
        if (!TextUtils.isEmpty(channelid)) {
            json.put("channelid", channelid);
        }
        if (!TextUtils.isEmpty(appuserid)) {
            json.put("appuserid", appuserid);
        }

        if (!TextUtils.isEmpty(nettype)) {
            json.put("nettype", nettype);

        }

        if (!TextUtils.isEmpty(basestationid)) {
            json.put("basestationid", basestationid);

        }

        if (!TextUtils.isEmpty(wifiid)) {
            json.put("wifiid", wifiid);
        }

        if (!TextUtils.isEmpty(imsi)) {
            json.put("imsi", imsi);
        }

        return json;
    }

    /**
     * Fields change only for keys that are present and non-null, so a reply without begtime keeps
     * the current value. Malformed JSON is logged, and any fields assigned before the error stay
     * assigned.
     */
    public void parseJson(String aJsonStr) {
        try {
            JSONObject json = new JSONObject(aJsonStr);
            if (!json.isNull("msgtype")) {
                msgtype = json.getInt("msgtype");
            }
            if (!json.isNull("appuseseq")) {
                appuseseq = json.getString("appuseseq");
            }
            if (!json.isNull("begtime")) {
                begtime = json.getString("begtime");
            }

        } catch (JSONException e) {
            Logger.e(e.toString());
        }
    }
}
