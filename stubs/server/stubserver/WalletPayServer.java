/*
 * Stand-in wallet API, the pay side (on WalletApi's transport): the cashdesk (android/0/cashdesk/0)
 * computed from the payer's wallet state; pay (android/0/pay/0, from the balance or a bank card,
 * with the merchant's signed order in the query); SMS codes; the trans-state and loading-pay-info
 * queries, answered from the order's state; unbinding; the bank list and its logos; the pay
 * password repair and whether it was done; the protocol page. A payer's balance, identity, pay
 * password and bound cards start empty and no card is good: only a test's own call below sets
 * them. Each SMS code is made per request and kept for its phone (smsCode reads it, as the phone
 * would). A paid order also marks the merchant's pay attempt (ProviderGateways.Payment) paid.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class WalletPayServer {
    /** The merchant the SDK places wallet orders for, and the key it signs them with (Config). */
    public static final String SP_NO = "1000000001";
    public static final String SP_KEY = "walletspkey0001";
    /** The key ApiRequest.getPayResultRequest signs trans-state queries with. */
    private static final String QUERY_KEY = "YOUR_SIGN_KEY";
    private static final String BANK_LOGO = "http://www.payservice.example/static/bank/";

    /** BaseRequest reads 2428 as a wrong password and 38601 as a wrong SMS code. */
    static final int RET_PASSWORD = 2428;
    static final int RET_SMS = 38601;
    /** PayResultAgent and FastPayTab keep polling on 9999. */
    static final int RET_PENDING = 9999;
    static final int RET_ORDER = 5101;
    static final int RET_BALANCE = 5102;
    static final int RET_CARD = 5103;
    static final int RET_REPAIR = 5115;

    /** Banks: code, name, card type (1 credit, 2 debit, 3 UnionPay). */
    private static final String[][] BANKS = {{"1001", "工商银行", "1"}, {"1002", "招商银行", "1"},
            {"1001", "工商银行", "2"}, {"1003", "建设银行", "2"}, {"1004", "农业银行", "2"}, {"2001", "银联在线", "3"}};

    /** A bank card a test made good: it can be bound and charged when the form matches it. */
    public static final class Card {
        final String cardNo;
        /** Its bank's code in BANKS, as the test gave it or the bind request named it. */
        String bankCode;
        final int cardType;
        final String trueName;
        final String idCard;
        final String mobile;
        final String validDate;
        final String cvv2;

        Card(String cardNo, String bankCode, int cardType, String trueName, String idCard, String mobile,
                String validDate, String cvv2) {
            this.cardNo = cardNo;
            this.bankCode = bankCode;
            this.cardType = cardType;
            this.trueName = trueName;
            this.idCard = idCard;
            this.mobile = mobile;
            this.validDate = validDate;
            this.cvv2 = cvv2;
        }

        /** What the cashdesk shows as account_no and the client sends back. */
        String masked() {
            return cardNo.substring(0, 6) + "****" + cardNo.substring(cardNo.length() - 4);
        }
    }

    static final class Payer {
        long balance;
        long noPasswordLimit;
        String payPassword;
        String trueName;
        String idCard;
        final List<Card> cards = new ArrayList<>();
    }

    /** A wallet order: the merchant's order_no and amount (fen); paid once settled. */
    public static final class Order {
        public final String orderNo;
        public final long amount;
        public final String account;
        public volatile boolean paid;
        String bankNo;
        String notify;

        Order(String orderNo, long amount, String account) {
            this.orderNo = orderNo;
            this.amount = amount;
            this.account = account;
        }
    }

    private static final Map<String, Payer> PAYERS = new HashMap<>();
    static final Map<String, Card> GOOD_CARDS = new HashMap<>();
    private static final Map<String, String> SMS = new HashMap<>();
    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static boolean bankConfirms;
    private static int serial;

    private WalletPayServer() {
    }

    static synchronized void reset() {
        PAYERS.clear();
        GOOD_CARDS.clear();
        SMS.clear();
        ORDERS.clear();
        bankConfirms = true;
        // the merchant's wallet settings reach the SDK with Config (PayConfigHelper.getEbPayConfig)
        PayProtocol.setConfig("partentId", SP_NO);
        PayProtocol.setConfig("ebPayKey", SP_KEY);
        PayProtocol.setConfig("returnUrl", "http://payserver.example/wallet/return");
    }

    /** Test call: the payer's balance in fen. */
    public static synchronized void setBalance(String account, long fen) {
        payer(account).balance = fen;
    }

    public static synchronized long balance(String account) {
        return payer(account).balance;
    }

    /** Test call: the payer's real name and ID card (the repair and card binding check them). */
    public static synchronized void setIdentity(String account, String trueName, String idCard) {
        payer(account).trueName = trueName;
        payer(account).idCard = idCard;
    }

    /** Test call: a repaired pay password. */
    public static synchronized void setPayPassword(String account, String password) {
        payer(account).payPassword = password;
    }

    /** Test call: orders up to this many fen may be paid without the password. */
    public static synchronized void setNoPasswordLimit(String account, long fen) {
        payer(account).noPasswordLimit = fen;
    }

    /**
     * Test call: a card of this bank (a code in BANKS; type 1 credit, 2 debit) the bank accepts for
     * this holder; validDate YYMM.
     */
    public static synchronized void makeCardGood(String cardNo, String bankCode, int cardType, String trueName,
            String idCard, String mobile, String validDate, String cvv2) {
        GOOD_CARDS.put(cardNo, new Card(cardNo, bankCode, cardType, trueName, idCard, mobile, validDate, cvv2));
    }

    /** Test call: binds a good card to the payer. */
    public static synchronized void bindCard(String account, String cardNo) {
        payer(account).cards.add(GOOD_CARDS.get(cardNo));
    }

    public static synchronized List<String> boundCards(String account) {
        List<String> cards = new ArrayList<>();
        for (Card c : payer(account).cards) {
            cards.add(c.cardNo);
        }
        return cards;
    }

    /** Test call: the last SMS code sent to this phone, or null. */
    public static synchronized String smsCode(String mobile) {
        return SMS.get(mobile);
    }

    /** Test call: whether the bank confirms card payments at once (default) or leaves them pending. */
    public static synchronized void bankConfirms(boolean confirms) {
        bankConfirms = confirms;
    }

    public static synchronized Order order(String orderNo) {
        return ORDERS.get(orderNo);
    }

    static Payer payer(String account) {
        Payer p = PAYERS.get(account);
        if (p == null) {
            p = new Payer();
            PAYERS.put(account, p);
        }
        return p;
    }

    /** A parameter the client encrypted, or null when it sent none. */
    private static String secret(WalletApi.Call c, String name) throws WalletApi.Failure {
        String v = c.param(name);
        return v == null || v.isEmpty() ? null : c.decrypt(name);
    }

    static Object cashdesk(WalletApi.Call c) throws Exception {
        String account = c.requireAccount();
        JSONObject content;
        synchronized (WalletPayServer.class) {
            Payer p = payer(account);
            JSONObject user = new JSONObject().put("is_login", "1").put("login_name", account)
                    .put("display_name", account).put("true_name", p.trueName == null ? "" : p.trueName)
                    .put("no_password_pay_amount", String.valueOf(p.noPasswordLimit))
                    .put("no_password_pay_status", p.noPasswordLimit > 0 ? 1 : 0).put("is_semi_account", 0)
                    .put("is_repaired", p.payPassword != null ? 1 : 0).put("certificate_type", p.idCard != null ? 1 : 0)
                    .put("certificate_code", p.idCard == null ? "" : p.idCard);
            JSONArray cards = new JSONArray();
            for (Card card : p.cards) {
                cards.put(new JSONObject().put("bank_code", card.bankCode).put("bank_name", bankName(card))
                        .put("account_no", card.masked()).put("card_type", card.cardType).put("mobile", card.mobile)
                        .put("true_name", card.trueName).put("bank_url", BANK_LOGO + card.bankCode + ".png"));
            }
            JSONObject pay = new JSONObject()
                    .put("balance", new JSONObject().put("balance_amount", String.valueOf(p.balance)).put("balance_pay_status", "1"))
                    .put("easypay", new JSONObject().put("bind_card_arr", cards))
                    .put("nobanksms", noBankMode(true)).put("pcard", noBankMode(true)).put("yxcard", noBankMode(false));
            content = new JSONObject().put("user", user)
                    .put("sp", new JSONObject().put("sp_company", "商户" + c.param("sp_no"))).put("pay", pay);
        }
        // the client keeps the content under this version and sends it back to learn whether it changed
        c.extra.put("version", PayProtocol.md5(content.toString()));
        return content;
    }

    /** SMS and phone-card pay: the three operators, each with its face values in fen; no game card. */
    private static JSONObject noBankMode(boolean operators) throws Exception {
        JSONArray display = new JSONArray();
        String[] names = {"中国移动", "中国联通", "中国电信"};
        for (int i = 0; operators && i < names.length; i++) {
            JSONArray amounts = new JSONArray();
            for (int a : new int[] {1000, 3000, 5000, 10000}) {
                amounts.put(new JSONObject().put("a", a).put("b", 0).put("c", 0));
            }
            display.put(new JSONObject().put("cname", names[i]).put("ctype", 6001 + i).put("amount", amounts));
        }
        return new JSONObject().put("display", display);
    }

    static String bankName(Card card) {
        for (String[] b : BANKS) {
            if (b[0].equals(card.bankCode)) {
                return b[1];
            }
        }
        return "";
    }

    /** The merchant's order in the pay request, checked against its sign (OrderManager.buildOrderInfo). */
    static Order order(WalletApi.Call c, String account) throws WalletApi.Failure {
        StringBuilder signed = new StringBuilder();
        for (String k : new String[] {"currency", "extra", "goods_desc", "input_charset", "order_create_time", "order_no",
                "pay_type", "return_url", "service_code", "sign_method", "sp_no", "total_amount", "transport_amount",
                "unit_amount", "unit_count"}) {
            signed.append(signed.length() == 0 ? "" : "&").append(k).append('=').append(c.param(k) == null ? "" : c.param(k));
        }
        String orderNo = c.param("order_no");
        if (!SP_NO.equals(c.param("sp_no")) || orderNo == null
                || !PayProtocol.md5(signed + "&key=" + SP_KEY).equals(c.param("sign"))) {
            throw new WalletApi.Failure(RET_ORDER, "订单信息有误");
        }
        Order o = ORDERS.get(orderNo);
        if (o == null) {
            o = new Order(orderNo, Long.parseLong(c.param("total_amount")), account);
            ORDERS.put(orderNo, o);
        }
        if (o.paid) {
            throw new WalletApi.Failure(RET_ORDER, "订单已支付");
        }
        return o;
    }

    /** The pay password when it was sent, else the payer's no-password limit must cover the amount. */
    private static void checkPassword(WalletApi.Call c, Payer p, long amount) throws WalletApi.Failure {
        String password = secret(c, "pay_password");
        if (password == null ? p.noPasswordLimit < amount : !password.equals(p.payPassword)) {
            throw new WalletApi.Failure(RET_PASSWORD, password == null ? "请输入支付密码" : "支付密码错误");
        }
    }

    /** The code sent to this phone; it is used up once it matched. */
    static void checkSms(String mobile, String code) throws WalletApi.Failure {
        if (code == null || !code.equals(SMS.get(mobile))) {
            throw new WalletApi.Failure(RET_SMS, "短信验证码错误");
        }
        SMS.remove(mobile);
    }

    static Card boundCard(Payer p, String accountNo) {
        for (Card card : p.cards) {
            if (card.masked().equals(accountNo) || card.cardNo.equals(accountNo)) {
                return card;
            }
        }
        return null;
    }

    /** A new card's form must match the card the bank knows (and its date and CVV2 for credit). */
    private static Card newCard(WalletApi.Call c, String cardNo) throws WalletApi.Failure {
        Card card = GOOD_CARDS.get(cardNo);
        boolean credit = card != null && card.cardType == 1;
        if (card == null || !String.valueOf(card.cardType).equals(c.param("card_type"))
                || !card.trueName.equals(c.param("true_name")) || !card.idCard.equals(secret(c, "identity_code"))
                || !card.mobile.equals(secret(c, c.params.containsKey("reser") ? "reser" : "phone_number"))
                || (credit && c.params.containsKey("cvv2")
                        && !(card.validDate.equals(secret(c, "valid_date")) && card.cvv2.equals(secret(c, "cvv2"))))) {
            throw new WalletApi.Failure(RET_CARD, "银行卡信息有误");
        }
        return card;
    }

    static Object pay(WalletApi.Call c) throws Exception {
        String account = c.requireAccount();
        synchronized (WalletPayServer.class) {
            Order o = order(c, account);
            Payer p = payer(account);
            if ("nobanksms".equals(c.param("android_pay_type"))) {
                return CardPayServer.smsPay(c, o);
            }
            if ("balance".equals(c.param("android_pay_type"))) {
                checkPassword(c, p, o.amount);
                payFromBalance(p, o);
                return new JSONObject().put("order_no", o.orderNo).put("notify", o.notify);
            }
            if (!"easypay".equals(c.param("android_pay_type"))) {
                throw new WalletApi.Failure(RET_ORDER, "不支持的支付方式");
            }
            String cardNo = secret(c, "card_no");
            Card card;
            if ("1".equals(c.param("bind_flag"))) {
                card = boundCard(p, cardNo);
                if (card == null) {
                    throw new WalletApi.Failure(RET_CARD, "银行卡未绑定");
                }
                if (c.params.containsKey("message_vcode")) {
                    checkSms(card.mobile, secret(c, "message_vcode"));
                } else {
                    checkPassword(c, p, o.amount);
                }
            } else {
                card = newCard(c, cardNo);
                checkSms(card.mobile, secret(c, "message_vcode"));
                if ("1".equals(c.param("need_bind_card")) && boundCard(p, cardNo) == null) {
                    p.cards.add(card);
                }
            }
            charge(o);
            return new JSONObject().put("order_no", o.orderNo).put("bank_no", o.bankNo);
        }
    }

    static void payFromBalance(Payer p, Order o) throws WalletApi.Failure {
        if (p.balance < o.amount) {
            throw new WalletApi.Failure(RET_BALANCE, "余额不足");
        }
        p.balance -= o.amount;
        settle(o);
    }

    /** The card is charged: the bank's number for it, and paid at once unless the bank leaves it pending. */
    static void charge(Order o) {
        o.bankNo = "B" + (100000 + ++serial);
        if (bankConfirms) {
            settle(o);
        }
    }

    /** The order is paid: its notice for the merchant, and the merchant's pay attempt booked. */
    static void settle(Order o) {
        String notice = "order_no=" + o.orderNo + "&pay_result=1&sp_no=" + SP_NO + "&total_amount=" + o.amount;
        o.notify = notice + "&sign=" + PayProtocol.md5(notice + "&key=" + SP_KEY);
        o.paid = true;
        ProviderGateways.Payment attempt = ProviderGateways.payment(o.orderNo);
        if (attempt != null && attempt.fee == o.amount) {
            attempt.book();
        }
    }

    /** Test call: the bank confirms the card payments it left pending. */
    public static synchronized void confirmPending() {
        for (Order o : ORDERS.values()) {
            if (!o.paid && o.bankNo != null) {
                settle(o);
            }
        }
    }

    static Object sendSms(WalletApi.Call c) throws Exception {
        String account = c.requireAccount();
        synchronized (WalletPayServer.class) {
            String cardNo = secret(c, "card_no");
            // the direct pay's card screen asks for the code before the holder's name (DirectPayServer)
            Card card = "1".equals(c.param("bind_flag")) ? boundCard(payer(account), cardNo)
                    : isEmpty(c.param("true_name")) ? DirectPayServer.smsCard(c, cardNo) : newCard(c, cardNo);
            if (card == null) {
                throw new WalletApi.Failure(RET_CARD, "银行卡未绑定");
            }
            SMS.put(card.mobile, String.format("%06d", RANDOM.nextInt(1000000)));
            return null;
        }
    }

    /** get_easypay_trans_state_android: "0" once paid; 9999 while the bank has not confirmed. */
    static Object transState(WalletApi.Call c) throws Exception {
        String signed = "order_no=" + c.param("order_no") + "&name=" + c.param("name") + "&bank_no=" + c.param("bank_no");
        synchronized (WalletPayServer.class) {
            Order o = ORDERS.get(c.param("order_no"));
            if (o == null || o.bankNo == null || !o.bankNo.equals(c.param("bank_no"))
                    || !PayProtocol.md5(signed + "&key=" + QUERY_KEY).equals(c.param("sign"))) {
                throw new WalletApi.Failure(RET_ORDER, "订单不存在");
            }
            if (!o.paid) {
                throw new WalletApi.Failure(RET_PENDING, "交易处理中");
            }
            return new JSONObject().put("trans_state", "0").put("notify", o.notify);
        }
    }

    /** The pay info of an order by its token (order_no): its notice once paid, 9999 until then. */
    static Object loadingPayInfo(WalletApi.Call c) throws Exception {
        synchronized (WalletPayServer.class) {
            Order o = ORDERS.get(c.param("token"));
            if (o == null) {
                throw new WalletApi.Failure(RET_ORDER, "订单不存在");
            }
            if (!o.paid) {
                throw new WalletApi.Failure(RET_PENDING, "交易处理中");
            }
            return new JSONObject().put("notify", o.notify);
        }
    }

    static Object cancelBind(WalletApi.Call c) throws Exception {
        String account = c.requireAccount();
        synchronized (WalletPayServer.class) {
            Card card = boundCard(payer(account), c.param("account_no"));
            if (card == null) {
                throw new WalletApi.Failure(RET_CARD, "银行卡未绑定");
            }
            payer(account).cards.remove(card);
            return null;
        }
    }

    /** The supported banks. QueryBanksReq swaps "credit" and "debit" when it reads them. */
    static Object banks(WalletApi.Call c) throws Exception {
        JSONObject lists = new JSONObject().put("credit", new JSONArray()).put("debit", new JSONArray())
                .put("unionpay", new JSONArray());
        for (String[] b : BANKS) {
            String list = b[2].equals("1") ? "debit" : b[2].equals("2") ? "credit" : "unionpay";
            lists.getJSONArray(list).put(new JSONObject().put("bankname", b[1]).put("bankcode", b[0])
                    .put("cardtype", Integer.parseInt(b[2])).put("logourl", BANK_LOGO + b[0] + ".png"));
        }
        return lists;
    }

    /** The pay password repair: the payer's real name must match; the new password is kept. */
    static Object repair(WalletApi.Call c) throws Exception {
        String account = c.requireAccount();
        synchronized (WalletPayServer.class) {
            Payer p = payer(account);
            String password = secret(c, "pay_pwd");
            if (!account.equals(c.param("login_name")) || p.trueName == null || !p.trueName.equals(c.param("true_name"))) {
                throw new WalletApi.Failure(RET_REPAIR, "姓名与实名信息不符");
            }
            if (password == null || !password.equals(secret(c, "confirm_pay_pwd")) || !password.matches("\\p{Graph}{6,20}")
                    || isEmpty(c.param("who")) || isEmpty(c.param("type")) || isEmpty(c.param("answer"))) {
                throw new WalletApi.Failure(RET_REPAIR, "密码或密保信息有误");
            }
            p.payPassword = password;
            return null;
        }
    }

    /** Whether the payer has set a pay password: paypass "0" when not, else "1". */
    static Object queryRepair(WalletApi.Call c) throws Exception {
        String account = c.requireAccount();
        synchronized (WalletPayServer.class) {
            return new JSONObject().put("paypass", payer(account).payPassword == null ? "0" : "1");
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** A bank's logo: a square in a colour of its own. */
    static void logo(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(path.hashCode() & 0xffffff);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        StubServer.reply(ex, 200, png.toByteArray());
    }

    /** The quick pay service agreement that WebViewActivity shows. */
    static void protocol(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        StubServer.reply(ex, 200, "<html><body><h3>快捷支付服务协议</h3><p>付款人同意以绑定的银行卡付款。</p></body></html>"
                .getBytes(StandardCharsets.UTF_8));
    }
}
