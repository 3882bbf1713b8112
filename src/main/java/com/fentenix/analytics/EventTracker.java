package com.fentenix.analytics;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends each tracked event to the collector, MessagePack-packed, off the calling thread.
 */
public class EventTracker {

    private static final String URL = "http://stats.example:5182/paytrack";

    /** When set, DebugLog writes each event to the log. */
    public static boolean debugEnabled = false;

    public static void track(final String name, final Writable event) {
        new Thread() {
            public void run() {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Packed before connecting, so a packing error stops the event before any
                    // network call.
                    new MsgPacker(bytes).packString(name).packSerializable(event);
                    DebugLog.debugLog("track", name, event.toString());
                    HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.toServerUrl(URL)).openConnection();
                    // Turning on output makes HttpURLConnection send a POST.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-msgpack");
                    OutputStream out = conn.getOutputStream();
                    out.write(bytes.toByteArray());
                    out.close();
                    DebugLog.debugLog("track", name, "status " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    DebugLog.debugLog("track", name, e.toString());
                }
            }
        }.start();
    }
}
