/*
 * One event entry in an upload batch: event code, time, count and optional extra info, turned into
 * JSON by getJSONObject. optime holds epoch milliseconds as text and is formatted into a readable
 * timestamp on output. optime and eventInfo are left out of the JSON when null. The constants name
 * the numeric event codes.
 */
package com.pelsanex.statistics;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

public class EventSchema {
	public int eventId;
	public String optime;
	/**
	 * Set to 1 for each cached entry by EventReporter2.uploadCachedEvents.
	 */
	public int count;
	public String eventInfo = null;
	
	public static final int EVENT_1101 = 1101;
	public static final int EVENT_1104 = 1104;
	public static final int EVENT_1201 = 1201;
	public static final int EVENT_1204 = 1204;
	public static final int EVENT_1205 = 1205;
	public static final int EVENT_1207 = 1207;
	public static final int EVENT_1301 = 1301;
	public static final int EVENT_1302 = 1302;
	public static final int EVENT_1401 = 1401;
	public static final int EVENT_1404 = 1404;
	public static final int EVENT_2301 = 2301;
	public static final int EVENT_2302 = 2302;
	public static final int EVENT_1801 = 1801;
	public static final int EVENT_1901 = 1901;
	public static final int EVENT_2101 = 2101;
	/**
	 * Has the same value as EVENT_2101, so events recorded under either name give the same
	 * eventid.
	 */
	public static final int EVENT_2101_ALT = 2101;
	public static final int EVENT_2102 = 2102;
	public static final int EVENT_2401 = 2401;
	public static final int EVENT_2402 = 2402;
	public static final int EVENT_2403 = 2403;
	public static final int EVENT_2501 = 2501;
	public static final int EVENT_2502 = 2502;
	public static final int EVENT_2503 = 2503;
	public static final int EVENT_2504 = 2504;
	public static final int EVENT_2505 = 2505;
	public static final int EVENT_2601 = 2601;
	public static final int EVENT_2602 = 2602;
	public static final int EVENT_2603 = 2603;
	public static final int EVENT_2604 = 2604;
	public static final int EVENT_2605 = 2605;
	
	
	/**
	 * These codes continue after 2605, numbered in pairs: an even value followed by the next odd
	 * one.
	 */
	public static final int USER_ONEKEY_REG_EVENT = 2606;  //点击一键注册
	public static final int USER_ONEKEY_REG_SUUESS = 2607;  //一键注册成功
	public static final int USER_NORMAL_REG__EVENT = 2608;  //普通注册
	public static final int USER_NORMAL_REG_SUUESS = 2609;  //普通注册成功
	public static final int USER_QQ_LOGIN__EVENT = 2610;//qq登陆
	public static final int USER_QQ_LOGIN__SUUESS = 2611;//qq登陆成功
	public static final int USER_SINA_LOGIN__EVENT = 2612;//新浪登陆
	public static final int USER_SINA_LOGIN__SUUESS = 2613;//新浪登陆成功
	public static final int USER_DUOKU_LOGIN__EVENT = 2614;//多酷登陆
	public static final int USER_DUOKU_LOGIN__SUUESS = 2615;//多酷登陆成功
	public static final int USER_SMS_LOGIN__EVENT = 2616; //短信登陆
	public static final int USER_SMS_LOGIN__SUUESS = 2617; //短信登陆成功
	public static final int USER_NOR_LOGIN__EVENT = 2618; //普通登陆
	public static final int USER_NOR_LOGIN__SUUESS = 2619; //普通登陆成功
	
	
	/**
	 * Package-private, so instances are built inside this package, as uploadCachedEvents does.
	 */
	EventSchema() {

	}

	/**
	 * eventid and count are always written; optime and eventinfo are added only when set.
	 */
	JSONObject getJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("eventid", eventId);
		jo.put("count", count);
		if(null!=optime)
			jo.put("optime", formatOptime());
		if(null!=eventInfo)
			jo.put("eventinfo", eventInfo);
		return jo;
	}

	/**
	 * Formats with the device's default time zone and locale, so the same millis can read
	 * differently on different devices.
	 */
	private String formatOptime(){
		try {
			// Non-numeric text such as "abc" throws here; the error is logged and "" is returned
			// instead of failing the whole batch.
			Long millis = Long.parseLong(optime);
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(millis);
			return format.format(date);
			
		} catch (Exception e) {
			Logger.e(e.toString());
			return "";
		}
	}

}
