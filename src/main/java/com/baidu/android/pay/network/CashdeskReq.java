/*
 * Sends one cashdesk request for a merchant number, pay type and sign. The raw response string
 * goes back to the Handler in a Bundle, together with the pay type and sign the request was
 * started with.
 */
package com.baidu.android.pay.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;

/**
 * 创建订单+获取收银台参数
 */
public class CashdeskReq extends BaseRequest {

    public static final String RESULT_TYPE = "type";
    public static final String RESULT_SIGN = "sign";
    /**
     * 支付类型
     */
    private int mPayType;

    private String mSign;

    public CashdeskReq(Context c) {
        super(c);
    }

    /**
     * 开始请求创建订单
     * 
     * @param sp_no
     * @param payType
     * @param sign
     * @param handler
     */
    public void request(String sp_no, int payType, String sign, Handler handler) {
        mPayType = payType;
        // A null sign is stored as "" so the result Bundle always holds a string; the request
        // itself gets the sign as given.
        mSign = sign != null ? sign : "";
        mHandler = handler;
        mCacheManager.register(40964, ApiRequest.getCashdeskRequest(sp_no,
                payType, sign), this);
    }

    /**
     * The response is cast to String, so the cache layer must deliver text for this request id;
     * the Bundle goes out with arg1 set to the request id.
     */
    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_pay_result", (String) response);
        bundle.putInt(RESULT_TYPE, mPayType);
        bundle.putString(RESULT_SIGN, mSign);
        onResult(REQUEST_OK, requestId, bundle);
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
        if (super.doCacheFailed(requestId, requestInfo, error)) {
            return;
        }
        // Codes that doCacheFailed does not handle are sent as ERROR_CODE_BASE, with the raw code
        // in arg2 and the message as payload.
        onResult(ERROR_CODE_BASE, requestId, error.getErrorCode(), error.getMessage());
    }
}
