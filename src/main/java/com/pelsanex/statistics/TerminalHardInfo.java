/*
 * Describes the device's hardware and identifiers as one statistics JSON object: IMEI, MAC, model,
 * OS version, screen resolution, memory sizes, CPU, SIM number and Android id. Only msgtype is
 * always written. Each string is added when non-empty and each size when above zero, so unset
 * values are left out rather than sent as blanks.
 */
package com.pelsanex.statistics;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalHardInfo extends BaseInfo {

    private static final long serialVersionUID = 8007925009273274779L;
    public String imei;

    public String macid;

    public String model;
    public String osversion;
    public String resolution;
    public int romsize;
    public int ramsize;
    public String cpuinfo;
    public String simcardnum;
    public String androidid;

    public TerminalHardInfo() {

    }

    @Override
    public JSONObject getJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("msgtype", msgtype);
        if (!TextUtils.isEmpty(terminalid)) {
            json.put("terminalid", terminalid);
        }
        if (!TextUtils.isEmpty(imei)) {
            json.put("imei", imei);
        }
        if (!TextUtils.isEmpty(macid)) {
            json.put("macid", macid);
        }
        if (!TextUtils.isEmpty(model)) {
            json.put("model", model);
        }
        if (!TextUtils.isEmpty(osversion)) {
            json.put("osversion", osversion);
        }
        if (!TextUtils.isEmpty(resolution)) {
            json.put("resolution", resolution);
        }
        // romsize and ramsize default to 0, which therefore means unknown and is never sent.
        if (romsize > 0) {
            json.put("romsize", romsize);
        }
        if (ramsize > 0) {
            json.put("ramsize", ramsize);
        }

        if (!TextUtils.isEmpty(cpuinfo)) {
            json.put("cpuinfo", cpuinfo);

        }
        if (!TextUtils.isEmpty(simcardnum)) {
            json.put("simcardnum", simcardnum);

        }
        if (!TextUtils.isEmpty(androidid)) {
            json.put("androidid", androidid);

        }
        return json;
    }

}
