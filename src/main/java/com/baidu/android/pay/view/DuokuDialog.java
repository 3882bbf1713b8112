/*
 * Shows a full-screen web page in a dialog for an authorization step and reports the outcome to a
 * BaiduDialogListener. The page loads hidden behind a loading spinner. When a page under the bind
 * URL finishes, injected JavaScript hands its HTML to JsInterface. JsInterface cuts out the last
 * client block, parses it with parserAfterAuthResult and posts the model to ResultHandler.
 * ResultHandler, a load error or the back key each close the spinner and the dialog, then call
 * onComplete, onFail or onCancel.
 */
package com.baidu.android.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.android.pay.model.DuokuModle;
import com.baidu.android.pay.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class DuokuDialog extends Dialog {
	/**
	 * 浏览器的容器
	 */
	private FrameLayout mContent;
	public interface BaiduDialogListener {
		void onComplete(Bundle values);
		void onCancel();
		void onFail();
	}
	private WebView mWebView;
	private BaiduDialogListener mListener;
	private LoadingDialog mSpinner;
	private static final String LOG_TAG = "Baidu-WebView";
	private static final String BIND_URL = "https://openapi.baidu.com/xcloud/1.0/third/bind";
	private String mUrl;
	/**
	 * Set only after a bind-URL page has finished, and cleared whenever a page starts. It is
	 * volatile because showSource reads it on the JavaScript bridge thread, not on the UI thread.
	 */
	private volatile boolean mBindPageLoaded = false;
	static final FrameLayout.LayoutParams FILL = 
		new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

	/**
	 * The listener must be non-null: every closing path calls it without a check.
	 */
	public DuokuDialog(Context context, String url, BaiduDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mUrl = url;
		mListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The spinner is created before the WebView starts loading, because onPageStarted and
		// onPageFinished call it without a null check.
		mSpinner = new LoadingDialog(getContext(),
        		"加载中");
        mSpinner.setCancelable(false);
        // Neither the dialog nor the spinner can be cancelled by the system; the back key is
        // handled in onKeyDown instead.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());
        setUpWebView();
        addContentView(mContent, FILL);
	}
	private void setUpWebView() {
		RelativeLayout webViewContainer = new RelativeLayout(getContext());
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		//向Js添加interface
        JsInterface jsInterface = new JsInterface(new ResultHandler());
        jsInterface.showSource(null);
        // Page script reaches this object as window.local_obj, the name used by the script
        // injected in onPageFinished.
        mWebView.addJavascriptInterface(jsInterface, "local_obj");
        //判断，如果是开始请求，如果是结束请求,开始以后显示浏览器，没开始以前隐藏浏览器
		mWebView.setWebViewClient(new AuthWebViewClient());
		// The page starts loading while the WebView is still INVISIBLE; onPageFinished reveals it.
		mWebView.loadUrl(mUrl);
		mWebView.setLayoutParams(FILL);
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer, FILL);
	}
	
	private class AuthWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Any navigation to a URL containing the bind address shows the spinner. Returning the
			// default result lets the WebView load the URL itself.
			if(url.contains("https://openapi.baidu.com/xcloud/1.0/third/bind") && mSpinner != null){
				mSpinner.show();
			}
			return super.shouldOverrideUrlLoading(webView, url);
		}
		
		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A load error ends the flow: the spinner and the dialog close, then onFail is called.
			super.onReceivedError(view, errorCode, description, failingUrl);
			if(mSpinner != null){
				mSpinner.dismiss();
			}
			dismiss();
			mListener.onFail();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Cleared before each load, so a flag left from an earlier bind page cannot let
			// showSource accept HTML from the new page.
			mBindPageLoaded = false;
			super.onPageStarted(view, url, favicon);
			mSpinner.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(isBindUrl(url)){
				// The flag must be set before the script runs, because showSource drops calls
				// while it is false. The script passes the inner HTML of the html element.
				mBindPageLoaded = true;
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
			}
			mSpinner.dismiss();
			mContent.setBackgroundColor(Color.TRANSPARENT);
			// The first finished page of any URL makes the WebView visible, and it stays visible
			// for later loads.
			mWebView.setVisibility(View.VISIBLE);
		}
	}
	
	final class JsInterface {
		ResultHandler handler;
		public JsInterface(ResultHandler handler) {
			this.handler = handler;
		}
		public void showSource(String html) {
			// Ignores null input, such as the call made during setup, and any call that arrives
			// when no bind page has finished.
			if(html == null || !mBindPageLoaded){
				return;
			}
			// Example: for HTML holding
			// <client><data><access_token>t</access_token></data></client>, the whole block, tags
			// included, is passed to the parser.
			String resultXML = getMatcher("<client>([\\S\\s]*?)</client>", html);
			DuokuModle response = parserAfterAuthResult(resultXML);
			// Sending through the Handler moves the result off the bridge thread onto the dialog's
			// thread.
			Message message = new Message();
			message.obj = response;
			handler.sendMessage(message);
		}
	}
	
	class ResultHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DuokuModle response = (DuokuModle) msg.obj;
			// Success means a model with a non-empty access_token. A null model, or one that
			// carries only error fields, goes to onFail.
			if(response != null && !TextUtils.isEmpty(response.access_token)){
				// Only four of the parsed fields are passed on; display_name, bduid, bduss and the
				// error fields stay in the model.
				Bundle bundle = new Bundle();
				bundle.putString("expires_in", response.expires_in);
			    bundle.putString("refresh_token", response.refresh_token);
			    bundle.putString("access_token", response.access_token);
			    bundle.putString("os_uid", response.os_uid);
			    if(mSpinner != null){
			    	mSpinner.dismiss();
			    }
				dismiss();
			    mListener.onComplete(bundle);
			}else{
				if(mSpinner != null){
			    	mSpinner.dismiss();
			    }
				dismiss();
			    mListener.onFail();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes everything and reports onCancel. The key is then still passed to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mSpinner != null){
		    	mSpinner.dismiss();
		    }
			dismiss();
			mListener.onCancel();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private static boolean isBindUrl(String url) {
		// A prefix match, unlike the contains test in shouldOverrideUrlLoading, so a URL that
		// merely embeds the bind address does not trigger extraction.
		return url != null && url.startsWith(BIND_URL);
	}
	
	private String getMatcher(String regular, String string) {
		String str = "";
		Pattern pattern = Pattern.compile(regular);
		Matcher matcher = pattern.matcher(string);
		// Keeps the last match: with two client blocks the second is returned. The result is the
		// whole match, tags included, or the initial value when nothing matches.
		while(matcher.find()){
			str = matcher.group().toString();
		}
		return str;
	}
	
	/**
	 * Walks start tags only. A data tag creates the model. Before that, an error_code or
	 * error_description tag also creates it and fills that field. Once the model exists, the
	 * listed tags fill their fields case-insensitively, and other tags are skipped. Any exception,
	 * including malformed XML or null input, yields null.
	 */
	public static DuokuModle parserAfterAuthResult(String resultXML){
		XmlPullParser pullParser = Xml.newPullParser();
		DuokuModle response = null;
		try {
			pullParser.setInput(new ByteArrayInputStream(resultXML.getBytes()), "UTF-8");
			int evnType = pullParser.getEventType();
			while(!(evnType == XmlPullParser.END_DOCUMENT)){
				switch (evnType) {
				case XmlPullParser.START_TAG:
					String tag = pullParser.getName();
					if(tag.equalsIgnoreCase("data")){
						if(response == null){
							response = new DuokuModle();
						}
					}else if(response == null && tag.equalsIgnoreCase("error_code")){
						response = new DuokuModle();
						// nextText consumes the element's text and its end tag, so the following
						// next() resumes after the element.
						response.error_code = pullParser.nextText();
					}else if(response == null && tag.equalsIgnoreCase("error_description")){
						response = new DuokuModle();
						response.error_description = pullParser.nextText();
					}else if(response != null){
						if(tag.equalsIgnoreCase("error_code")){
							response.error_code = pullParser.nextText();
						}else if(tag.equalsIgnoreCase("error_description")){
							response.error_description = pullParser.nextText();
						}else if(tag.equalsIgnoreCase("display_name")){
							response.display_name = pullParser.nextText();
						}else if(tag.equalsIgnoreCase("bduid")){
							response.bduid = pullParser.nextText();
						}else if(tag.equalsIgnoreCase("bduss")){
							response.bduss = pullParser.nextText();
						}else if(tag.equalsIgnoreCase("os_uid")){
							response.os_uid = pullParser.nextText();
						}else if(tag.equalsIgnoreCase("access_token")){
							response.access_token = pullParser.nextText();
						}else if(tag.equalsIgnoreCase("refresh_token")){
							response.refresh_token = pullParser.nextText();
						}else if(tag.equalsIgnoreCase("expires_in")){
							response.expires_in = pullParser.nextText();
						}
					}
					break;
				default:
					break;
				}
				evnType = pullParser.next();
			}
		} catch (Exception e) {
			response = null;
		}
		LogUtil.d(String.valueOf(response));
		return response;
	}
}
