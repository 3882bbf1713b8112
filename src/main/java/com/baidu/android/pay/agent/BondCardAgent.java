/*
 * Pays with a card the user has already bound. The caller loads the cards with setBondCards,
 * chooses one through mCurrPosition, may request an SMS code (40965), and then calls doPay, which
 * registers a payment request (40968) built from mContent's post_info and the chosen card.
 * onCacheSuccess and onCacheFailed turn the replies into handler messages: a result bundle, an
 * SMS-sent signal or error messages. isDataValid should pass before paying, since buildParams
 * reads post_info without checks, and the repaired flag in preferences decides whether a password
 * or an SMS code goes with the payment.
 */
package com.baidu.android.pay.agent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 绑卡快捷支付代理
 */
public class BondCardAgent extends AbstractPayAgent {

    /**
     * Payment error codes that onCacheFailed reports with arg1 10 plus an extra message 64,
     * instead of arg1 3; the next three constants belong to the same group.
     */
    private static final int SEND_SMS_ERROR = 38509;

    private static final int SEND_SMS_ERROR2 = 38510;

    private static final int SEND_SMS_ERROR3 = 38513;

    private static final int SEND_SMS_ERROR4 = 38601;

    /**
     * Bound cards supplied by the caller. setBondCards replaces the contents, but the list object
     * itself stays the same.
     */
    public List<BondCard> mBondCards;

    /**
     * Index of the chosen card. getSmsCode and buildParams need it to lie within mBondCards,
     * whereas getCurrBondCard returns null when it does not.
     */
    public int mCurrPosition = 0;

    public BondCardAgent(Context context, int callingPid, Handler handler) {
        super(context, callingPid, handler);
        mBondCards = new ArrayList<BondCard>();
    }

    public boolean isDataValid(DirectPayContent content) {
        if (mContent == null)
            mContent = content;
        // Requires user.account, post_info and a non-empty bind_card_arr. Any gap finishes the
        // payment with code 2 and a result generated for code 2, then returns false.
        if (mContent == null || mContent.user == null || mContent.user.account == null
                || mContent.pay == null || mContent.pay.easypay == null
                || mContent.pay.easypay.post_info == null || mContent.pay.easypay.bind_card_arr == null
                || mContent.pay.easypay.bind_card_arr.length == 0) {
            finishPay(2, generatePayResult(2, null));
            return false;
        }
        return true;
    }

    /**
     * Replaces rather than appends: two calls with three cards each leave three cards.
     * mCurrPosition is not reset.
     */
    public void setBondCards(List<BondCard> list) {
        if (!mBondCards.isEmpty())
            mBondCards.clear();
        mBondCards.addAll(list);
    }

    @Override
    public void onCacheSuccess(int id, RequestInfo info, Object result) {
        // A successful payment posts message 3 with arg1 1 and then the result bundle. A parse
        // failure still sends the bundle, with a null result; message 5 uses arg2 20 here.
        if (id == 40968) {
            mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
            FastPayResponse fastResponse = null;

            try {
                fastResponse = JsonUtil.fromJson((String) result,
                            FastPayResponse.class);
            } catch (JSONException e) {
                fastResponse = null;
            }

            Bundle bundle = ((Activity) mContext).getIntent().getExtras();
            bundle.putSerializable("extra_pay_result",  fastResponse);
            bundle.putInt("extra_pay_type", 4);
            mHandler.sendMessage(mHandler.obtainMessage(5, 8, 20, bundle));
        } else if (id == 40965) {
            mHandler.sendEmptyMessage(4);
        } else
            super.onCacheSuccess(id, info, result);
    }

    @Override
    public void onCacheFailed(int id, RequestInfo info, CacheException exception) {
        mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
        // Runs the superclass first. Code -8 and exit-dialog errors then return early, as in
        // BindFastSecondAgent.
        super.onCacheFailed(id, info, exception);
        if (exception.getErrorCode() == -8)
            return;
        if (CheckUtils.isShowExitDialog(exception)) {
            mHandler.sendMessage(mHandler.obtainMessage(0,
                    7, exception.getErrorCode(), exception.getMessage()));
            return;
        }
        if (id == 40968) {
            // Payment failures use message 0: arg1 10 plus an extra message 64 for the four codes
            // above, for example 38601, and arg1 3 for all other codes.
            Message msg = mHandler
                    .obtainMessage(0);
            msg.obj = exception.getMessage();
            msg.arg2 = exception.getErrorCode();
            if (SEND_SMS_ERROR == exception.getErrorCode() || SEND_SMS_ERROR2 == exception.getErrorCode()
                    || SEND_SMS_ERROR3 == exception.getErrorCode() || SEND_SMS_ERROR4 == exception.getErrorCode()) {
                msg.arg1 = 10;
                mHandler.sendEmptyMessage(64);
            } else {
                msg.arg1 = 3;
            }
            mHandler.sendMessage(msg);
        } else if (id == 40965) {
            // SMS failures post message 64 first and then message 0 with arg1 10.
            mHandler.sendEmptyMessage(64);
            mHandler.sendMessage(mHandler.obtainMessage(0,
                    10, exception.getErrorCode(), exception.getMessage()));
        }
    }

    /**
     * 获取短信验证码
     */
    public void getSmsCode(Context context) {
        // Sends the chosen card's mobile, account number and card type, with true where
        // BindFastSecondAgent passes false.
        BondCard bondCard = mBondCards.get(mCurrPosition);
        mCacheManager.register(40965, ApiRequest.getSendSmsRequest(context, bondCard.mobile, bondCard.account_no, String.valueOf(bondCard.card_type), true, "", "", "", "", ""), this);
    }

    /**
     * 确认支付
     */
    public void doPay(boolean isAvoid, String smsCode) {
        // With isAvoid true, the form carries neither a password nor the SMS code.
        mCacheManager.register(40968, ApiRequest.getCashDeskRequest((buildParams(isAvoid, smsCode))), this);
    }


    public BondCard getCurrBondCard() {
        // Returns null when the index is past the end, for example with two cards and
        // mCurrPosition 2.
        if (mBondCards != null && mBondCards.size() > mCurrPosition)
            return mBondCards.get(mCurrPosition);
        return null;
    }


    /**
     * Order fields come from post_info and card fields from the chosen card; bind_flag is "1" and
     * true_name is sent empty.
     */
    private List<NameValuePair> buildParams(boolean isAvoid, String smsCode) {
        DirectPayPostInfo postInfo = mContent.pay.easypay.post_info;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("reqip", postInfo.reqip));
        params.add(new BasicNameValuePair("post_noise_value", postInfo.post_noise_value));
        params.add(new BasicNameValuePair("sign", postInfo.sign));
        params.add(new BasicNameValuePair("buyer_login_name", postInfo.buyer_login_name));
        params.add(new BasicNameValuePair("buyer_user_id", postInfo.buyer_user_id));
        params.add(new BasicNameValuePair("pay_type", postInfo.pay_type));
        params.add(new BasicNameValuePair("service", postInfo.service));
        params.add(new BasicNameValuePair("ret_url", postInfo.ret_url));

        params.add(new BasicNameValuePair("amount", String.valueOf(postInfo.amount)));
        params.add(new BasicNameValuePair("count", String.valueOf(postInfo.count)));
        params.add(new BasicNameValuePair("trans_need_to_pay", postInfo.trans_need_to_pay));
        params.add(new BasicNameValuePair("every_amount_tpl", String.valueOf(postInfo.every_amount_tpl)));
        params.add(new BasicNameValuePair("every_order_no", postInfo.every_order_no));
        params.add(new BasicNameValuePair("first_sp_id_tpl", postInfo.first_sp_id_tpl));
        params.add(new BasicNameValuePair("first_seller_login_name", postInfo.first_seller_login_name));
        params.add(new BasicNameValuePair("first_seller_user_id", postInfo.first_seller_user_id));
        params.add(new BasicNameValuePair("recv_type", String.valueOf(postInfo.recv_type)));
        params.add(new BasicNameValuePair("card_type", String.valueOf(mBondCards.get(mCurrPosition).card_type)));
        params.add(new BasicNameValuePair("deposit_amount", String.valueOf(postInfo.deposit_amount)));
        params.add(new BasicNameValuePair("bank_code", "1801"));
        params.add(new BasicNameValuePair("sub_bank_code", mBondCards.get(mCurrPosition).bank_code));
        params.add(new BasicNameValuePair("bank_name", mBondCards.get(mCurrPosition).bank_name));
        params.add(new BasicNameValuePair("bind_flag", "1"));
        params.add(new BasicNameValuePair("reser", mBondCards.get(mCurrPosition).mobile));
        params.add(new BasicNameValuePair("card_no", mBondCards.get(mCurrPosition).account_no));
        params.add(new BasicNameValuePair("true_name", ""));
        params.add(new BasicNameValuePair("u_total_amount", ""));
        params.add(new BasicNameValuePair("u_order_no", ""));
        params.add(new BasicNameValuePair("u_goods_name", ""));
        params.add(new BasicNameValuePair("u_seller_display_name", ""));
        // When not avoided, a repaired account sends key plus the pay password from getSafeStr(1);
        // otherwise smsCode goes as message_vcode. BindFastSecondAgent sets this flag from the
        // 40983 result, and FillSecurePWDAgent sets it after a successful reset.
        if (!isAvoid) {
            // 加密密码
            if (PreferencesManager.getPreferencesManager(mContext).isRepaired()){
                String spp = SafePay.getInstance().getSafeStr(1);
                params.add(new BasicNameValuePair("key", SafePay.getInstance().getpw()));
                params.add(new BasicNameValuePair("pay_password", spp));
            } else {
                params.add(new BasicNameValuePair("message_vcode", smsCode));
            }
        }
        // need_bind_card is always "0" for an already bound card. The trailing repair fields are
        // sent empty, and login_name comes from preferences.
        params.add(new BasicNameValuePair("need_bind_card", "0"));

        params.add(new BasicNameValuePair("login_name",
                PreferencesManager.getPreferencesManager(mContext).getUserName()));
        params.add(new BasicNameValuePair("repair_ture_name", ""));

        params.add(new BasicNameValuePair("pay_pwd", ""));
        params.add(new BasicNameValuePair("confirm_pay_pwd", ""));
        params.add(new BasicNameValuePair("who", ""));
        params.add(new BasicNameValuePair("type", ""));
        return params;
    }

}
