/*
 * Stand-in pay server: the commands of a session after the key exchange (PayProtocol): Config 17,
 * UserAuth 7, Pricing 258, computed from what each request holds and the state the tests set.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import usedes.UseDes;

final class PayProtocolCommands {
    private PayProtocolCommands() {
    }

    static JSONObject config(PayProtocol.Call c) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : PayProtocol.config().entrySet()) {
            list.put(new JSONObject().put("ParamName", e.getKey()).put("ParamValue", e.getValue()));
        }
        return new JSONObject().put("CfgVersion", PayProtocol.configVersion()).put("ParamNum", list.length())
                .put("ParamList", list);
    }

    /** AuthType 1: a signed-in user by uid; 2: the silent user that BegSession named. */
    static JSONObject userAuth(PayProtocol.Call c) throws Exception {
        int type = c.body.optInt("AuthType");
        String name = c.body.optString("AuthName");
        if (name.isEmpty() || (type != 1 && !(type == 2 && name.equals(c.session.userId)))) {
            throw new PayProtocol.Refusal(102, "用户鉴权失败");
        }
        c.session.userId = name;
        String login = c.body.optString("UserName", name);
        return new JSONObject().put("UserType", type).put("UserName", login).put("LoginName", login)
                .put("IfActive", type == 1 ? 1 : 0).put("Balance", PayProtocol.balance(name));
    }

    /** WaresID is the game's appid and ChargePoint its waresid (PayFlowController); AppSign as PayRequest makes it. */
    static JSONObject pricing(PayProtocol.Call c) throws Exception {
        JSONObject b = c.body;
        String appId = b.optString("WaresID");
        int point = b.optInt("ChargePoint");
        int quantity = b.optInt("Quantity");
        int price = b.optInt("Price");
        String cpOrderId = b.optString("CPOrderID");
        String key = PayProtocol.appKey(appId);
        if (key == null) {
            throw new PayProtocol.Refusal(101, "应用不存在");
        }
        String unsigned = (point + b.optString("CpPrivate") + cpOrderId + price + quantity + appId).trim() + key;
        if (!appSign(unsigned).equalsIgnoreCase(b.optString("AppSign"))) {
            throw new PayProtocol.Refusal(103, "应用签名错误");
        }
        if (quantity <= 0 || price < 0 || cpOrderId.isEmpty()) {
            throw new PayProtocol.Refusal(2, "计费参数错误");
        }
        JSONObject out = new JSONObject();
        JSONObject fee = new JSONObject().put("FeeID", appId + "-" + point).put("FeeType", 0).put("Price", price)
                .put("Count", quantity).put("Unit", 1);
        JSONObject state = PayProtocol.feeState(appId, point);
        if (state != null) {
            fee.put("FeeType", state.getInt("FeeType"));
            out.put("FeeType", state.getInt("FeeType")).put("FreeuseCount", state.getInt("FreeuseCount"))
                    .put("EndTime", state.getString("EndTime"));
        } else {
            out.put("FeeType", 0).put("TransID",
                    PayProtocol.openOrder(appId, point, quantity, price, cpOrderId, c.session.userId).transId);
        }
        String user = c.session.userId;
        JSONArray payTypes = new JSONArray().put(new JSONObject().put("PayAccount", 7).put("PayAccountDesc", "余额支付")
                .put("Amount", PayProtocol.balance(user)).put("Discount", 100).put("IfPrimary", 1));
        for (Map.Entry<Integer, Integer> e : PayProtocol.payTypes().entrySet()) {
            payTypes.put(new JSONObject().put("PayAccount", e.getKey()).put("PayAccountDesc", CardPayServer.payTypeName(e.getKey()))
                    .put("Discount", e.getValue()));
        }
        String name = PayProtocol.appName(appId);
        return out.put("CpName", name).put("WaresName", name).put("ChargePointName", "商品" + point)
                .put("FeeinfoNum", 1).put("FeeinfoList", new JSONArray().put(fee))
                .put("PaytypeNum", payTypes.length()).put("PaytypeList", payTypes)
                .put("AppRespKey", UseDes.desEcb(key, c.session.randomKey));
    }

    /** PayRequest.MD5: each char taken as one byte. */
    private static String appSign(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) s.charAt(i);
        }
        return PayProtocol.md5(b);
    }
}
