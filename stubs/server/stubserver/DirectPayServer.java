/*
 * Stand-in wallet API, the direct pay of another app's order (the ui/ screens): the order's
 * content (api/0/pay/0/android_direct/0, the merchant's signed order in the query) built from the
 * cashdesk of the payer's wallet state (WalletPayServer, one state with the hub's wallet screens)
 * with each mode's amount and signed post_info; the pay of every mode (_u/cashdesk/android_pay:
 * balance, bound or new bank card, phone or game card, SMS); the bank of a card number
 * (android/0/bankCode/0). A card mode is offered only when one of its face values covers the
 * order. No phone or game card is good until a test's call makes it so; SMS pay stays unpaid.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class DirectPayServer {
    static final int RET_CHARGE_CARD = 5104;

    private static final String[] MODES = {"balance", "easypay", "pcard", "yxcard", "nobanksms"};

    /** A prepaid phone or game card a test made good: its operator type, password and value (fen). */
    private static final class ChargeCard {
        final int ctype;
        final String password;
        final long value;
        boolean used;

        ChargeCard(int ctype, String password, long value) {
            this.ctype = ctype;
            this.password = password;
            this.value = value;
        }
    }

    private static final Map<String, ChargeCard> CHARGE_CARDS = new HashMap<>();

    private DirectPayServer() {
    }

    static synchronized void reset() {
        CHARGE_CARDS.clear();
    }

    /** Test call: a phone card (ctype 6001..6003) or game card (7001) of this value in fen is good. */
    public static synchronized void makeChargeCardGood(int ctype, String number, String password, long fen) {
        CHARGE_CARDS.put(number, new ChargeCard(ctype, password, fen));
    }

    /** What post_info.sign covers: the order, the payer, the amount and the mode. */
    private static String postSign(String orderNo, String account, String amount, String mode) {
        return PayProtocol.md5("every_order_no=" + orderNo + "&buyer_login_name=" + account + "&amount=" + amount
                + "&pay_type=" + mode + "&key=" + WalletPayServer.SP_KEY);
    }

    private static JSONObject postInfo(WalletApi.Call c, WalletPayServer.Order o, String mode) throws Exception {
        String amount = String.valueOf(o.amount);
        return new JSONObject().put("service", "direct_pay").put("buyer_login_name", o.account)
                .put("buyer_user_id", WalletApi.uid(o.account)).put("recv_type", 1).put("reqip", "127.0.0.1")
                .put("amount", amount).put("deposit_amount", amount).put("trans_need_to_pay", amount).put("count", "1")
                .put("mobile_lock_idt", "").put("mobile_amount", amount).put("noise_value", "").put("post_noise_value", "")
                .put("every_order_no", o.orderNo).put("every_amount_tpl", amount).put("ret_url", c.param("return_url"))
                .put("first_seller_login_name", c.param("sp_no")).put("first_seller_user_id", c.param("sp_no"))
                .put("first_sp_id_tpl", c.param("sp_no")).put("pay_type", mode)
                .put("sign", postSign(o.orderNo, o.account, amount, mode));
    }

    /** The game card operator (the cashdesk offers none). */
    private static JSONObject gameCards() throws Exception {
        JSONArray amounts = new JSONArray();
        for (int a : new int[] {1000, 3000, 5000, 10000}) {
            amounts.put(new JSONObject().put("a", a).put("b", 0).put("c", 0));
        }
        return new JSONObject().put("display", new JSONArray().put(new JSONObject().put("cname", "游戏一卡通")
                .put("ctype", 7001).put("amount", amounts)));
    }

    private static long maxFaceValue(JSONObject mode) throws Exception {
        long max = 0;
        JSONArray display = mode.getJSONArray("display");
        for (int i = 0; i < display.length(); i++) {
            JSONArray amounts = display.getJSONObject(i).getJSONArray("amount");
            for (int j = 0; j < amounts.length(); j++) {
                max = Math.max(max, amounts.getJSONObject(j).getLong("a") - amounts.getJSONObject(j).getLong("c"));
            }
        }
        return max;
    }

    static Object direct(WalletApi.Call c) throws Exception {
        String account = c.requireAccount();
        synchronized (WalletPayServer.class) {
            WalletPayServer.Order o = WalletPayServer.order(c, account);
            JSONObject content = (JSONObject) WalletPayServer.cashdesk(c);
            c.extra.remove("version");
            JSONObject pay = content.getJSONObject("pay").put("yxcard", gameCards());
            String balance = pay.getJSONObject("balance").getString("balance_amount");
            content.getJSONObject("user").put("account", new JSONObject().put("can_amount", balance));
            String total = String.valueOf(o.amount);
            for (String mode : MODES) {
                JSONObject m = pay.getJSONObject(mode);
                if (m.has("display") && maxFaceValue(m) < o.amount) {
                    pay.remove(mode);
                } else {
                    m.put("status", 1).put("amount", total).put("total_amount", total).put("post_info", postInfo(c, o, mode));
                }
            }
            JSONObject seller = new JSONObject().put("seller_display_name", "商户" + c.param("sp_no"))
                    .put("seller_login_name", c.param("sp_no")).put("seller_user_id", c.param("sp_no"))
                    .put("sp_id_tpl", c.param("sp_no"));
            JSONObject trans = new JSONObject().put("order_no", o.orderNo).put("goods_name", c.param("goods_desc"))
                    .put("cash_amount", total).put("price_amount", c.param("unit_amount"))
                    .put("unit_count", c.param("unit_count")).put("transport_amount", c.param("transport_amount"));
            return content.put("more", new JSONObject().put("seller", seller).put("trans", new JSONArray().put(trans)));
        }
    }

    /** The pay password, or "no_password" within the payer's no-password limit. */
    private static void checkPassword(WalletApi.Call c, WalletPayServer.Payer p, long amount) throws WalletApi.Failure {
        String password = c.param("pay_password");
        boolean none = password == null || "no_password".equals(password);
        if (none ? p.noPasswordLimit < amount : !c.decrypt("pay_password").equals(p.payPassword)) {
            throw new WalletApi.Failure(WalletPayServer.RET_PASSWORD, none ? "请输入支付密码" : "支付密码错误");
        }
    }

    static Object pay(WalletApi.Call c) throws Exception {
        String account = c.requireAccount();
        synchronized (WalletPayServer.class) {
            WalletPayServer.Order o = WalletPayServer.order(c.param("every_order_no"));
            String mode = c.param("pay_type");
            if (o == null || !account.equals(o.account) || !account.equals(c.param("buyer_login_name"))
                    || !postSign(o.orderNo, account, String.valueOf(o.amount), mode).equals(c.param("sign"))) {
                throw new WalletApi.Failure(WalletPayServer.RET_ORDER, "订单信息有误");
            }
            if (o.paid) {
                throw new WalletApi.Failure(WalletPayServer.RET_ORDER, "订单已支付");
            }
            WalletPayServer.Payer p = WalletPayServer.payer(account);
            if ("balance".equals(mode)) {
                checkPassword(c, p, o.amount);
                WalletPayServer.payFromBalance(p, o);
                return new JSONObject().put("order_no", o.orderNo).put("notify", o.notify);
            }
            if ("easypay".equals(mode)) {
                return new JSONObject().put("order_no", o.orderNo).put("bank_no", payByCard(c, p, o));
            }
            if ("nobanksms".equals(mode)) {
                return new JSONObject().put("checkno", o.orderNo).put("num", "10658000").put("content", "ZF" + o.orderNo);
            }
            payByChargeCard(c, p, o);
            return new JSONObject().put("checkno", o.orderNo);
        }
    }

    /** A bound card with the password (or the SMS code, or within the no-password limit), or a new one. */
    private static String payByCard(WalletApi.Call c, WalletPayServer.Payer p, WalletPayServer.Order o) throws Exception {
        String cardNo = c.param("card_no");
        if ("1".equals(c.param("bind_flag"))) {
            WalletPayServer.Card card = WalletPayServer.boundCard(p, cardNo);
            if (card == null) {
                throw new WalletApi.Failure(WalletPayServer.RET_CARD, "银行卡未绑定");
            }
            if (c.params.containsKey("message_vcode")) {
                WalletPayServer.checkSms(card.mobile, c.param("message_vcode"));
            } else {
                checkPassword(c, p, o.amount);
            }
        } else {
            WalletPayServer.Card card = WalletPayServer.GOOD_CARDS.get(cardNo);
            if (card == null || !String.valueOf(card.cardType).equals(c.param("card_type"))
                    || !card.trueName.equals(c.param("true_name")) || !card.idCard.equals(c.param("identity_code"))
                    || !card.mobile.equals(c.param("reser")) || (card.cardType == 1
                            && !(card.validDate.equals(c.param("valid_date")) && card.cvv2.equals(c.decrypt("cvv2"))))) {
                throw new WalletApi.Failure(WalletPayServer.RET_CARD, "银行卡信息有误");
            }
            WalletPayServer.checkSms(card.mobile, c.param("message_vcode"));
            if ("1".equals(c.param("need_bind_card")) && WalletPayServer.boundCard(p, cardNo) == null) {
                if (c.param("sub_bank_code") != null) {
                    card.bankCode = c.param("sub_bank_code");
                }
                p.cards.add(card);
            }
        }
        WalletPayServer.charge(o);
        return o.bankNo;
    }

    /**
     * The card pays the order and its fee (coupon_amount); what is left of its value goes to the
     * payer's balance. A card is good once.
     */
    private static void payByChargeCard(WalletApi.Call c, WalletPayServer.Payer p, WalletPayServer.Order o)
            throws Exception {
        ChargeCard card = CHARGE_CARDS.get(c.param("card_number"));
        long coupon = Long.parseLong(c.param("coupon_amount"));
        if (card == null || card.used || !card.password.equals(c.param("card_pwd"))
                || !String.valueOf(card.ctype).equals(c.param("charge_card_type"))
                || !String.valueOf(card.value).equals(c.param("card_amount"))) {
            throw new WalletApi.Failure(RET_CHARGE_CARD, "充值卡卡号或密码错误");
        }
        if (coupon < o.amount || coupon > card.value) {
            throw new WalletApi.Failure(RET_CHARGE_CARD, "充值卡面值与订单金额不符");
        }
        card.used = true;
        p.balance += card.value - coupon;
        WalletPayServer.settle(o);
    }

    /** The SMS of a new card goes to the phone the bank holds for it (the holder is checked at pay). */
    static WalletPayServer.Card smsCard(WalletApi.Call c, String cardNo) throws WalletApi.Failure {
        WalletPayServer.Card card = WalletPayServer.GOOD_CARDS.get(cardNo);
        if (card == null || !card.mobile.equals(c.decrypt("phone_number"))) {
            throw new WalletApi.Failure(WalletPayServer.RET_CARD, "银行卡信息有误");
        }
        return card;
    }

    /** The bank of a card number the bank knows. */
    static Object bankCode(WalletApi.Call c) throws Exception {
        c.requireAccount();
        synchronized (WalletPayServer.class) {
            WalletPayServer.Card card = WalletPayServer.GOOD_CARDS.get(c.param("card_no"));
            if (card == null) {
                throw new WalletApi.Failure(WalletPayServer.RET_CARD, "暂不支持该银行卡");
            }
            return new JSONObject().put("bankname", WalletPayServer.bankName(card)).put("bankcode", card.bankCode)
                    .put("cardtype", card.cardType);
        }
    }
}
