package com.baidu.android.pay.agent;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.model.DirectPayPay;

/**
 * Base of the pay screens' agents: holds the direct-pay content the order was loaded with.
 */
public class AbstractPayAgent extends BaseAgent {
    protected DirectPayContent mContent;

    public AbstractPayAgent(Context context, int callingPid, Handler handler) {
        super(context, callingPid, handler);
    }

    public AbstractPayAgent(Context context, int callingPid) {
        this(context, callingPid, null);
    }

    /** The order's amount in fen as the first mode the order offers states it; null if none does. */
    public String initTotalAmount(DirectPayContent content) {
        if (content == null || content.pay == null) {
            return null;
        }
        DirectPayPay pay = content.pay;
        // Checked in this order: balance, easypay, pcard, yxcard, nobanksms.
        String[] amounts = {pay.balance == null ? null : pay.balance.total_amount,
                pay.easypay == null ? null : pay.easypay.total_amount,
                pay.pcard == null ? null : pay.pcard.total_amount,
                pay.yxcard == null ? null : pay.yxcard.total_amount,
                pay.nobanksms == null ? null : pay.nobanksms.total_amount};
        for (String amount : amounts) {
            // Empty amounts are skipped the same as null ones.
            if (!TextUtils.isEmpty(amount)) {
                return amount;
            }
        }
        return null;
    }

    /** Forgets the account; the pay ends as "not logged in" (5) so the caller can start over. */
    public void logout() {
        // The account is dropped first, then the caller gets code 5 with empty order_no and
        // notify.
        mAccount.logout();
        finishPay(5, generatePayResult(5, null));
    }
}
