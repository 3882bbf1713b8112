package com.baidu.android.pay.agent;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.android.pay.model.DirectPayContent;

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

    /** The order's amount as the balance mode states it, else the card mode; null if neither. */
    public String initTotalAmount(DirectPayContent content) {
        if (content == null || content.pay == null) {
            return null;
        }
        if (content.pay.balance != null && !TextUtils.isEmpty(content.pay.balance.total_amount)) {
            return content.pay.balance.total_amount;
        }
        return content.pay.easypay == null ? null : content.pay.easypay.total_amount;
    }

    /** Forgets the account; the pay ends as "not logged in" (5) so the caller can start over. */
    public void logout() {
        mAccount.logout();
        finishPay(5, generatePayResult(5, null));
    }
}
