/*
 * Runs a social-account login inside a WebView and hands the resulting token to the pay SDK's
 * login agent. onCreate reads the social type and an optional SSO bundle from the intent,
 * configures the WebView, then loads a bind URL built by SapiHelper. When a page matching the
 * auth-result URLs finishes, injected JavaScript returns its HTML through a prompt, which
 * JavascriptBridge parses into a SocialResponse and posts to SocialAuthHandler. On success the
 * token is fetched asynchronously and passed to SampleLoginAgent, whose replies arrive on the
 * activity handler and end in onCacheSuccess or onCacheFailed, both of which log out and finish.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.baidu.android.pay.AccountListener;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.agent.SampleLoginAgent;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.mobstat.StatService;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ITokenCallback;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.loginshare.Utils;
import com.baidu.sapi2.social.config.SocialType;
import com.baidu.sapi2.social.model.SocialResponse;

import java.lang.ref.WeakReference;

/**
 * 社交相关的登录界面
 */

@SuppressLint("SetJavaScriptEnabled")
public class SocialLoginAcitivity extends BaseActivity {

    private ViewSwitcher mViewSwitcher;
    private TextView mRefresh;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private SampleLoginAgent mAgent;
    private SocialType mSocialType;
    /**
     * Set in getIntentInfo whenever the intent carries the SSO bundle; it decides which finish URL
     * isAuthResultUrl matches and, together with the token and osuid, which bind URL initData
     * loads.
     */
    private boolean isSSO = false;
    private Bundle ssoInfo;
    /**
     * accesToken and osuid both stay null without the SSO bundle, and initData only uses them when
     * both are non-empty.
     */
    private String accesToken;
    private String osuid;
    public static final String SOCIAL_LOGIN_IS_SSO = "sapi_sociallogin_is_sso";

    /**
     * Receives the login agent's replies, since initData passes it to SampleLoginAgent: 244 and
     * 245 carry a Bundle to the success and failure paths, and 3 only dismisses the dialog with id
     * 221 that loginSucced shows.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 244:
                onCacheSuccess(msg.getData());
                break;
            case 245:
                onCacheFailed(msg.getData());
                break;
            case 3:
                GlobalUtil.safeDismissDialog(SocialLoginAcitivity.this,
                        221);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(this, "ebpay_sapi_social"));
        // finish() does not return from onCreate, so the setup steps below still run and the bind
        // URL is still requested.
        if (!Utils.hasActiveNetwork(this)) {
            Toast.makeText(this, "网络异常，请您的检查网络", Toast.LENGTH_SHORT).show();
            finish();
        }
        // Order matters: setupViews needs the social type and isSSO from getIntentInfo for the
        // bridge and URL checks, and initData needs the views that setupViews finds.
        getIntentInfo();
        setupViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // 清除Cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // Drops session cookies left by the social login pages when the activity goes away, so a
        // later login starts without that web session.
        cookieManager.removeSessionCookie();
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The login result is delivered to this listener, so without one the activity closes on
        // every resume.
        AccountListener mAccountListener = (AccountListener) BaiduPay
                .getInstance().getAccountListener();
        LogUtil.errord("listener=" + (mAccountListener == null));
        if (mAccountListener == null) {
            this.finish();
            return;
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        mViewSwitcher = (ViewSwitcher) findViewById(Res.id(this,
                "sapi_social_start_viewswitcher"));
        mRefresh = (TextView) findViewById(Res.id(this,
                "sapi_social_start_refresh"));
        mProgressBar = (ProgressBar) findViewById(Res.id(this,
                "sapi_social_start_progressbar"));
        mWebView = (WebView) findViewById(Res.id(this,
                "sapi_social_start_wv_show"));
        // JavaScript must be on because the auth-result HTML is read back through an injected
        // javascript: prompt call.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setSavePassword(false);

        // 本地java绑定
        final JavascriptBridge jsInterface = new JavascriptBridge(
                new SocialAuthHandler(this));
        // The bridge parses the auth HTML and posts the result to a SocialAuthHandler that holds
        // this activity only weakly; showSource returns at once on a null argument, so this call
        // posts no message.
        jsInterface.showSource(null);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                // Only on an auth-result page is the whole document HTML sent out, as the message
                // of a prompt whose default value is the marker 'local_obj'; onJsPrompt below
                // picks it up.
                if (isAuthResultUrl(url))
                    view.loadUrl("javascript:prompt(document.getElementsByTagName('html')[0].innerHTML,'local_obj');");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error shows child 0 with the error text on mRefresh; tapping it reruns
                // initData, which reloads the bind URL.
                mViewSwitcher.setDisplayedChild(0);
                mRefresh.setText(getString(Res.string(
                        SocialLoginAcitivity.this,
                        "sapi_social_loading_error_refresh")));
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 100 is skipped because onPageFinished hides the bar instead.
                if (newProgress < 100) {
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                SocialLoginAcitivity.this.finish();
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                    String defaultValue, JsPromptResult result) {
                // Both the marker and the URL are checked, so an ordinary page prompt falls
                // through to the default handling; for a match the HTML goes to showSource, the
                // prompt is confirmed and true is returned so no dialog appears.
                if ("local_obj".equals(defaultValue) && isAuthResultUrl(url)) {
                    jsInterface.showSource(message);
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        mWebView.requestFocus(View.FOCUS_DOWN);
        // Focus is requested on down and up before the WebView sees the event; returning false
        // leaves the touch to the WebView's own handling.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
            }
        });

        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    /**
     * Matching is by substring: in SSO mode the SSO finish URL counts, otherwise the after-auth
     * URL, and the bind-finish URL counts in both modes. A null url is never a result page.
     */
    private boolean isAuthResultUrl(String url) {
        if (url == null) {
            return false;
        }
        String finishUrl = isSSO ? SapiHelper.getInstance().getSocialSSOFinishUrl()
                : SapiHelper.getInstance().getSocialAfterAuthUrl();
        return url.contains(finishUrl)
                || url.contains(SapiHelper.getInstance().getSocialFinishBindUrl());
    }

    private void getIntentInfo() {
        Intent intent = getIntent();
        // A missing extra is replaced by the code of SocialType.UNKNOWN before the lookup;
        // showSource still guards against a null mSocialType.
        mSocialType = SocialType.getSocialType(intent.getIntExtra(
                "sapi_social_type", SocialType.UNKNOWN.getType()));
        ssoInfo = getIntent().getBundleExtra("sapi_social_sso_info");

        isSSO = ssoInfo != null;
        if (ssoInfo != null) {
            accesToken = ssoInfo.getString("sapi_social_accesstoken");
            osuid = ssoInfo.getString("sapi_social_osuid");
        }
    }

    private void initData() {
        // A new agent is built on every call, including each refresh, and it reports back through
        // handler.
        mAgent = new SampleLoginAgent(this, getCallingPid(), handler);
        TextView tv = (TextView) findViewById(Res.id(this, "title_bar_right_img"));
        tv.setText(getString(Res.string(this, "sapi_social_start_title"),
                new Object[] { mSocialType.getName() }));
        mViewSwitcher.setDisplayedChild(0);
        mRefresh.setText(getString(Res.string(this,
                "sapi_social_loading_refresh")));

        // The token-based bind URL is used only when the SSO data carries both a token and osuid;
        // otherwise the plain bind URL for the social type is loaded.
        if (isSSO && !TextUtils.isEmpty(accesToken) && !TextUtils.isEmpty(osuid)) {
            mWebView.loadUrl(SapiHelper.getInstance().getSocialBindUrl(
                    mSocialType, accesToken, osuid));
        } else {
            mWebView.loadUrl(SapiHelper.getInstance().getSocialBindUrl(mSocialType));
        }
    }

    // 回调接口
    class SocialAuthHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep a finished activity alive; get() is
         * called at each use.
         */
        private WeakReference<SocialLoginAcitivity> activityRef = null;

        public SocialAuthHandler(SocialLoginAcitivity activity) {
            activityRef = new WeakReference<SocialLoginAcitivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Error code 0 means success: the token is requested asynchronously, and its callback
            // reports statistic 2613 to any AccountListener, logs a StatService event and
            // continues with loginSucced.
            SocialResponse socialResponse = (SocialResponse) msg.obj;
            // 登录成功
            if (activityRef != null && socialResponse != null && socialResponse.getErrorCode() == 0) {
                BDAccountManager.getInstance().getAuthTokenAsync(new ITokenCallback() {
                    @Override
                    public void onResult(String bduss) { // bduss为授权码
                        AccountListener mAccountListener = (AccountListener) BaiduPay
                                .getInstance().getAccountListener();
                        if (mAccountListener != null) {
                            mAccountListener.onStatistics(2613);
                        }
                        StatService.onEvent(activityRef.get(), "login_statistics",
                                Res.getString(activityRef.get(), "ebpay_login_sina_reg_success"));
                        loginSucced(bduss);
                    }
                }, activityRef.get());
            } else {
                if (activityRef != null) {
                    // A null response or error code -100 shows the fixed unknown-error text
                    // instead of the response message; every failure then shows child 1 and
                    // finishes.
                    if (socialResponse != null && socialResponse.getErrorCode() != -100) {
                        Toast.makeText(activityRef.get(), socialResponse.getErrorMsg(), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(activityRef.get(), "未知错误", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                activityRef.get().mViewSwitcher.setDisplayedChild(1);
                activityRef.get().finish();
            }
        }
    }

    /**
     * Shows dialog 221, which stays up until the agent answers on handler with message 244, 245 or
     * 3.
     */
    public void loginSucced(String bduss) {
        GlobalUtil.safeShowDialog(this, 221);
        mAgent.loginSucced(bduss);
    }

    // 该类封装了JavaScript调用并回到本地类的细节.
    final class JavascriptBridge {

        SocialAuthHandler authHandler;

        JavascriptBridge(SocialAuthHandler handler) {
            this.authHandler = handler;
        }

        /**
         * Returns without posting when html or mSocialType is null; otherwise authResult parses
         * the page for that social type and the possibly null response is posted, which
         * SocialAuthHandler treats as an unknown error.
         */
        public void showSource(String html) {
            if (html == null || mSocialType == null) {
                return;
            }
            SocialResponse response = SapiHelper.getInstance().authResult(
                    html, mSocialType);
            if (response != null) {
                response.getBduss();
            }
            Message msg = new Message();
            msg.obj = response;
            authHandler.sendMessage(msg);
        }
    }

    /**
     * Passes the agent's Bundle unchanged to any AccountListener, then calls logout(false) on
     * BDAccountManager and finishes with RESULT_OK.
     */
    public void onCacheSuccess(Bundle info) {
        LogUtil.logd("onCacheSuccess:" + info.toString());
        GlobalUtil.safeDismissDialog(this, 221);
        AccountListener mAccountListener = (AccountListener) BaiduPay
                .getInstance().getAccountListener();
        if (mAccountListener != null) {
            mAccountListener.onComplete(info);
        }
        BDAccountManager.getInstance().logout(false);
        this.setResult(RESULT_OK);
        this.finish();
    }

    public void onCacheFailed(Bundle info) {
        GlobalUtil.safeDismissDialog(this, 221);
        String errorMsg = "";
        if (info != null) {
            int mErrorCode = info.getInt("error_code");
            String mErrorMsg = info.getString("error_message");
            String defaultMsg = getString(Res.string(this,
		            "sapi_FastLogin_sms_reg_error"));
            // A code below -1 or an empty message selects the default text; for example error_code
            // -2 gives the default, while 0 with message "x" gives "0:x". A missing error_code
            // reads as 0, and a null info leaves the toast text empty.
            errorMsg = TextUtils.isEmpty(mErrorMsg) || mErrorCode < -1 ? defaultMsg
                    : mErrorCode + ":" + mErrorMsg;
        }
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT)
                .show();
        BDAccountManager.getInstance().logout(false);
        this.finish();
    }
}
