/*
 * Caches numbered events in a private preferences file and later uploads them in one
 * gzip-compressed JSON post. recordEvent stores each event under its millisecond timestamp.
 * sendCachedEvents, on a new thread, turns every cached entry into an EventSchema, posts the
 * batch, and clears the file on success. Every attempt that posts something raises a stored send
 * count, and refreshSendSwitch disables all recording and sending once that count reaches a
 * configured maximum or the switch is off.
 */
package com.pelsanex.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter
{

    private Context context;
    private String transseq;
    private String waresid;

    private static EventReporter sInstance = null;

    private static final String URL = "http://stats-data.example:5182/useractive";

    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    /**
     * The same file holds both the cached events and the send counter, so keys starting with
     * SEND_TIMES_KEY must be skipped when events are read.
     */
    private static final String EVENT_FLAG_PREFS = "event_flag_35";

    /**
     * Static, so one switch applies to the whole process; only refreshSendSwitch recomputes it.
     */
    private static boolean enabled = true;

    /**
     * In-memory copy of the stored send count; refreshSendSwitch loads it and each post attempt
     * increments it.
     */
    private static int sendTimes = 0;
    private static String MAX_SEND_TIMES_KEY = "max_event_send_times";
    private static String SEND_TIMES_KEY = "event_send_times";
    private static String SEND_SWITCH_KEY = "event_info_switch";

    private EventReporter(Context context)
    {
        super();
        this.context = context;
        preferences = context.getSharedPreferences(EVENT_FLAG_PREFS, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Resets the switch to on, then turns it off if the switch value is not "true" (case ignored)
     * or the stored count has reached the maximum. With the default maximum of 5, a stored count
     * of 3 keeps sending on, while a stored count of 5 turns it off. A non-numeric maximum or
     * count makes parseInt throw.
     */
    public static void refreshSendSwitch(Context context)
    {
        enabled = true;
        PrefsHelper helper = new PrefsHelper(context);
        String switchFlag = helper.getString(SEND_SWITCH_KEY, "true");
        if ("true".equalsIgnoreCase(switchFlag))
        {
            String maxSendTimesString = helper.getString(MAX_SEND_TIMES_KEY, "5");
            int maxSendtimes = Integer.parseInt(maxSendTimesString);
            SharedPreferences prefs = context.getSharedPreferences(EVENT_FLAG_PREFS, Context.MODE_PRIVATE);
            String currentTiemsString = prefs.getString(SEND_TIMES_KEY, "0");
            sendTimes = Integer.parseInt(currentTiemsString);
            if (maxSendtimes <= sendTimes)
            {
                enabled = false;
            }
        }
        else
        {
            enabled = false;
        }
    }

    private EventReporter()
    {
    }

    public String getWaresid()
    {
        return waresid;
    }

    public void setWaresid(String waresid)
    {
        this.waresid = waresid;
    }

    public String getTransseq()
    {
        return transseq;
    }

    public void setTransseq(String transseq)
    {
        this.transseq = transseq;
    }

    /**
     * Blocks on network I/O, so sendCachedEvents calls it from its worker thread. Returns true
     * only for HTTP status 200; any other status or any exception is logged and yields false.
     */
    public boolean postJson(final JSONObject param)
    {
        try
        {
            HttpPost httpPost = new HttpPost(AppConfig.toServerUrl(URL));

            String jsonString = param.toString();
            Logger.e("EVENTINFO: " + jsonString);

            byte[] bytes = ToolUtils.gzipCompress(jsonString);

            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(bytes);
            byteArrayEntity.setContentEncoding("UTF-8");

            httpPost.setEntity(byteArrayEntity);
            httpPost.addHeader("Content-Encoding", "gzip");
            httpPost.addHeader("Content-Type", "application/x-gzip");

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200)
            {
                Logger.e("EVENTINFO:  success");
                return true;
            }
            else
            {
                Logger.e("EVENTINFO: fail status: " + statusCode);
            }
        }
        catch (Exception e1)
        {
            Logger.e(e1.toString());
        }
        return false;
    }

    /**
     * The first caller's context builds the instance and opens the preferences; later calls return
     * that instance and ignore their argument.
     */
    public static synchronized EventReporter getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new EventReporter(context);
        }
        return sInstance;
    }

    public void setContext(Activity context)
    {
        this.context = context;
    }

    public void sendCachedEvents()
    {
        if (!enabled)
        {
            return;
        }
        new Thread()
        {
            @Override
            public void run()
            {
                EventInfo eventInfo = new EventInfo();
                eventInfo.msgtype = BaseInfo.MSGTYPE_EVENT;
                eventInfo.terminalid = ToolUtils.getUniqueId(context);
                eventInfo.transseq = getTransseq();
                eventInfo.waresid = getWaresid();
                ArrayList<EventSchema> eventsSchemas = new ArrayList<EventSchema>();

                // cached entries are keyed by timestamp, valued "eventId_info"
                Map<String, String> map = (Map<String, String>) preferences.getAll();
                // Each non-counter key is a timestamp from recordEvent and becomes optime. The
                // value is split on underscores and its first part parsed as the event id. For
                // "7_paid" the id is 7 and the info is "paid"; for "7_" from recordEventId the
                // split yields one part, so eventInfo stays unset.
                for (String dateLongkey : map.keySet())
                {
                    if (dateLongkey.startsWith(SEND_TIMES_KEY))
                    {
                        continue;
                    }
                    EventSchema eventSchema = new EventSchema();
                    eventSchema.optime = dateLongkey;
                    String cacheValue = map.get(dateLongkey);
                    String[] array = cacheValue.split("_");
                    eventSchema.eventId = Integer.parseInt(array[0]);
                    if (array.length == 2)
                    {
                        eventSchema.eventInfo = array[1];
                    }
                    eventSchema.count = 1;
                    eventsSchemas.add(eventSchema);
                }
                eventInfo.eventnum = eventsSchemas.size();
                eventInfo.eventlist = eventsSchemas;

                if (eventInfo.eventnum > 0 && !eventInfo.eventlist.isEmpty())
                {
                    try
                    {
                        if (postJson(eventInfo.getJSONObject()))
                        {
                            clearSentEvents();
                        }
                        else
                        {
                            // A failed post still counts as an attempt, so repeated failures
                            // eventually reach the maximum and stop sending after the next
                            // refresh.
                            if (enabled)
                            {
                                sendTimes += 1;
                                editor.putString(SEND_TIMES_KEY, sendTimes + "");
                                editor.commit();
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        Logger.e(e.toString());
                    }

                }
            }
        }
        .start();
    }

    /**
     * Clearing removes the counter too, so it is written back, incremented by one, after the clear
     * is committed.
     */
    private void clearSentEvents()
    {
        if (!enabled)
        {
            return;
        }
        editor.clear();
        editor.commit();
        sendTimes += 1;
        editor.putString(SEND_TIMES_KEY, sendTimes + "");
        editor.commit();
    }

    public void recordEvent(final int eventId, final String info)
    {
        if (!enabled)
        {
            return;
        }
        // The key is the current time in milliseconds and the value is the id and info joined by
        // an underscore, the format sendCachedEvents splits.
        editor.putString(new Date().getTime() + "", eventId + "_" + info);
        editor.commit();
    }

    public void recordEventId(final int eventId)
    {
        recordEvent(eventId, "");
    }

}
