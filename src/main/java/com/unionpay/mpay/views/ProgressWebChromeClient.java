/*
 * Reports load completion to WebContentView by sending message 1 to its handler when progress
 * reaches 100. Every progress update still goes on to WebChromeClient.
 */
package com.unionpay.mpay.views;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressWebChromeClient extends WebChromeClient
{
  final WebContentView owner;

  ProgressWebChromeClient(WebContentView owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onProgressChanged(WebView view, int newProgress)
  {
    // notify the page once loading has finished
    if (newProgress == 100)
    {
      this.owner.handler.sendEmptyMessage(1);
    }
    super.onProgressChanged(view, newProgress);
  }
}
