/*
 * Polls a payment server for the final status of a pay or charge transaction and turns the answer
 * into dialogs, toasts and callbacks. A query method builds one request and one LoadingTask
 * response handler, then posts a message to mHandler, which sends the request. Each response
 * either ends the loading task, reports the outcome, or posts another delayed message while
 * mRemainingRetries lasts. The request, listener and retry counter are instance state shared by
 * both query methods and the handler. sLastPayTransId is static and shared across instances.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.orderManager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.OnActionListener;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PayFlowController;
import com.pelsanex.pay.mobile.iapppaysecservice.event.LoadingTask;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.service.PaymentRequestManager;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialogBuilder;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.DismissClickListener;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.request.QueryResultMessageRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.QueryResultMessageResponse;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.AppInfo;
import com.pelsanex.statistics.TransInfo;
import com.pelsanex.statistics.TransInfoReporter;

public class PayResultQueryManager {

	/**
	 * Only message code the handler acts on; any other code is ignored.
	 */
	private static final int QUERY_MESSAGE_WHAT = 2;

	/**
	 * Value that mRemainingRetries is reset to when the user asks to query again from a time-out
	 * dialog.
	 */
	int mMaxRetries;

	/**
	 * Delayed re-queries still allowed; it is decremented before each one, so with 3 the server is
	 * asked at most 4 times (the first send plus 3 retries) before the time-out path.
	 */
	int mRemainingRetries;

	/**
	 * Gap in milliseconds between a pending or transient answer and the next query.
	 */
	int mRetryDelayMillis;

	/**
	 * Read by the handler when a message is dispatched, so a newer query call replaces the request
	 * that already pending messages will send.
	 */
	private QueryResultMessageRequest mRequest;

	/**
	 * Response handler passed with every send; replaced by each query call, just like mRequest.
	 */
	private LoadingTask mListener;

	Activity mActivity;

	private PrefsHelper mConfig;

	public PayResultQueryManager(Activity act) {
		this.mActivity = act;
		mConfig = new PrefsHelper(mActivity);
		// Fallback used only when the stored value is not a number, which differs from the "5"
		// used when the key is absent: a missing key gives 5000 ms, "abc" gives 3000 ms.
		int delaySeconds = 3;
		try {
			delaySeconds = Integer.parseInt(mConfig.getString(
					"query_pertime_period", "5"));
		} catch (Exception e) {
			Logger.e("delayMillions" + e.toString());
		}
		this.mRetryDelayMillis = delaySeconds * 1000;
		try {
			this.mMaxRetries = Integer.parseInt(mConfig.getString(
					"query_max_times", "3"));
		} catch (Exception e) {
			this.mMaxRetries = 3;
		}
		this.mRemainingRetries = mMaxRetries;
	}

	/**
	 * Takes the delay already in milliseconds and the retry count directly. mMaxRetries stays 0
	 * and mConfig stays null, so a retry button in a time-out dialog resets the counter to 0 and
	 * allows only its one immediate query.
	 */
	public PayResultQueryManager(Activity act, int delaytime, int count) {
		this.mActivity = act;
		this.mRetryDelayMillis = delaytime;
		this.mRemainingRetries = count;
	}

	public void queryPayResult2(final boolean isCharge, final int nPayAccount,
			final String payTransID, boolean isSyncResp,
			final OnActionListener callBack) {
		Logger.n("PayActivity", "queryPayResult()", "start query payResult");
		// 如果同步状态是 同步支付类型，则再次请求
		Logger.n("PayActivity", "queryPayResult()",
				"all pay type is synchronous value: " + "isSyncResp ="
						+ isSyncResp);

		// Only a charge or a synchronous pay is polled; otherwise the callback runs at once and no
		// request is sent.
		if (!(isCharge || isSyncResp)) {
			/** 既不是充值也不是同步支付，直接回调 **/
			callBack.onAction();
			return;
		}

		mRequest = new QueryResultMessageRequest();
		mRequest.PayTransID = payTransID;
		String loading = ResourceLoader.getInstance(mActivity).getString(
				"pay_querying_payresult");
		mListener = new LoadingTask(mActivity, loading) {

			@Override
			public void onResponse(BaseResponse response) {
				Logger.e("pay response = " + response.toString());
				Logger.e("pay response.getRetCode() = " + response.getRetCode());
				if (response.getRetCode() == 0) {
					QueryResultMessageResponse payRes = (QueryResultMessageResponse) response;
					final int result = payRes.OrderStatus;
					Logger.n("PayActivity", "queryPayResult()",
							"query pay result: " + result
									+ "(0:success  1:fail 99:Continue)");
					switch (result) {
					// Order status 0 is handled as still pending: poll again until the counter
					// runs out.
					case 0:
						// 如果查询结果状态为继续查询，那么判断是否超过最大查询次数，是否继续
						if (mRemainingRetries <= 0) {
							// Example: with 3 retries, responses 1 to 3 lower the counter from 3
							// to 0 and schedule retries, and the fourth pending response lands
							// here.
							final ConfirmDialog dialog = new ConfirmDialog(
									mActivity);
							try {
								dialog.show();
							} catch (Throwable e) {
							}
							dialog.setText(ResourceLoader.getInstance(mActivity)
									.getString("pay_query_payresult_time_out"));
							dialog.setBtn1OnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Ends the loading task without calling callBack; for a pay,
									// the transaction id is kept in the static sLastPayTransId and
									// the current flow controller, if any, shows its pending
									// notice.
									onComplete();
									if (!isCharge) {
										sLastPayTransId = payTransID;
										// a pay whose result stays open ends as pending (1004)
										if (PayFlowController.sCurrent != null) {
											PayFlowController.sCurrent.showPendingNotice();
										}
									}
									// 继续等待结果，关闭Dialog
									try {
										dialog.dismiss();
									} catch (Throwable e) {
									}
								}

							});
							dialog.setBtn2OnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 尝试重新查询
									mRemainingRetries = mMaxRetries;
									// Queries again at once, without the delay, after the budget
									// has been restored to mMaxRetries.
									mHandler.sendEmptyMessage(QUERY_MESSAGE_WHAT);
									try {
										dialog.dismiss();
									} catch (Throwable e) {
									}
								}

							});
						} else {
							mRemainingRetries--;

							mHandler.sendEmptyMessageDelayed(
									QUERY_MESSAGE_WHAT, mRetryDelayMillis);
						}
						break;
					// Status 1 is the only answer that calls callBack after a request was sent;
					// for a charge, the returned Amount first becomes the stored balance and a
					// success is reported.
					case 1:
						if (!isCharge) {
							onComplete();
							callBack.onAction();
						} else {
							// 充值流程
							onComplete();
							// 保存余额
							MyApplication.getInstance().mBalance = payRes.Amount;
							Logger.e("query payresult payRes.Amount:"
									+ payRes.Amount);
							// 充值交易上报
							recordTransaction(0);
							callBack.onAction();
						}
						break;
					// Any other status ends polling without callBack. A charge is reported as
					// failed, and the server message appears in a non-cancelable dialog whose
					// dismiss shows a failure toast only for status 2.
					default:
						onComplete();
						String errorMsg = payRes.getErrormsg();
						try {
							if (isCharge) {
								// 查询结果失败后，上报充值失败
								recordTransaction(1);
							}
							new ConfirmDialogBuilder(mActivity)
							.setMessage(errorMsg)
							.setCancelable(false)
							.setListener(new DismissClickListener() {

								@Override
								public void handleClick(View v) {

									if (result == 2) {
										showPayFailedToast();
										
									}
									if(!isCharge){
										sLastPayTransId = payTransID;
									} 
								}

							}).show();
						} catch (Throwable e) {
						}
						 
						break;
					}

				} else if (response.getRetCode() == -2
						|| response.getRetCode() == -1
						|| response.getRetCode() == -99) {
					// These return codes are treated as transient and draw on the same retry
					// budget as a pending status 0.
					if (mRemainingRetries > 0) {
						mRemainingRetries--;

						mHandler.sendEmptyMessageDelayed(QUERY_MESSAGE_WHAT,
								mRetryDelayMillis);
					} else {
						// Same time-out dialog as for a pending status, except that its first
						// button shows no pending notice.
						final ConfirmDialog dialog = new ConfirmDialog(mActivity);
						try {
							dialog.show();
						} catch (Throwable e) {
						}
						dialog.setText(ResourceLoader.getInstance(mActivity)
								.getString("pay_query_payresult_time_out"));
						dialog.setBtn1OnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								onComplete();
								if (!isCharge) {
									sLastPayTransId = payTransID;
								}
								// 继续等待结果，关闭Dialog
								try {
									dialog.dismiss();
								} catch (Throwable e) {
								}
							}

						});
						dialog.setBtn2OnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 尝试重新查询
								mRemainingRetries = mMaxRetries;
								mHandler.sendEmptyMessage(QUERY_MESSAGE_WHAT);
								try {
									dialog.dismiss();
								} catch (Throwable e) {
								}
							}

						});
					}
				} else {
					// Any other return code ends polling with a toast, falling back to the
					// not-connected text when the server sent no message.
					onComplete();
					if (TextUtils.isEmpty(response.ErrorMsg)) {
						response.ErrorMsg = ResourceLoader.getInstance(
								mActivity).getString("pay_network_unconnent");
					}
					Toast.makeText(mActivity, response.getErrorMsg(),
							Toast.LENGTH_SHORT).show();
					if (!isCharge) {
						sLastPayTransId = payTransID;
					}
				}
			}
		};
		mHandler.sendEmptyMessage(QUERY_MESSAGE_WHAT);
	}

	
	/**
	 * Same flow as queryPayResult2, except that a pending status 0 with no retries left ends the
	 * loading task silently: no dialog, no callBack, and sLastPayTransId is left unchanged. Here
	 * the error dialog for other statuses is built without a try guard.
	 */
	public void queryPayResultNoDialog(final boolean isCharge, final int nPayAccount,
			final String payTransID, boolean isSyncResp,
			final OnActionListener callBack) {
		Logger.n("PayActivity", "queryPayResult()", "start query payResult");
		// 如果同步状态是 同步支付类型，则再次请求
		Logger.n("PayActivity", "queryPayResult()",
				"all pay type is synchronous value: " + "isSyncResp ="
						+ isSyncResp);

		if (!(isCharge || isSyncResp)) {
			/** 既不是充值也不是同步支付，直接回调 **/
			callBack.onAction();
			return;
		}

		mRequest = new QueryResultMessageRequest();
		mRequest.PayTransID = payTransID;
		String loading = ResourceLoader.getInstance(mActivity).getString(
				"pay_querying_payresult");
		mListener = new LoadingTask(mActivity, loading) {

			@Override
			public void onResponse(BaseResponse response) {
				Logger.e("pay response = " + response.toString());
				Logger.e("pay response.getRetCode() = " + response.getRetCode());
				if (response.getRetCode() == 0) {
					QueryResultMessageResponse payRes = (QueryResultMessageResponse) response;
					final int result = payRes.OrderStatus;
					Logger.n("PayActivity", "queryPayResult()",
							"query pay result: " + result
									+ "(0:success  1:fail 99:Continue)");
					switch (result) {
					case 0:
						// 如果查询结果状态为继续查询，那么判断是否超过最大查询次数，是否继续
						if (mRemainingRetries <= 0) {
							 onComplete();
						} else {
							mRemainingRetries--;

							mHandler.sendEmptyMessageDelayed(
									QUERY_MESSAGE_WHAT, mRetryDelayMillis);
						}
						break;
					case 1:
						if (!isCharge) {
							onComplete();
							callBack.onAction();
						} else {
							// 充值流程
							onComplete();
							// 保存余额
							MyApplication.getInstance().mBalance = payRes.Amount;
							Logger.e("query payresult payRes.Amount:"
									+ payRes.Amount);
							// 充值交易上报
							recordTransaction(0);
							callBack.onAction();
						}
						break;
					default:
						onComplete();
						String errorMsg = payRes.getErrormsg();
						if (isCharge) {
							// 查询结果失败后，上报充值失败
							recordTransaction(1);
						}
						new ConfirmDialogBuilder(mActivity)
								.setMessage(errorMsg)
								.setCancelable(false)
								.setListener(new DismissClickListener() {

									@Override
									public void handleClick(View v) {

										if (result == 2) {
											showPayFailedToast();
										}
										if(!isCharge){
											sLastPayTransId = payTransID;
										}
									}

								}).show();

						break;
					}

				} else if (response.getRetCode() == -2
						|| response.getRetCode() == -1
						|| response.getRetCode() == -99) {
					if (mRemainingRetries > 0) {
						mRemainingRetries--;

						mHandler.sendEmptyMessageDelayed(QUERY_MESSAGE_WHAT,
								mRetryDelayMillis);
					} else {
						final ConfirmDialog dialog = new ConfirmDialog(mActivity);
						try {
							dialog.show();
						} catch (Throwable e) {
						}
						dialog.setText(ResourceLoader.getInstance(mActivity)
								.getString("pay_query_payresult_time_out"));
						dialog.setBtn1OnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								onComplete();
								if (!isCharge) {
									sLastPayTransId = payTransID;
								}
								// 继续等待结果，关闭Dialog
								try {
									dialog.dismiss();
								} catch (Throwable e) {
								}
							}

						});
						dialog.setBtn2OnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 尝试重新查询
								mRemainingRetries = mMaxRetries;
								mHandler.sendEmptyMessage(QUERY_MESSAGE_WHAT);
								try {
									dialog.dismiss();
								} catch (Throwable e) {
								}
							}

						});
					}
				} else {
					onComplete();
					if (TextUtils.isEmpty(response.ErrorMsg)) {
						response.ErrorMsg = ResourceLoader.getInstance(
								mActivity).getString("pay_network_unconnent");
					}
					Toast.makeText(mActivity, response.getErrorMsg(),
							Toast.LENGTH_SHORT).show();
					if (!isCharge) {
						sLastPayTransId = payTransID;
					}
				}
			}
		};
		mHandler.sendEmptyMessage(QUERY_MESSAGE_WHAT);
	}
	 
   
	/**
	 * Reports a charge outcome: returnCode 0 records result "0", and any other value records "1".
	 */
	public void recordTransaction(int returnCode) {
		TransInfo transInfo = new TransInfo();
		transInfo.begtime = TransInfoReporter.readChargeTransFlag(mActivity);// 充值开始时间
		transInfo.changre = "1";
		String encodeCnt = ToolUtils.readFileFromCache(mActivity, "app_flag");
		if (!TextUtils.isEmpty(encodeCnt)) {
			AppInfo appInfo = new AppInfo();
			appInfo.parseJson(encodeCnt);
			transInfo.appuseseq = appInfo.appuseseq;
		}
		transInfo.waresid = MyApplication.getInstance().WaresId;
		transInfo.chargepoint = MyApplication.getInstance().ChargePoint;
		transInfo.channelid = MyApplication.getInstance().acid;
		// The sequence id is the digest of the plain string concatenation of charge point, app use
		// sequence and start time; when app_flag is empty, appuseseq keeps the default that
		// TransInfo gives it.
		transInfo.transseq = DesProxy.md5Digest2(transInfo.chargepoint
				+ transInfo.appuseseq + transInfo.begtime);
		if (returnCode == 0) {// 充值成功
			transInfo.result = "0";
		} else {// 充值失败
			transInfo.result = "1";
		}
		transInfo.localauth = 0;
		String transId = null;
		// When a pricing response carries a transaction id, the report is marked authtype 1 and
		// filled from it. FeeinfoList must then hold at least one entry, because its first element
		// is read.
		if (MyApplication.getInstance().mPricingMessageResponse != null) {
			transId = MyApplication.getInstance().mPricingMessageResponse
					.getTransID();
		}
		if (!TextUtils.isEmpty(transId)) {
			// 处理授权或支付信息的交易信息
			transInfo.transid = transId;
			transInfo.authtype = 1;
			transInfo.feetype = MyApplication.getInstance().mPricingMessageResponse.FeeinfoList
					.get(0).FeeType;
			transInfo.money = MyApplication.getInstance().mFinalPrice;
			transInfo.paytype = MyApplication.getInstance().mPayType;
			if("0".equals(transInfo.result)) {
			}
		} else {
			transInfo.authtype = 0;
		}
		TransInfoReporter.reportTransInfo(mActivity, transInfo);
	}

	/**
	 * 流程中上一次的支付交易ID
	 */
	public static String sLastPayTransId = "";

	public static boolean sQueryPaused = false;

	public static int sQueryCount = 0;

	/**
	 * Checked before every send; while it is false, every handler message sends a request.
	 */
	private boolean mQueryStopped = false;

	/**
	 * 事件处理类
	 */
	Handler mHandler = new Handler() {

		// A Handler built without a Looper argument binds to the Looper of the thread that
		// constructs this object. Instances must therefore be created on a thread with a Looper,
		// and sends and dialogs then run on that thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case QUERY_MESSAGE_WHAT:
				sendQueryRequest(mRequest, mListener);
				break;
			default:
				break;
			}
		}
	};

	private void sendQueryRequest(QueryResultMessageRequest request,
			LoadingTask listener) {
		if (!mQueryStopped) {
			// Network call. The response arrives at listener.onResponse, which may post the next
			// message and so continue the loop.
			PaymentRequestManager.getInstance().queryResult(mActivity, request,
					listener);
		}
	}
	

	/**
	 * 支付失败显示
	 */
	final void showPayFailedToast() {
		// Reached only from the error dialog of a status 2 answer.
		Toast.makeText(mActivity,
				"支付失败",Toast.LENGTH_SHORT).show();
	}
}
