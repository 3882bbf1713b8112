/*
 * Submits a balance payment and relays its outcome to the handler. isDataValid checks that the
 * direct-pay content has a user account and balance post info; doPay then turns that post info
 * plus a password field into form parameters and registers request type 40966 with the cache
 * manager, with this agent as listener. The reply comes back through onCacheSuccess, which parses
 * a BalancePayResponse into the activity's extras, or through onCacheFailed, which records whether
 * the failure code marks a password error. buildParams dereferences item.pay.balance.post_info
 * unchecked, so isDataValid should pass before doPay.
 */
package com.baidu.android.pay.agent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.BalancePayResponse;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * @Description: Pay by surplus
 */
public class SurplusPayAgent extends AbstractPayAgent {

    /**
     * Written on each failure that reaches the final branch of onCacheFailed: true only for codes
     * 2428 or 38513; failures with code -8 or an exit dialog leave it unchanged.
     */
    public boolean isPassError;

    private static final int STATUS_PASS_ERROR = 2428;
    private static final int STATUS_PASS_ERROR2 = 38513;
    private static final int STATUS_NOT_REPAIR = 2122;

    /**
     * @param caller
     * @param callingPid
     * @param callbackHandler
     */
    public SurplusPayAgent(Context caller, int callingPid, Handler callbackHandler) {
        super(caller, callingPid, callbackHandler);
    }

    /**
     * Verify the data returned from the interface
     * 
     * @param content
     * @return
     */
    public boolean isDataValid(DirectPayContent content) {
        // Only a null mContent is replaced, so the first non-null content passed is kept even when
        // later calls pass other content; validation still checks the argument, not mContent.
        if (mContent == null) {
            mContent = content;
        }

        // Any missing link in this chain finishes the payment with code 2 and returns false, which
        // protects the unchecked post_info dereference in buildParams.
        if (content == null || content.user == null || content.user.account == null 
                || content.pay == null || content.pay.balance == null || content.pay.balance.post_info == null ) {
            finishPay(2, generatePayResult(2, null));
            return false;
        }
        return true;
    }

    @Override
    public void onCacheSuccess(int requestType, RequestInfo requestInfo, Object data) {
        // Message 3 with arg1 1 goes out for every success, including request types handed to the
        // superclass.
        mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
        BalancePayResponse result = null;
        if (requestType == 40966) {
            try {
                result = JsonUtil.fromJson((String) data, BalancePayResponse.class);
            } catch (JSONException e) {
                // A parse failure still continues below, so a null result is stored under
                // extra_pay_result and the receiver must cope with it.
                result = null;
            }

            // The cast requires mContext to be an Activity; any other Context throws
            // ClassCastException here.
            Bundle b = ((Activity) mContext).getIntent().getExtras();
            b.putSerializable("extra_pay_result", result);
            b.putInt("extra_pay_type", 1);
            mHandler.sendMessage(mHandler.obtainMessage(5, 8, 20, b));
        } else {
            super.onCacheSuccess(requestType, requestInfo, data);
        }
    }

    @Override
    public void onCacheFailed(int requestType, RequestInfo requestInfo, CacheException e) {
        super.onCacheFailed(requestType, requestInfo, e);
        // Sent after the superclass has handled the failure, mirroring the message sent on
        // success.
        mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));

        // Code -8 stops here: no further message and isPassError is left as it was.
        if (e.getErrorCode() == -8) {
            return;
        }

        if (CheckUtils.isShowExitDialog(e)) {
            // Exit-dialog failures send message 0 with arg1 7, the error code and its message, and
            // skip the password check.
            mHandler.sendMessage(mHandler.obtainMessage(0, 7, e.getErrorCode(), e.getMessage()));

            return;
        }

        isPassError = (e.getErrorCode() == STATUS_PASS_ERROR || e.getErrorCode() == STATUS_PASS_ERROR2) ? true : false;
        mHandler.sendMessage(mHandler.obtainMessage(20, 3, e.getErrorCode(), e.getMessage()));
    }

    /**
     * Do the payment
     * 
     * @param item
     * @param password
     * @param isPw
     * @param isNoPw
     */
    public void doPay(DirectPayContent item, String password, boolean isPw, boolean isNoPw) {
        // The password argument is used only when isPw is true and isNoPw is false.
        List<NameValuePair> params = buildParams(item, password, isPw, isNoPw);
        mCacheManager.register(40966,
                ApiRequest.getCashDeskRequest(params), this);
    }

    /**
     * Build request parameters
     * 
     * @param item
     * @param password
     * @param isPw
     * @param isNoPw
     * @return
     */
    private List<NameValuePair> buildParams(DirectPayContent item, String password, boolean isPw, boolean isNoPw) {
        DirectPayPostInfo info = item.pay.balance.post_info;
        List<NameValuePair> params;
        params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("reqip", info.reqip));
        params.add(new BasicNameValuePair("post_noise_value", info.post_noise_value));
        params.add(new BasicNameValuePair("sign", info.sign));
        params.add(new BasicNameValuePair("buyer_login_name", info.buyer_login_name));
        params.add(new BasicNameValuePair("buyer_user_id", info.buyer_user_id));
        params.add(new BasicNameValuePair("pay_type", info.pay_type));
        params.add(new BasicNameValuePair("service", info.service));
        params.add(new BasicNameValuePair("ret_url", info.ret_url));
        // Numeric post-info fields are sent as text through String.valueOf.
        params.add(new BasicNameValuePair("amount", String.valueOf(info.amount)));
        params.add(new BasicNameValuePair("count", String.valueOf(info.count)));
        params.add(new BasicNameValuePair("trans_need_to_pay", info.trans_need_to_pay));
        params.add(new BasicNameValuePair("every_amount_tpl", String.valueOf(info.every_amount_tpl)));
        params.add(new BasicNameValuePair("every_order_no", info.every_order_no));
        params.add(new BasicNameValuePair("first_sp_id_tpl", info.first_sp_id_tpl));
        params.add(new BasicNameValuePair("first_seller_login_name", info.first_seller_login_name));
        params.add(new BasicNameValuePair("first_seller_user_id", info.first_seller_user_id));
        params.add(new BasicNameValuePair("mobile_lock_idt", info.mobile_lock_idt));
        params.add(new BasicNameValuePair("mobile_amount", String.valueOf(info.mobile_amount)));
        params.add(new BasicNameValuePair("pc_mac", "balance"));
        params.add(new BasicNameValuePair("noise_value", info.noise_value));
        params.add(new BasicNameValuePair("u_total_amount", ""));
        params.add(new BasicNameValuePair("u_order_no", ""));

        // isNoPw wins over isPw: it sends the literal no_password and no key; otherwise the
        // pay_password is either the encrypted typed password (isPw) or SafePay's getSafeStr(1),
        // and in both cases the getpw key is added just before it.
        if (isNoPw) {
            params.add(new BasicNameValuePair("pay_password", "no_password"));
        } else {
            String spp = "";
            if (isPw) {
                spp = SafePay.getInstance().encrypt(password);
            } else {
                spp = SafePay.getInstance().getSafeStr(1);
            }

            String key = SafePay.getInstance().getpw();
            params.add(new BasicNameValuePair("key", key));
            params.add(new BasicNameValuePair("pay_password", spp));
        }
        return params;
    }
}
