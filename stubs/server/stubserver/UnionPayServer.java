/*
 * Stand-in for the card plug-in's back end (com.unionpay: PayRequests posts {"cmd", "tn", "params"}
 * to /uppay/gateway and reads {"resp", "msg", "params"}). It keeps the orders by tn (made by the
 * pay server's Order 0x0223 for PayAccount 25, or by a test's createOrder), the payer's bound cards
 * (none unless a test's bindCard adds one), whether the payer opened the service, and per order the
 * chosen card, the SMS code last sent and the pay's query number. An order is paid only by the pay
 * command with a bound card and the SMS code sent for it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UnionPayServer {
    private static final String HOST = "https://mobile.unionpay.example/uppay/";
    private static final String RULES = "开通手机支付后，用已绑定的银行卡支付时，输入发到预留手机的短信验证码即可完成支付。";

    private static final class Order {
        final String tn;
        final int fee;
        final String desc;
        final ProviderGateways.Payment payment;
        String card;
        String smsCode;
        String queryNumber;
        boolean paid;

        Order(String tn, int fee, String desc, ProviderGateways.Payment payment) {
            this.tn = tn;
            this.fee = fee;
            this.desc = desc;
            this.payment = payment;
        }
    }

    private static final Map<String, Order> ORDERS = new HashMap<>();
    private static final List<JSONObject> CARDS = new ArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static boolean opened;
    private static int serial;

    private UnionPayServer() {
    }

    static synchronized void reset() {
        ORDERS.clear();
        CARDS.clear();
        opened = false;
    }

    /** An order of fee fen; payment is the pay server's pay attempt (null for a test's own order). Returns its tn. */
    public static synchronized String createOrder(int fee, String desc, ProviderGateways.Payment payment) {
        String tn = String.format("%014d%07d", System.currentTimeMillis(), ++serial);
        ORDERS.put(tn, new Order(tn, fee, desc, payment));
        return tn;
    }

    /** Test call: binds a card of the payer, as the bank would after the payer bound it. */
    public static synchronized void bindCard(String pan, String bank) {
        String id = "C" + (CARDS.size() + 1);
        CARDS.add(new JSONObject(Map.of("id", id, "title", bank + " 尾号" + pan.substring(pan.length() - 4))));
    }

    /** Test call: the SMS code last sent for the order (what reached the payer's phone), or null. */
    public static synchronized String smsCode(String tn) {
        Order o = ORDERS.get(tn);
        return o == null ? null : o.smsCode;
    }

    public static synchronized boolean isPaid(String tn) {
        Order o = ORDERS.get(tn);
        return o != null && o.paid;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.equals("/uppay/gateway")) {
            // the links of the pages (agreements, rules) open here
            StubServer.reply(ex, 200, "<html><body>" + RULES + "</body></html>");
            return;
        }
        JSONObject reply = new JSONObject();
        try {
            JSONObject req = new JSONObject(new String(StubServer.body(ex), StandardCharsets.UTF_8));
            JSONObject params = answer(req.optString("cmd"), req.optString("tn"), req.optJSONObject("params"));
            reply.put("resp", "00").put("params", params);
        } catch (IllegalStateException | JSONException e) {
            try {
                reply.put("resp", "01").put("msg", e.getMessage());
            } catch (JSONException never) {
                throw new IllegalStateException(never);
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        StubServer.reply(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized JSONObject answer(String cmd, String tn, JSONObject params) throws JSONException {
        Order o = ORDERS.get(tn);
        if (o == null) {
            throw new IllegalStateException("订单不存在");
        }
        if (params == null) {
            params = new JSONObject();
        }
        switch (cmd) {
        case "init":
            JSONArray order = new JSONArray()
                    .put(row("订单号", tn)).put(row("商品", o.desc))
                    .put(row("金额", String.format("%d.%02d元", o.fee / 100, o.fee % 100)));
            return cards().put("order", order)
                    .put("open_flag", opened || !CARDS.isEmpty() ? "1" : "0")
                    .put("confirm_inputs", new JSONArray().put(new JSONObject()
                            .put("name", "mobile").put("type", "mobile").put("label", "手机号").put("placeholder", "预留手机号")))
                    .put("confirm_link", link("《手机支付服务协议》", "protocol"))
                    .put("agreement_link", link("《银行卡快捷支付协议》", "agreement"))
                    .put("protocol_link", link("支付说明", "rules"))
                    .put("sms_cmd", "sms").put("pay_cmd", "pay")
                    .put("open_rules", RULES)
                    .put("config", new JSONObject().put("sms_wait", 60));
        case "open":
            if (!params.optString("mobile").matches("1\\d{10}")) {
                throw new IllegalStateException("手机号码有误");
            }
            opened = true;
            return cards();
        case "card":
            o.card = card(params.optString("card")).getString("id");
            return cards();
        case "sms":
            o.card = card(o.card).getString("id");
            o.smsCode = String.format("%06d", RANDOM.nextInt(1000000));
            return new JSONObject();
        case "pay":
            if (o.paid) {
                throw new IllegalStateException("订单已支付");
            }
            card(o.card);
            if (o.smsCode == null || !o.smsCode.equals(params.optString("sms"))) {
                throw new IllegalStateException("短信验证码错误");
            }
            o.smsCode = null;
            o.paid = true;
            if (o.payment != null) {
                o.payment.book();
            }
            o.queryNumber = "Q" + tn;
            return new JSONObject().put("qn", o.queryNumber);
        case "query":
            if (!params.optString("qn").equals(o.queryNumber)) {
                throw new IllegalStateException("交易不存在");
            }
            String upgrade = opened ? "0" : "1";
            return new JSONObject().put("status", o.paid ? "00" : "01")
                    .put("result", new JSONObject().put("tn", tn).put("fee", o.fee))
                    .put("openupgrade_flag", upgrade).put("temporary_pay_flag", upgrade);
        default:
            throw new IllegalStateException("不支持的命令: " + cmd);
        }
    }

    /** The payer's bound card of that id (the first when id is null). */
    private static JSONObject card(String id) {
        for (JSONObject c : CARDS) {
            if (id == null || id.equals(c.optString("id"))) {
                return c;
            }
        }
        throw new IllegalStateException("您尚未绑定该银行卡");
    }

    private static JSONObject cards() throws JSONException {
        return new JSONObject().put("cards", new JSONArray(CARDS))
                .put("card_inputs", new JSONArray().put(new JSONObject()
                        .put("name", "sms").put("type", "sms").put("label", "验证码").put("placeholder", "短信验证码")));
    }

    private static JSONObject row(String label, String value) throws JSONException {
        return new JSONObject().put("label", label).put("value", value);
    }

    private static JSONObject link(String title, String page) throws JSONException {
        return new JSONObject().put("title", title).put("href", HOST + page);
    }
}
