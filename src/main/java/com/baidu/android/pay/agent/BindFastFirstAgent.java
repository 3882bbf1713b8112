package com.baidu.android.pay.agent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.data.BindFastInfo;
import com.baidu.android.pay.model.BankInfoResponse;
import com.baidu.android.pay.ui.BaseActivity;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.JsonUtil;

/**
 * First step of binding a card to pay: checks the card number, asks the server for the card's
 * bank, and hands card and bank on to BindFastSecondAcitvity under "bankinfo".
 */
public class BindFastFirstAgent extends AbstractPayAgent {
    /**
     * Answers registered under this id come back to this agent's onCacheSuccess and onCacheFailed.
     */
    private static final int REQUEST_BANK_INFO = 40977;

    private final BindFastInfo mBindInfo = new BindFastInfo();

    public BindFastFirstAgent(Context context, int callingPid, Handler handler) {
        super(context, callingPid, handler);
    }

    /** A card number CheckUtils refuses is reported to the screen (32, arg1 0). */
    public boolean isFormValid(String cardNo, boolean bindCard) {
        // A refused number is not stored in mBindInfo.
        if (!CheckUtils.isBandCardAvailable(cardNo)) {
            mHandler.sendMessage(mHandler.obtainMessage(32, 0, 0));
            return false;
        }
        mBindInfo.setmBankCard(cardNo);
        mBindInfo.setBindCard(bindCard);
        return true;
    }

    public void doPay() {
        mCacheManager.register(REQUEST_BANK_INFO, ApiRequest.getBankInfoRequest(mBindInfo.getmBankCard()), this);
    }

    @Override
    public void onCacheSuccess(int id, RequestInfo info, Object result) {
        // Message 3 with arg1 1 goes out for every answer, before it is parsed.
        mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
        BankInfoResponse response = null;
        try {
            // A parse failure leaves response null, which shows the generic error.
            response = JsonUtil.fromJson((String) result, BankInfoResponse.class);
        } catch (Exception e) {
        }
        if (response == null || response.content == null) {
            showError(null);
            return;
        }
        // arg1 1 reports success here; the failure path sends 12288 with arg1 0.
        mHandler.sendMessage(mHandler.obtainMessage(12288, 1, 0));
        mBindInfo.setmBankInfo(response.content);
        // The screen's own extras are carried on with the bank info added, and mContext must be an
        // Activity for this cast.
        Bundle bundle = ((Activity) mContext).getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable(BindFastInfo.BANK_INFO, mBindInfo);
        // Message 2 with arg1 4 hands the bundle to the screen for the next step.
        mHandler.sendMessage(mHandler.obtainMessage(2, 4, 0, bundle));
    }

    @Override
    public void onCacheFailed(int id, RequestInfo info, CacheException exception) {
        mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
        mHandler.sendMessage(mHandler.obtainMessage(12288, 0, 0));
        super.onCacheFailed(id, info, exception);
        // For -8, super has already asked for the no-network prompt.
        if (exception.getErrorCode() == -8) {
            return;
        }
        if (CheckUtils.isShowExitDialog(exception)) {
            // Prompt 7 carries the error code in arg2 and the message as obj.
            mHandler.sendMessage(mHandler.obtainMessage(0, 7, exception.getErrorCode(), exception.getMessage()));
        } else {
            showError(exception.getMessage());
        }
    }

    /** The screen's prompt 13 shows its mDialogMsg. */
    private void showError(String message) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).mDialogMsg = message;
        }
        mHandler.sendMessage(mHandler.obtainMessage(0, 13, 0));
    }
}
