/*
 * Three hooks for a network task: before it runs, on a BaseResponse, and on completion.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.event;

import com.pelsanex.pay.mobile.message.respones.BaseResponse;

/**
 * 说明: 网络监听类
 */
public interface TaskListener {

    void onPreExecute();

    void onResponse(BaseResponse response);

    void onComplete();

}
