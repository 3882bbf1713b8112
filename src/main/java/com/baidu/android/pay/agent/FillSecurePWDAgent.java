/*
 * Submits a new pay password through ApiRequest.rePair (request 40979) and reports the outcome to
 * the handler. Both callbacks first post message 3 with arg1 1, followed by 28672 on success or
 * 28673 on failure. On success the repaired flag is set in preferences and message 112 carries the
 * parsed response.
 */
package com.baidu.android.pay.agent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.OnCacheListener;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PreferencesManager;

import org.json.JSONException;

public class FillSecurePWDAgent extends BaseAgent implements OnCacheListener {

	/**
	 * Error code that the failure callback treats like success, by posting message 112 with a null
	 * result.
	 */
	private static final int STATUS_CODE_SUCCESS = 5114;

	public FillSecurePWDAgent(Context context, int callingPid, Handler handler) {
		super(context, callingPid, handler);
	}
	
	public void request(String loginName, String trueName, String newPwd, String who, String type, String token) {
		// mAccount supplies a second token from getBfbToken, sent alongside the caller's token.
		mCacheManager.register(40979, 
				ApiRequest.rePair(loginName, trueName, newPwd, who, type, token, mAccount.getBfbToken()), this);
	}
	
	@Override
	public void onCacheSuccess(int id, RequestInfo info, Object result) {
		LogUtil.d("onCacheSuccess:" + JsonUtil.toJson(result));
		Message msg = mHandler.obtainMessage(3);
		msg.arg1 = 1;
		mHandler.sendMessage(msg);
		
		msg = mHandler.obtainMessage(28672);
		mHandler.sendMessage(msg);
		if (id == 40979) {
			FastPayResponse pResp = null;
			try {
				pResp = JsonUtil.fromJson((String) result, FastPayResponse.class);
			} catch (JSONException e) {
				pResp = null;
				e.printStackTrace();
			}
			// The flag is set even when parsing fails, so message 112 may carry a null response.
			PreferencesManager.getPreferencesManager(mContext).setRepaired(true);
			msg = mHandler.obtainMessage(112);
			msg.obj = pResp;
			mHandler.sendMessage(msg);
		} else {
			super.onCacheSuccess(id, info, result);
		}
	}
	
	@Override
	public void onCacheFailed(int id, RequestInfo info, CacheException exception) {
		LogUtil.d("onCacheFailed:" + exception);
		Message msg = mHandler.obtainMessage(3);
		msg.arg1 = 1;
		mHandler.sendMessage(msg);
		msg = mHandler.obtainMessage(28673);
		mHandler.sendMessage(msg);
		super.onCacheFailed(id, info, exception);
		// Code -8 stops after the superclass has run, and exit-dialog errors post message 0 with
		// arg1 7.
		if(exception.getErrorCode() == -8) { 
			return;
		}
		if(CheckUtils.isShowExitDialog(exception)){
			msg = mHandler.obtainMessage(0);
			msg.arg1 = 7;
			msg.arg2 = exception.getErrorCode();
			msg.obj = exception.getMessage();
			mHandler.sendMessage(msg);
			return;
		}
		if(id == 40979){
			// Code 5114 posts message 112 with a null obj and leaves the repaired flag unchanged.
			// Other codes post message 0 with arg1 3, carrying the code and the message.
			if(exception.getErrorCode() == STATUS_CODE_SUCCESS){
				msg = mHandler.obtainMessage(112);
				msg.obj = null;
				mHandler.sendMessage(msg);
			} else {
				msg = mHandler.obtainMessage(0);
				msg.arg1 = 3;
				msg.arg2 = exception.getErrorCode();
				msg.obj = exception.getMessage();
				mHandler.sendMessage(msg);
			}
		} else {
			super.onCacheFailed(id, info, exception);
		}
	}

}
