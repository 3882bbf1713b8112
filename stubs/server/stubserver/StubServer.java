/*
 * Stand-in server (test code, also runnable alone): one JDK HTTP server with in-memory state that
 * answers every remote endpoint the SDK calls. The SDK reaches it through the system property
 * pay.server.url (AppConfig replaces the scheme://host:port/ part of each URL by it). Each area's
 * handler is routed below by path prefix; tests set state only through the handlers' own methods.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final String URL_PROPERTY = "pay.server.url";

    /** Path prefix to handler, longest prefix first. */
    private static final Map<String, HttpHandler> ROUTES = new TreeMap<>(Comparator.reverseOrder());
    private static final List<Runnable> RESETS = new ArrayList<>();
    private static HttpServer server;

    static {
        // the pay protocol; its later commands register with PayProtocol.command(id, handler, reset) here
        route("/passport", PayProtocol::handle, PayProtocol::reset);
        route("/account", PayProtocol::handle, null);
        route("/charge", PayProtocol::handle, null);
        route("/entry", PayProtocol::handle, null);
        PayProtocol.command(0x0223, ProviderGateways::order, ProviderGateways::reset);
        // prepaid card pay and the charge types (CardPayServer; its SMS pay hangs off the wallet's pay)
        PayProtocol.command(0x0215, CardPayServer::cardPay, CardPayServer::reset);
        PayProtocol.command(0x0226, CardPayServer::chargeList, null);
        // balance pay and the pay result query (PayCommands)
        PayProtocol.command(0x0201, PayCommands::pay, null);
        PayProtocol.command(520, PayCommands::queryResult, null);
        // the provider apps' gateways (ProviderGateways)
        route("/alipay/gateway", ProviderGateways::alipay, null);
        route("/tenpay/pay", ProviderGateways::tenpay, null);
        // the card plug-in's back end (com.unionpay)
        route("/uppay/", UnionPayServer::handle, UnionPayServer::reset);
        // the wallet API; other wallet endpoints register with WalletApi.endpoint(path, handler, reset) here
        WalletApi.endpoint("/android/0/login_ab/0", WalletApi::loginAb, WalletApi::reset);
        // the wallet's cashdesk, pay, SMS codes, queries, cards, banks and password repair (WalletPayServer)
        WalletApi.endpoint("/android/0/cashdesk/0", WalletPayServer::cashdesk, WalletPayServer::reset);
        WalletApi.endpoint("/android/0/pay/0", WalletPayServer::pay, null);
        WalletApi.endpoint("/easypay/0/android_sendsms/0", WalletPayServer::sendSms, null);
        WalletApi.endpoint("/mc/0/android_interface/0", WalletPayServer::transState, null);
        WalletApi.endpoint("/phone_card/0/loading_pay_info_android", WalletPayServer::loadingPayInfo, null);
        WalletApi.endpoint("/_u/android/easypay/cancelbind", WalletPayServer::cancelBind, null);
        WalletApi.endpoint("/android/0/bank/0", WalletPayServer::banks, null);
        WalletApi.endpoint("/_u/easypay/repair_android", WalletPayServer::repair, null);
        WalletApi.endpoint("/_u/easypay/query_repair_android", WalletPayServer::queryRepair, null);
        route("/static/bank/", WalletPayServer::logo, null);
        route("/content/resource/HTML5/eptos.html", WalletPayServer::protocol, null);
        // another app's direct pay on the same wallet state (DirectPayServer)
        WalletApi.endpoint("/api/0/pay/0/android_direct/0", DirectPayServer::direct, DirectPayServer::reset);
        WalletApi.endpoint("/_u/cashdesk/android_pay", DirectPayServer::pay, null);
        WalletApi.endpoint("/android/0/bankCode/0", DirectPayServer::bankCode, null);
        // the sign-in server's token check and revoke, for the user center (UserCenterServer)
        route("/oauth/2.0/tokeninfo", UserCenterServer::tokenInfo, null);
        route("/rest/2.0/passport/auth/revokeAuthorization", UserCenterServer::revoke, null);
        // statistics and the init checks (StatsServer)
        route("/useractive", StatsServer::useractive, StatsServer::reset);
        route("/paytrack", StatsServer::paytrack, null);
        route("/download/", StatsServer::download, null);
        route("/sdk_interface/server_info", StatsServer::serverInfo, null);
        PayProtocol.command(0x0401, StatsServer::checkAppInfo, null);
    }

    private StubServer() {
    }

    static void route(String pathPrefix, HttpHandler handler, Runnable reset) {
        ROUTES.put(pathPrefix, handler);
        if (reset != null) {
            RESETS.add(reset);
        }
    }

    /** Starts the server once (port 0 picks a free one) and points the SDK at it. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StubServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(URL_PROPERTY, url);
        return url;
    }

    public static String start() throws IOException {
        return start(0);
    }

    /** Forgets every account, order, card and report. */
    public static synchronized void reset() {
        for (Runnable r : RESETS) {
            r.run();
        }
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            for (Map.Entry<String, HttpHandler> e : ROUTES.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    e.getValue().handle(ex);
                    return;
                }
            }
            reply(ex, 404, "no such endpoint: " + path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    public static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Parses a query string or form body (k=v&..., URL-encoded). */
    public static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    public static void reply(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    public static void reply(HttpExchange ex, int status, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        reply(ex, status, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8899));
    }
}
