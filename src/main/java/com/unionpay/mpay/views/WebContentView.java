package com.unionpay.mpay.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.unionpay.mpay.languages.Strings;
import com.unionpay.mpay.widgets.TitleView;

/**
 * Shows a link of the back end (an agreement) in a web view; Back returns to the page that opened
 * it.
 */
public final class WebContentView extends BasePayView
{
  /** Message 1: the page has loaded. */
  final Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg)
    {
      // Only message 1 ends the progress; any other message is ignored.
      if (msg.what == 1)
        dismissProgress();
    }
  };
  private final String title;
  private final String url;

  WebContentView(Context context, String title, String url)
  {
    super(context);
    this.title = title;
    this.url = url;
    // 0: the web view fills the content with no scroll view around it.
    initLayout(0);
  }

  @Override
  protected final void addTitle()
  {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    this.titleLayout.addView(new TitleView(this.context, this.title), params);
  }

  @Override
  protected final void buildContent()
  {
    WebView webView = new WebView(this.context);
    // With its own WebViewClient, links load inside this view instead of going to a browser.
    webView.setWebViewClient(new WebViewClient());
    webView.setWebChromeClient(new ProgressWebChromeClient(this));
    this.contentLayout.addView(webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // The dialog is shown before loading starts, so it is already up when the page reports that
    // loading is done.
    this.progress.show(Strings.current.loadingText);
    webView.loadUrl(AppConfig.toServerUrl(this.url));
  }
}
