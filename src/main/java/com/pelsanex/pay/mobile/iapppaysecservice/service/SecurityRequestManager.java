/*
 * Sends signed JSON requests for three message types to the "entry" module in the background and
 * delivers a typed response to a TaskListener. Each public request method stamps a cycling message
 * id, wraps context, request, an empty typed response and listener in a SecurityRequestParam, then
 * runs a SecurityRequestTask. The task checks connectivity on the calling thread, signs and posts
 * the JSON off the main thread, then either fills the supplied response or replaces it with one
 * carrying a failure code. The listener is notified once. The shared singleton keeps the last
 * reply's body signature in sessionId.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.service;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsanex.pay.mobile.iapppaysecservice.event.TaskListener;
import com.pelsanex.pay.mobile.iapppaysecservice.network.HttpConnectWrapper;
import com.pelsanex.pay.mobile.iapppaysecservice.network.HttpPkg;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.request.AppCheckRequest;
import com.pelsanex.pay.mobile.message.request.BaseRequest;
import com.pelsanex.pay.mobile.message.request.CheckAppInfoRequest;
import com.pelsanex.pay.mobile.message.request.GetTokenMessageRequest;
import com.pelsanex.pay.mobile.message.respones.AppCheckResponse;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.CheckAppInfoResponse;
import com.pelsanex.pay.mobile.message.respones.GetTokenMessageRespone;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

public class SecurityRequestManager {
	// MESSAGE SEQ
	private static AtomicInteger messageIdSeq = new AtomicInteger(1);

	private static SecurityRequestManager instance = new SecurityRequestManager();

	private String sign = "";

	/**
	 * Written from a background thread whenever a reply arrives, so it holds the signature of
	 * whichever request finished last.
	 */
	public String sessionId = "";
	
	public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

	// message ids cycle through 1..10000
	public static synchronized int nextMessageId() {
		// The check comes before the increment: after 10000 is returned the counter holds 10001,
		// so the next call resets it and returns 1.
		if (messageIdSeq.get() > 10000 || messageIdSeq.get() <= 0)
			messageIdSeq.set(1);
		return messageIdSeq.getAndIncrement();
	}

	public static synchronized SecurityRequestManager getInstance() {
		return instance;
	}

	public void checkAppInfo(Context context, CheckAppInfoRequest request,
			TaskListener listener) {
		request.setMessageId(nextMessageId());

		SecurityRequestParam requestParam = new SecurityRequestParam(context,
				"entry", request, new CheckAppInfoResponse(), listener);

		new SecurityRequestTask(requestParam).execute();
	}
	
	public void appCheck(Context context, AppCheckRequest request,String sign,
			TaskListener listener) {
		this.sign = sign;
		request.setMessageId(nextMessageId());

		SecurityRequestParam requestParam = new SecurityRequestParam(context,
				"entry", request, new AppCheckResponse(), listener);

		new SecurityRequestTask(requestParam).execute();
	}

	public void getToken(Context context, GetTokenMessageRequest request,
			TaskListener listener) {
		request.setMessageId(nextMessageId());

		SecurityRequestParam requestParam = new SecurityRequestParam(context,
				"entry", request, new GetTokenMessageRespone(), listener);

		new SecurityRequestTask(requestParam).execute();
	}

	/*
	 * Sends one request in the background and reports the response to the listener.
	 * Ret codes: -2 no network, -99 no response, -1 exception, 996 bad response signature.
	 */
	class SecurityRequestTask extends AsyncTask<Void, Void, Void> {

		private SecurityRequestParam param;
		/**
		 * Set in onPreExecute and read by both later phases; false means the listener has already
		 * been given ret code -2.
		 */
		private boolean netConnected = false;

		public SecurityRequestTask(SecurityRequestParam param) {
			this.param = param;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			netConnected = ToolUtils.isNetworkAvailable(param.context);
			if (!netConnected) {
				Logger.log("YeepayManager", "onPreExecute()",
						"Network invalid, return RetCode = -2");
				// Replaces the typed response with a plain one that carries only the ret code.
				param.response = new BaseResponse() {
				};
				param.response
						.setRetCode(-2);
				// The listener is notified here because onResult skips it when there is no
				// network; listener.onPreExecute is not called on this path.
				param.listener.onResponse(param.response);
			} else {
				if (param != null && param.listener != null) {
					param.listener.onPreExecute();
				}
			}
		}

		protected Void sendRequest(Void... arg0) {
			if (netConnected) {
				// The optional wait happens on the background thread; an interrupt is swallowed
				// and the request still goes out.
				if (param.delayMillis > 0) {
					try {
						Thread.sleep(param.delayMillis);
					} catch (Exception e) {

					}
				}

				HttpPkg httpPkg = null;
				try {
					HttpConnectWrapper wrapper = new HttpConnectWrapper(
							param.context);

					String req = null;
					try {
						// If toJson throws, req stays null and is still signed and sent.
						req = param.request.toJson();
					} catch (Exception e) {
						Logger.log("YeepayManager", "doInBackground()",
								e.toString());
					}
					Logger.log("YeepayManager", "doInBackground()",
							"request CommandID = " + param.request.CommandID
									+ "  and this is response CommandID = "
									+ param.response.getCommandID());
					try {

						Hashtable<String, String> propertyHa = new Hashtable<String, String>();
						String sign = "";
						
						// body is signed with the shared secret around the json
						sign = DesProxy.md5Digest2(SIGN_SECRET+req+SIGN_SECRET);
						propertyHa
								.put("Body-Sign",sign);
						
						// command 1027 is not sent over http
						if (param.request.CommandID != 1027) {
							 httpPkg = wrapper.request(
							 "http://pay.example:5191/"
							 + param.module, req, propertyHa,
									param.request.CommandID);
						}
					} catch (Exception e) {
						Logger.log("YeepayManager", "doInBackground()",
								e.toString());
					}

					if (null != httpPkg) {
						// sessionId is updated before the body is parsed, even if parsing later
						// fails.
						SecurityRequestManager.this.sessionId = httpPkg.getBodySign();
						String body = httpPkg.getBody();
						Logger.log("YeepayManager", "doInBackground()",
								"respones CommandID = "
										+ param.response.getCommandID()
										+ "  and this is request CommandID = "
										+ param.request.CommandID);
						// The body is parsed first into a generic response so the ret code can be
						// read without filling the typed response.
						BaseResponse baseResp = new BaseResponse();
						baseResp.parseJson(body);
											
						// For ret code 15, only the code is copied, and the typed response's other
						// fields stay as constructed.
						if(baseResp.getRetCode() == 15){
							param.response.setRetCode(baseResp.getRetCode()); 
						}else{
							param.response.parseJson(body);
							httpPkg.setCommandID(param.response.getCommandID());
							// successful responses other than 32785 must carry a valid signature
							if (32785 != param.response.getCommandID() && 0 == param.response.getRetCode()) {
								if (!httpPkg.checkBodySign2(SIGN_SECRET, null)) {
									param.response = new BaseResponse() {
									};
									param.response.setRetCode(996);
								}
							}
						}
					} else {
						Logger.log("YeepayManager", "doInBackground()",
								"no response!!");
						param.response = new BaseResponse() {
						};
						param.response
								.setRetCode(-99);
					}
				} catch (Exception e) {
					// Any other failure, including from parseJson or the wrapper constructor,
					// leaves the listener with ret code -1.
					param.response = new BaseResponse() {
					};
					param.response.setRetCode(-1);
				}
			}
			return null;
		}

		protected void onResult(Void result) {
			super.onPostExecute(result);
			Logger.e("netConnect = " + netConnected);
			// Nothing is sent when disconnected, since onPreExecute already delivered -2.
			if (netConnected) {
			
				if ((param != null) && (param.listener != null)) 
					param.listener.onResponse(param.response);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			onResult(result);
		}

		@Override
		protected Void doInBackground(Void... v) {
			return this.sendRequest(v);
		}
	}

	static class SecurityRequestParam {
		public Context context;
		public String module;
		public BaseRequest request;
		public BaseResponse response;
		public TaskListener listener;

		// delay before sending, in milliseconds
		public int delayMillis = 0;

		public SecurityRequestParam(Context context, String module,
				BaseRequest request, BaseResponse response,
				TaskListener listener) {
			this.context = context;
			this.module = module;
			this.request = request;
			this.response = response;
			this.listener = listener;
		}
	}
}
