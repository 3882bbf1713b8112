/*
 * Builds the request body for command 274, carrying a terminal ID, an app ID and an ACID as
 * optional strings. Callers fill the fields through the setters and then call getJSONObject, which
 * emits only the keys whose values are non-empty.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordAcidRequest extends BaseRequest {
    /**
     * serial version UID
     */
    private static final long serialVersionUID = 3399289380036650365L;
    private String TerminalID;
    private String AppID;
    private String ACID; // 在获取终端需要验证的信息时的ACID

    /**
     * Each new instance starts with the inherited CommandID set to 274.
     */
    public RecordAcidRequest() {
        this.CommandID = 274;
    }

    public String getTerminalID() {
        return TerminalID;
    }

    public void setTerminalID(String terminalID) {
        TerminalID = terminalID;
    }

    public String getAppID() {
        return AppID;
    }

    public void setAppID(String appID) {
        AppID = appID;
    }

    public String getACID() {
        return ACID;
    }

    public void setACID(String aCID) {
        ACID = aCID;
    }

    /**
     * 拼装MessageRequest的JSONObject
     *
     * @return
     * @throws JSONException
     */
    @Override
    public JSONObject getJSONObject() throws JSONException {
        // TextUtils.isEmpty treats null and "" alike, so a field that is unset or blank is left
        // out instead of being sent as an empty string. With all three fields unset, the result is
        // {}.
        JSONObject mJsonObject = new JSONObject();
        if (!TextUtils.isEmpty(TerminalID)) {
            mJsonObject.put("TerminalID", TerminalID);
        }
        if (!TextUtils.isEmpty(AppID)) {
            mJsonObject.put("AppID", AppID);
        }
        if (!TextUtils.isEmpty(ACID)) {
            mJsonObject.put("ACID", ACID);
        }
        return mJsonObject;
    }
}
