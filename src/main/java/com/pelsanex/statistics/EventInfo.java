/*
 * Batches cached events into one JSON message. msgtype and terminalid are always written, transseq
 * and waresid when non-empty, and eventnum when above zero. eventlist is written, as an array
 * built from each EventSchema's own JSON, only when the list is non-empty.
 */
package com.pelsanex.statistics;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventInfo extends BaseInfo {

	private static final long serialVersionUID = -6481535691241814478L;

	public ArrayList<EventSchema> eventlist;
	/**
	 * Starts at -1 so an unset count is left out of the JSON.
	 */
	public int eventnum = -1;
	public String transseq;
	public String waresid;

	EventInfo() {

	}

	@Override
	JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("msgtype", msgtype);
		json.put("terminalid", terminalid);
		if (!TextUtils.isEmpty(transseq)) {
			json.put("transseq", transseq);
		}
		if (!TextUtils.isEmpty(waresid)) {
			json.put("waresid", waresid);
		}
		if (eventnum > 0) {
			json.put("eventnum", eventnum);
		}

		if (eventlist != null && !eventlist.isEmpty()) {
			json.put("eventlist", getJsonArray());
		}
		return json;
	}

	JSONArray getJsonArray() throws JSONException {
		JSONArray array = new JSONArray();
		if (eventlist != null) {
			JSONObject json = null;
			for (EventSchema eventSchema : eventlist) {
				json = eventSchema.getJSONObject();
				array.put(json);
			}
		}
		return array;
	}

	/**
	 * Returns the JSON text, or an empty string when building it throws.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(getJSONObject().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

}
