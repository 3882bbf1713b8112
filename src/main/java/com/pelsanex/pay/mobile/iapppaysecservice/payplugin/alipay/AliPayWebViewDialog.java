/*
 * Hosts a JavaScript-enabled WebView in a dialog, loads the URL given at construction, and watches
 * navigation for any URL starting with the callback prefix. Reaching that prefix dismisses the
 * dialog and calls onPayCallbackReached; a load error calls onPageError, and Back with no page
 * history calls onDialogCancelled. A non-cancelable spinner is shown when each page starts and
 * hidden when it finishes, fails or the dialog closes. SetCallBackUrl and SetPayCallback belong
 * before navigation reaches the prefix, because the client reads both fields only then and calls
 * the callback there without a null check.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DensityUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

/**
 * 支付宝 wap 支付
 */
@SuppressLint("SetJavaScriptEnabled")
public class AliPayWebViewDialog extends Dialog {

	private Activity m_acActivity;
	private ProgressDialog m_pDialog;
	private String m_url;
	private WebView m_WebView;
	private WebPayCallback paycallback;
	/**
	 * Matched with startsWith in both onPageStarted and shouldOverrideUrlLoading, so any URL under
	 * this prefix, query string included, ends the payment page.
	 */
	private String paycallbackurl = "http://www.pay.example/";

	/**
	 * setCallBackUrl
	 */
	public void SetCallBackUrl(String strUrl) {
		this.paycallbackurl = strUrl;
	}

	/**
	 * ali pay callback
	 */
	public void SetPayCallback(WebPayCallback callback) {
		this.paycallback = callback;
	}

	/**
	 * url is the page the WebView loads in onCreate.
	 */
	public AliPayWebViewDialog(Activity context, String url) {
		super(context);
		m_acActivity = context;
		m_url = url;

	}

	/**
	 * Created once and reused for every page load; setCancelable(false) keeps Back from closing
	 * the spinner while a page loads.
	 */
	private void addLoadingProgress() {
		if (m_pDialog == null) {
			m_pDialog = new ProgressDialog(m_acActivity);
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_pDialog.setMessage(ResourceLoader.getInstance(m_acActivity)
					.getString("pay_tenpay_loading"));
			m_pDialog.setIndeterminate(false);
			m_pDialog.setCancelable(false);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int iLayType = FrameLayout.LayoutParams.FILL_PARENT;

		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				iLayType, iLayType);

		/* 外层RelativeLayout */
		RelativeLayout mRelativeLayout = new RelativeLayout(getContext());
		
		// 10 dp converted to pixels for the current screen density and applied on all four sides.
		int margin = DensityUtil.dip2px(10, m_acActivity);
		frameLayoutParams.setMargins(margin, margin, margin, margin);

		mRelativeLayout.setLayoutParams(frameLayoutParams);

		m_WebView = new WebView(m_acActivity);
		m_WebView.setVerticalScrollBarEnabled(false);
		m_WebView.setHorizontalScrollBarEnabled(false);
		m_WebView.getSettings().setJavaScriptEnabled(true);

		FrameLayout.LayoutParams m_WebViewLayoutParams = new FrameLayout.LayoutParams(
				iLayType, iLayType);
		m_WebView.setLayoutParams(m_WebViewLayoutParams);

		mRelativeLayout.addView(m_WebView);

		addContentView(mRelativeLayout, frameLayoutParams);

		m_WebView.loadUrl(m_url);
		m_WebView.getSettings().setCacheMode(
				android.webkit.WebSettings.LOAD_NO_CACHE);

		addLoadingProgress();
		m_WebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				if (m_pDialog != null) {
					try {
						m_pDialog.dismiss();
					} catch (Throwable th) {
					}
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Checked here too because the load started by loadUrl does not pass through
				// shouldOverrideUrlLoading; paycallback is not null-checked on this path.
				if (url.startsWith(paycallbackurl)) {
					try {
						AliPayWebViewDialog.this.dismiss();
					} catch (Throwable th) {
					}
					paycallback.onPayCallbackReached();
				} else {
					if (m_pDialog != null) {
						try {
							m_pDialog.show();
						} catch (Throwable th) {
						}
					}
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				Logger.log("kevin: loading url " + url);
				if (url.startsWith(paycallbackurl)) {
					AliPayWebViewDialog.this.dismiss();

					paycallback.onPayCallbackReached();

					// Returning true stops the WebView from loading the callback page itself.
					return true;
				} else {
					return super.shouldOverrideUrlLoading(webview, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (m_pDialog != null) {
					try {
						m_pDialog.dismiss();
					} catch (Throwable th) {
					}
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only this path checks paycallback for null, so load errors are reported only
				// when a callback was set.
				if(paycallback!=null){
					paycallback.onPageError(description);
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.log("onKeyDown curr url:" + m_WebView.getUrl());
		// Back moves through the WebView history before it cancels the dialog.
		if (m_WebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			m_WebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back with no WebView history left reports a cancellation.
			if(paycallback!=null)
			paycallback.onDialogCancelled();	
		}
		// Non-Back keys, and Back once the history is empty, reach Dialog's default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void dismiss() {
		if (m_pDialog != null) {
			try {
				m_pDialog.dismiss();
			} catch (Throwable th) {
			}
		}
		try {
			super.dismiss();
		} catch (Throwable th) {
		}
	}

	/**
	 * Implemented by the caller; one method fires when navigation reaches the callback prefix,
	 * Back leaves the page history, or a page fails to load.
	 */
	public interface WebPayCallback {
		public void onPayCallbackReached();
		public void onDialogCancelled();
		public void onPageError(String description);
	}
}
