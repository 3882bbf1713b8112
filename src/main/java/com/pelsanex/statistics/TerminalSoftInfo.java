/*
 * Reports a list of software entries as one JSON object, turning each AppInfo2 in softlist into
 * its own JSON through getJsonArray.
 */
package com.pelsanex.statistics;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalSoftInfo extends BaseInfo {

    private static final long serialVersionUID = -5283700881384348139L;

    public ArrayList<AppInfo2> softlist = new ArrayList<AppInfo2>();
    public int softnum;
    public int datatype;

    public TerminalSoftInfo() {

    }

    @Override
    public JSONObject getJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("msgtype", msgtype);
        json.put("datatype", datatype);
        if (!TextUtils.isEmpty(terminalid)) {
            json.put("terminalid", terminalid);
        }
        // softlist is always written, as an empty array when the list is empty or null. softnum is
        // written only when above zero and is set by callers rather than counted from the list.
        json.put("softlist", getJsonArray());
        if (softnum > 0) {
            json.put("softnum", softnum);
        }
        return json;
    }

    private JSONArray getJsonArray() throws JSONException {
        JSONArray array = new JSONArray();
        if (softlist != null) {
            JSONObject json = null;
            for (AppInfo2 softSchema : softlist) {
                json = softSchema.getJSONObject();
                array.put(json);
            }
        }
        return array;
    }
}
