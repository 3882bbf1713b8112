/*
 * Stand-in for the sign-in SDK (com.baidu.sapi2): the sign-in requests. It checks nothing the
 * screens don't check themselves: every login, registration or social page logs its account in
 * (BDAccountManager) and answers 0 on the main thread; it never asks for an image code.
 */
package com.baidu.sapi2;

import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.callback.LoginCallBack;
import com.baidu.sapi2.model.LoginResponse;
import com.baidu.sapi2.social.config.SocialType;
import com.baidu.sapi2.social.model.SocialResponse;

public final class SapiHelper {
    private static final SapiHelper INSTANCE = new SapiHelper();

    private static final String PASSPORT = "http://passport.example/phoenix/account/";

    /** Answers carry the count they were sent under; cancelRequest moves it on. */
    private int mGeneration;

    public static SapiHelper getInstance() {
        return INSTANCE;
    }

    public boolean login(LoginCallBack callback, int loginType, String account, String password, String vcodeStr,
            String verifyCode, boolean isPhone) {
        return login(callback, loginType, account, password, vcodeStr, verifyCode, isPhone, null);
    }

    public boolean login(LoginCallBack callback, int loginType, String account, String password, String vcodeStr,
            String verifyCode, boolean isPhone, String extra) {
        answer(callback, 0, loggedIn(account));
        return true;
    }

    /** Fast registration by the text the phone sent; the text stands for the account. */
    public void getFastReg(SapiCallBack callback, String smsString) {
        answer(callback, 0, loggedIn(smsString));
    }

    public boolean kuaiTuiReg(SapiCallBack callback, String account, String password, String vcodeStr,
            String verifyCode) {
        answer(callback, 0, loggedIn(account));
        return true;
    }

    /** Sends the dynamic password to the phone. */
    public void getAskDynamicPass(SapiCallBack callback, String phone) {
        answer(callback, 0, null);
    }

    /** No image code is ever asked for, so there is none to show. */
    public void getVerifyImg(SapiCallBack callback, String vcodeStr) {
        answer(callback, 0, null);
    }

    /** Answers not yet delivered are dropped. */
    public synchronized void cancelRequest() {
        mGeneration++;
    }

    public String getSocialBindUrl(SocialType type) {
        return PASSPORT + "social_bind?type=" + type.getType();
    }

    public String getSocialBindUrl(SocialType type, String accessToken, String osuid) {
        return getSocialBindUrl(type) + "&access_token=" + accessToken + "&osuid=" + osuid;
    }

    public String getSocialAfterAuthUrl() {
        return PASSPORT + "social_after_auth";
    }

    public String getSocialSSOFinishUrl() {
        return PASSPORT + "social_sso_finish";
    }

    public String getSocialFinishBindUrl() {
        return PASSPORT + "social_finish_bind";
    }

    /** The social page the player finished on logs in its account. */
    public SocialResponse authResult(String html, SocialType type) {
        return new SocialResponse(0, "", loggedIn(type.name() + ":" + html).mBduss);
    }

    private LoginResponse loggedIn(String account) {
        LoginResponse response = new LoginResponse();
        response.mBduss = BDAccountManager.getInstance().login(account);
        return response;
    }

    private synchronized void answer(final SapiCallBack callback, final int code, final Object data) {
        final int generation = mGeneration;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (SapiHelper.this) {
                    if (generation != mGeneration) {
                        return;
                    }
                }
                callback.onEvent(code, data);
            }
        });
    }
}
