/*
 * Shows a page in an embedded WebView with JavaScript enabled. It loads either the address passed
 * in the "url" intent extra or a fixed default address, and passes both through
 * AppConfig.toServerUrl before loading. Links using the sms: scheme open the system SMS composer,
 * downloads are handed to an external app, and all other links stay inside the WebView. The
 * current address is kept in URI, which is saved under "save_url" and read back on restore.
 */
package com.baidu.android.pay.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.view.RemoteImageView;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;

/**
 * Activity for present WebView
 * 
 */
public class WebViewActivity extends com.baidu.android.pay.ui.game.BaseActivity {

    /**
     * Used when the "url" extra is missing, empty or equal to this value; in those cases the title
     * bar layout is left unchanged.
     */
    private static final String DEFAULT_URL = "http://wallet.example/content/resource/HTML5/eptos.html";
    
    // 两种使用情况：1.首次进入时为远程地址  2.切换后台时从bundle中取出刚刚保存的值
    String URI = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(this, "ebpay_layout_webview"));
        
        RemoteImageView titleBarRightImg = (RemoteImageView) this.findViewById(Res.id(this, "title_bar_right_img"));
        titleBarRightImg.setVisibility(View.GONE);
        
        // 获取WebView对象
        WebView mWebView = (WebView) findViewById(Res.id(this, "cust_webview"));
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Passing true also drops cached disk files, so the page is fetched again on every
        // creation.
        mWebView.clearCache(true);

        // 使能JavaScript
        mWebView.getSettings().setJavaScriptEnabled(true);

        // 如果页面中链接，如果希望点击链接继续在当前browser中响应，而不是新开Android的系统browser中响应该链接，必须覆盖webview的WebViewClient对象。
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For example "sms:123" becomes "smsto:123"; replace removes every "sms:" in the
                // string, not only the prefix.
                if (!TextUtils.isEmpty(url) && url.startsWith("sms:")) {
                    Uri smsToUri = Uri.parse("smsto:" + url.replace("sms:", ""));
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    startActivity(intent);
                    return true;
                } else {
                    // Returning false lets the WebView load the link itself instead of an external
                    // browser.
                    return false;
                }
            }
        });

        // 设置下载监听
        mWebView.setDownloadListener(new SystemDownloadListener());

        String url = null;
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
        }
        // A custom address shows textView1 and hides title_bar_logo; the default address keeps the
        // layout's own visibility.
        if (!TextUtils.isEmpty(url) && !DEFAULT_URL.equals(url)) {
            URI = url;
            this.findViewById(Res.id(this, "textView1")).setVisibility(View.VISIBLE);
            this.findViewById(Res.id(this, "title_bar_logo")).setVisibility(View.GONE);
            mWebView.loadUrl(AppConfig.toServerUrl(URI));
        } else {
            URI = DEFAULT_URL;
            mWebView.loadUrl(AppConfig.toServerUrl(URI));
        }
        
        baseInitViewAndEvent();
    }

    // 当activity将要被系统杀死，这个方法就会被调用
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before calling super so the value is in the bundle the system keeps.
        outState.putString("save_url", URI);
        super.onSaveInstanceState(outState);
    }

    // activity重新start时，onCreate方法运行以后会运行此方法
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        URI = savedInstanceState.getString("save_url");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 在需要下载软件的地方使用系统的下载功能通过浏览器打开url并进行下载
     * 
     */
    private class SystemDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            // Only the URL is used; the user agent, mime type and length are ignored and the
            // system picks the app that opens it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
