/*
 * Loads the order for a signed parameter and sends the caller to a suitable payment screen.
 * setData takes the launch bundle; setupData starts login once while the user is logged out, or
 * calls getDirectPay, which registers request type 40964. A successful reply goes to
 * resolvePayInfo, which parses it, stores the content in the shared mBundle, picks a screen code
 * from the calling process's PayType and sends message 2. Bad data goes through handleDataIssue,
 * unsupported modes through noSupport, and a type-1 "ipay" caller is finished at once with code
 * 9632. setData must run first, since mSignParam and mBundle are read later.
 */
package com.baidu.android.pay.agent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.EbpayRemotePayer;
import com.baidu.android.pay.PayType;
import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.model.DirectPayContentResponse;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.CashdeskResponse.NoBankMode;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PreferencesManager;

import java.math.BigDecimal;

import org.json.JSONException;

public class WelcomeAgent extends BaseAgent {

    /**
     * Guards login: while true, setupData does not start login again; setData resets it from
     * is_login_page.
     */
    public boolean mFlag = false;
    private String mSignParam;
    private Bundle mBundle;
    private static final int STATUS_LOGIN_ERROR = 5003;

    public WelcomeAgent(Context context, int callingPid, Handler handler) {
        super(context, callingPid, handler);
    }

    public void setData(Bundle bundle) {
        mBundle = bundle;
        mSignParam = bundle.getString("extra_sign_param");
        mFlag = bundle.getBoolean("is_login_page", false);
    }

    public void setupData() {
        // When logged out, login starts only if mFlag was false, and the flag is set first so a
        // repeated setupData does nothing.
        if (!mAccount.isLogin()) {
            if (!mFlag) {
                mFlag = true;
                login();
            }
        } else {
            getDirectPay();
        }
    }

    @Override
    public void onCacheSuccess(int requestType, RequestInfo requestInfo, Object data) {
        if (requestType == 40964) { // Get order information
                                    // success
            resolvePayInfo(data);
        } else {
            super.onCacheSuccess(requestType, requestInfo, data);
        }
    }

    @Override
    public void onCacheFailed(int requestType, RequestInfo requestInfo, CacheException e) {
        // Checked before the request type, so any failed request for a type-1 ipay caller finishes
        // with 9632 and no message.
        PayType paytype = EbpayRemotePayer.getPayType(mCallingPid);
        if (paytype != null) {
            int type = paytype.getType();
            if (type == 1 && "ipay".equals(paytype.getParameter2())) {
                finishPay(9632, 
                        generatePayResult(9632, null));
                return;
            }
        }
        if (requestType == 40964) { // Get order information
                                    // failed
            if (e.getErrorCode() == -8) {
                // Code -8 sends message 0 with arg1 173.
                mHandler.sendMessage(mHandler.obtainMessage(0, 173, 0));
            } else if (e.getErrorCode() == STATUS_LOGIN_ERROR) { // Not login
                LogUtil.d("onCacheFailed. not login.");
                // Login type 1 sends message 129 and finishes with code 5; any other login type
                // sends message 0 with arg1 15.
                if (mAccount.getLoginType() == 1) {
                    LogUtil.d("onCacheFailed. not login.1111");
                    mHandler.sendMessage(mHandler.obtainMessage(129));
                    finishPay(5, null);
                } else {
                    LogUtil.d("onCacheFailed. not login222");
                    mHandler.sendMessage(mHandler.obtainMessage(0, 15, 0));
                }
            } else {
                // Other error codes send message 128 with arg1 27.
                mHandler.sendMessage(mHandler.obtainMessage(128, 27, 0));
            }
        } else {
            super.onCacheFailed(requestType, requestInfo, e);
        }
    }

    public void getDirectPay() {
        LogUtil.logd("signed param = " + mSignParam);
        mCacheManager.register(40964, ApiRequest.getDirectPayRequest(mSignParam), this);
    }

    private void resolvePayInfo(Object data) {
        DirectPayContentResponse result = null;
        try {
            result = JsonUtil.fromJson((String) data, DirectPayContentResponse.class);
        } catch (JSONException e) {
            result = null;
            e.printStackTrace();
        }

        // Because this runs before ret and msg are read, a reply lacking content, pay or user goes
        // to handleDataIssue and never reaches the login branch below.
        if (result == null || result.content == null || result.content.pay == null || result.content.user == null) {
            handleDataIssue(null);
            return;
        }

        // Success needs both ret 0 and msg exactly OK; anything else takes the else branch.
        if (result.ret == 0 && "OK".equals(result.msg)) { // ret:0,msg:OK mean success
            // Get payment information
            DirectPayContent content = result.content;
            if (content == null || content.pay == null || content.user == null || content.user.account == null) {
                handleDataIssue(result.msg);
                return;
            }
            // Stores true only when is_repaired is 1.
            PreferencesManager.getPreferencesManager(mContext).setRepaired(content.user.is_repaired == 1 ? true : false);
            // The sign parameter is dropped once the order is loaded, and the content replaces it
            // in the bundle sent to the next screen.
            mBundle.remove("extra_sign_param");
            // Put the payment information into the bundle
            mBundle.putSerializable("extra_direct_pay_content", content);
            // Pass information to the payment screen
            DirectPayPay pay = content.pay;
            // Message 2 is sent at the end with arg2 1 and mBundle; arg1 keeps 0 unless a branch
            // below sets a screen code, and noSupport does not return early.
            Message msg = mHandler.obtainMessage(2);
            // 1. balance pay ; 2. easy pay; 3. bank pay;
            PayType paytype = EbpayRemotePayer.getPayType(mCallingPid);
            if (paytype != null) {
                int type = paytype.getType();
                if (type == 1) {
                    // This path checks pay.balance on its own and finishes
                    // immediately, so no screen message is sent.
                    if ("ipay".equals(paytype.getParameter2())) { // 付费项目余额支付
                        PayStateContent payContent = new PayStateContent();
                        // The ipay case reports balance_amount as notify, or null when there is no
                        // balance.
                        payContent.notify = pay.balance == null ? null : pay.balance.balance_amount;
                        finishPay(9632, 
                                generatePayResult(9632, payContent));
                        return;
                    }
                    if (pay.balance == null || content.user.account == null) {
                        noSupport(null);
                    } else {
                        // Empty amounts count as zero. For total 10.00 and can_amount 12.50,
                        // compareTo gives -1, so arg1 becomes 1; for total 20 and can_amount 12.5
                        // it gives 1 and noSupport runs.
                        BigDecimal bigTotalAmount = TextUtils.isEmpty(pay.balance.total_amount) 
                                ? BigDecimal.ZERO
                                : new BigDecimal(pay.balance.total_amount);
                        BigDecimal bigCanAmount = TextUtils.isEmpty(content.user.account.can_amount) 
                                ? BigDecimal.ZERO
                                : new BigDecimal(content.user.account.can_amount);

                        // If can_amount >= totalAmount then BALANCE_PAY 
                        if (bigTotalAmount.compareTo(bigCanAmount) != 1) {
                            msg.arg1 = 1;
                        } else {
                            noSupport(null);
                        }
                    }

                } else if (type == 4) {
                    // Type 4 picks screen 3 when there are no bound cards and screen 2 when at
                    // least one exists.
                    if (pay.easypay == null || pay.easypay.bind_card_arr == null || pay.easypay.bind_card_arr.length == 0) {
                        msg.arg1 = 3;
                    } else {
                        msg.arg1 = 2;
                    }
                } else if (type == 5) { // BCARD
                    if (pay.pcard == null) {
                        noSupport(null);
                    } else {
                        boolean flag = modeDisabled(pay, 5);
                        if (flag) {
                            noSupport(null);
                        } else {
                            // Types 5, 6 and 7 all use screen 6, told apart by extra_from_where.
                            mBundle.putInt("com.baidu.android.pay.extra_from_where", 5);
                            msg.arg1 = 6;
                        }
                    }
                } else if (type == 6) { // PostPaid
                    if (pay.yxcard == null) {
                        noSupport(null);
                    } else {
                        boolean flag = modeDisabled(pay, 6);
                        if (flag) {
                            noSupport(null);
                        } else {
                            mBundle.putInt("com.baidu.android.pay.extra_from_where", 6);
                            msg.arg1 = 6;
                        }
                    }
                } else if (type == 7) { // NO_BANK_PAY
                    // Type 7 also requires getSystemOperator to return a positive value.
                    if (NoBankMode.getSystemOperator(mContext) <= 0) {
                        noSupport(null);
                    } else if (pay.nobanksms == null) {
                        noSupport(null);
                    } else {
                        boolean flag = modeDisabled(pay, 7);
                        if (flag) {
                            noSupport(null);
                        } else {
                            mBundle.putInt("com.baidu.android.pay.extra_from_where", 7);
                            msg.arg1 = 6;
                        }
                    }
                } else {
                    noSupport(null);
                }
            } else {
                // No PayType for the calling pid gives screen code 0.
                msg.arg1 = 0;
            }
            msg.arg2 = 1;
            msg.obj = mBundle;
            mHandler.sendMessage(msg);
        } else { // request not successful
            // Any is_login value other than the string 1 restarts login.
            if (result.content != null && result.content.user != null && !"1".equals(result.content.user.is_login)) {
                login(); // If not login will prompt the user to restart login
            } else {
                handleDataIssue(result.msg);
            }
        }
    }

    /**
     * Whether the given card mode is unusable because the order total exceeds its maximum face value.
     * 
     * @param directPayPay
     * @param mode
     */
    protected boolean modeDisabled(DirectPayPay directPayPay, int mode) {
        // The amount is cut to a whole long with BigDecimal.longValue, so 99.9 becomes 99 and a
        // max face value of 100 keeps the mode usable. The chosen card object must be non-null,
        // and any other mode counts as disabled.
        if (mode == 5) {
            long totalAmount = TextUtils.isEmpty(directPayPay.pcard.total_amount) ? 0 : new BigDecimal(
                    directPayPay.pcard.total_amount).longValue();
            return directPayPay.pcard.getMaxFaceValue() < totalAmount ? true : false;
        } else if (mode == 6) {
            long totalAmount = TextUtils.isEmpty(directPayPay.yxcard.total_amount) ? 0 : new BigDecimal(
                    directPayPay.yxcard.total_amount).longValue();
            return directPayPay.yxcard.getMaxFaceValue() < totalAmount ? true : false;
        } else if (mode == 7) {
            long totalAmount = TextUtils.isEmpty(directPayPay.nobanksms.total_amount) ? 0 : new BigDecimal(
                    directPayPay.nobanksms.total_amount).longValue();
            return directPayPay.nobanksms.getMaxFaceValue() < totalAmount ? true : false;
        }

        return true;
    }

    private void noSupport(String message) {
        // Message 130 is sent before the payment finishes with code 4; every caller in this class
        // passes a null message.
        mHandler.obtainMessage(130).sendToTarget();
        finishPay(4, message);
    }

    private void handleDataIssue(String message) {
        // Same ipay shortcut as in onCacheFailed; other callers get message 128 with arg1 9 and
        // the server message, which may be null.
        PayType paytype = EbpayRemotePayer.getPayType(mCallingPid);
        if (paytype != null) {
            int type = paytype.getType();
            if (type == 1 && "ipay".equals(paytype.getParameter2())) {
                finishPay(9632, generatePayResult(9632, null));
                return;
            }
        }

        Message msg = mHandler.obtainMessage(128, 9, 0, message);
        mHandler.sendMessage(msg);
    }
}
