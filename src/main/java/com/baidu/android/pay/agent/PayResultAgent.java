/*
 * Queries the server for the state of a payment and forwards the parsed answer to the host
 * Handler. request picks one of two queries by code (40969 with two parameters, or 40981 with one)
 * and registers this agent as listener. onCacheSuccess parses the reply into a QueryTransResponse
 * posted as what 96 or a NoEasyResponse posted as what 97. onCacheFailed reports failures of 40981
 * as what 98.
 */
package com.baidu.android.pay.agent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.OnCacheListener;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.NoEasyResponse;
import com.baidu.android.pay.model.QueryTransResponse;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.LogUtil;

import org.json.JSONException;

/**
 * 支付结果控制。
 * 该模块用来请求服务器查询支付的结果。
 */
public class PayResultAgent extends AbstractPayAgent implements Constants,
		OnCacheListener {
	private static final int STATUS_SYSTEM_BUSY = 9999; // 系统繁忙

	/**
	 * @param context
	 *            宿主进程的context。
	 * @param callingPid
	 *            宿主进程的pid。
	 * @param handler
	 *            宿主进程提供的handler，用来向宿主进程发送消息。
	 */
	public PayResultAgent(Context context, int callingPid, Handler handler) {
		super(context, callingPid, handler);
	}

	/**
	 * Any other reqType is ignored and nothing is registered, so no callback follows.
	 */
	public void request(int reqType, String params, String params2) {
		if (reqType == 40969) {
			mCacheManager.register(
					40969,
					ApiRequest.getPayResultRequest("get_easypay_trans_state_android",
							params, params2), this);
		} else if (reqType == 40981) {
			mCacheManager.register(40981,
					ApiRequest.getPayResultRequest(params), this);
		}
	}

	@Override
	public void onCacheSuccess(int req_code, RequestInfo requstInfo,
			Object result) {
		Message msg;
		LogUtil.d("onCacheSuccess:" + JsonUtil.toJson(result));
		// what 3 with arg1 1 is posted on every completion, success or failure, before any result
		// message.
		msg = mHandler.obtainMessage(3);
		msg.arg1 = 1;
		mHandler.sendMessage(msg);
		if (req_code == 40969) {
			QueryTransResponse response = null;
			// On a parse failure the message is still sent with a null obj, so receivers of 96 and
			// 97 must handle null.
			try {
				response = JsonUtil.fromJson((String) result,
						QueryTransResponse.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msg = mHandler.obtainMessage(96);
			msg.obj = response;
			mHandler.sendMessage(msg);
		}else if(req_code == 40981){
			NoEasyResponse response = null;
			try {
				response = JsonUtil.fromJson((String) result,
						NoEasyResponse.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msg = mHandler.obtainMessage(97);
			msg.obj = response;
			mHandler.sendMessage(msg);
		}

	}

	@Override
	public void onCacheFailed(int req_code, RequestInfo requstInfo,
			CacheException e) {
		Message msg;
		LogUtil.d("onCacheFailed:" + e);
		msg = mHandler.obtainMessage(3);
		msg.arg1 = 1;
		mHandler.sendMessage(msg);
		super.onCacheFailed(req_code, requstInfo, e);

		// Only 40981 reports failures to the host; 40969 failures get just the base handling, and
		// error 9999 is dropped without a message.
		if (req_code == 40981) {
			if(e.getErrorCode()==STATUS_SYSTEM_BUSY){
				return;
			}
			msg = mHandler.obtainMessage(98);
			msg.arg1 = e.getErrorCode();
			msg.obj = e.getMessage();
			mHandler.sendMessage(msg);
		}

	}

}
