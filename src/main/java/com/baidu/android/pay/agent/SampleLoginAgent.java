/*
 * After loginSucced records a statistics event, it registers request 40994 built from the bduss,
 * with this agent as listener. onCacheSuccess copies the fields of an AccessTokenResponse into a
 * Bundle and posts it as what 244. onCacheFailed posts the error code and message as what 245.
 */
package com.baidu.android.pay.agent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.AccessTokenResponse;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.mobstat.StatService;

import org.json.JSONException;

/*
 * 登录成功后用bduss换取用户token
 */
public class SampleLoginAgent extends AbstractPayAgent {

	/**
	 * Context given to the constructor, used for the statistics events and string lookups.
	 */
	Context mContext;

	public SampleLoginAgent(Context context, int callingPid, Handler handler) {
		super(context, callingPid, handler);
		this.mContext = context;
	}

	public void loginSucced(String bduss) {
		StatService.onEvent(mContext, "login_statistics", Res.getString(mContext,
				"ebpay_login_success"));
		mCacheManager.register(40994,
				ApiRequest.getUserInfo(bduss), this);

	}

	@Override
	public void onCacheSuccess(int req_code, RequestInfo requstInfo,
			Object result) {
		// The base class runs first, and the token-success event is recorded for any request code
		// before the check for 40994.
		super.onCacheSuccess(req_code, requstInfo, result);

		StatService.onEvent(mContext, "login_statistics", Res.getString(mContext,
				"ebpay_login_token_success"));

		mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
		if (req_code == 40994) {
			AccessTokenResponse response = null;
			// A parse failure is swallowed and leaves response null; message 244 is still sent
			// with an empty Bundle, so the receiver must expect absent keys.
			try {
				response = JsonUtil.fromJson((String) result,
						AccessTokenResponse.class);
			} catch (JSONException e) {
			}
			Bundle bundle = new Bundle();
			if (response != null) {
				bundle.putString("expires_in", response.content.expires_in);
				bundle.putString("refresh_token",
						response.content.refresh_token);
				bundle.putString("access_token", response.content.access_token);
				bundle.putString("session_key", response.content.session_key);
				bundle.putString("session_secret",
						response.content.session_secret);
				// The uid key is filled from the response field udi.
				bundle.putString("uid", response.content.udi);
				bundle.putString("uname", response.content.uname);
				bundle.putString("activetoken", response.content.activetoken);
			}
			Message msg = mHandler.obtainMessage(244);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onCacheFailed(int req_code, RequestInfo requstInfo,
			CacheException e) {
		super.onCacheFailed(req_code, requstInfo, e);

		// There is no request code check, so every failure posts 245; a null exception yields an
		// empty Bundle.
		Bundle bundle = new Bundle();
		if (e != null) {
			bundle.putInt("error_code", e.getErrorCode());
			bundle.putString("error_message", e.getMessage());
		}

		Message msg = mHandler.obtainMessage(245);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

}
