package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.cft;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQueryManager;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayProgressListener;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.AlertHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.ProductDetail;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialogBuilder;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.message.request.OrderMsgRequest;
import com.pelsanex.pay.mobile.message.respones.OrderMsgResponse;
import com.tenpay.android.service.TenpayServiceHelper;

import java.util.HashMap;

/**
 * 财付通支付：下单(0x0223)取得 token，交给财付通服务支付
 */
public abstract class CftPayTask implements PayProgressListener {
	private boolean isCharge;
	private ProductDetail productDetail;
	private Activity activity;
	private String feeId;
	private String transactionId;
	/**
	 * Set when the order answer arrives; passed to onPayUpdate on a failed pay.
	 */
	private String payTransId;
	private int price;
	private int payAccount;

	public CftPayTask(Activity activity, ProductDetail productDetail, boolean isCharge, int price,
			String transID, String feeId, int payaccount) {
		this.activity = activity;
		this.productDetail = productDetail;
		this.isCharge = isCharge;
		this.feeId = feeId;
		this.transactionId = transID;
		this.price = price;
		this.payAccount = payaccount;
	}

	// 财付通返回 pay_result=<code>&pay_info=<text>，0 为支付完成
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the task, which must have a Looper.
		public void handleMessage(Message msg) {
			String strRet = (String) msg.obj;
			Logger.trace("CftPayHandler", "handleMessage()", "strRet: " + strRet);
			// "pay_result=2&pay_info=x" gives "2". A string not starting with pay_result= is kept
			// whole and looked up as is.
			String code = strRet.replaceFirst("^pay_result=([^&]*).*$", "$1");
			if ("0".equals(code)) {
				// Success reports a null code and id; the caller tells success by the null code.
				onPayUpdate(null, null);
				return;
			}
			ResourceLoader res = ResourceLoader.getInstance(activity);
			// Each failure code has its own string key. An empty string means no box, but the
			// failure is still reported.
			String err = res.getString("pay_tenpay_err_" + code);
			if (err.length() > 0) {
				AlertHelper.showDialog(activity, res.getString("pay_tenpay_title"), err,
						android.R.drawable.ic_dialog_alert);
			}
			// Every non-zero result is reported as "9999" with this task's pay id.
			onPayUpdate("9999", payTransId);
		}
	};

	@Override
	public void onPayStart() {
		// Without a configured bargainor id, no order is sent and the user is asked to log in
		// again.
		final String bargainorId = PayConfigHelper.getInstance(activity).getTenPayBargainorId2();
		if (bargainorId.length() == 0) {
			try {
				new ConfirmDialogBuilder(activity).setMessage("系统现在异常，请再重新登录。").setCancelable(false).show();
			} catch (Throwable e) {
			}
			return;
		}
		OrderMsgRequest request = new OrderMsgRequest();
		request.TransID = transactionId;
		// Only a purchase, not a charge, carries the fee id and the previous pay id from
		// PayResultQueryManager.
		if (!isCharge) {
			request.FeeID = feeId;
			request.OldPayTransID = PayResultQueryManager.sLastPayTransId;
		}
		// Fee and denomination are both the price.
		request.Fee = price;
		request.Denomination = price;
		request.OrderDesc = productDetail.subject + " " + productDetail.body;
		request.PayAccount = payAccount;
		new OrderManager().sendOrderRequest(activity, request, new OrderCallback() {
			@Override
			public void onData(Object object) {
				OrderMsgResponse resp = (OrderMsgResponse) object;
				// Kept both on the task and in OrderManager.lastPayTransId.
				payTransId = resp.PayTransID;
				OrderManager.lastPayTransId = resp.PayTransID;
				HashMap<String, String> params = new HashMap<String, String>();
				// PayInfo from the order answer is the token the pay service needs.
				params.put("token_id", resp.PayInfo);
				params.put("bargainor_id", bargainorId);
				// The result comes back to mHandler with what = 1.
				new TenpayServiceHelper(activity).pay(params, mHandler, 1);
			}
		});
	}

	/**
	 * A null retcode means paid; "9999" with the pay id means any failure.
	 */
	public abstract void onPayUpdate(String retcode, String transID);
}
