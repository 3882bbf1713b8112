/*
 * Asks the server to unbind the given card number under request type 40993 and reports only
 * success or failure to the caller's Handler; the reply body is never read.
 */
package com.baidu.android.pay.network;

import android.content.Context;
import android.os.Handler;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;

/** 
 * 解绑银行卡
 *
 */
public class UnbindingCardReq extends BaseRequest {
    
    public UnbindingCardReq(Context context) {
        super(context);
    }
    
    public void unbinding(Handler handler,String cardNo){
        mHandler = handler;
        RequestInfo info = ApiRequest.unbindingCardRequest(cardNo);
        mCacheManager.register(40993, info, this);
    }

    @Override
    public void onCacheFailed(int reqType, RequestInfo info,
            CacheException exception) {
        if (super.doCacheFailed(reqType, info, exception)) {
            return;
        }
        // Failures the base class does not handle post a bare ERROR_CODE_BASE, with no request
        // type, code or message.
        onResult(ERROR_CODE_BASE);
    }

    @Override
    public void onCacheSuccess(int reqType, RequestInfo info, Object result) {
        onResult(REQUEST_OK);
    }

}
