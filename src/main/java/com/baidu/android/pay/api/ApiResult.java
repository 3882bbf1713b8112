package com.baidu.android.pay.api;

import com.baidu.android.pay.model.BaseResponse;

import java.lang.reflect.Type;

/**
 * Holder for the static getResult and not instantiable.
 */
public final class ApiResult {
    private ApiResult() {
        //do nothing
    }

    /**
     * get result
     * @param responseString
     * @param calzz
     * @return
     */
    public static BaseResponse getResult(String responseString, Type calzz){
        BaseResponse result = null;
        return result;
    }

}
