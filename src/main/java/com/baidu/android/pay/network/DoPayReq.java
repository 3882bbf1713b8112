/*
 * Builds and sends payment requests for every PAY_TYPE_* method. The typed methods copy their
 * arguments into a PayParam and call doPay. doPay turns the PayParam into name/value pairs,
 * encrypting card numbers, passwords, phone numbers and codes through SafePay, logs a start event,
 * and registers the request with the CacheManager. It also stores the type in mPayType, which the
 * cache callbacks read to pick the response model and statistics event, so one instance should
 * carry one payment at a time.
 */
package com.baidu.android.pay.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.BalancePayResponse;
import com.baidu.android.pay.model.BaseResponse;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.model.NoBankPayResponse;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.util.PreferencesManager;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 所有支付信息的请求
 */
public class DoPayReq extends BaseRequest implements DoPay {

    /**
     * Type of the latest doPay call, read by both callbacks. A second doPay before the first
     * answer arrives makes the first answer be handled as the second type.
     */
    private int mPayType;

    public DoPayReq(Context c) {
        super(c);
    }

    /**
     * Balance payment fills only the password choice; the card fields in PayParam stay null.
     */
    @Override
    public void banacePay(String sp_no, String order_no, boolean avoidPassword, String payPass, Handler handler) {
        PayParam pp = new PayParam();
        pp.avoidPw = avoidPassword;
        pp.payPass = payPass;
        doPay(PAY_TYPE_SURPLUS, sp_no, order_no, pp, handler);
    }

    /**
     * card goes to doPay as sp_no. phoneNum becomes the phone field, which is sent encrypted as
     * reser.
     */
    @Override
    public void creditBindAndPay(String card, String order_no, String cardno, String date, String cvv, String phoneNum,
            String need_bind_card, String idcard, String trueName, String smsCode, Handler handler) {
        PayParam pp = new PayParam();
        pp.cardno = cardno;
        pp.date = date;
        pp.cvv = cvv;
        pp.trueName = trueName;
        pp.phone = phoneNum;
        pp.need_bind_card = need_bind_card;
        pp.smsCode = smsCode;
        pp.idcard = idcard;
        doPay(PAY_TYPE_BIND_CREDIT, card, order_no, pp, handler);
    }

    /**
     * bindResrv is stored as the phone and sent encrypted as reser. The SMS code is used only when
     * doPay takes neither the avoid-password nor the repaired route.
     */
    @Override
    public void fastPay(String sp_no, String order_no, String cardno, String cardType, boolean avoidPassword,
            String bindResrv, String smsCode, String trueName, String payPass, Handler handler) {
        PayParam pp = new PayParam();
        pp.cardno = cardno;
        pp.avoidPw = avoidPassword;
        pp.phone = bindResrv;
        pp.trueName = trueName;
        pp.card_type = cardType;
        pp.smsCode = smsCode;
        pp.payPass = payPass;
        doPay(PAY_TYPE_FAST, sp_no, order_no, pp, handler);
    }

    /**
     * Deposit-card binding payment; as with credit, the first argument goes to doPay as sp_no, and
     * bindReserv is sent encrypted as reser.
     */
    @Override
    public void depositBindAndPay(String card, String order_no, String cardno, String idcard, String trueName,
            String bindReserv, String smsCode, String need_bind_card, Handler handler) {

        PayParam pp = new PayParam();
        pp.cardno = cardno;
        pp.idcard = idcard;
        pp.trueName = trueName;
        pp.phone = bindReserv;
        pp.smsCode = smsCode;
        pp.need_bind_card = need_bind_card;
        doPay(PAY_TYPE_BIND_DEPOSIT, card, order_no, pp, handler);
    }

    @Override
    public void smsPay(String sp_no, String order_no, String card_type, String card_amount, Handler handler) {
        PayParam pp = new PayParam();
        pp.card_type = card_type;
        pp.card_amount = card_amount;
        doPay(PAY_TYPE_SMS, sp_no, order_no, pp, handler);
    }

    /**
     * Game and phone card payments fill the same four fields and differ only in the type passed
     * on.
     */
    @Override
    public void gameCardPay(String sp_no, String order_no, String card_type, String card_number, String card_pwd,
            String card_amount, Handler handler) {

        PayParam pp = new PayParam();
        pp.card_type = card_type;
        pp.card_number = card_number;
        pp.card_pwd = card_pwd;
        pp.card_amount = card_amount;
        doPay(PAY_TYPE_GAME_CARD, sp_no, order_no, pp, handler);
    }

    @Override
    public void phoneCardPay(String sp_no, String order_no, String card_type, String card_number, String card_pwd,
            String card_amount, Handler handler) {

        PayParam pp = new PayParam();
        pp.card_type = card_type;
        pp.card_number = card_number;
        pp.card_pwd = card_pwd;
        pp.card_amount = card_amount;
        doPay(PAY_TYPE_PHONE_CARD, sp_no, order_no, pp, handler);
    }

    /**
     * Without a network a toast is shown and nothing is registered or sent to the Handler, and
     * mPayType and mHandler keep their earlier values.
     */
    @Override
    public void doPay(int type, String sp_no, String order_no, PayParam pp, Handler handler) {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, Res.string(mContext, "ebpay_no_network"), Toast.LENGTH_SHORT).show();
            return;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Set before registering, so the callbacks see this request's type and Handler.
        mPayType = type;
        mHandler = handler;

        switch (type) {
        /* 余额支付 */
        case PAY_TYPE_SURPLUS:
            StatService.onEvent(mContext, "event_enter_blance",
                    Res.getString(mContext, "ebpay_blance_startpay"));
            params.add(new BasicNameValuePair("pc_mac", "balance"));
            params.add(new BasicNameValuePair("android_pay_type", "balance"));
            // With avoidPw true, neither key nor pay_password is added.
            if (!pp.avoidPw) {
                String spp = "";
                // An empty password is replaced by SafePay.getSafeStr(1); otherwise the typed
                // password is encrypted.
                if (TextUtils.isEmpty(pp.payPass)) {
                    spp = SafePay.getInstance().getSafeStr(1);
                } else {
                    spp = SafePay.getInstance().encrypt(pp.payPass);
                }

                // The key from getpw is sent alongside the encrypted password.
                String key = SafePay.getInstance().getpw();
                params.add(new BasicNameValuePair("key", key));
                params.add(new BasicNameValuePair("pay_password", spp));
            }
            break;
        /* 快捷支付 */
        case PAY_TYPE_FAST:
            StatService.onEvent(mContext, "event_enter_fast_bond",
                    Res.getString(mContext, "ebpay_bond_startpay"));
            params.add(new BasicNameValuePair("android_pay_type", "easypay"));
            params.add(new BasicNameValuePair("card_type", pp.card_type));
            params.add(new BasicNameValuePair("card_no", SafePay.getInstance().encrypt(pp.cardno)));
            params.add(new BasicNameValuePair("reser", SafePay.getInstance().encrypt(pp.phone)));
            params.add(new BasicNameValuePair("key", SafePay.getInstance().getpw()));
            params.add(new BasicNameValuePair("bind_flag", "1"));
            params.add(new BasicNameValuePair("bank_code", "1801"));
            if (!TextUtils.isEmpty(pp.trueName)) {
                params.add(new BasicNameValuePair("true_name", pp.trueName));
            }

            // When the password is avoided, nothing is added. Otherwise the repaired flag, which
            // FillSecurePWDReq sets when its request succeeds, decides whether an encrypted
            // pay_password or an encrypted SMS code is sent.
            if (!pp.avoidPw) {
                if (PreferencesManager.getPreferencesManager(mContext).isRepaired()) {
                    if (TextUtils.isEmpty(pp.payPass)) {
                        String tmpPass = SafePay.getInstance().getSafeStr(1);
                        params.add(new BasicNameValuePair("pay_password", tmpPass));
                    } else {
                        String tmpPass = SafePay.getInstance().encrypt(pp.payPass);
                        params.add(new BasicNameValuePair("pay_password", tmpPass));
                    }

                } else {
                    params.add(new BasicNameValuePair("message_vcode", SafePay.getInstance().encrypt(
                            pp.smsCode)));
                }
            }
            break;
        /* 充值卡支付 */
        case PAY_TYPE_PHONE_CARD:
            // Phone card and game card payments send the same fields and differ only in
            // android_pay_type.
            params.add(new BasicNameValuePair("android_pay_type", "pcard"));
            params.add(new BasicNameValuePair("charge_card_type", pp.card_type));
            params.add(new BasicNameValuePair("card_amount", pp.card_amount));
            params.add(new BasicNameValuePair("card_number", SafePay.getInstance().encrypt(pp.card_number)));
            params.add(new BasicNameValuePair("card_pwd", SafePay.getInstance().encrypt(pp.card_pwd)));
            params.add(new BasicNameValuePair("key", SafePay.getInstance().getpw()));
            break;
        /* 游戏卡支付 */
        case PAY_TYPE_GAME_CARD:
            params.add(new BasicNameValuePair("android_pay_type", "yxcard"));
            params.add(new BasicNameValuePair("charge_card_type", pp.card_type));
            params.add(new BasicNameValuePair("card_amount", pp.card_amount));
            params.add(new BasicNameValuePair("card_number", SafePay.getInstance().encrypt(pp.card_number)));
            params.add(new BasicNameValuePair("card_pwd", SafePay.getInstance().encrypt(pp.card_pwd)));
            params.add(new BasicNameValuePair("key", SafePay.getInstance().getpw()));
            break;
        /* 短信支付 */
        case PAY_TYPE_SMS:
            StatService.onEvent(mContext, "event_enter_sms_pay",
                    Res.getString(mContext, "ebpay_sms_startpay"));
            // SMS payment sends no encrypted fields and no key.
            params.add(new BasicNameValuePair("android_pay_type", "nobanksms"));
            params.add(new BasicNameValuePair("charge_card_type", pp.card_type));
            params.add(new BasicNameValuePair("card_amount", pp.card_amount));
            break;
        /* 信用卡支付 */
        case PAY_TYPE_BIND_CREDIT:
            StatService.onEvent(mContext, "event_enter_fast_ebind",
                    Res.getString(mContext, "ebpay_credit_startpay"));
            params.add(new BasicNameValuePair("android_pay_type", "easypay"));
            String cvv2;
            // An empty CVV is replaced by SafePay.getSafeStr(2), as an empty balance password is
            // replaced by getSafeStr(1).
            if (!TextUtils.isEmpty(pp.cvv)) {
                cvv2 = SafePay.getInstance().encrypt(pp.cvv);
            } else {
                cvv2 = SafePay.getInstance().getSafeStr(2);
            }
            params.add(new BasicNameValuePair("cvv2", cvv2));
            String key = SafePay.getInstance().getpw();
            params.add(new BasicNameValuePair("key", key));
            params.add(new BasicNameValuePair("card_type", "1"));
            params.add(new BasicNameValuePair("card_no", SafePay.getInstance().encrypt(pp.cardno)));
            if (!TextUtils.isEmpty(pp.trueName)) {
                params.add(new BasicNameValuePair("true_name", pp.trueName));
            }
            params.add(new BasicNameValuePair("identity_type", "1"));
            params.add(new BasicNameValuePair("identity_code", SafePay.getInstance().encrypt(pp.idcard)));
            params.add(new BasicNameValuePair("reser", SafePay.getInstance().encrypt(pp.phone)));
            params.add(new BasicNameValuePair("valid_date", SafePay.getInstance().encrypt(pp.date)));
            params.add(new BasicNameValuePair("need_bind_card", pp.need_bind_card));
            params.add(new BasicNameValuePair("message_vcode", SafePay.getInstance().encrypt(
                    pp.smsCode)));
            params.add(new BasicNameValuePair("bind_flag", "0"));
            params.add(new BasicNameValuePair("bank_code", "1801"));
            break;
        /* 储蓄卡支付 */
        case PAY_TYPE_BIND_DEPOSIT:
            StatService.onEvent(mContext, "event_enter_fast_dbind",
                    Res.getString(mContext, "ebpay_debit_startpay"));
            params.add(new BasicNameValuePair("android_pay_type", "easypay"));
            params.add(new BasicNameValuePair("card_type", "2"));
            params.add(new BasicNameValuePair("card_no", SafePay.getInstance().encrypt(pp.cardno)));
            if (!TextUtils.isEmpty(pp.trueName)) {
                params.add(new BasicNameValuePair("true_name", pp.trueName));
            }
            params.add(new BasicNameValuePair("identity_type", "1"));
            params.add(new BasicNameValuePair("identity_code", SafePay.getInstance().encrypt(pp.idcard)));
            params.add(new BasicNameValuePair("reser", SafePay.getInstance().encrypt(pp.phone)));
            params.add(new BasicNameValuePair("message_vcode", SafePay.getInstance().encrypt(
                    pp.smsCode)));
            params.add(new BasicNameValuePair("need_bind_card", pp.need_bind_card));
            params.add(new BasicNameValuePair("key", SafePay.getInstance().getpw()));
            params.add(new BasicNameValuePair("bind_flag", "0"));
            params.add(new BasicNameValuePair("bank_code", "1801"));
            break;
        // An unknown type still registers the request, with an empty parameter list;
        // onCacheSuccess then reports ERROR_CODE_NUKNOW.
        default:
            break;
        }
        // Every pay type uses the same request id, so the callbacks tell the types apart only
        // through mPayType.
        mCacheManager.register(40992, ApiRequest.doPay(params, order_no), this);
    }

    /**
     * Picks the response model by mPayType and logs a success event before parsing.
     */
    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {

        BaseResponse result = null;
        // Copy of the type for the result Bundle, so bound-card answers can be reported as
        // PAY_TYPE_FAST without changing mPayType.
        int payType = mPayType;

        switch (mPayType) {
        case PAY_TYPE_SURPLUS:
            StatService.onEvent(mContext, "event_enter_blance",
                    Res.getString(mContext, "ebpay_blance_paysuccess"));
            // A JSONException leaves result null, which is reported below as ERROR_CODE_NOT_DATA
            // instead of REQUEST_OK.
            try {
                result = JsonUtil.fromJson((String) response, BalancePayResponse.class);
            } catch (JSONException e) {
            }
            break;
        // Game card, phone card and SMS answers share NoBankPayResponse and the SMS statistics
        // event.
        case PAY_TYPE_GAME_CARD:
        case PAY_TYPE_PHONE_CARD:
        case PAY_TYPE_SMS:
            StatService.onEvent(mContext, "event_enter_sms_pay",
                    Res.getString(mContext, "ebpay_sms_paysuccess"));
            try {
                result = JsonUtil.fromJson((String) response, NoBankPayResponse.class);
            } catch (JSONException e) {
            }
            break;
        case PAY_TYPE_FAST:
            StatService.onEvent(mContext, "event_enter_fast_bond",
                    Res.getString(mContext, "ebpay_bond_paysuccess"));
            try {
                result = JsonUtil.fromJson((String) response, FastPayResponse.class);
            } catch (JSONException e) {
            }
            break;
        // Credit answers continue into the deposit branch below and are parsed the same way.
        case PAY_TYPE_BIND_CREDIT:
            StatService.onEvent(mContext, "event_enter_fast_ebind",
                    Res.getString(mContext, "ebpay_credit_paysuccess"));

        case PAY_TYPE_BIND_DEPOSIT:
            StatService.onEvent(mContext, "event_enter_fast_dbind",
                    Res.getString(mContext, "ebpay_debit_paysuccess"));
            // Bound-card answers reach the Handler as PAY_TYPE_FAST; for example, a deposit result
            // arrives with extra_pay_type 4, not 21.
            payType = PAY_TYPE_FAST;
            try {
                result = JsonUtil.fromJson((String) response, FastPayResponse.class);
            } catch (JSONException e) {
            }
            break;
        // Reached when mPayType holds no known type, for example after doPay with an unknown type;
        // no Bundle is sent.
        default:
            onResult(ERROR_CODE_NUKNOW, requestId, "");
            return;
        }

        // Success message: what=REQUEST_OK, arg1=request id, arg2=0, with extra_pay_type and the
        // parsed model under extra_pay_result.
        if (result != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_pay_type", payType);
            bundle.putSerializable("extra_pay_result", result);
            onResult(REQUEST_OK, requestId, 0, "", bundle);
        } else {
            onResult(ERROR_CODE_NOT_DATA, requestId, "");
        }

    }

    /**
     * Logs the error code as the label of the matching statistics event, then applies the shared
     * mapping. Unmatched codes go out as ERROR_CODE_BASE with the code in arg2.
     */
    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
        switch (mPayType) {
        case PAY_TYPE_SURPLUS:
            StatService.onEvent(mContext, "event_enter_blance", error.getErrorCode() + "");
            break;
        case PAY_TYPE_GAME_CARD:
        case PAY_TYPE_PHONE_CARD:
        case PAY_TYPE_SMS:
            StatService.onEvent(mContext, "event_enter_sms_pay", error.getErrorCode() + "");
            break;
        case PAY_TYPE_FAST:
            StatService.onEvent(mContext, "event_enter_fast_bond", error.getErrorCode() + "");
            break;
        case PAY_TYPE_BIND_CREDIT:
            StatService.onEvent(mContext, "event_enter_fast_ebind", error.getErrorCode() + "");
        case PAY_TYPE_BIND_DEPOSIT:
            StatService.onEvent(mContext, "event_enter_fast_dbind", error.getErrorCode() + "");
            break;
        default:
            break;
        }
        if (super.doCacheFailed(requestId, requestInfo, error)) {
            return;
        }
        onResult(ERROR_CODE_BASE, requestId, error.getErrorCode(), error.getLocalizedMessage());
    }

    /**
     * Holder for every field any pay type needs. The fields are package-private, so code outside
     * this package uses the DoPay methods to fill them. doPay reads only the fields its type uses.
     */
    public static class PayParam {
        String payPass;
        boolean avoidPw;
        String cardno;
        String date;
        String cvv;
        String phone;
        String card_type;
        String card_amount;
        String smsCode;
        String trueName;
        String card_number;
        String card_pwd;
        String need_bind_card;
        String idcard;

        /**
         * Lists each field as name=value on its own line, with null fields printed as null.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("payPass=").append(payPass).append('\n');
            builder.append("avoidPw=").append(avoidPw).append('\n');
            builder.append("cardno=").append(cardno).append('\n');
            builder.append("date=").append(date).append('\n');
            builder.append("cvv=").append(cvv).append('\n');
            builder.append("phone=").append(phone).append('\n');
            builder.append("card_type=").append(card_type).append('\n');
            builder.append("card_amount=").append(card_amount).append('\n');
            builder.append("smsCode=").append(smsCode).append('\n');
            builder.append("trueName=").append(trueName).append('\n');
            builder.append("card_number=").append(card_number).append('\n');
            builder.append("card_pwd=").append(card_pwd).append('\n');
            builder.append("need_bind_card=").append(need_bind_card).append('\n');
            builder.append("idcard=").append(idcard).append('\n');
            return builder.toString();
        }

    }
}
