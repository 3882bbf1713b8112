/*
 * Builds and sends payment-protocol requests over HTTP, each on its own background task, and hands
 * the parsed reply to a listener. Each public request method stamps the request with the next
 * message id and, for most commands, the current session token. It then pairs the request with an
 * empty response object of the matching type and a module name that becomes the URL path. The task
 * checks connectivity, signs the JSON body in one of three ways chosen by command id, posts it,
 * parses the reply into that response object and checks the reply signature before calling back.
 * The two key-store fields belong to the single instance and are shared by all its tasks.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.service;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsanex.pay.mobile.iapppaysecservice.event.TaskListener;
import com.pelsanex.pay.mobile.iapppaysecservice.network.HttpConnectWrapper;
import com.pelsanex.pay.mobile.iapppaysecservice.network.HttpPkg;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.InitKeyStore;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.request.BaseRequest;
import com.pelsanex.pay.mobile.message.request.BegSessionMessageRequest;
import com.pelsanex.pay.mobile.message.request.CardPayMsgRequest;
import com.pelsanex.pay.mobile.message.request.ConfigMessageRequest;
import com.pelsanex.pay.mobile.message.request.EndSessionMessageRequest;
import com.pelsanex.pay.mobile.message.request.GetChargeListMsgRequest;
import com.pelsanex.pay.mobile.message.request.InitMessageRequest;
import com.pelsanex.pay.mobile.message.request.OrderMsgRequest;
import com.pelsanex.pay.mobile.message.request.PayConfirmMessageRequest;
import com.pelsanex.pay.mobile.message.request.PayMessageRequest;
import com.pelsanex.pay.mobile.message.request.PricingMessageRequest;
import com.pelsanex.pay.mobile.message.request.QueryResultMessageRequest;
import com.pelsanex.pay.mobile.message.request.UserActiveMessageRequest;
import com.pelsanex.pay.mobile.message.request.UserAuthMessageRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.BegSessionMessageResponse;
import com.pelsanex.pay.mobile.message.respones.CardPayMsgResponse;
import com.pelsanex.pay.mobile.message.respones.ConfigMessageResponse;
import com.pelsanex.pay.mobile.message.respones.EndSessionMessageResponse;
import com.pelsanex.pay.mobile.message.respones.GetChargeListMsgResponse;
import com.pelsanex.pay.mobile.message.respones.InitMessageResponse;
import com.pelsanex.pay.mobile.message.respones.OrderMsgResponse;
import com.pelsanex.pay.mobile.message.respones.PayConfirmMessageResponse;
import com.pelsanex.pay.mobile.message.respones.PayMessageResponse;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.pay.mobile.message.respones.QueryResultMessageResponse;
import com.pelsanex.pay.mobile.message.respones.UserActiveMessageResponse;
import com.pelsanex.pay.mobile.message.respones.UserAuthMessageResponse;
import com.pelsanex.plat.MyApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

public class PaymentRequestManager {
	// MESSAGE SEQ
	private static AtomicInteger messageIdSeq = new AtomicInteger(1);

	/**
	 * Created eagerly when the class loads, so getInstance always returns this same object.
	 */
	private static PaymentRequestManager instance = new PaymentRequestManager();

	// message ids cycle through 1..10000
	public static synchronized int nextMessageId() {
		// The reset check runs before the read-and-increment, so the returned value is always
		// between 1 and 10000. Trace: at 10000 the call returns 10000 and leaves 10001; the next
		// call sees 10001, resets to 1, returns 1 and leaves 2. The <=0 test brings any
		// non-positive value back to 1.
		if (messageIdSeq.get() > 10000 || messageIdSeq.get() <= 0)
			messageIdSeq.set(1);
		return messageIdSeq.getAndIncrement();
	}

	public static synchronized PaymentRequestManager getInstance() {
		return instance;
	}

	/**
	 * Default preferences store; it stays null until a request with CommandID 1 is signed, and is
	 * then passed to the reply signature check of every later task.
	 */
	private PrefsHelper keyStore = null;
	/**
	 * Reopened on the pay_tmpkeyfile store by endSession, init and each new task, so all tasks of
	 * this instance share whichever copy was opened last.
	 */
	private PrefsHelper tmpKeyStore = null;

	private PaymentRequestManager() {

	}

	public void begSession(Context context, BegSessionMessageRequest request,
			TaskListener listener) {
		// No token id is set here, unlike most other requests.
		request.setMessageId(nextMessageId());
		new PaymentRequestTask(new PaymentRequestParam(context, "passport",
				request, new BegSessionMessageResponse(), listener)).execute();
	}

	public void endSession(Context context, EndSessionMessageRequest request,
			TaskListener listener) {

		tmpKeyStore = new PrefsHelper(context, "pay_tmpkeyfile");

		request.MsgID = nextMessageId();
		// If TOKEN_ID is null or empty the request is not sent at all and the listener gets no
		// callback, so callers must not wait on a response in that case.
		request.TokenID = MyApplication.getInstance().TOKEN_ID;

		// only sent when a session token exists
		if (null != request.TokenID && !"".equals(request.TokenID)) {

			new PaymentRequestTask(new PaymentRequestParam(context, "passport",
					request, new EndSessionMessageResponse(), listener))
					.execute();
		}
	}

	public void userAuth(Context context, UserAuthMessageRequest request,
			TaskListener listener) {
		// The token is read when this method is called; a token set later is not seen by this
		// request.
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		new PaymentRequestTask(new PaymentRequestParam(context, "passport",
				request, new UserAuthMessageResponse(), listener)).execute();

	}

	public void config(Context context, ConfigMessageRequest request,
			TaskListener listener) {
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		new PaymentRequestTask(new PaymentRequestParam(context, "passport",
				request, new ConfigMessageResponse(), listener)).execute();

	}

	public void pay(Context context, PayMessageRequest request,
			TaskListener listener) {
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		// Pay requests always carry node id "0".
		request.setNodeId("0");
		// The module names the URL path, so this request goes to /account rather than /passport.
		new PaymentRequestTask(new PaymentRequestParam(context, "account",
				request, new PayMessageResponse(), listener)).execute();

	}

	public void pricing(Context context, PricingMessageRequest request,
			TaskListener listener) {
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		// pricing and payConfirm are the requests that go to the charge module.
		new PaymentRequestTask(new PaymentRequestParam(context, "charge",
				request, new PricingMessageResponse(), listener)).execute();

	}

	public void payConfirm(Context context, PayConfirmMessageRequest request,
			TaskListener listener) {
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());

		new PaymentRequestTask(new PaymentRequestParam(context, "charge",
				request, new PayConfirmMessageResponse(), listener)).execute();

	}

	public void init(Context context, InitMessageRequest request,
			TaskListener listener) {

		// Init sends no token id; its signature uses the request's SignKeySeq instead, as the 769
		// branch in sendRequest shows.
		tmpKeyStore = new PrefsHelper(context, "pay_tmpkeyfile");

		request.setMessageId(nextMessageId());

		new PaymentRequestTask(new PaymentRequestParam(context, "passport",
				request, new InitMessageResponse(), listener)).execute();

	}

	public void getChargeList(Context context, GetChargeListMsgRequest request,
			TaskListener listener) {
		// Logs only whether a token is present, not its value.
		Logger.e("tokenid: " + (null != MyApplication.getInstance().TOKEN_ID ? "set" : "null"));
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());

		PaymentRequestParam requestParam = new PaymentRequestParam(context,
				"account", request, new GetChargeListMsgResponse(), listener);

		new PaymentRequestTask(requestParam).execute();
	}

	public void userActive(Context context, UserActiveMessageRequest request,
			TaskListener listener) {
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		new PaymentRequestTask(new PaymentRequestParam(context, "passport",
				request, new UserActiveMessageResponse(), listener)).execute();

	}

	public void order(Context context, OrderMsgRequest request,
			TaskListener listener) {
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		new PaymentRequestTask(new PaymentRequestParam(context, "account",
				request, new OrderMsgResponse(), listener)).execute();

	}

	public void queryResult(Context context, QueryResultMessageRequest request,
			TaskListener listener) {
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		PaymentRequestParam requestParam = new PaymentRequestParam(context,
				"account", request, new QueryResultMessageResponse(), listener);
		new PaymentRequestTask(requestParam).execute();
	}

	public void cardPay(Context context, CardPayMsgRequest request,
			TaskListener listener) {
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		new PaymentRequestTask(new PaymentRequestParam(context, "account",
				request, new CardPayMsgResponse(), listener)).execute();

	}
	
	// reads all lines into one string without line breaks; null on error
	public static String readStream(InputStream is)
	{
		// readLine drops each line terminator, so "a\nb" comes back as "ab". A read failure is
		// swallowed and returns null, the same as a null stream, so callers cannot tell the two
		// apart.
		if (is != null)
		{
			try
			{
				BufferedReader in = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String sTempOneLine = new String("");
				while ((sTempOneLine = in.readLine()) != null)
				{
					sb.append(sTempOneLine);
				}
				return sb.toString();
			} catch (Exception e)
			{
				return null;
			}
		}
		return null;
	}

	/*
	 * Sends one request in the background and reports the response to the listener.
	 * Ret codes: -2 no network, -99 no response, -1 exception, 996 bad response signature.
	 */
	class PaymentRequestTask extends AsyncTask<Void, Void, Void> {

		private PaymentRequestParam param;
		/**
		 * Set on the UI thread in onPreExecute and read later in sendRequest and onResult; false
		 * makes both skip their work.
		 */
		private boolean netConnected = false;
		private String randomKey;

		public PaymentRequestTask(PaymentRequestParam param) {
			this.param = param;
			tmpKeyStore = new PrefsHelper(param.context, "pay_tmpkeyfile");
			// RANDOM_KEY is captured when the task is created, so the outgoing digest and the
			// reply check both use that value even if the application key changes before the task
			// runs.
			randomKey = MyApplication.getInstance().RANDOM_KEY;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			netConnected = ToolUtils.isNetworkAvailable(param.context);
			// With no network the listener gets a bare -2 response here and its onPreExecute is
			// not called; sendRequest and onResult then do nothing, so onResponse still fires only
			// once.
			if (!netConnected) {
				Logger.log("YeepayManager", "onPreExecute()",
						"Network invalid, return RetCode = -2");
				param.response = new BaseResponse() {
				};
				param.response
						.setRetCode(-2);
				param.listener.onResponse(param.response);
			} else {
				if (param != null && param.listener != null) {
					param.listener.onPreExecute();
				}
			}
		}

		protected Void sendRequest(Void... arg0) {
			if (netConnected) {
				
				// An interrupted sleep is ignored and the request is sent anyway.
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

					// If toJson throws, the error is only logged and req stays null for the
					// signing and sending steps.
					String req = null;
					try {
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

						// The signing branch depends only on CommandID, not on the request's
						// class.
						if (1 == param.request.CommandID) {
							// begin session: digest signed with the client key pair
							String mdValue = DesProxy.md5Digest2(req);
							// Created here on first use and kept for the reply checks of later
							// tasks, including those with other command ids.
							if (keyStore == null) {
								keyStore = new PrefsHelper(param.context);
							}
							String clientKey = InitKeyStore.getInstance()
									.getClientPrivateKey();
							String moduleKey = InitKeyStore.getInstance()
									.getClientModuleKey();
							sign = DesProxy.signBegMsg(mdValue, clientKey,
									moduleKey);
						} else if (769 == param.request.CommandID) {
							// init: digest signed with the request's key sequence
							InitMessageRequest initReq = (InitMessageRequest) param.request;
							// The cast above requires any request with CommandID 769 to be an
							// InitMessageRequest; otherwise the exception is caught below, httpPkg
							// stays null and the listener gets -99.
							sign = DesProxy.md5Digest2(req);
							sign = DesProxy.signInitMsg(sign,
									initReq.SignKeySeq);
						} else {

							if (tmpKeyStore == null) {
								tmpKeyStore = new PrefsHelper(param.context,
										"pay_tmpkeyfile");
							}

							// other commands: digest wrapped in the session random key
							sign = DesProxy.md5Digest2(randomKey
									+ req + randomKey);

						}

						// For commands other than 1 and 769 the header is the MD5 of key, body and
						// key joined; with key k and body {} the digest input is k{}k.
						propertyHa.put("Body-Sign", sign);

						String host ="pay.example";
						int mmsMessagePort = 5988;

						httpPkg = wrapper.request("http://"+host+":"+mmsMessagePort+"/"
								+ param.module, req, propertyHa,
								param.request.CommandID);

					} catch (Exception e) {
						// Any failure while signing or sending ends up here and leaves httpPkg
						// null, so the branch below reports -99 rather than -1.
						Logger.log("YeepayManager", "doInBackground()",
								e.toString());
					}

					if (null != httpPkg) {
						String body = httpPkg.getBody();
						Logger.log("YeepayManager", "doInBackground()",
								"respones CommandID = "
										+ param.response.getCommandID()
										+ "  and this is request CommandID = "
										+ param.request.CommandID);
						// Fills the typed response object created by the public method; a parse
						// exception falls to the outer catch and yields -1.
						param.response.parseJson(body);
						// The package takes its command id from the parsed reply, not from the
						// request.
						httpPkg.setCommandID(param.response.getCommandID());
						// successful responses other than 32785 must carry a valid signature
						if (32785 != param.response.getCommandID() && 0 == param.response.getRetCode()) {
							// Only replies with RetCode 0 and a command id other than 32785 are
							// checked; error replies and 32785 replies reach the listener
							// unverified. A mismatch discards every parsed field and leaves a bare
							// response with 996.
							boolean isMatch = httpPkg.checkBodySign2(randomKey,
									keyStore);
							if (!isMatch) {
								param.response = new BaseResponse() {
								};
								param.response
										.setRetCode(996);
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
					param.response = new BaseResponse() {
					};
					param.response.setRetCode(-1);
				}
			}
			return null;
		}

		protected void onResult(Void result) {
			// Delivers only when the network check passed, because the offline case was already
			// reported in onPreExecute.
			super.onPostExecute(result);
			Logger.e("netConnect = " + netConnected);
			if (netConnected && param != null && param.listener != null) {
				param.listener.onResponse(param.response);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			onResult(result);
		}

		@Override
		protected Void doInBackground(Void... v) {
			// The work happens in sendRequest, just as onPostExecute hands off to onResult.
			return this.sendRequest(v);
		}
	}

	/**
	 * Static, so it holds no reference to the manager; each request task gets its own instance.
	 */
	static class PaymentRequestParam {
		public Context context;
		public String module;
		public BaseRequest request;
		/**
		 * Starts as an empty instance of the reply type the command expects, which parseJson
		 * fills. On -2, -99, -1 or 996 it is replaced by a plain BaseResponse, so listeners should
		 * check the ret code before casting it.
		 */
		public BaseResponse response;
		public TaskListener listener;

		// delay before sending, in milliseconds
		public int delayMillis = 0;

		public PaymentRequestParam(Context context, String module,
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
