/*
 * Common base for statistics records: each carries a message type, one of the MSGTYPE constants 0
 * to 4, and a terminal id, and each subclass builds its own JSON from them.
 */
package com.pelsanex.statistics;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseInfo implements Serializable {

    private static final long serialVersionUID = 3778360160222352420L;
    public int msgtype;
    public String terminalid;

    public static final int MSGTYPE_TERMIAL_HARD = 0;
    public static final int MSGTYPE_TERMIAL_SOFT = 1;
    public static final int MSGTYPE_APP = 2;
    public static final int MSGTYPE_TRANS = 3;
    public static final int MSGTYPE_EVENT = 4;

    abstract JSONObject getJSONObject() throws JSONException;

}
