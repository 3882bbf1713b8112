/*
 * Stand-in pay server: Pay 0x0201 (an order paid from the session user's balance, which starts at
 * nothing and only a test's setBalance raises) and QueryResult 520 (the state of a pay attempt,
 * a ProviderGateways.Payment: pending until its channel booked it, paid, or failed).
 */
package stubserver;

import org.json.JSONObject;

public final class PayCommands {
    private PayCommands() {
    }

    /** Test call: the user id the pay server knows a signed-in account by (the uid login_ab gives). */
    public static String user(String account) {
        return WalletApi.uid(account);
    }

    /** TransID of the session user's order, Fee as Pricing priced it, PayAccount 7; 106 when the balance lacks. */
    static JSONObject pay(PayProtocol.Call c) throws Exception {
        PayProtocol.Order order = PayProtocol.order(c.body.optString("TransID"));
        String user = c.session.userId;
        if (order == null || !order.userId.equals(user) || c.body.optInt("PayAccount") != 7) {
            throw new PayProtocol.Refusal(2, "订单不存在");
        }
        if (c.body.optInt("Fee") != order.fee) {
            throw new PayProtocol.Refusal(2, "支付金额错误");
        }
        synchronized (PayProtocol.class) {
            if (order.paid) {
                throw new PayProtocol.Refusal(2, "订单已支付");
            }
            int balance = PayProtocol.balance(user);
            if (balance < order.fee) {
                throw new PayProtocol.Refusal(106, "余额不足，请充值");
            }
            PayProtocol.setBalance(user, balance - order.fee);
            order.paid = true;
        }
        ProviderGateways.Payment p = ProviderGateways.open(order, 7, order.fee, user);
        p.paid = true;
        return new JSONObject().put("PayTransID", p.payTransId).put("PayAccount", 7);
    }

    /** OrderStatus 0 pending, 1 paid (Amount: the fee, or the balance after a top-up), 2 failed (ErrorMsg why). */
    static JSONObject queryResult(PayProtocol.Call c) throws Exception {
        ProviderGateways.Payment p = ProviderGateways.payment(c.body.optString("PayTransID"));
        if (p == null) {
            throw new PayProtocol.Refusal(2, "交易不存在");
        }
        if (p.paid) {
            return new JSONObject().put("OrderStatus", 1)
                    .put("Amount", p.order == null ? PayProtocol.balance(p.userId) : p.fee);
        }
        String failure = p.failure;
        return failure == null ? new JSONObject().put("OrderStatus", 0)
                : new JSONObject().put("OrderStatus", 2).put("ErrorMsg", failure);
    }
}
