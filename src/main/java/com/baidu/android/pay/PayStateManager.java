package com.baidu.android.pay;

import com.baidu.android.pay.model.PayStateContent;

/**
 * The pay result string handed back to the caller, e.g.
 * "statecode={0};order_no={123};notify={...}". Readers take the code between "statecode={" and
 * "};order_no=".
 */
public final class PayStateManager {
    private PayStateManager() {
    }

    public static String getPayResult(int payResultCode, PayStateContent stateContent) {
        // A null content or field gives an empty value, e.g. code 5 with no content gives
        // "statecode={5};order_no={};notify={}".
        String orderNo = stateContent == null || stateContent.order_no == null ? "" : stateContent.order_no;
        String notify = stateContent == null || stateContent.notify == null ? "" : stateContent.notify;
        return "statecode={" + payResultCode + "};order_no={" + orderNo + "};notify={" + notify + "}";
    }
}
