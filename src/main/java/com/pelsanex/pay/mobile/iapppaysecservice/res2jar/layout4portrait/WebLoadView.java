/*
 * Shows a web page inside the payment tab, with a title bar and a progress bar. Callers create the
 * view and then pass an address to setUrl.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.PayTypeTab;

public class WebLoadView extends LinearLayout {
    private WebView mWebView;
    private ProgressBar progressBar;
    private PayTypeTab chargeTab;
    private TitleViewBar titleBar;

    public WebLoadView(Context context, PayTypeTab chargeTab) {
        super(context);
        this.chargeTab = chargeTab;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "aipay_web_load_view"), this);
        progressBar = (ProgressBar) findViewById(Res.id(getContext(), "pro_h_loading"));
        mWebView = (WebView) findViewById(Res.id(getContext(), "wv_web_view"));
        titleBar = (TitleViewBar) findViewById(Res.id(getContext(), "v_title_bar"));
        titleBar.setTabController(chargeTab);
        // Pages that do not declare their own charset are decoded as GBK.
        mWebView.getSettings().setDefaultTextEncodingName("gbk");
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once progress reaches 100 and shown with the current value for
                // anything lower, so it reappears when a new load starts.
                if (newProgress == 100) {
                    // 网页加载完成
                    progressBar.setVisibility(View.GONE);
                } else {
                    // 加载中
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    public void setUrl(String url) {
        // Only starts the load; progress then arrives through the chrome client set in the
        // constructor.
        mWebView.loadUrl(url);
    }
}
