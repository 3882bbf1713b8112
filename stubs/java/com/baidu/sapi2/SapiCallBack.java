/*
 * Stand-in for the sign-in SDK (com.baidu.sapi2): a request's answer, a result code (0 is
 * success) and its data.
 */
package com.baidu.sapi2;

public interface SapiCallBack {
    void onEvent(int code, Object data);
}
