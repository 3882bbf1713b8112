/*
 * Fetches the list of supported bank cards under request type 40978 and delivers it to the
 * caller's Handler as a BankInfoResult. query stores the Handler and then registers with the cache
 * manager, which answers through onCacheSuccess or onCacheFailed. A reply is parsed into a
 * BankInfoResultResponse, and its content is posted under "extra_pay_result". A null reply, a JSON
 * error or missing content all end as ERROR_CODE_NOT_DATA.
 */
package com.baidu.android.pay.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.BankInfo;
import com.baidu.android.pay.model.BankInfoResult;
import com.baidu.android.pay.model.BankInfoResultResponse;
import com.baidu.android.pay.util.JsonUtil;

import org.json.JSONException;

/**
 * 查询支持卡的列表
 *
 */
public class QueryBanksReq extends BaseRequest {

    public QueryBanksReq(Context context) {
        super(context);
    }

    public void query(Handler handler) {
        mHandler = handler;
        RequestInfo info = ApiRequest.getBankInfoListRequest();
        mCacheManager.register(40978, info, this);
    }

    @Override
    public void onCacheFailed(int reqType, RequestInfo info, CacheException exception) {
        // Failures the base class does not handle are reported as ERROR_CODE_BASE with the
        // exception's code and message.
        if (super.doCacheFailed(reqType, info, exception)) {
            return;
        }
        onResult(ERROR_CODE_BASE, reqType, exception.getErrorCode(), exception.getLocalizedMessage());
    }

    @Override
    public void onCacheSuccess(int reqType, RequestInfo info, Object result) {
        // A null reply skips parsing and falls through to the no-data result.
        if (result != null) {
            BankInfoResult bankInfoResult = parseBanks(result);
            if (bankInfoResult != null) {
                Bundle data = new Bundle();
                data.putSerializable("extra_pay_result", bankInfoResult);
                onResult(REQUEST_OK, reqType, data);
                return;
            }
        }
        // This is reached both for a null reply and for a reply that parsed to no content.
        onResult(ERROR_CODE_NOT_DATA, reqType, "");
    }

    private BankInfoResult parseBanks(Object result) {
        BankInfoResultResponse response = null;
        try {
            // A JSON error is swallowed and leaves response null, so parseBanks returns null.
            response = JsonUtil.fromJson((String) result, BankInfoResultResponse.class);
        } catch (JSONException e) {
        }

        BankInfoResult content = null;
        // content stays null when the response or its content field is missing, and that null is
        // returned to onCacheSuccess.
        if (response != null) {
            content = response.content;
        }
        if (content != null) {
            BankInfo[] credits = null;
            BankInfo[] debits = null;
            BankInfo[] unionpays = null;

            if (content.credit != null) {
                credits = content.credit;
            }
            if (content.debit != null) {
                debits = content.debit;
            }
            if (content.unionpay != null) {
                unionpays = content.unionpay;
            }

            content.credit = debits;
            content.debit = credits;
            content.unionpay = unionpays;
        }
        return content;
    }
}
