/*
 * Sends the SMS verification-code request and the pay-result query through the shared cache
 * manager, then turns each reply into an onResult call for the caller's Handler. get and
 * checkPayReslut both store their Handler in mHandler before registering, so a later call changes
 * where earlier pending replies go. Replies come back through onCacheSuccess or onCacheFailed with
 * the request type given to register. Types 40969 and 40981 are parsed from JSON, and any other
 * type just echoes back its RequestInfo.
 */
package com.baidu.android.pay.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.NoEasyResponse;
import com.baidu.android.pay.model.QueryTransResponse;
import com.baidu.android.pay.util.JsonUtil;

import org.json.JSONException;

/** 
 * 获取短信验证码
 *
 */
public class GetSmsCodeReq extends BaseRequest {
    
    /**
     * The get parameter of the same name shadows this field, so get leaves it unchanged.
     */
    public String phoneNume;
    
    public GetSmsCodeReq(Context context) {
        super(context);
    }
    
    public void get(String phoneNume,String cardNum,String type,boolean mEndow,String mUserName,
            String mId,Handler handler,String orderid,String spno,String total) {
        // The Handler must be set before registering, because the cache callbacks post their
        // results through mHandler.
        mHandler = handler;
        mCacheManager.register(40965
                , ApiRequest.getSendSmsRequest(mContext, phoneNume,cardNum,type,mEndow,
                        mUserName,mId,orderid,spno,total), this);
    }

    @Override
    public void onCacheFailed(int reqType, RequestInfo info,
            CacheException exception) {
        // The base class handles the failure first; when it returns true the failure counts as
        // handled and no error is posted here.
        if(super.doCacheFailed(reqType, info, exception)){
            return;
        }
        // Any other failure is reported as ERROR_CODE_SEND_SMS, carrying the exception's error
        // code and message.
        onResult(ERROR_CODE_SEND_SMS, reqType, exception.getErrorCode(), exception.getLocalizedMessage());
    }

    @Override
    public void onCacheSuccess(int reqType, RequestInfo info, Object result) {
        if(reqType == 40969){
            QueryTransResponse payStatusResult = null;
            // A JSON error leaves the response null, so the caller gets ERROR_CODE_NOT_DATA with
            // an empty message instead of an exception.
            try {
                payStatusResult = JsonUtil.fromJson((String)result, QueryTransResponse.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (payStatusResult != null) {
                Bundle data = new Bundle();
                data.putSerializable("extra_pay_result", payStatusResult);
    
                onResult(REQUEST_OK, reqType, data);
            } else {
                onResult(ERROR_CODE_NOT_DATA, reqType, "");
            }
        }else if(reqType == 40981){
            NoEasyResponse payStatusResult = null;
            try {
                payStatusResult = JsonUtil.fromJson((String)result, NoEasyResponse.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (payStatusResult != null) {
                Bundle data = new Bundle();
                data.putSerializable("extra_pay_result", payStatusResult);
    
                onResult(REQUEST_OK, reqType, data);
            } else {
                onResult(ERROR_CODE_NOT_DATA, reqType, "");
            }
        }else{           
            // Other types, such as 40965 from get, do not parse a body; they return the original
            // RequestInfo under "request_info".
            Bundle data = new Bundle();
            data.putSerializable("request_info", info);
            onResult(REQUEST_OK, reqType, data);
        }
    }
    
    /**
     * The caller picks reqType, and only 40969 and 40981 have their reply parsed in
     * onCacheSuccess.
     */
    public void checkPayReslut(int reqType,String orderNo,String smsCode,Handler handler){
    	mHandler = handler;
        mCacheManager.register(reqType
                , ApiRequest.getPayResultRequest("get_easypay_trans_state_android",
                orderNo,smsCode)
                , this);
    }

}
