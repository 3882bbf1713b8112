/*
 * Runs one Alipay payment from start to result. onPayStart either flags that the MSP component
 * must be installed or calls startPayment. startPayment checks the account and sends an order
 * request. Its callback stores the returned PayTransID, builds a quoted key=value order string,
 * signs it with RSA and hands it to MspPayer with mHandler. mHandler parses the returned result,
 * checks its signature, records the status and reports the outcome through the abstract
 * onPayUpdate, which subclasses implement.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.OnActionListener;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQueryManager;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayProgressListener;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialogBuilder;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.message.request.OrderMsgRequest;
import com.pelsanex.pay.mobile.message.respones.OrderMsgResponse;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.EventReporter;

import java.net.URLEncoder;

public  abstract class AlipayPayTask implements PayProgressListener
{
	/**
	 * When false, the order request also carries FeeID and the previous pay transaction id.
	 */
	private boolean isCharge;
	private ProductDetail productDetail;
	private OnActionListener payActivity;
	private Activity activity;
	private String feeId;
	private String transactionId;
	/**
	 * Null until the order response arrives; buildOrderInfo uses it as out_trade_no and failure
	 * callbacks report it.
	 */
	private String payTransId;
	private PayConfigHelper.AliPayConfig accountConfig;
	private int price;
	/**
	 * Only value 1 passes hasValidAccount and launches MspPayer.
	 */
	private int payAccount;
	
	private MspPayer aliPayTask ;
	
	public AlipayPayTask(Activity activity,ProductDetail productDetail
			,boolean isCharge,int price,String transID,String feeId,int payaccount)
	{
		this.activity = activity;
		this.productDetail = productDetail;
		this.isCharge = isCharge;
		this.feeId = feeId;
		this.transactionId = transID;
		this.price = price;
		this.payAccount = payaccount;
		// Snapshot of the Alipay config: buildOrderInfo and sign use it, while hasValidAccount
		// re-reads the config on each call.
		accountConfig = PayConfigHelper.getInstance(activity).getAliPayConfig();
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this task, so
	 * onPayUpdate runs on that thread. Only message code 2 is handled, matching the code passed to
	 * MspPayer.pay.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try
			{
				String strRet=(String) msg.obj;
				switch (msg.what) {
					case 2: {
						Logger.trace("AliPayHandler","handleMessage()", "strRet: " + strRet);
						try
						{
							// 处理memo
							String memo = "memo=";
							// For "memo=abc;result=..." this extracts "abc"; if ";result=" is
							// missing, imemoEnd is -1, substring throws, and the catch reports
							// failure.
							int imemoStart = strRet.indexOf("memo=");
							imemoStart += memo.length();
							int imemoEnd = strRet.indexOf(";result=");
							memo = strRet.substring(imemoStart, imemoEnd);//解析memo字段


							ResultChecker resultChecker = new ResultChecker(strRet,activity);
							int retVal = resultChecker.checkSign();
							// Event 1901 carries the raw result status string.
							EventReporter.getInstance(activity).recordEvent(1901, resultChecker.resultStatus);
							Logger.e("resultChecker.resultStatus "+resultChecker.resultStatus);
							Logger.trace("AliPayHandler", "handleMessage()", "retVal: " + retVal);
							// 1: 验签失败, 0: 支付失败, 2: 支付完成
							if (retVal == 1) {
								AlertHelper.showDialog(activity, "提示",ResourceLoader.getInstance(activity).getString("pay_check_sign_failed"), android.R.drawable.ic_dialog_alert);
								onPayUpdate("9999", payTransId);
							} else if (retVal == 0) {
								onPayUpdate("9999", payTransId);
							} else if (retVal == 2 && "9000".equals(resultChecker.resultStatus)) {
								Logger.trace("AliPayHandler","handleMessage()", "alipay pay finish and start query PayResult");
								// Null code and id mark a finished payment, after which the caller
								// queries the pay result.
								onPayUpdate(null, null);
							} else {
								onPayUpdate("9999", payTransId);
							}
						} catch (Exception e) {
							Logger.trace("AliPayHandler","handleMessage()", e.toString() );
							onPayUpdate("9999", payTransId);
							// On a parse or check error, the failure is reported before the
							// running payer is cancelled.
							aliPayTask.cancel();
						}
						break;
					}
					default:
						break;
				}
				super.handleMessage(msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}	
	};

	/**
	 * On dialog cancel, sends a back-key press with a null event to the activity.
	 */
	static class CancelKeyListener implements DialogInterface.OnCancelListener {
		Activity activity;

		CancelKeyListener(Activity context) {
			this.activity = context;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
	/**
	 * True only for payAccount 1 with a non-empty partner and a non-empty seller.
	 */
	private boolean hasValidAccount()
	{
		String partner = PayConfigHelper.getInstance(activity).getAliPayConfig().partner;
		String seller = PayConfigHelper.getInstance(activity).getAliPayConfig().seller;

		if ( payAccount == 1)
		{
			if (partner == null || partner.length() <= 0
					|| seller == null || seller.length() <= 0) {
				return false;
			}
			else
				return true;
		}
		else
		{
			return false;
		}
	}
	private void startPayment()
	{
		// An invalid account shows a non-cancelable dialog and returns without an order or an
		// onPayUpdate call; any error from showing the dialog is swallowed.
		if ( !hasValidAccount() )
		{
			try
			{
				new ConfirmDialogBuilder(activity).setMessage("系统现在异常，请再重新登录。").setCancelable(false).show();
			}
			catch (Throwable e) {
			}
			return ;
		}

		OrderMsgRequest request = new OrderMsgRequest();

		request.TransID = transactionId;
		if ( isCharge == false )
		{
			request.TransID = transactionId;
			request.FeeID = feeId;
			request.OldPayTransID=PayResultQueryManager.sLastPayTransId;
		}
		// Fee and Denomination both take price; OrderDesc joins subject and body with a single
		// space.
		request.Fee =price;
		request.OrderDesc = productDetail.subject+" "+productDetail.body;

		request.Denomination=price;
		request.PayAccount=payAccount;
		new OrderManager().sendOrderRequest(activity , request, new OrderCallback() {
			
		@Override
		public void onData(Object object) {
			// payTransId must be set before buildOrderInfo, which puts it in out_trade_no; it is
			// also copied to the static OrderManager.lastPayTransId.
			OrderMsgResponse resp = (OrderMsgResponse)object;
			payTransId = resp.PayTransID;
			OrderManager.lastPayTransId=resp.PayTransID;
			Logger.trace("AliPayHandler",
					"handler()", "Entry alipay ");

			try {
				// 准备订单信息
				String orderInfo = buildOrderInfo();


				// 签名
				String sign = sign(getSignType(), orderInfo);
				// The single-argument encode uses the platform default charset.
				sign = URLEncoder.encode(sign);

				// 完整的符合支付宝参数规范的订单信息
				final String info = orderInfo + "&sign=" + "\"" + sign + "\"" + "&"
						+ getSignType();



				if(payAccount == 1)
				{
					aliPayTask = new MspPayer();
					// MspPayer answers through mHandler with code 2, which is the only case the
					// handler processes.
					aliPayTask.pay(info, mHandler, 2, activity);
				}

			} catch (Exception ex) {
                // A build, sign or launch error only shows a toast, and onPayUpdate is not called.
                Toast.makeText(
                        activity,
                        ResourceLoader.getInstance(activity).getString("pay_remote_call_failed"),
                        Toast.LENGTH_SHORT).show();
            }
		}

		});
		
	}
	/**
	 * If an earlier call flagged an install, this call reports event 2102 with "1" and clears the
	 * flag. When the MSP component is missing for account 1, the flag is set and no payment
	 * starts; otherwise startPayment runs.
	 */
	@Override
	public void onPayStart() 
	{
		MspHelper mspHelper = new MspHelper(activity);
		boolean isMobile_spExist = mspHelper.isMobileSpExist(payAccount);

		if(MyApplication.getInstance().istriggerInstallAliPay){
			MyApplication.getInstance().istriggerInstallAliPay = false;
			EventReporter.getInstance(activity).recordEvent(2102, "1");
		}

		if (!isMobile_spExist && payAccount== 1) {
			// 标记已触发安装，下次调用时上报
			MyApplication.getInstance().istriggerInstallAliPay = true;
		} else {
			// 无需安装插件，直接支付
			startPayment();
		}
	}
		
	/**
	 * Fields appear in a fixed order, each value wrapped in double quotes and joined by "&".
	 * total_fee strips the "一口价:" prefix, so "一口价:0.01" becomes "0.01".
	 */
	String buildOrderInfo() {
		String strOrderInfo = "partner=" + "\"" +accountConfig.partner + "\"";
		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" +accountConfig.seller + "\"";
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=" + "\"" + payTransId + "\"";
		strOrderInfo += "&";
		strOrderInfo += "subject=" + "\"" +productDetail. subject + "\"";
		strOrderInfo += "&";
		strOrderInfo += "body=" + "\"" + productDetail.body + "\"";
		strOrderInfo += "&";
		strOrderInfo += "total_fee=" + "\"" + productDetail.priceText.replace("一口价:","") + "\"";
		strOrderInfo += "&";
        strOrderInfo+= "notify_url=" + "\"" +
                com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper.getInstance(activity).getAliPayCallback()
                + "\"";
		

		return strOrderInfo;
	}

	/**
	 * Signs content with the private RSA key held in accountConfig.
	 */
	String sign(String signType, String content) {
		return SignUtils.sign(content, accountConfig.rsaPrivate);
	}

	/**
	 * Builds the sign_type="RSA" fragment appended after the signature.
	 */
	String getSignType() {
		String getSignType = "sign_type=" + "\"" + "RSA" + "\"";
		return getSignType;
	}

	/**
	 * Builds a charset="utf-8" fragment in the same quoted style.
	 */
	String getCharset() {
		String charset =  "charset=" + "\"" + "utf-8" + "\"";
		return charset;
	}

	/**
	 * Receives null and null on confirmed success, or "9999" and payTransId for a signature
	 * failure, payment failure, unknown status or error.
	 */
	public abstract void onPayUpdate(String retcode,String transID);
}
