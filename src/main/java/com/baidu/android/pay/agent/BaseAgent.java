package com.baidu.android.pay.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.baidu.android.pay.PayStateManager;
import com.baidu.android.pay.cache.CacheManager;
import com.baidu.android.pay.cache.OnCacheListener;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.cache.impl.DataTranslatorImpl;
import com.baidu.android.pay.cache.impl.UrlTranslatorImpl;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.ui.BaseActivity;
import com.baidu.android.pay.util.Account;

/**
 * A screen's link to the wallet server: requests go through the CacheManager and their answers
 * come back to the screen's handler as messages.
 */
public class BaseAgent implements OnCacheListener {
    protected Context mContext;

    protected int mCallingPid;

    protected Handler mHandler;

    protected CacheManager mCacheManager;

    protected Account mAccount;

    public BaseAgent(Context context, int callingPid, Handler handler) {
        mContext = context;
        mCallingPid = callingPid;
        mHandler = handler;
        // The shared manager gets the application context, not the screen.
        mCacheManager = CacheManager.getInstance(context.getApplicationContext());
        mCacheManager.setUrlTranslator(new UrlTranslatorImpl());
        mCacheManager.setDataTranslator(new DataTranslatorImpl());
        mAccount = Account.getInstance(context, null);
    }

    /** Drops the answers still on their way, so none reaches a closed screen. */
    public void destroy() {
        mCacheManager.unregister(this);
    }

    /** Asks the screen to open the sign-in (BaseActivity's handler, what 1). */
    public void login() {
        // Only works for an agent made with a handler; the two-argument constructor passes null.
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Ends the pay for the calling process: the result is kept and handed to its callback (code 0
     * is success), then its screens close.
     */
    public void finishPay(int resultCode, String payResult) {
        // Only an Activity screen hands the result to the caller, but any context still sends the
        // exit broadcast.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).callBackClient(mCallingPid, resultCode == 0, payResult);
        }
        // The pid goes along so the broadcast says which caller's pay ended.
        Intent exit = new Intent("com.baidu.android.pay.EXIT");
        exit.putExtra("key_calling_pid", mCallingPid);
        mContext.sendBroadcast(exit);
    }

    public static String generatePayResult(int payResultCode, PayStateContent stateContent) {
        return PayStateManager.getPayResult(payResultCode, stateContent);
    }

    @Override
    public void onCacheSuccess(int id, RequestInfo requestInfo, Object object) {
    }

    /** No network (-8) shows the screen's no-network dialog; the rest is the subclass's. */
    @Override
    public void onCacheFailed(int id, RequestInfo requestInfo, CacheException exception) {
        // Message what 0 with arg1 173 is the no-network prompt; an agent without a handler shows
        // nothing.
        if (mHandler != null && exception != null && exception.getErrorCode() == -8) {
            mHandler.sendMessage(mHandler.obtainMessage(0, 173, 0));
        }
    }
}
