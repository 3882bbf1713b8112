/*
 * Stand-in for the sign-in SDK (com.baidu.sapi2): the answer to a login, made for the screen that
 * asks.
 */
package com.baidu.sapi2.callback;

import android.app.Activity;

import com.baidu.sapi2.SapiCallBack;

public abstract class LoginCallBack implements SapiCallBack {
    protected LoginCallBack(Activity activity) {
    }
}
