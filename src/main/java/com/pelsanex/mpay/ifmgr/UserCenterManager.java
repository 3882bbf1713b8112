/*
 * Full-screen account dialog with the stored user name, a change-password page in an embedded
 * WebView and a logout button. Calling show() does not display it at once. A CheckTask first
 * validates the stored access token with the token-info endpoint, and only on success calls show()
 * again to display it. On failure the stored account is cleared, the cashier is closed and
 * noLoginState is reported. Logout asks for confirmation, then a LogoutTask revokes the token and
 * reports logoutSuc or logoutFail. Other dismissals report logoutCancle. Both tasks share one
 * loading dialog and report through the single OnLogoutLinstener.
 */
package com.pelsanex.mpay.ifmgr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.NetworkUtil;
import com.pelsanex.openid.baidu.Baidu;
import com.pelsanex.openid.baidu.Util;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.plat.MyApplication;

public class UserCenterManager extends Dialog implements View.OnClickListener{
	/**
	 * Loaded into the WebView when the change-password text is tapped; Back or the title back
	 * button then hides the WebView instead of closing the dialog.
	 */
	private static final String CHANGE_PWD_URL = "https://wappass.baidu.com/passport/getpass?adapter=apps";
	/**
	 * 检测token  API
	 */
	public static final String LoggedCheckToken_URL = "https://openapi.baidu.com/oauth/2.0/tokeninfo";
	/**
	 * 注销api
	 */
	public static final String Logout_URL = "https://openapi.baidu.com/rest/2.0/passport/auth/revokeAuthorization";
	
	
	private TextView mChangePwdTv, mUserNameTv;
	private LinearLayout mBackView;
	private Button mLogoutBtn;
	private WebView mWebView;
	/**
	 * Logout confirmation, kept so a second tap on logout while it shows does nothing.
	 */
	private ConfirmDialog dialog;
	/**
	 * Context given at construction, used for the logout broadcast and to open download links.
	 */
	private Context mContext;
	
	public UserCenterManager(Context context){
		super(context, Res.style(context, "aipay_full_dialog"));
		setContentView(Res.layout(context, "aipay_user_center"));
		mContext = context;
		mChangePwdTv = (TextView)findViewById(Res.id(context, "tv_change_pwd"));
		mLogoutBtn = (Button)findViewById(Res.id(context, "btn_logout"));
		mUserNameTv = (TextView)findViewById(Res.id(context, "tv_user_name"));
		mWebView = (WebView)findViewById(Res.id(context, "wv_web_view"));
		// JavaScript is enabled for the pages loaded here, such as the change-password page.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// sms: links go to the messaging app: sms:12345 becomes smsto:12345 and is sent
				// with ACTION_SENDTO. Returning true stops the WebView from loading it, while any
				// other URL returns false and loads in place.
				if (!TextUtils.isEmpty(url) && url.startsWith("sms:")) {
					Uri smsToUri = Uri.parse("smsto:"
							+ url.replace("sms:", ""));
					Intent intent = new Intent(
							Intent.ACTION_SENDTO, smsToUri);
					getContext().startActivity(intent);
					return true;
				}
				return false;
			}
		});
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		// The name is read from the application singleton once, at construction.
		mUserNameTv.setText(MyApplication.getInstance().mUserName);
		
		mBackView = (LinearLayout)findViewById(Res.id(getContext(), "title_back"));
		
		mChangePwdTv.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// A cancel (Back, closeUserCenter) ends here too; a logout gives its own result.
				if (mLogoutListener!=null && !mLogoutDone) {
					mLogoutListener.logoutCancle();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by ids resolved at run time through Res.
		if(v.getId() == Res.id(getContext(), "tv_change_pwd")){
			mWebView.loadUrl(CHANGE_PWD_URL);
			mWebView.setVisibility(View.VISIBLE);
		}else if(v.getId() == Res.id(getContext(), "btn_logout")){
			// Ignores repeated taps while the confirmation is already showing.
			if(dialog!=null&&dialog.isShowing()){
				return;
			}
			dialog = new ConfirmDialog(getContext());
			dialog.setText(Res.getString(getContext(), "aipay_confirm_logout"));
			dialog.setBt2Bg(Res.drawable(getContext(), "aipay_bt_wt_selector"));
            dialog.setBt2TextColor(Res.getColor(getContext(), "aipay_text_555555"));
			try {
				dialog.show();
			} catch (Throwable e1) {
			}
	        dialog.setBtn2OnClickListener(new View.OnClickListener(){ 
	               public void onClick(View v){
	            	   // When online, confirm starts revocation with the stored access token;
	            	   // offline, only a toast is shown. The confirmation closes in both cases.
	            	   if(NetworkUtil.isNetworkAvailable(getContext())){
		            	   LogoutTask task = new LogoutTask();
		            	   task.execute(MyApplication.getInstance().mAccessToken);
	            	   }else{
	            		   Toast.makeText(getContext(),
	            				   Res.string(getContext(), "ebpay_no_network"),
	            				   Toast.LENGTH_SHORT).show();
	            	   }
	            	   try {
	            		   dialog.dismiss();
	            		} catch (Throwable e) {
	            		}
	               } 
	        }); 
	        dialog.setBtn1OnClickListener(new View.OnClickListener(){
	               public void onClick(View v){	   
						try {
							dialog.dismiss();
						} catch (Throwable e) {
						}
	               } 
	        }); 
		}else if(v.getId() == Res.id(getContext(), "title_back")){
			// The title back button first closes an open WebView page, like onBackPressed.
			if(mWebView.getVisibility() == View.VISIBLE){
				mWebView.setVisibility(View.GONE);
			}else{
				try {
					this.dismiss();
				} catch (Throwable e) {
				}
			}
		}
	}
	
	private class LogoutTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			// Shows the shared loading dialog on the main thread before the request starts.
			showDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// With no argument the request is still sent, with an empty access_token value.
			String token = "";
			if (params!=null&&params.length>0) {
				token = params[0];
			}
			String url = Logout_URL + "?access_token=" + token;
			try {
				// Any exception yields null, which onPostExecute treats as a failed logout.
				return new Baidu(getContext()).request(getContext(), url, "GET");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;			
		}

		@Override
		protected void onPostExecute(String result) {
			// Set first so the dismissals below do not also report logoutCancle through the
			// dismiss listener.
			mLogoutDone = true;
			// A reply containing the character "1" and no error field counts as success, so the
			// check depends on the server's wording.
			if (!TextUtils.isEmpty(result)&&result.indexOf("1") >= 0&&result.indexOf("error") < 0) {
				clearToken(getContext());
				Toast.makeText(getContext(), Res.getString(getContext(), "aipay_logout_suc"), Toast.LENGTH_SHORT).show();	
				closeDialog();	
				try {
	        		 dismiss();
	        		} catch (Throwable e) {
	        		}
				if (mLogoutListener!=null) {
					// The broadcast lets a running PayManagerActivity close its cashier; it is
					// sent only when a listener is set.
					if(mContext != null ) mContext.sendBroadcast(new Intent("logout_success"));
					SDKApi.closeHub();
					mLogoutListener.logoutSuc();
				}
			}else{
				closeDialog();
				try {
	        		 dismiss();
	        		} catch (Throwable e) {
	        		}
				// On failure the cashier is also closed before logoutFail is reported.
				SDKApi.closeHub();
				if (mLogoutListener!=null) {
					mLogoutListener.logoutFail();
				}
			}			
		}
		
		
	}
	
	private  class CheckTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			showDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String token = "";
			if (params!=null&&params.length>0) {
				token = params[0];
			}
			String url = LoggedCheckToken_URL + "?access_token=" + token;
			try {
				return new Baidu(getContext()).request(getContext(), url, "GET");
	        } catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Any reply containing userid counts as logged in; a null result from a failed request
			// falls to the else branch.
			if (!TextUtils.isEmpty(result)&&result.indexOf("userid") >= 0) {
				//login
				mShow = true;
				closeDialog();
				show();
			} else {
				Toast.makeText(getContext(), Res.getString(getContext(), "aipay_login_tip"), Toast.LENGTH_SHORT).show();	
				closeDialog();
				// An invalid token clears the stored account, closes the cashier and reports
				// noLoginState.
				clearToken(getContext());
				SDKApi.closeHub();
				try {
	        		 dismiss();
	        		} catch (Throwable e) {
	        		}
				if (mLogoutListener!=null) {
					mLogoutListener.noLoginState();
				}
			}
	        
		}

	}
	
	/**
	 * Set only by a successful CheckTask and cleared on the following show(), so every external
	 * show() call repeats the token check.
	 */
	private boolean mShow = false;
	/**
	 * Once true, dismissal no longer reports logoutCancle; nothing resets it for this instance.
	 */
	private boolean mLogoutDone = false;
	@Override
	public void show() {
		
		// The first call starts the check, and CheckTask calls back into show() with mShow set.
		if(!mShow){
			CheckTask task = new CheckTask();
			task.execute(MyApplication.getInstance().mAccessToken);	
		}else{
			 mShow = false;
			 try {
				super.show();
			} catch (Exception e) {
			}
		}
	}

	
	protected void clearToken(Context context){
		 boolean hasSDCard = Util.hasSDcard();
         if (hasSDCard) {
        	 Util.cleanAccountFromSDCard();
         } else {
        	 Util.cleanAccountFromCache(context);
         }
	}
	
	private IPayLoadingDialog mDialog;
	private  void showDialog() {
		// Each call creates a new loading dialog and overwrites mDialog; closeDialog dismisses
		// only the latest one and clears the field.
		mDialog = new IPayLoadingDialog(getContext());
		mDialog.setMessage("正在努力加载中");
		try {
			mDialog.show();
		} catch (Throwable e) {
		}
	}
	
	
	private void closeDialog() {
		if (mDialog != null) {
			try {
				mDialog.dismiss();
			} catch (Throwable e) {
			}	
			mDialog = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back hides an open WebView page first and closes the dialog only when no page is shown.
		if(mWebView.getVisibility() == View.VISIBLE){
			mWebView.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Every result path checks this for null, so a dialog without a listener reports nothing.
	 */
	private  OnLogoutLinstener mLogoutListener;
	
	public UserCenterManager setOnLogoutListener(OnLogoutLinstener ls){
		this.mLogoutListener = ls;
		return this;
	}
	
	/**
	 * logoutCancle comes from the dismiss listener; the other three come from the two background
	 * tasks.
	 */
	public static interface OnLogoutLinstener{
		public void logoutSuc();
		public void logoutFail();
		public void logoutCancle();
		public void noLoginState();
	}
	
	
	// 下载链接交给系统打开
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in the WebView; the URL is opened with ACTION_VIEW through
            // the construction context.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        }
    }
	

}
