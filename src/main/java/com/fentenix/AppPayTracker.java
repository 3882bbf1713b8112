package com.fentenix;

import com.fentenix.analytics.EventTracker;
import com.fentenix.analytics.MsgPacker;
import com.fentenix.analytics.Writable;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pay statistics: a pay's request and its success, each sent as one event through EventTracker.
 */
public class AppPayTracker {

    /**
     * Each report goes out on its own thread; nothing is sent back to the caller.
     */
    public static void reportPayRequest(String userName, long timeStamp, String appid, int waresid, int quantity,
            int price, String goods, int feeType, String payType, String orderID) {
        EventTracker.track("pay_request",
                new PayEvent(userName, timeStamp, appid, waresid, quantity, price, goods, feeType, payType, orderID));
    }

    public static void reportPaySuccess(String userName, long timeStamp, String appid, int waresid, int quantity,
            int price, String goods, int feeType, String payType, String orderID) {
        EventTracker.track("pay_success",
                new PayEvent(userName, timeStamp, appid, waresid, quantity, price, goods, feeType, payType, orderID));
    }

    static class PayEvent implements Writable {
        /**
         * Insertion order is kept, so the packed map always has its fields in this order.
         */
        private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

        PayEvent(String userName, long timeStamp, String appid, int waresid, int quantity, int price, String goods,
                int feeType, String payType, String orderID) {
            fields.put("user", userName);
            fields.put("time", timeStamp);
            fields.put("appid", appid);
            fields.put("waresid", waresid);
            fields.put("quantity", quantity);
            fields.put("price", price);
            fields.put("goods", goods);
            fields.put("feetype", feeType);
            fields.put("paytype", payType);
            fields.put("orderid", orderID);
        }

        public void write(MsgPacker packer) throws IOException {
            packer.packMap(fields);
        }

        public String toString() {
            return fields.toString();
        }
    }
}
