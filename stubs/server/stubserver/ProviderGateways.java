/*
 * Stand-in pay server: Order 0x0223 (a pay attempt on an order through a provider: PayTransID and
 * PayInfo) and the gateways that the provider-app stand-ins (stubs/java) call when the payer pays
 * there: Alipay's (the merchant's RSA signature checked, the payment booked, the result signed with
 * the provider's key) and Tenpay's (the token of a pay attempt). The merchant's provider settings
 * reach the SDK through Config: ali_partner, ali_seller, ali_rsa_private (the merchant's key),
 * ali_alipay_public (the provider's key), ali_alipay_callback, bargainor_id.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProviderGateways {
    /**
     * A pay attempt on an order, or a top-up (order null) of its user's balance; paid once its
     * channel booked the fee, failed (with the reason QueryResult shows) when the channel refused it.
     */
    public static final class Payment {
        public final String payTransId;
        public final PayProtocol.Order order;
        public final int payAccount;
        public final int fee;
        public final String userId;
        public volatile boolean paid;
        public volatile String failure;

        Payment(String payTransId, PayProtocol.Order order, int payAccount, int fee, String userId) {
            this.payTransId = payTransId;
            this.order = order;
            this.payAccount = payAccount;
            this.fee = fee;
            this.userId = userId;
        }

        /** Books the fee once: the order is paid, or a top-up raises the user's balance by it. */
        void book() {
            synchronized (PayProtocol.class) {
                if (!paid && order != null) {
                    order.paid = true;
                } else if (!paid) {
                    PayProtocol.setBalance(userId, PayProtocol.balance(userId) + fee);
                }
                paid = true;
            }
        }
    }

    static final String PARTNER = "2088000000000001";
    static final String BARGAINOR = "1200000001";
    private static final KeyPair MERCHANT = rsa();
    private static final KeyPair PROVIDER = rsa();
    private static final Map<String, Payment> PAYMENTS = new HashMap<>();
    private static final Map<String, Payment> TOKENS = new HashMap<>();
    private static final Map<String, Integer> TRADES = new HashMap<>();
    private static int serial;

    private ProviderGateways() {
    }

    static synchronized void reset() {
        PAYMENTS.clear();
        TOKENS.clear();
        TRADES.clear();
        Base64.Encoder b64 = Base64.getEncoder();
        PayProtocol.setConfig("ali_partner", PARTNER);
        PayProtocol.setConfig("ali_seller", "seller@merchant.example");
        PayProtocol.setConfig("ali_rsa_private", b64.encodeToString(MERCHANT.getPrivate().getEncoded()));
        PayProtocol.setConfig("ali_alipay_public", b64.encodeToString(PROVIDER.getPublic().getEncoded()));
        PayProtocol.setConfig("ali_alipay_callback", "http://payserver.example:5988/alipay/notify");
        PayProtocol.setConfig("bargainor_id", BARGAINOR);
    }

    public static synchronized Payment payment(String payTransId) {
        return PAYMENTS.get(payTransId);
    }

    /** Test call: what Alipay's gateway booked, in fen by out_trade_no. */
    public static synchronized Map<String, Integer> trades() {
        return new HashMap<>(TRADES);
    }

    /** Order 0x0223: TransID from Pricing and FeeID (a top-up has no FeeID), Fee in fen, PayAccount. */
    static synchronized JSONObject order(PayProtocol.Call c) throws Exception {
        PayProtocol.Order order = c.body.has("FeeID") ? PayProtocol.order(c.body.optString("TransID")) : null;
        int fee = c.body.optInt("Fee");
        if ((order == null && c.body.has("FeeID")) || fee <= 0) {
            throw new PayProtocol.Refusal(2, "订单不存在");
        }
        Payment p = open(order, c.body.optInt("PayAccount"), fee, c.session.userId);
        String payInfo = p.payTransId;
        if (p.payAccount == 25) {
            payInfo = UnionPayServer.createOrder(fee, c.body.optString("OrderDesc"), p);
        }
        if (p.payAccount == 9) {
            payInfo = UUID.randomUUID().toString().replace("-", "");
            TOKENS.put(payInfo, p);
        }
        return new JSONObject().put("PayTransID", p.payTransId).put("PayInfo", payInfo);
    }

    /** A new pay attempt (order null for a top-up), found by its PayTransID from now on. */
    static synchronized Payment open(PayProtocol.Order order, int payAccount, int fee, String userId) {
        Payment p = new Payment("P" + (100000 + ++serial), order, payAccount, fee, userId);
        PAYMENTS.put(p.payTransId, p);
        return p;
    }

    /** Body: the order info as AlipayPayTask signs it; answers the reply that ResultChecker reads. */
    static void alipay(HttpExchange ex) throws IOException {
        String info = new String(StubServer.body(ex), StandardCharsets.UTF_8);
        Map<String, String> f = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(info);
        while (m.find()) {
            f.put(m.group(1), m.group(2));
        }
        int at = info.indexOf("&sign=");
        String content = at < 0 ? "" : info.substring(0, at);
        String reply = "resultStatus={4000};memo={订单信息错误};result={}";
        if (PARTNER.equals(f.get("partner")) && f.containsKey("sign")
                && verify(content, URLDecoder.decode(f.get("sign"), StandardCharsets.UTF_8))) {
            book(f.get("out_trade_no"), (int) Math.round(Double.parseDouble(f.get("total_fee")) * 100));
            String result = content + "&success=\"true\"";
            reply = "resultStatus={9000};memo={};result={" + result + "&sign_type=\"RSA\"&sign=\"" + sign(result) + "\"}";
        }
        StubServer.reply(ex, 200, reply);
    }

    /** Form: token_id (PayInfo of Order 0x0223), bargainor_id; answers pay_result=<code>. */
    static void tenpay(HttpExchange ex) throws IOException {
        Map<String, String> f = StubServer.form(new String(StubServer.body(ex), StandardCharsets.UTF_8));
        String code;
        Payment p;
        synchronized (ProviderGateways.class) {
            p = TOKENS.get(f.get("token_id"));
            code = p == null ? "66210013" : !BARGAINOR.equals(f.get("bargainor_id")) ? "66200002"
                    : p.paid ? "66210035" : "0";
        }
        if (code.equals("0")) {
            book(p.payTransId, p.fee);
        }
        StubServer.reply(ex, 200, "pay_result=" + code + "&pay_info=" + f.get("token_id"));
    }

    private static void book(String tradeNo, int fee) {
        Payment p;
        synchronized (ProviderGateways.class) {
            TRADES.put(tradeNo, fee);
            p = PAYMENTS.get(tradeNo);
        }
        // outside this class's lock: Payment.book takes PayProtocol's, which Order 0x0223 holds before ours
        if (p != null && p.fee == fee) {
            p.book();
        }
    }

    private static KeyPair rsa() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String content) {
        try {
            Signature s = Signature.getInstance("SHA1WithRSA");
            s.initSign(PROVIDER.getPrivate());
            s.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean verify(String content, String sign) {
        try {
            Signature s = Signature.getInstance("SHA1WithRSA");
            s.initVerify(MERCHANT.getPublic());
            s.update(content.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getMimeDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }
}
