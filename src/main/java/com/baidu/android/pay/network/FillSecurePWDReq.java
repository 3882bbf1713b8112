/*
 * Sends a security-password reset request built from identity, card, phone, validity date, CVV,
 * new password and the account token. It reports a parsed FastPayResponse to the Handler and
 * records the reset in PreferencesManager. That record switches DoPayReq fast payments from an SMS
 * code to pay_password.
 */
package com.baidu.android.pay.network;

import android.content.Context;
import android.os.Bundle;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.PreferencesManager;

import org.json.JSONException;

/**
 * 重置安全密码
 */
public class FillSecurePWDReq extends BaseRequest {

    public FillSecurePWDReq(Context c) {
        super(c);
    }

    /**
     * mHandler is not assigned here, so it must already be set for results to be delivered.
     */
    public void request(String idcard, String cardno, String phone, String validateDate, String cvv, String pass_word) {
        mCacheManager.register(40979, ApiRequest.rePair(idcard, cardno, phone,
                validateDate, cvv, pass_word, mAccount.getBfbToken()), this);
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
        if (super.doCacheFailed(requestId, requestInfo, error)) {
            return;
        }

        // Failures not handled by the shared mapping are sent as ERROR_CODE_SEND_SMS, with arg1 0
        // rather than the request id.
        onResult(ERROR_CODE_SEND_SMS, 0, error.getErrorCode(), error.getLocalizedMessage());
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {

        FastPayResponse result = null;
        try {
            result = JsonUtil.fromJson((String) response, FastPayResponse.class);
        } catch (JSONException e) {
        }
        // Runs before the parse check, so the repaired flag is set even when the answer fails to
        // parse and ERROR_CODE_NOT_DATA is sent.
        PreferencesManager.getPreferencesManager(mContext).setRepaired(true);
        if (result != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_pay_result", result);
            onResult(REQUEST_OK, requestId, 0, "", bundle);
        } else {
            onResult(ERROR_CODE_NOT_DATA, requestId, "");
        }
    }

}
