/*
 * Stand-in pay server, the protocol's envelope: the JSON messages on the paths passport, account,
 * charge (signed with the session's random key) and entry (signed with the SDK's shared secret),
 * Body-Sign checked on each request and set on each reply as PaymentRequestManager and HttpPkg
 * compute them, and the key exchange: Init 769, BegSession 1, EndSession 2. Every other command
 * is found by its CommandID among those registered with command(...) (PayProtocolCommands and
 * the later ones, one line each in StubServer's static block). State in memory; the public static
 * methods below are the test calls.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import usedes.UseDes;

public final class PayProtocol {
    /** Answers one command whose envelope and Body-Sign checked out. */
    public interface Command {
        /** Returns the reply's Body (RetCode 0), or throws Refusal for another RetCode. */
        JSONObject answer(Call call) throws Exception;
    }

    /** One request: CommandID, Body ({} when it has none), and its session (null on entry). */
    public static final class Call {
        public final int commandId;
        public final JSONObject body;
        public final Session session;

        Call(int commandId, JSONObject body, Session session) {
            this.commandId = commandId;
            this.body = body;
            this.session = session;
        }
    }

    /** A session opened by BegSession; userId is the terminal's silent user until UserAuth. */
    public static final class Session {
        public final String tokenId;
        public final String randomKey;
        public final String terminalId;
        public volatile String userId;

        Session(String tokenId, String randomKey, String terminalId, String userId) {
            this.tokenId = tokenId;
            this.randomKey = randomKey;
            this.terminalId = terminalId;
            this.userId = userId;
        }
    }

    /** A reply with this RetCode (not 0) and ErrorMsg. */
    public static final class Refusal extends Exception {
        public final int retCode;

        public Refusal(int retCode, String errorMsg) {
            super(errorMsg);
            this.retCode = retCode;
        }
    }

    /** An order that Pricing opened; fee = price * quantity. Nothing is paid unless a command says so. */
    public static final class Order {
        public final String transId;
        public final String appId;
        public final int chargePoint;
        public final int quantity;
        public final int price;
        public final int fee;
        public final String cpOrderId;
        public final String userId;
        public volatile boolean paid;

        Order(String transId, String appId, int chargePoint, int quantity, int price, String cpOrderId, String userId) {
            this.transId = transId;
            this.appId = appId;
            this.chargePoint = chargePoint;
            this.quantity = quantity;
            this.price = price;
            this.fee = price * quantity;
            this.cpOrderId = cpOrderId;
            this.userId = userId;
        }
    }

    /** The key or session can't be used: the SDK exchanges keys again (PaySessionManager). */
    public static final int RET_KEY = 15;
    static final int INIT = 0x0301;
    static final int BEG_SESSION = 0x0001;
    static final int END_SESSION = 0x0002;
    /** SecurityRequestManager.SIGN_SECRET: what the SDK signs entry messages with. */
    static final String ENTRY_SECRET = "YOUR_SIGN_SECRET";

    private static final String[] SERVER_RSA = UseDes.createRsa().split("\\|");
    private static final Map<Integer, Command> COMMANDS = new ConcurrentHashMap<>();
    private static final List<Runnable> RESETS = new ArrayList<>();
    private static final Map<String, String[]> TERMINALS = new ConcurrentHashMap<>();
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> APP_KEYS = new HashMap<>();
    private static final Map<String, String> APP_NAMES = new HashMap<>();
    private static final Map<String, Integer> BALANCES = new HashMap<>();
    private static final Map<String, Order> ORDERS = new HashMap<>();
    private static final Map<String, String> CONFIG = new TreeMap<>();
    private static final Map<Integer, Integer> PAY_TYPES = new LinkedHashMap<>();
    private static final Map<String, JSONObject> FEE_STATES = new HashMap<>();
    private static int configVersion;
    private static int serial;
    private static volatile boolean forgeSigns;

    static {
        command(0x0011, PayProtocolCommands::config, null);
        command(0x0007, PayProtocolCommands::userAuth, null);
        command(0x0102, PayProtocolCommands::pricing, null);
        reset();
    }

    private PayProtocol() {
    }

    /** Registers the handler of a command (and what forgets its state on StubServer.reset()). */
    public static synchronized void command(int commandId, Command handler, Runnable reset) {
        COMMANDS.put(commandId, handler);
        if (reset != null) {
            RESETS.add(reset);
        }
    }

    /** Forgets sessions, keys, apps, balances, orders, config and offers; then the commands' own state. */
    public static void reset() {
        List<Runnable> resets;
        synchronized (PayProtocol.class) {
            resets = new ArrayList<>(RESETS);
            TERMINALS.clear();
            SESSIONS.clear();
            APP_KEYS.clear();
            APP_NAMES.clear();
            BALANCES.clear();
            ORDERS.clear();
            CONFIG.clear();
            PAY_TYPES.clear();
            FEE_STATES.clear();
            configVersion = 1;
            forgeSigns = false;
        }
        for (Runnable r : resets) {
            r.run();
        }
    }

    /** Test call: the app id that games sign their requests with this key. */
    public static synchronized void registerApp(String appId, String appKey, String name) {
        APP_KEYS.put(appId, appKey);
        APP_NAMES.put(appId, name);
    }

    /** Test call: Pricing offers this pay method beside the balance (PayAccount 7). */
    public static synchronized void offerPayType(int payAccount, int discount) {
        PAY_TYPES.put(payAccount, discount);
    }

    public static synchronized void setBalance(String userId, int amount) {
        BALANCES.put(userId, amount);
    }

    public static synchronized int balance(String userId) {
        Integer b = BALANCES.get(userId);
        return b == null ? 0 : b;
    }

    /** Test call: a config item that Config hands out (a new config version). */
    public static synchronized void setConfig(String name, String value) {
        CONFIG.put(name, value);
        configVersion++;
    }

    /**
     * Test call: the item needs no payment now, for this reason (FeeType 100, 101, 3, 4, 5, 6, 8):
     * free uses left (100, 6) or the end time yyyyMMddHHmmss (101, 3), as feeState applies them.
     */
    public static synchronized void setFeeState(String appId, int chargePoint, int feeType, int freeuseCount, String endTime)
            throws JSONException {
        FEE_STATES.put(appId + "|" + chargePoint, new JSONObject().put("FeeType", feeType)
                .put("FreeuseCount", freeuseCount).put("EndTime", endTime));
    }

    /** Test call: replies carry a Body-Sign that doesn't fit their body (an altered reply). */
    public static void forgeSigns(boolean on) {
        forgeSigns = on;
    }

    public static synchronized Order order(String transId) {
        return ORDERS.get(transId);
    }

    static synchronized String appKey(String appId) {
        return APP_KEYS.get(appId);
    }

    static synchronized String appName(String appId) {
        return APP_NAMES.get(appId);
    }

    static synchronized String configVersion() {
        return String.valueOf(configVersion);
    }

    static synchronized Map<String, String> config() {
        return new TreeMap<>(CONFIG);
    }

    static synchronized Map<Integer, Integer> payTypes() {
        return new LinkedHashMap<>(PAY_TYPES);
    }

    /**
     * The fee state that frees this pricing, or null when none does: a count (FeeType 100, 6) frees
     * while uses are left and takes one (FreeuseCount: those left after it); an end time (101, 3)
     * frees until it has passed.
     */
    static synchronized JSONObject feeState(String appId, int chargePoint) throws JSONException {
        JSONObject s = FEE_STATES.get(appId + "|" + chargePoint);
        int type = s == null ? 0 : s.getInt("FeeType");
        if (type == 100 || type == 6) {
            int left = s.getInt("FreeuseCount");
            if (left <= 0) {
                return null;
            }
            s.put("FreeuseCount", left - 1);
        } else if ((type == 101 || type == 3)
                && new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())
                        .compareTo(s.getString("EndTime")) > 0) {
            return null;
        }
        return s;
    }

    static synchronized Order openOrder(String appId, int chargePoint, int quantity, int price, String cpOrderId, String userId) {
        Order o = new Order("T" + (100000 + ++serial), appId, chargePoint, quantity, price, cpOrderId, userId);
        ORDERS.put(o.transId, o);
        return o;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.matches("/(passport|account|charge|entry)")) {
            StubServer.reply(ex, 404, "no such endpoint: " + path);
            return;
        }
        String req = new String(StubServer.body(ex), StandardCharsets.UTF_8);
        String[] reply;
        try {
            reply = answer(path, req, ex.getRequestHeaders().getFirst("Body-Sign"));
        } catch (JSONException e) {
            StubServer.reply(ex, 400, String.valueOf(e));
            return;
        }
        if (reply == null) {
            StubServer.reply(ex, 404, "no such command: " + req);
            return;
        }
        if (reply[1] != null) {
            ex.getResponseHeaders().set("Body-Sign", reply[1]);
        }
        StubServer.reply(ex, 200, reply[0]);
    }

    /** The reply's text and Body-Sign (null when the reply is a refusal), or null for an unknown command. */
    // not synchronized: a command may wait on its own class's lock while another thread holds it
    private static String[] answer(String path, String req, String sign) throws JSONException {
        JSONObject in = new JSONObject(req);
        int cmd = in.getInt("CommandID");
        JSONObject body = in.optJSONObject("Body");
        if (body == null) {
            body = new JSONObject();
        }
        JSONObject out = new JSONObject().put("CommandID", 0x8000 | cmd).put("MsgID", in.optInt("MsgID"))
                .put("NodeType", 3).put("Version", in.optString("Version"));
        try {
            if (path.equals("/entry")) {
                check(md5(ENTRY_SECRET + req + ENTRY_SECRET).equals(sign));
                Command c = COMMANDS.get(cmd);
                return c == null ? null : seal(out, c.answer(new Call(cmd, body, null)), ENTRY_SECRET, null, 0);
            }
            if (cmd == INIT) {
                int seq = body.getInt("SignKeySeq");
                check(md5(req).equals(UseDes.seqDec(String.valueOf(sign), seq)));
                TERMINALS.put(body.getString("TerminalID"),
                        new String[] {body.getString("ClientPublicKey"), body.getString("ClientModKey")});
                int mine = UseDes.pickKey();
                JSONObject b = new JSONObject().put("SignKeySeq", mine).put("ServPublicKey", SERVER_RSA[1])
                        .put("ServModKey", SERVER_RSA[2]);
                return seal(out, b, null, null, mine);
            }
            if (cmd == BEG_SESSION) {
                return begSession(out, req, body, sign);
            }
            Session s = SESSIONS.get(in.optString("TokenID"));
            check(s != null && md5(s.randomKey + req + s.randomKey).equals(sign));
            out.put("TokenID", s.tokenId);
            if (cmd == END_SESSION) {
                SESSIONS.remove(s.tokenId);
                return seal(out, new JSONObject(), s.randomKey, null, 0);
            }
            Command c = COMMANDS.get(cmd);
            return c == null ? null : seal(out, c.answer(new Call(cmd, body, s)), s.randomKey, null, 0);
        } catch (Refusal r) {
            out.put("RetCode", r.retCode).put("ErrorMsg", r.getMessage());
            return new String[] {out.toString(), null};
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] begSession(JSONObject out, String req, JSONObject body, String sign) throws Exception {
        String terminal = body.optString("ClientName");
        String[] client = TERMINALS.get(terminal);
        String randomKey = UseDes.rsaOpen(body.optString("TempKey"), SERVER_RSA[0], SERVER_RSA[2]);
        if (client == null || !md5(req).equals(UseDes.rsaOpen(String.valueOf(sign), client[0], client[1]))
                || randomKey.length() != 24) {
            // the general error envelope: PaySessionManager drops its keys and runs Init again
            out.put("CommandID", 0x8000);
            throw new Refusal(RET_KEY, "密钥已失效，请重试");
        }
        String user = String.valueOf(10000000000L + Math.abs((long) terminal.hashCode()));
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""), randomKey, terminal, user);
        SESSIONS.put(s.tokenId, s);
        out.put("TokenID", s.tokenId);
        String now = new java.text.SimpleDateFormat("yyMMddHHmmss").format(new java.util.Date());
        JSONObject b = new JSONObject().put("ServerTime", now).put("CfgVersion", configVersion())
                .put("UserID", user).put("HelpVersion", "000000");
        return seal(out, b, null, SERVER_RSA, 0);
    }

    /** Puts RetCode 0 and the Body and signs the text: with a key (md5), an RSA key or a key sequence. */
    private static String[] seal(JSONObject out, JSONObject body, String key, String[] rsa, int seq) throws JSONException {
        String text = out.put("RetCode", 0).put("Body", body).toString();
        String signed = forgeSigns ? text + " " : text;
        String sign = key != null ? md5(key + signed + key)
                : rsa != null ? UseDes.rsaSign(md5(signed), rsa[0], rsa[2]) : UseDes.seqEnc(md5(signed), seq);
        return new String[] {text, sign};
    }

    private static void check(boolean ok) throws Refusal {
        if (!ok) {
            throw new Refusal(RET_KEY, "签名错误，请重试");
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text, as DesProxy.md5Digest2. */
    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
