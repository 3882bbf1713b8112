/*
 * Drives a quick payment with a new card. It registers requests by integer id with the cache
 * manager and turns the asynchronous success or failure callbacks into messages for the UI
 * handler. Bank lists (40984, 40978) are parsed into mBanks, an SMS code request (40965) uses the
 * card number in mBindInfo, and the payment request (40968) is built from mContent's post_info
 * plus the card details filled into mBindInfo and mSelectBankInfo. doPay queries the pay-password
 * state (40976) before routing onward, while a 40983 result is only stored as the repaired flag in
 * preferences. mContent is taken from the first caller that supplies it and is kept afterwards.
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
import com.baidu.android.pay.data.BindFastInfo;
import com.baidu.android.pay.model.BankInfo;
import com.baidu.android.pay.model.BankInfoResult;
import com.baidu.android.pay.model.BankInfoResultResponse;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.model.QueryPassModleResponse;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 绑卡快捷支付代理
 */
public class BindFastSecondAgent extends AbstractPayAgent {

    /**
     * Payment (40968) error codes that onCacheFailed reports with arg1 10 instead of 3; the next
     * three constants belong to the same group.
     */
    private static final int SEND_SMS_ERROR = 38509;

    private static final int SEND_SMS_ERROR2 = 38510;

    private static final int SEND_SMS_ERROR3 = 38513;

    private static final int SEND_SMS_ERROR4 = 38601;

    /**
     * Bank list from the last parseBanks call, with its credit and debit arrays swapped; null when
     * the response could not be parsed.
     */
    public BankInfoResult mBanks;

    /**
     * Bank the user picked. It may be null, in which case card type 0 is used and sub_bank_code
     * and bank_name are sent as null.
     */
    public BankInfo mSelectBankInfo;

    /**
     * Card holder details (card number, phone, name, id number, SMS code, expiry, bind choice)
     * read by getMessageCode and buildParams, so it must be set before either one runs.
     */
    public BindFastInfo mBindInfo;

    public int mSelectCardType = 0;// 0储蓄卡，1信用卡

    /**
     * Last parsed payment result, null when parsing failed; it is handed to startPayResult.
     */
    private FastPayResponse mResult;

    public BindFastSecondAgent(Context context, int callingPid,
            Handler handler) {
        super(context, callingPid, handler);
    }

    /**
     * 携带参数直接支付
     *
     */
    public void doPay(DirectPayContent content) {
        /*
         * content未被赋值时使用传入值
         */
        if (mContent == null)
            mContent = content;
        // Asks whether the payer has a pay password (40976): none opens FillSecurePWD, else the
        // confirm dialog 8.
        mCacheManager.register(40976, ApiRequest.getIsRepairResultRequest(
                PreferencesManager.getPreferencesManager(mContext).getUserName()), this);
    }

    public void getMessageCode(Context context, DirectPayContent content, String phone) {
        /*
         * content未被赋值时使用传入值
         */
        if (mContent == null)
            mContent = content;
        // Card type defaults to 0 when no bank was picked: a null mSelectBankInfo sends "0", and a
        // picked bank with cardtype 1 sends "1".
        int type = 0;
        if (mSelectBankInfo != null) {
            type = mSelectBankInfo.cardtype;
        }
        // Uses the phone passed in rather than mBindInfo's phone, with the card number from
        // mBindInfo. Success later posts message 4; failure posts message 49 with arg1 10, then
        // message 2048.
        mCacheManager.register(40965, ApiRequest.getSendSmsRequest(context, phone, mBindInfo.getmBankCard(), type + "", false, "", "", "", "", ""), this);
    }

    @Override
    public void onCacheSuccess(int id, RequestInfo info, Object result) {
        // Every result first posts message 3 with arg1 1, before any branch, so the handler gets
        // it even when the id falls through to the superclass.
        mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
        // Id 40984 only refreshes mBanks; 40978 does the same and then also posts message 0 with
        // arg1 6.
        if (id == 40984) {
            parseBanks(result);

        } else if (id == 40978) {
            parseBanks(result);
            mHandler.sendMessage(mHandler.obtainMessage(0,
                    6, 0));
        } else if (id == 40965) {
            mHandler.sendEmptyMessage(4);
        } else if (id == 40968) {

            // A parse failure leaves mResult null, and startPayResult still runs, so the result
            // screen receives a null result.
            try {
                mResult = JsonUtil.fromJson((String) result,
                        FastPayResponse.class);
            } catch (JSONException e) {
                mResult = null;
                e.printStackTrace();
            }

            startPayResult(mResult);

        } else if (id == 40976) {
            QueryPassModleResponse mBankInfoResult = null;
            try {
                mBankInfoResult = JsonUtil.fromJson((String) result,
                        QueryPassModleResponse.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only a paypass of exactly "0" counts. A parse failure, missing content or any other
            // value takes the else branch.
            if (mBankInfoResult != null && mBankInfoResult.content != null
                    && mBankInfoResult.content.paypass != null
                    && "0".equals(mBankInfoResult.content.paypass)) {
                goToFillSecurePWD();
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(0,
                        8, 0));
            }
        } else if (id == 40983) {
            QueryPassModleResponse mBankInfoResult = null;
            try {
                mBankInfoResult = JsonUtil.fromJson((String) result,
                        QueryPassModleResponse.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Same test as for 40976, but the answer is only stored: paypass "0" clears the
            // repaired flag, and anything else, including a parse failure, sets it.
            // BondCardAgent.buildParams later reads this flag.
            if (mBankInfoResult != null && mBankInfoResult.content != null
                    && mBankInfoResult.content.paypass != null
                    && "0".equals(mBankInfoResult.content.paypass)) {
                PreferencesManager.getPreferencesManager(mContext).setRepaired(false);
            } else {
                PreferencesManager.getPreferencesManager(mContext).setRepaired(true);
            }
        } else {
            // Ids not handled here go to AbstractPayAgent.
            super.onCacheSuccess(id, info, result);
        }
    }

    @Override
    public void onCacheFailed(int id, RequestInfo info, CacheException exception) {
        mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
        // The superclass handler runs first for every id. Error code -8 then stops all further
        // messages, and failures that CheckUtils marks for the exit dialog post message 0 with
        // arg1 7 and return before any per-id handling.
        super.onCacheFailed(id, info, exception);
        if (exception.getErrorCode() == -8) {
            return;
        } else if (CheckUtils.isShowExitDialog(exception)) {
            mHandler.sendMessage(mHandler.obtainMessage(0,
                    7, exception.getErrorCode(), exception.getMessage()));
            return;
        }
        // Bank list and password-state failures (40978, 40976) both post message 49 with arg1 9;
        // SMS failures use arg1 10 and add message 2048.
        if (id == 40978) {
            mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
            mHandler.sendMessage(mHandler.obtainMessage(49,
                    9, exception.getErrorCode(), exception.getMessage()));
        } else if (id == 40965) {
            mHandler.sendMessage(mHandler.obtainMessage(49, 10,
                    exception.getErrorCode(), exception.getMessage()));
            mHandler.sendMessage(mHandler.obtainMessage(2048));

        }
        // Payment failures pick arg1 10 for the four error codes above and 3 otherwise: code 38510
        // gives arg1 10, code 1 gives 3. arg2 and obj carry the code and the message.
        if (id == 40968) {
            Message msg = mHandler
                    .obtainMessage(49);
            msg.arg2 = exception.getErrorCode();
            msg.obj = exception.getMessage();
            if (SEND_SMS_ERROR == exception.getErrorCode() || SEND_SMS_ERROR2 == exception.getErrorCode()
                    || SEND_SMS_ERROR3 == exception.getErrorCode() || SEND_SMS_ERROR4 == exception.getErrorCode()) {
                msg.arg1 = 10;
            } else {
                msg.arg1 = 3;
            }
            mHandler.sendMessage(msg);
        } else if (id == 40976) {
            mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
            mHandler.sendMessage(mHandler.obtainMessage(49,
                    9, exception.getErrorCode(), exception.getMessage()));
        }
    }

    /**
     * 解析银行列表，credit与debit互换后保存
     */
    private void parseBanks(Object result) {
        BankInfoResultResponse response = null;
        try {
            response = JsonUtil.fromJson((String) result,
                    BankInfoResultResponse.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A parse failure clears mBanks, so an older list is not kept.
        if (response != null) {
            mBanks = response.content;
        } else {
            mBanks = null;
        }
        // Both arrays are captured before either field is written, which is what makes the swap
        // work. With credit [A] and debit [B, C], mBanks ends with credit [B, C] and debit [A]; a
        // null side becomes null on the other field.
        BankInfo[] creditBanks = null;
        BankInfo[] debitBanks = null;
        if (mBanks != null) {
            if (mBanks.credit != null) {
                creditBanks = mBanks.credit;
            }

            if (mBanks.debit != null) {
                debitBanks = mBanks.debit;
            }
        }
        if (mBanks != null) {
            mBanks.credit = debitBanks;
            mBanks.debit = creditBanks;
        }
    }

    /**
     * Ids 40984 and 40978 fetch the same bank list and differ only in how onCacheSuccess reacts.
     * 40968 sends the payment built by buildParams, and any other id registers nothing.
     */
    public void request(int id) {
        RequestInfo info = null;
        if (id == 40984 || id == 40978) {
            info = ApiRequest.getBankInfoListRequest();
        } else if (id == 40968) {
            LogUtil.d("request. content = " + mContent);
            info = ApiRequest.getCashDeskRequest(buildParams());
        }
        if (info != null)
            mCacheManager.register(id, info, this);
    }

    /**
     * Order fields come from mContent.pay.easypay.post_info, which must be non-null along that
     * whole path. Card fields come from mSelectBankInfo and mBindInfo.
     */
    private List<NameValuePair> buildParams() {
        LogUtil.d("buildParams. content = " + mContent);
        LogUtil.d("buildParams. pay = " + mContent.pay);
        LogUtil.d("buildParams. easypay = " + mContent.pay.easypay);
        LogUtil.d("buildParams. post info = " + mContent.pay.easypay.post_info);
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
        // mSelectBankInfo may be unset here; card type then falls back to 0 as further down.
        params.add(new BasicNameValuePair("card_type", (mSelectBankInfo != null ? mSelectBankInfo.cardtype : 0) + ""));
        params.add(new BasicNameValuePair("deposit_amount", String.valueOf(postInfo.deposit_amount)));

        // bank_code is a fixed value. bind_flag is "0" here, where BondCardAgent sends "1" for a
        // bound card.
        params.add(new BasicNameValuePair("bank_code", "1801"));
        params.add(new BasicNameValuePair("sub_bank_code", mSelectBankInfo != null ? mSelectBankInfo.bankcode : null));
        params.add(new BasicNameValuePair("bank_name", mSelectBankInfo != null ? mSelectBankInfo.bankname : null));
        params.add(new BasicNameValuePair("bind_flag", "0"));
        params.add(new BasicNameValuePair("message_vcode", mBindInfo.mSmsVCode));
        params.add(new BasicNameValuePair("reser", mBindInfo.getmPhone()));
        params.add(new BasicNameValuePair("card_no", mBindInfo.getmBankCard()));
        params.add(new BasicNameValuePair("true_name", mBindInfo.getmName()));
        params.add(new BasicNameValuePair("identity_type", "1"));
        params.add(new BasicNameValuePair("identity_code", mBindInfo.getmIdCard()));

        // Only card type 1 adds valid_date, key and cvv2; other types send none of the three.
        int type = 0;
        if (mSelectBankInfo != null) {
            type = mSelectBankInfo.cardtype;
        }
        if (type == 1) {
            params.add(new BasicNameValuePair("valid_date", mBindInfo.getmYear() + mBindInfo.getmMonth()));
            // cvv2 comes from getSafeStr(2), while BondCardAgent reads the pay password through
            // getSafeStr(1).
            String spp = SafePay.getInstance().getSafeStr(2);
            params.add(new BasicNameValuePair("key", SafePay.getInstance().getpw()));
            params.add(new BasicNameValuePair("cvv2", spp));
        }
        // need_bind_card is "1" when the user chose to bind the card, and "0" otherwise.
        params.add(new BasicNameValuePair("need_bind_card", mBindInfo.isBindCard() ? "1" : "0"));

        // These fields are always present but empty, pay_password included.
        params.add(new BasicNameValuePair("u_total_amount", ""));
        params.add(new BasicNameValuePair("u_order_no", ""));
        params.add(new BasicNameValuePair("u_goods_name", ""));
        params.add(new BasicNameValuePair("u_seller_display_name", ""));
        params.add(new BasicNameValuePair("pay_password", ""));

        return params;
    }

    /**
     * 启动支付结果页面
     */
    private void startPayResult(FastPayResponse result) {
        // Reuses the hosting Activity's intent extras, so mContext must be an Activity started
        // with extras. The bundle carries the result (possibly null) and pay type 4, and message 5
        // with arg1 8 and arg2 40964 delivers it.
        Bundle bundle = ((Activity) mContext).getIntent().getExtras();
        bundle.putSerializable("extra_pay_result", result);
        bundle.putInt("extra_pay_type", 4);
        mHandler.sendMessage(mHandler.obtainMessage(5, 8, 40964, bundle));
    }


    public void goToFillSecurePWD() {
        // Same pattern as startPayResult: mBindInfo is stored under "bankinfo" and sent in message
        // 5 with arg1 7 and arg2 40965.
        Bundle bundle = ((Activity) mContext).getIntent().getExtras();
        bundle.putSerializable("bankinfo", mBindInfo);
        mHandler.sendMessage(mHandler.obtainMessage(5, 7, 40965, bundle));
    }
}
