/*
 * Base for the payment requests: each subclass registers a request with the CacheManager, receives
 * onCacheSuccess or onCacheFailed, and reports to the caller's Handler through onResult. Each
 * message carries a status code as what and the request id as arg1. Where known, arg2 holds the
 * server or local error code, and the payload is a String or a Bundle. doCacheFailed maps the
 * error codes shared by all requests to ERROR_CODE_* values. Subclasses call it first and send
 * ERROR_CODE_BASE when it returns false.
 */
package com.baidu.android.pay.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pay.cache.CacheManager;
import com.baidu.android.pay.cache.OnCacheListener;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.cache.impl.DataTranslatorImpl;
import com.baidu.android.pay.cache.impl.UrlTranslatorImpl;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.CheckUtils;

/**
 * 网络请求的基类
 */
public abstract class BaseRequest implements OnCacheListener {

    /**
     * Application context taken in the constructor, so the Context passed in is not kept.
     */
    protected Context mContext;
    protected Account mAccount;
    /**
     * Target for onResult messages; subclasses set it when a request starts, and while it is null
     * every result is discarded.
     */
    protected Handler mHandler;
    protected CacheManager mCacheManager;

    /* 网络请求成功 */
    public static final int REQUEST_OK = 3;

    // 错误码
    public static final int ERROR_CODE_BASE = -57344; // 其他错误
    public static final int ERROR_CODE_NETORK = -57345; // 网络连接错误
    public static final int ERROR_CODE_NOT_LOGIN = -57346; // 百度服务处返回未登录错误码
    public static final int ERROR_CODE_NOT_DATA = -57348;
    public static final int ERROR_CODE_EXIT = -57349; // 非正常账户，无法进行支付
    public static final int ERROR_CODE_PASS = -57350; // 密码错误
    public static final int ERROR_CODE_SEND_SMS = -57351; // 短信错误
    public static final int ERROR_CODE_VERIFY_SMS = -57352; // 验证短信错误
    public static final int ERROR_CODE_LOCAL = -57353; // 本地失败
    public static final int ERROR_CODE_NUKNOW = -61439; // 未知错误

    /**
     * 服务端错误码
     */
    private static final int SERVICE_ERROR_NOT_LOGIN = 5003; // 百度服务端验证登陆失败
    protected static final int SERVICE_ERROR_PASS = 2428; // 密码错误
    protected static final int SERVICE_ERROR_PASS2 = 38513; // 密码错误也可能
    // 是链接过期，需要
    // 重新走所有流程
    private static final int SERVICE_ERROR_SEND_SMS = 38509; // 登录保护重发短信次数限制
    private static final int SERVICE_ERROR_SEND_SMS2 = 38510; // 登录保护短信发送频率过快
    private static final int SERVICE_ERROR_SEND_SMS3 = 38513; // 密码错误也可能
                                                              // 是链接过期，需要
                                                              // 重新走所有流程
    private static final int SERVICE_ERROR_SEND_SMS4 = 38601; // 短信发送失败，稍后再试!


    /**
     * Each new request object installs fresh URL and data translators on the CacheManager returned
     * by getInstance, before any register call uses it.
     */
    public BaseRequest(Context c) {
        mContext = c.getApplicationContext();
        mCacheManager = CacheManager.getInstance(mContext);
        mCacheManager.setUrlTranslator(new UrlTranslatorImpl());
        mCacheManager.setDataTranslator(new DataTranslatorImpl());
        mAccount = Account.getInstance(mContext, null);
    }

    protected void onResult(int what) {
        onResult(what, -1, -1, "");
    }

    protected void onResult(int what, Object obj) {
        onResult(what, -1, -1, obj);
    }

    protected void onResult(int what, int arg1, Object obj) {
        onResult(what, arg1, -1, obj);
    }

    protected void onResult(int what, int arg1, Bundle add) {
        onResult(what, arg1, -1, "", add);
    }

    protected void onResult(int what, int arg1, int arg2, Object obj) {
        onResult(what, arg1, arg2, obj, null);
    }

    /**
     * Every overload ends here. obj becomes "" when null, so a message never carries a null
     * payload. For example, onResult(REQUEST_OK, 7, bundle) sends what=3, arg1=7, arg2=-1, obj=""
     * and data=bundle.
     */
    protected void onResult(int what, int arg1, int arg2, Object obj, Bundle add) {
        if (obj == null) {
            obj = "";
        }
        if (null != mHandler) {
            Message msg = mHandler.obtainMessage(what, arg1, arg2, obj);
            msg.setData(add);
            msg.sendToTarget();
        }
    }

    /**
     * Returns true after sending a message for a recognised code, false otherwise. The checks run
     * in order, so 38513, listed as both a password and an SMS code, is reported as
     * ERROR_CODE_PASS. -8 is caught before the general check for codes below -1.
     */
    public boolean doCacheFailed(int requestId, RequestInfo requestInfo,
            CacheException error) {
        int code = error.getErrorCode();
        String tmpMsg = error.getLocalizedMessage();
        // 网络连接错误
        if (code == -8) {
            onResult(ERROR_CODE_NETORK, requestId, "");
            return true;
        }
        if (code == SERVICE_ERROR_NOT_LOGIN) {
            onResult(ERROR_CODE_NOT_LOGIN, requestId, "");
            return true;
        }

        // 非正常账户，无法进行支付
        if (CheckUtils.isShowExitDialog(error)) {
            onResult(ERROR_CODE_EXIT, requestId, code, tmpMsg);
            return true;
        }

        if (code == SERVICE_ERROR_PASS || code == SERVICE_ERROR_PASS2) {
            onResult(ERROR_CODE_PASS, requestId, code, tmpMsg);
            return true;
        }

        if (code == SERVICE_ERROR_SEND_SMS || code == SERVICE_ERROR_SEND_SMS2
                || code == SERVICE_ERROR_SEND_SMS3 || code == SERVICE_ERROR_SEND_SMS4) {
            onResult(ERROR_CODE_VERIFY_SMS, requestId, code, tmpMsg);
            return true;
        }

        if (code == -2 || code == -5) {
            /* 无法交易 */
            onResult(ERROR_CODE_NOT_DATA, requestId, code, tmpMsg);
            return true;
        }

        // 其余本地错误
        if (code < -1) {
            onResult(ERROR_CODE_LOCAL, requestId, code, tmpMsg);
            return true;
        }

        return false;
    }
}
