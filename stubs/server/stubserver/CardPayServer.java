/*
 * Stand-in pay server: prepaid card pay CardPay 0x0215, the charge types GetChargeList 0x0226, and
 * SMS pay on the wallet's pay endpoint (android_pay_type nobanksms: the SMS's number and content).
 * Each pay attempt is a ProviderGateways.Payment that QueryResult answers from. A card is good only
 * when a test registered it (registerCard); an SMS pay is paid only when a test says its SMS
 * arrived (smsArrives). The card kinds and face values reach the SDK through Config.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import usedes.UseDes;

public final class CardPayServer {
    /** The ways this server takes a top-up: PayAccount and its name (no charge fee on any). */
    private static final Object[][] CHARGE_TYPES = {{2, "手机充值卡"}, {8, "游戏点卡"}, {19, "短信充值"}, {1, "支付宝"},
            {9, "财付通"}, {17, "储蓄卡"}, {18, "信用卡"}, {23, "百付宝余额"}, {25, "银联卡"}};
    /** The name of a pay method, as the pay-type lists show it; null for one this server doesn't name. */
    static String payTypeName(int payAccount) {
        for (Object[] t : CHARGE_TYPES) {
            if ((int) t[0] == payAccount) {
                return (String) t[1];
            }
        }
        return null;
    }

    /** The SP number an SMS pay goes to, by the operator (card_type 6001, 6002, 6003). */
    private static final String[] SMS_NUMBERS = {"1065800800", "1065500800", "1065900800"};

    /** "number|password" to the card's value in fen. */
    private static final Map<String, Integer> CARDS = new HashMap<>();
    /** "number|content" of an SMS pay to its wallet order. */
    private static final Map<String, WalletPayServer.Order> SMS = new HashMap<>();
    /** Whether the card processor answers card pays at once; when not, they stay pending. */
    private static boolean processorAnswers;

    private CardPayServer() {
    }

    static synchronized void reset() {
        CARDS.clear();
        SMS.clear();
        processorAnswers = true;
        for (String op : new String[] {"szx", "unicom", "telecom"}) {
            PayProtocol.setConfig("shenzhoufu_pay_" + op, "1000#2000#3000#5000#10000");
        }
        PayProtocol.setConfig("dianka_num", "2");
        PayProtocol.setConfig("dianka_0", "JUNNET#骏网一卡通");
        PayProtocol.setConfig("dianka_1", "SNDACARD#盛大一卡通");
    }

    /** Test call: a prepaid card (phone or game card) worth this many fen, good once. */
    public static synchronized void registerCard(String number, String password, int value) {
        CARDS.put(number + "|" + password, value);
    }

    /** Test call: whether the card processor answers card pays at once (default) or leaves them pending. */
    public static synchronized void processorAnswers(boolean answers) {
        processorAnswers = answers;
    }

    /** Test call: the SMS reached its number; true when it paid a waiting SMS pay. */
    public static boolean smsArrives(String number, String content) {
        synchronized (WalletPayServer.class) {
            WalletPayServer.Order o;
            synchronized (CardPayServer.class) {
                o = SMS.remove(number + "|" + content);
            }
            if (o != null) {
                WalletPayServer.settle(o);
            }
            return o != null;
        }
    }

    /**
     * CardPay: FeeID and TransID name the order (a top-up has no FeeID), Fee what it costs, the
     * card's Denomination the face value chosen, CardPwd DES-encrypted with the session's key. The
     * card pays at once when it is good for that face value; what it holds beyond the fee goes to
     * the balance.
     */
    static JSONObject cardPay(PayProtocol.Call c) throws Exception {
        JSONObject b = c.body;
        int payAccount = b.optInt("PayAccount");
        int fee = b.optInt("Fee");
        int face = b.optInt("Denomination");
        PayProtocol.Order order = b.has("FeeID") ? PayProtocol.order(b.optString("TransID")) : null;
        Integer discount = PayProtocol.payTypes().get(payAccount);
        if (fee <= 0 || face < fee || b.optString("CardID").isEmpty() || (b.has("FeeID") && (order == null
                || order.paid || fee < Math.max(1, order.fee * (discount == null ? 100 : discount) / 100)))) {
            throw new PayProtocol.Refusal(2, "订单信息有误");
        }
        ProviderGateways.Payment p = ProviderGateways.open(order, payAccount, fee, c.session.userId);
        String key = b.optString("CardID") + "|" + UseDes.desDec(b.optString("CardPwd"), c.session.randomKey);
        synchronized (CardPayServer.class) {
            Integer value = CARDS.get(key);
            if (!processorAnswers) {
                return new JSONObject().put("PayTransID", p.payTransId);
            } else if (value == null || value != face) {
                p.failure = value == null ? "卡号或密码错误" : "卡面额不符";
            } else {
                CARDS.remove(key);
                p.book();
                if (face > fee && order != null) {
                    PayProtocol.setBalance(p.userId, PayProtocol.balance(p.userId) + face - fee);
                }
            }
        }
        return new JSONObject().put("PayTransID", p.payTransId);
    }

    static JSONObject chargeList(PayProtocol.Call c) throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] t : CHARGE_TYPES) {
            list.put(new JSONObject().put("PayAccount", t[0]).put("PayAccountDesc", t[1]).put("FeeRate", "0"));
        }
        return new JSONObject().put("ChargetypeNum", list.length()).put("ChargetypeList", list);
    }

    /** SMS pay of a wallet order: the phone bill is charged card_amount, which must cover the order. */
    static Object smsPay(WalletApi.Call c, WalletPayServer.Order o) throws Exception {
        int operator = Integer.parseInt(c.param("charge_card_type")) - 6001;
        long amount = Long.parseLong(c.param("card_amount"));
        if (operator < 0 || operator >= SMS_NUMBERS.length || amount < o.amount) {
            throw new WalletApi.Failure(WalletPayServer.RET_ORDER, "短信支付信息有误");
        }
        String content = "ZF" + o.orderNo + "#" + amount;
        synchronized (CardPayServer.class) {
            SMS.put(SMS_NUMBERS[operator] + "|" + content, o);
        }
        return new JSONObject().put("checkno", o.orderNo).put("num", SMS_NUMBERS[operator]).put("content", content);
    }
}
