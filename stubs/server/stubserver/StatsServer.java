/*
 * Stand-in statistics and init servers: the collector `useractive` (the reporters' JSON, gzipped or
 * not, kept un-gzipped by msgtype), `paytrack` (the pay tracker's MessagePack events, kept as sent),
 * CheckAppInfo 0x0401 on entry (ACID, notice and version of an app, an update only when a test
 * publishes a newer version, whose APK `download/` serves) and the game server's
 * `sdk_interface/server_info`. State in memory; the public static methods are the test calls.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StatsServer {
    /** The acid a terminal is counted under when its APK names none (AcidChecker's default). */
    static final String DEFAULT_ACID = "999";
    private static final List<JSONObject> REPORTS = new ArrayList<>();
    private static final List<byte[]> PAY_EVENTS = new ArrayList<>();
    private static final Map<String, String> ACIDS = new HashMap<>();
    private static final Map<String, String> NOTICES = new HashMap<>();
    private static final Map<String, String> SERVICE_INFOS = new HashMap<>();
    /** app id to {version, must (0|1)}; the APK under "app/version". */
    private static final Map<String, String[]> VERSIONS = new HashMap<>();
    private static final Map<String, byte[]> APKS = new HashMap<>();

    private StatsServer() {
    }

    public static synchronized void reset() {
        REPORTS.clear();
        PAY_EVENTS.clear();
        ACIDS.clear();
        NOTICES.clear();
        SERVICE_INFOS.clear();
        VERSIONS.clear();
        APKS.clear();
    }

    /** Test call: the reports of this msgtype that the collector got, in order. */
    public static synchronized List<JSONObject> reports(int msgtype) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : REPORTS) {
            if (r.optInt("msgtype", -1) == msgtype) {
                out.add(r);
            }
        }
        return out;
    }

    /** Test call: the pay tracker's events as sent (name, then the event's map, MessagePack). */
    public static synchronized List<byte[]> payEvents() {
        return new ArrayList<>(PAY_EVENTS);
    }

    /** Test call: the notice that CheckAppInfo hands out for the app. */
    public static synchronized void setNotice(String appId, String notice) {
        NOTICES.put(appId, notice);
    }

    /** Test call: the service info (help line) that server_info answers for the app. */
    public static synchronized void setServiceInfo(String appId, String info) {
        SERVICE_INFOS.put(appId, info);
    }

    /** Test call: a new version of the app (forced when must), with a small APK to download; returns its URL path. */
    public static synchronized String publishVersion(String appId, String version, boolean must) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/version"));
            zip.write((appId + " " + version).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        VERSIONS.put(appId, new String[] {version, must ? "1" : "0"});
        APKS.put(appId + "/" + version, bytes.toByteArray());
        return "/download/" + appId + "/" + version + ".apk";
    }

    static void useractive(HttpExchange ex) throws IOException {
        byte[] body = StubServer.body(ex);
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        JSONObject report;
        try {
            report = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            StubServer.reply(ex, 400, String.valueOf(e));
            return;
        }
        if (!report.has("msgtype")) {
            StubServer.reply(ex, 400, "no msgtype");
            return;
        }
        synchronized (StatsServer.class) {
            REPORTS.add(report);
        }
        StubServer.reply(ex, 200, "");
    }

    static void paytrack(HttpExchange ex) throws IOException {
        byte[] body = StubServer.body(ex);
        synchronized (StatsServer.class) {
            PAY_EVENTS.add(body);
        }
        StubServer.reply(ex, 200, "");
    }

    /** A terminal keeps the acid it first reported; a newer version is offered only when one is published. */
    static synchronized JSONObject checkAppInfo(PayProtocol.Call c) throws Exception {
        String appId = c.body.optString("AppID");
        if (PayProtocol.appKey(appId) == null) {
            throw new PayProtocol.Refusal(101, "应用不存在");
        }
        String terminal = appId + "|" + c.body.optString("TerminalID");
        String acid = c.body.optString("ACID");
        if (!ACIDS.containsKey(terminal) && !acid.isEmpty()) {
            ACIDS.put(terminal, acid);
        }
        acid = ACIDS.containsKey(terminal) ? ACIDS.get(terminal) : DEFAULT_ACID;
        String have = c.body.optString("AppVersion");
        JSONObject out = new JSONObject().put("ACID", acid).put("AppVersion", have);
        if (NOTICES.containsKey(appId)) {
            out.put("AfficheInfo", NOTICES.get(appId));
        }
        String[] latest = VERSIONS.get(appId);
        if (latest != null && newer(latest[0], have)) {
            byte[] apk = APKS.get(appId + "/" + latest[0]);
            out.put("AppVersion", latest[0]).put("IfMust", Integer.parseInt(latest[1]))
                    .put("ApkSize", apk.length / (1024 * 1024))
                    .put("DLUrl", "http://dl.payserver.example/download/" + appId + "/" + latest[0] + ".apk");
        }
        return out;
    }

    /** Dotted versions compared part by part as numbers ("1.10" is newer than "1.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0;
            int q = i < y.length ? num(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static int num(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    static void download(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] apk;
        synchronized (StatsServer.class) {
            apk = APKS.get(path.replaceFirst("^/download/", "").replaceFirst("\\.apk$", ""));
        }
        if (apk == null) {
            StubServer.reply(ex, 404, "no such file: " + path);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        StubServer.reply(ex, 200, apk);
    }

    static void serverInfo(HttpExchange ex) throws IOException {
        String appId = StubServer.form(ex.getRequestURI().getRawQuery()).get("app_id");
        JSONArray list = new JSONArray();
        try {
            synchronized (StatsServer.class) {
                if (SERVICE_INFOS.containsKey(appId)) {
                    list.put(new JSONObject().put("app_id", appId).put("service_info", SERVICE_INFOS.get(appId)));
                }
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            StubServer.reply(ex, 200, new JSONObject().put("list", list).toString().getBytes(StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            StubServer.reply(ex, 500, String.valueOf(e));
        }
    }
}
