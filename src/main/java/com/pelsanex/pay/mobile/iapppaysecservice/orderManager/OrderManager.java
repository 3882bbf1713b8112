/*
 * Places payment orders and starts wallet, card and bank-plugin payments, either for a priced item
 * or for a recharge. The methods read and write the shared application instance returned by
 * getInstance(). The pay entry points resolve a pay-type schema, compute the charged amount with
 * computePayPrice (or take the recharge amount as given), then fill a request or product detail.
 * They hand it to a pay task or to PaymentRequestManager with a LoadingTask, whose onResponse
 * sends success to a callback and failure to a dialog or listener. The static fields
 * lastPayTransId, payAmount and isChargeFlow, plus PayResultQueryManager's statics, carry state
 * between calls, so confirmLastPayment depends on an earlier call having stored lastPayTransId.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.orderManager;

import static com.pelsanex.plat.MyApplication.getInstance;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.baidu.android.pay.util.codec.MD5;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.OnActionListener;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.PayTypeTab;
import com.pelsanex.pay.mobile.iapppaysecservice.event.LoadingTask;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.AlipayPayTask;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.ProductDetail;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.cft.CftPayTask;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.service.PaymentRequestManager;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialogBuilder;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.DismissClickListener;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.StringUtils;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.paramlist.FeeinfoSchema;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.pay.mobile.message.request.CardPayMsgRequest;
import com.pelsanex.pay.mobile.message.request.OrderMsgRequest;
import com.pelsanex.pay.mobile.message.request.PayMessageRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.CardPayMsgResponse;
import com.pelsanex.pay.mobile.message.respones.OrderMsgResponse;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.statistics.AppInfo;
import com.pelsanex.statistics.EventReporter;
import com.pelsanex.statistics.TransInfo;
import com.pelsanex.statistics.TransInfoReporter;
import com.tenpay.android.service.TenpayServiceHelper;
import com.unionpay.uppay.PayActivityEx;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderManager {
	public static int STATUS_NONE = 0;
	public static int STATUS_ACTIVE = 1;
	/**
	 * Pay trans ID of the most recent order. It is set by the card, UnionPay-order and
	 * requestBaiduOrder success paths and read by confirmLastPayment.
	 */
	public static String lastPayTransId;
	/**
	 * Amount of the last card or UnionPay payment. It is set before the request is sent, so it
	 * keeps its value even when the request fails.
	 */
	public static int payAmount;
	/**
	 * True while the last payWithUnionPay call was a recharge; no other method here changes it.
	 */
	public static boolean isChargeFlow = false;

	/**
	 * Discounted price of the current item, with the discount taken as a percentage of the
	 * undiscounted total.
	 */
	public static int computePayPrice(PaytypeSchema payTypeInfoSchema,
			PricingMessageResponse pricingRsp) {
		int payFinalPricePay = 0;
		// Only the first fee entry counts; an empty fee list makes get(0) throw.
		FeeinfoSchema feeScheme = pricingRsp.getFeeinfoList().get(0);
		// Fee type 0 prices from the app's own price field; any other type uses the fee entry's
		// price.
		if (0 == feeScheme.getFeeType()) {
			// Multiplying before dividing keeps precision: price 600, quantity 2 and discount 95
			// give 600*2*95/100 = 1140. A discount above 100 raises the price and one below 100
			// lowers it.
			payFinalPricePay = getInstance().price * getInstance().Quantity
					* payTypeInfoSchema.getDiscount() / 100;
		} else {
			payFinalPricePay = feeScheme.getPrice()
					* getInstance().Quantity
					* payTypeInfoSchema.getDiscount() / 100;
		}

		// Integer division can reach 0 for tiny amounts, e.g. 1*1*50/100 = 0, so the result is
		// raised to 1 and a payable amount is never below 1.
		if (payFinalPricePay < 1) {
			payFinalPricePay = 1;
		}
		return payFinalPricePay;
	}

	/**
	 * Returns the first pay type whose PayAccount equals the code, or null when none matches;
	 * callers then fall back to the pay type they were given.
	 */
	private static PaytypeSchema findPayType(int payAccountType,
			PricingMessageResponse pricingRsp) {
		for (PaytypeSchema shema : pricingRsp.getPaytypeList()) {
			if (payAccountType == shema.PayAccount) {
				return shema;
			}
		}
		return null;
	}

	/**
	 * Asks the user to accept a surcharge before running iCallBack, but only when the discount is
	 * above 100; otherwise the callback runs at once. With a null callback nothing happens at all.
	 */
	private static void confirmChargeRate(Activity act,
			PricingMessageResponse pricingRsp,
			PaytypeSchema paytypeSchema, final OnActionListener iCallBack) {
		final int finalPrice = computePayPrice(paytypeSchema,
				pricingRsp);
		int orgPrice = getOriginalPrice(pricingRsp);
		// Surcharge is discounted minus undiscounted price; e.g. discount 105 on an original 1200
		// gives 1260 - 1200 = 60.
		int feePrice = finalPrice - orgPrice;
		String msg = "";

		if (iCallBack != null) {
			if (paytypeSchema.Discount > 100) {
				// finalPrice - feePrice is the original price again, so the message shows total,
				// product part and surcharge, e.g. 1260, 1200 and 60 with the currency suffix.
				String productPrice = StringUtils.formatAmount((finalPrice
						- feePrice), "元");
				String chargePrice = StringUtils.formatAmount(feePrice, "元");
				msg = ResourceLoader
						.getInstance(act)
						.getString(
								"pay_charge_rate_msg",
								finalPrice,
								productPrice, "",
								chargePrice);

				final ConfirmDialog dialog = new ConfirmDialog(act);
				// A failure to show the dialog is swallowed and setup continues, so text and
				// listener are still set.
				try {
					dialog.show();
				} catch (Throwable e) {
				}
				dialog.setText(msg);
				// Only the second button proceeds: it runs the payment callback first, then
				// dismisses, ignoring any dismiss error.
				dialog.setBtn2OnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						iCallBack.onAction();
						try {
							dialog.dismiss();
						} catch (Throwable e) {
						}
					}
				});
			} else {
				iCallBack.onAction();
			}

		}
	}

	/**
	 * Undiscounted total: unit price times the app's Quantity, with the unit price chosen by fee
	 * type as in computePayPrice, and with no lower bound.
	 */
	public static int getOriginalPrice(PricingMessageResponse pricingRsp) {
		FeeinfoSchema feeScheme = pricingRsp.getFeeinfoList().get(0);
		int payFinalPricePay = 0;
		if (0 == feeScheme.getFeeType()) {
			payFinalPricePay = getInstance().price * getInstance().Quantity;
		} else {
			payFinalPricePay = feeScheme.getPrice() * getInstance().Quantity;
		}
		return payFinalPricePay;
	}

	/**
	 * For a purchase the amount comes from computePayPrice, and the description joins ware and
	 * charge-point names with a dash. For a recharge it uses chargeAmount, a fixed description and
	 * an empty fee ID.
	 */
	private static void startAlipayPayment(final boolean isCharge,
			final Activity act, final PayTypeTab mainTab,
			final PricingMessageResponse pricingRsp, final int payAccountType,
			final PaytypeSchema scheme, final int chargeAmount,
			final OnActionListener iCallBack) {
		int finalPrice;
		String OrderDesc;
		String feeId;
		if (!isCharge) {
			finalPrice = computePayPrice(scheme, pricingRsp);

			OrderDesc = pricingRsp.WaresName + "-"
					+ pricingRsp.getChargePointName();
			feeId = pricingRsp.getFeeinfoList().get(0).FeeID;
		} else {
			OrderDesc = "百钻充值";
			feeId = "";
			finalPrice = chargeAmount;
		}

		// Overwrites the shared pay type with the code passed in, which payWithAlipay fixes at 1.
		getInstance().mPayType = payAccountType;

		ProductDetail productDetail = new ProductDetail();
		productDetail.subject = OrderDesc;
		productDetail.body = pricingRsp.getChargePointName();
		// Amounts are in hundredths: 1260 / 100.0 formatted with %2.2f gives "12.60".
		productDetail.priceText = String.format("%2.2f", finalPrice / 100.0);
		new AlipayPayTask(act, productDetail, false, finalPrice,
				getInstance().mTransID, feeId, payAccountType) {
			@Override
			public void onPayUpdate(String payTransId, String payInfo) {
				// An empty trans ID or pay info counts as no result: a recharge then reports code
				// 0, and the callback runs in both cases.
				if (TextUtils.isEmpty(payTransId)
						|| TextUtils.isEmpty(payInfo)) {
					if (isCharge) {
						reportTransaction(act, 0);
					}
					iCallBack.onAction();
					return;
				}
				// On success a purchase stores payInfo as PayResultQueryManager's last pay trans
				// ID, and a recharge reports code 1; the callback is not run on this path.
				if (!isCharge) {
					PayResultQueryManager.sLastPayTransId = payInfo;
				} else {
					reportTransaction(act, 1);
				}

			}
		}.onPayStart();
	}

	/**
	 * Resolves the pay type from the pricing response, falling back to paytype, and stops silently
	 * when both are null. After the surcharge confirmation, the payment starts with the fixed
	 * account code 1, whatever payAccountType was.
	 */
	public static void payWithAlipay(final boolean isCharge,
			final PayTypeTab mainTab, final PaytypeSchema paytype,
			final PricingMessageResponse pricingRsp, final int payAccountType,
			final int chargeAmount, final OnActionListener iCallBack) {
		PaytypeSchema scheme = findPayType(payAccountType, pricingRsp);
		scheme = scheme == null ? paytype : scheme;
		if (scheme == null) {
			return;
		}
		getInstance().mPayType = payAccountType;
		final PaytypeSchema _schema = scheme;
		confirmChargeRate(mainTab.activity, pricingRsp, scheme,
				new OnActionListener() {

					@Override
					public void onAction() {
						startAlipayPayment(isCharge, mainTab.activity,
								mainTab, pricingRsp,
								1, _schema,
								chargeAmount, iCallBack);
					}
				});

	}

	/**
	 * Works like payWithAlipay, but the payment starts with account code 9 and only after checking
	 * that the wallet service is installed.
	 */
	public static void payWithTenpay(final boolean isCharge,
			final PayTypeTab mainTab, final PaytypeSchema paytype,
			final PricingMessageResponse pricingRsp, final int payAccountType,
			final int chargeAmount, final OnActionListener iCallBack) {

		PaytypeSchema scheme = findPayType(payAccountType, pricingRsp);
		scheme = scheme == null ? paytype : scheme;
		if (scheme == null) {
			return;
		}
		getInstance().mPayType = payAccountType;
		final PaytypeSchema _schema = scheme;
		confirmChargeRate(mainTab.activity, pricingRsp, scheme,
				new OnActionListener() {
					@Override
					public void onAction() {
						TenpayServiceHelper tenpayHelper = new TenpayServiceHelper(
								mainTab.activity);
						tenpayHelper.setLogEnabled(false);
						// When the service is missing, the install starts and the method returns;
						// nothing here resumes the payment or runs iCallBack.
						if (!tenpayHelper.isTenpayServiceInstalled()) {
							tenpayHelper.installTenpayService();
							return;
						}
						startTenpayPayment(isCharge, mainTab.activity,
								mainTab, pricingRsp,
								9, _schema,
								chargeAmount, iCallBack);
					}
				});

	}

	/**
	 * Builds the same amount, description and product detail as startAlipayPayment. It starts a
	 * CftPayTask only for account code 9, which payWithTenpay always passes; any other code ends
	 * the call without paying.
	 */
	private static void startTenpayPayment(final boolean isCharge,
			final Activity act, final PayTypeTab mainTab,
			final PricingMessageResponse pricingRsp, final int payAccountType,
			final PaytypeSchema scheme, final int chargeAmount,
			final OnActionListener iCallBack) {
		int finalPrice;
		String OrderDesc;
		String feeId;
		if (!isCharge) {
			finalPrice = computePayPrice(scheme, pricingRsp);

			OrderDesc = pricingRsp.WaresName + "-"
					+ pricingRsp.getChargePointName();
			feeId = pricingRsp.getFeeinfoList().get(0).FeeID;
		} else {
			OrderDesc = "百钻充值";
			feeId = "";
			finalPrice = chargeAmount;
		}
		getInstance().mPayType = payAccountType;
		ProductDetail productDetail = new ProductDetail();
		productDetail.subject = OrderDesc;
		productDetail.body = pricingRsp.getChargePointName();
		productDetail.priceText = String.format("%2.2f", finalPrice / 100.0);
		if (payAccountType == 9) {
			new CftPayTask(act, productDetail, false, finalPrice,
					getInstance().mTransID, feeId, payAccountType) {
				@Override
				public void onPayUpdate(String payTransId, String payInfo) {
					// An empty result runs the callback. Unlike the Alipay path, no transaction
					// report is sent for recharges, and a successful recharge does nothing further
					// here.
					if (TextUtils.isEmpty(payTransId)
							|| TextUtils.isEmpty(payInfo)) {
						iCallBack.onAction();
						return;
					}
					if (!isCharge) {
						PayResultQueryManager
								.sLastPayTransId = payInfo;
						return;
					}

				}
			}.onPayStart();
		}
	}

	/**
	 * Sends a pay request under a loading indicator after setting the shared pay type to 7. Return
	 * codes 0 and 106 both go to the callback. Any other code shows a non-cancelable dialog with
	 * the server message, or with the stored network-error text when that message is empty.
	 */
	public void sendPayRequest(final Activity activity,
			PayMessageRequest request, final OrderCallback pCallBack) {
		getInstance().mPayType = 7;
		PaymentRequestManager.getInstance().pay(activity, request,
				new LoadingTask(activity, ResourceLoader.getInstance(activity).getString("pay_paying")) {

					@Override
					public void onResponse(BaseResponse response) {

						super.onResponse(response);
						if (response.getRetCode() == 0 || response.getRetCode() == 106) {
							pCallBack.onData(response);
						} else {
							if (TextUtils.isEmpty(response.ErrorMsg)) {
								response.ErrorMsg = ResourceLoader.getInstance(activity).getString("pay_network_unconnent");
							}
							// Dialog errors are swallowed; on this path the callback is never
							// called.
							try {
								new ConfirmDialogBuilder(activity)
										.setMessage(response.ErrorMsg)
										.setCancelable(false)
										.setListener(new DismissClickListener() {
											@Override
											public void handleClick(View v) {
											}
										}).show();
							} catch (Throwable e) {
							}
						}

					}
				});

	}
	/**
	 * Same request as sendPayRequest, but every response goes to the callback whatever its return
	 * code, so the caller must check getRetCode itself.
	 */
	public void sendPayRequestNoError(final Activity activity,
			PayMessageRequest request, final OrderCallback pCallBack) {
		getInstance().mPayType = 7;
		PaymentRequestManager.getInstance().pay(activity, request,
				new LoadingTask(activity, ResourceLoader.getInstance(activity).getString("pay_paying")) {

					@Override
					public void onResponse(BaseResponse response) {

						super.onResponse(response);

							pCallBack.onData(response);


					}
				});

	}
	public void sendOrderRequest(final Activity activity,
			OrderMsgRequest request, final OrderCallback pCallBack) {
		// A missing TransID is replaced by a fixed placeholder so the request always carries one.
		if (TextUtils.isEmpty(request.TransID)) {
			request.TransID = "00000000000000000000000";
		}
		// The shared pay type follows the request's PayAccount; payWithUnionPay passes 25 here.
		getInstance().mPayType = request.PayAccount;
		PaymentRequestManager.getInstance().order(activity, request,
				new LoadingTask(activity, "生成订单中") {
					@Override
					public void onResponse(BaseResponse response) {

						super.onResponse(response);
						if (response.getRetCode() == 0) {
							pCallBack.onData(response);
						} else if (response.getRetCode() == -99) {
							try {
								new ConfirmDialogBuilder(activity)
										.setMessage("系统忙,请稍后再试!")
										.setCancelable(false)
										.setListener(new DismissClickListener() {
											@Override
											public void handleClick(View v) {
											}
										}).show();
							} catch (Throwable e) {
							}
						} else {

							if (TextUtils.isEmpty(response.ErrorMsg)) {
								response.ErrorMsg = ResourceLoader.getInstance(activity).getString("pay_network_unconnent");
							}
							// Records event 1104 with the detail "7#" plus the return code, e.g.
							// "7#105" for code 105.
							EventReporter.getInstance(activity)
									.recordEvent(
											1104,
											"7#" + response.getRetCode());
							try {
								new ConfirmDialogBuilder(activity)
										.setMessage(response.ErrorMsg)
										.setCancelable(false)
										.setListener(new DismissClickListener() {
											@Override
											public void handleClick(View v) {
											}
										}).show();
							} catch (Throwable e) {
							}
						}

					}
				});
	}

	// 将中文转换成utf-8字符串
	public static byte[] toUtf8Bytes(String s) {
		int n = s.length();
		// Each UTF-16 char yields at most three bytes, and a surrogate pair (two chars) yields
		// four, so 3*n is always enough; e.g. "é" (U+00E9) becomes 0xC3 0xA9.
		byte[] data = new byte[3 * n];
		int k = 0;
		for (int i = 0; i < n; i++) {
			int c = s.charAt(i);
			// The c >= 0 test always holds for a char; ASCII goes out as a single byte.
			if (c < 128 && c >= 0) {
				data[k++] = (byte) c;
			} else if (c < 0x800) {
				data[k++] = (byte) (0xC0 | (c >> 6));
				data[k++] = (byte) (0x80 | (c & 0x3F));
			} else if (Character.isHighSurrogate((char) c) && i + 1 < n
					&& Character.isLowSurrogate(s.charAt(i + 1))) {
				int cp = Character.toCodePoint((char) c, s.charAt(++i));
				data[k++] = (byte) (0xF0 | (cp >> 18));
				data[k++] = (byte) (0x80 | ((cp >> 12) & 0x3F));
				data[k++] = (byte) (0x80 | ((cp >> 6) & 0x3F));
				data[k++] = (byte) (0x80 | (cp & 0x3F));
			} else {
				data[k++] = (byte) (0xE0 | (c >> 12));
				data[k++] = (byte) (0x80 | ((c >> 6) & 0x3F));
				data[k++] = (byte) (0x80 | (c & 0x3F));
			}
		}
		// Trims the buffer to the bytes written. Only a string of all three-byte chars, or an
		// empty one, fills it exactly and is returned as is.
		if (k < data.length) {
			byte[] tmp = new byte[k];
			System.arraycopy(data, 0, tmp, 0, k);
			return tmp;
		} else {
			return data;
		}
	}

	/**
	 * Current local time as 14 digits, year to second. A new formatter is built per call, so no
	 * SimpleDateFormat instance is shared.
	 */
	private static String formatTimestamp() {
		SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String date = sfd.format(curDate);
		return date;
	}

	private static String buildOrderInfo(Activity act, String goods_desc,
			String total_amount, String unit_count, String orderNoStr) {
		// total_amount carries the unit price: the total is unit price times count, e.g. "1260"
		// times "1" gives 1260.
		BigDecimal bigPrice = new BigDecimal(total_amount);
		BigDecimal bigNum = new BigDecimal(unit_count);
		BigDecimal bigInterest = bigPrice.multiply(bigNum);
		String orderNo = String.valueOf(orderNoStr);

		// The timestamp is taken once here, so the signed and the sent text carry the same time;
		// keys after goods_desc are in alphabetical order.
		String commonString = ("&input_charset=1&order_create_time="
				+ formatTimestamp() + "&order_no=" + orderNo + "&pay_type=2"
				+ "&return_url="
				+ PayConfigHelper.getInstance(act).getEbPayConfig().returnUrl
				+ "&service_code=1" + "&sign_method=1&sp_no="
				+ PayConfigHelper.getInstance(act).getEbPayConfig().partnerId
				+ "&total_amount=" + bigInterest + "&transport_amount=0"
				+ "&unit_amount=" + bigPrice.toString() + "&unit_count="
				+ bigNum.toString());
		// The signed text holds goods_desc passed through toUtf8Bytes and back into a String with
		// the platform default charset, while the sent text holds it URL-encoded. The MD5 covers
		// the signed text plus "&key=" and the configured key.
		StringBuilder signInfo = new StringBuilder("currency=1&extra=");
		signInfo.append("&goods_desc=");
		signInfo.append(new String(toUtf8Bytes(goods_desc)));
		signInfo.append(commonString);
		String sung2 = MD5
				.toMD5(signInfo.toString()
						+ "&key="
						+ PayConfigHelper.getInstance(act).getEbPayConfig().ebPayKey);

		// UTF-8 is always supported on Java, so the empty fallback is not reached in practice.
		String encodName = "";
		try {
			encodName = URLEncoder.encode(goods_desc, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		StringBuffer orderInfo = new StringBuffer("currency=1&extra=");
		orderInfo.append("&goods_desc=");
		orderInfo.append(encodName);
		orderInfo.append(commonString);

		System.out.println("orderInfo = " + orderInfo.toString());
		// sign, goods_channel and goods_channel_sp are appended after signing, so they are not
		// part of the MD5 input.
		orderInfo.append("&sign=" + sung2 + "&goods_channel=" + "baidu"
				+ "&goods_channel_sp=" + "10001");
		return orderInfo.toString();
	}

	public static void startBaiduOrder(Activity act,
			OrderResultListener baiduOrderCallback) {

	}

	/**
	 * Places an order, then passes either the built order-info string or an error message to the
	 * listener.
	 */
	public static void requestBaiduOrder(final boolean isCharge,
			final Activity act, final PaytypeSchema paytype,
			PricingMessageResponse pricingRsp, final int payAccountType,
			int chargeAmount, final OrderResultListener baiduOrderCallback) {
		final OrderMsgRequest request = new OrderMsgRequest();

		int finalPrice;
		String feeID;
		String orderDesc;
		if (!isCharge) {
			FeeinfoSchema feeSheme = pricingRsp.getFeeinfoList().get(0);
			// Pay type resolution mirrors the other entry points; a null result ends the call
			// without notifying the listener.
			PaytypeSchema payscheme = findPayType(payAccountType, pricingRsp);
			payscheme = payscheme == null ? paytype : payscheme;
			if (payscheme == null) {
				return;
			}
			finalPrice = computePayPrice(payscheme, pricingRsp);

			// This loop keeps the last match, while findPayType keeps the first; its result is
			// used only for the null check below. So the listener gets a config error whenever the
			// pricing list lacks the code, even if a fallback paytype was given.
			PaytypeSchema payTypeSheme = null;
			for (int i = 0; i < pricingRsp.PaytypeList.size(); i++) {
				if (pricingRsp.PaytypeList.get(i).PayAccount == payAccountType) {
					payTypeSheme = pricingRsp.PaytypeList.get(i);
				}
			}
			if (feeSheme == null || payTypeSheme == null) {
				baiduOrderCallback.onResult(false, "商品信息配置错误!");
				return;
			}

			feeID = feeSheme.FeeID;
			orderDesc = pricingRsp.WaresName + "-"
					+ pricingRsp.getChargePointName();
			// A purchase carries PayResultQueryManager's last pay trans ID; a recharge leaves
			// OldPayTransID unset.
			request.OldPayTransID = PayResultQueryManager.sLastPayTransId;
		} else {
			finalPrice = chargeAmount;
			feeID = "";
			orderDesc = "百钻充值";
		}

		// pricingRsp is read on both paths, so it must be non-null even for a recharge.
		request.TransID = pricingRsp.TransID;
		request.FeeID = feeID;
		request.Fee = finalPrice;
		request.OrderDesc = orderDesc;
		request.Denomination = 1;
		request.PayAccount = payAccountType;
		// Puts the fee into PayResultQueryManager's static sQueryCount and clears its paused flag
		// before the order goes out.
		PayResultQueryManager.sQueryCount = request.Fee;
		PayResultQueryManager.sQueryPaused = false;
		PaymentRequestManager.getInstance().order(act, request,

		new LoadingTask() {
			@Override
			public void onResponse(BaseResponse response) {
				super.onResponse(response);
				if (response.getRetCode() == 0) {
					OrderMsgResponse resp = (OrderMsgResponse) response;
					// On success the server's PayTransID becomes lastPayTransId and also the order
					// number in the built order info, which uses the fee as unit price and a count
					// of 1.
					lastPayTransId = resp.PayTransID;
					Logger.log("EbPayHandler", "handler()",
							"Entry ebpay ebPayTransId:" + lastPayTransId);

					String price = request.Fee + "";
					String orderInfo = buildOrderInfo(act, request.OrderDesc,
							String.valueOf(price), "1", lastPayTransId);
					Logger.debug(orderInfo);
					baiduOrderCallback.onResult(true, orderInfo);
				} else if (response.getRetCode() == -99) {
					baiduOrderCallback.onResult(false, "网络连接失败");
				} else {

					if (TextUtils.isEmpty(response.ErrorMsg)) {
						baiduOrderCallback.onResult(false, "获取订单失败，请稍候重试!");
					} else {
						baiduOrderCallback.onResult(false, response.ErrorMsg);
					}
				}

			}
		});

	}

	/**
	 * Sends a card payment under a loading indicator. Only return code 0 calls super.onResponse
	 * and then the callback. On failure it shows the error dialog and calls onComplete when its
	 * button is clicked, so no callback follows.
	 */
	private static void sendCardPayRequest(final Activity activity,
			CardPayMsgRequest request, final OrderCallback pCallBack) {

		PaymentRequestManager.getInstance().cardPay(activity, request,
				new LoadingTask(activity, ResourceLoader.getInstance(activity).getString("pay_shenzhoufu_paying")) {

					@Override
					public void onResponse(BaseResponse response) {
						Logger.debug("order  response = "
								+ response.toString());
						Logger.debug("order  response.getRetCode() = "
								+ response.getRetCode());
						if (response.getRetCode() == 0) {
							super.onResponse(response);
							pCallBack.onData(response);
						} else {
							if (TextUtils.isEmpty(response.ErrorMsg)) {
								response.ErrorMsg = ResourceLoader
										.getInstance(activity).getString(
												"pay_network_unconnent");
							}
							try {
								new ConfirmDialogBuilder(activity)
										.setMessage(response.ErrorMsg)
										.setCancelable(false)
										.setListener(new DismissClickListener() {
											@Override
											public void handleClick(View view) {
												onComplete();
											}
										}).show();
							} catch (Throwable e) {
							}
						}

					}
				});
	}

	public static void payWithCard(final boolean isCharge,
			final Activity act, final PaytypeSchema payType,
			PricingMessageResponse pricingRsp, final int payAccountType,
			String cardID, String cardPsw, String cardType, int cardDeno,
			final OnActionListener callback) {
		CardPayMsgRequest cardPayMsgRequest = new CardPayMsgRequest();
		PaytypeSchema scheme = findPayType(payAccountType, pricingRsp);
		scheme = scheme == null ? payType : scheme;
		if (scheme == null) {
			return;
		}
		getInstance().mPayType = payAccountType;

		int finalPrice;
		String feeID;
		// A recharge charges the card's denomination. A purchase charges the computePayPrice
		// amount and links the last pay trans ID.
		if (isCharge) {
			finalPrice = cardDeno;
			feeID = "";
		} else {
			finalPrice = computePayPrice(scheme, pricingRsp);
			feeID = pricingRsp.getFeeinfoList().get(0).FeeID;
			cardPayMsgRequest.OldPayTransID = PayResultQueryManager.sLastPayTransId;
		}
		payAmount = finalPrice;
		cardPayMsgRequest.TransID = getInstance().mTransID;
		cardPayMsgRequest.PayAccount = payAccountType;
		cardPayMsgRequest.CardID = cardID;
		// The card password is DES-encrypted with the app's RANDOM_KEY; the card number is sent as
		// given.
		cardPayMsgRequest.CardPwd = DesProxy.encryptDes(cardPsw,
				getInstance().RANDOM_KEY);
		cardPayMsgRequest.CardType = cardType;
		cardPayMsgRequest.Denomination = cardDeno;
		cardPayMsgRequest.Fee = finalPrice;
		cardPayMsgRequest.FeeID = feeID;
		sendCardPayRequest(act, cardPayMsgRequest, new OrderCallback() {

			@Override
			public void onData(Object object) {
				CardPayMsgResponse response = (CardPayMsgResponse) object;
				lastPayTransId = response.PayTransID;

				// A recharge always queries synchronously; a purchase does so only when the app's
				// syncflag is 0.
				if (isCharge) {
					new PayResultQueryManager(act).queryPayResult2(
							true, payAccountType, response.PayTransID,
							true, callback);
				} else {
					boolean isSync = getInstance().syncflag == 0;
					new PayResultQueryManager(act).queryPayResult2(
							false, payAccountType, response.PayTransID,
							isSync, callback);
				}

			}
		});

	}

	/**
	 * Queries the result of lastPayTransId as a synchronous recharge under account code 19; if no
	 * earlier call stored an ID, null is passed.
	 */
	public static void confirmLastPayment(Activity act, OnActionListener callback) {
		new PayResultQueryManager(act).queryPayResult2(
				true, 19, lastPayTransId, true, callback);

	}

	public static void payWithUnionPay(final boolean isCharge,
			final Activity act, final PaytypeSchema paytype,
			PricingMessageResponse pricingRsp, final int payAccountType,
			final int chargeAmount) {
		PaytypeSchema scheme = findPayType(payAccountType, pricingRsp);
		scheme = scheme == null ? paytype : scheme;
		if (scheme == null) {
			return;
		}
		getInstance().mPayType = payAccountType;

		final int finalPrice;
		String OrderDesc;
		String feeId;

		if (!isCharge) {
			OrderDesc = pricingRsp.WaresName + "-"
					+ pricingRsp.getChargePointName();
			feeId = pricingRsp.getFeeinfoList().get(0).FeeID;
			finalPrice = computePayPrice(scheme, pricingRsp);
			// Records whether this flow is a recharge in the shared isChargeFlow flag.
			isChargeFlow = false;
		} else {
			OrderDesc = "百钻充值";
			feeId = "";
			finalPrice = chargeAmount;
			isChargeFlow = true;
		}
		payAmount = finalPrice;
		Logger.log("HanXinHandler", "handler()", "Entry Hanxin");
		final OrderMsgRequest request = new OrderMsgRequest();
		request.TransID = pricingRsp.TransID;
		// A recharge sends the amount as Denomination with no fee ID. A purchase sends the fee ID
		// and the last pay trans ID and leaves Denomination unset.
		if (isCharge) {
			request.Denomination = finalPrice;
		} else {
			request.FeeID = feeId;
			request.OldPayTransID = PayResultQueryManager.sLastPayTransId;
		}
		request.Fee = finalPrice;
		request.OrderDesc = OrderDesc;
		// The order always goes out with account code 25; mPayType, set from payAccountType above,
		// becomes 25 in sendOrderRequest.
		request.PayAccount = 25;
		new OrderManager().sendOrderRequest(act, request, new OrderCallback() {

			@Override
			public void onData(Object object) {
				OrderMsgResponse resp = (OrderMsgResponse) object;
				Logger.log("hanxinHandler", "handler()", "call  hanxin plugin");
				// lastPayTransId is stored before the plugin call, so it is set even if that call
				// throws.
				lastPayTransId = resp.PayTransID;
				com.unionpay.a.a(act, PayActivityEx.class, resp.PayInfo,
						"00", "");
			}
		});
	}

	/**
	 * Builds and sends a transaction report from shared app state, the stored charge flag and the
	 * cached app_flag data.
	 */
	public static void reportTransaction(Activity activity, int returnCode) {
		TransInfo transInfo = new TransInfo();
		transInfo.begtime = TransInfoReporter
				.readChargeTransFlag(activity);
		transInfo.changre = "1";
		String encodeCnt = ToolUtils.readFileFromCache(activity,
				"app_flag");
		if (!TextUtils.isEmpty(encodeCnt)) {
			AppInfo appInfo = new AppInfo();
			appInfo.parseJson(encodeCnt);
			transInfo.appuseseq = appInfo.appuseseq;
		}
		transInfo.waresid = getInstance().WaresId;
		transInfo.chargepoint = getInstance().ChargePoint;
		transInfo.channelid = getInstance().acid;
		// transseq is the MD5 of charge point, app use sequence and begin time joined as strings;
		// without cached app_flag data, appuseseq keeps whatever TransInfo starts with.
		transInfo.transseq = DesProxy.md5Digest2(transInfo.chargepoint
				+ transInfo.appuseseq + transInfo.begtime);
		// Code 0 maps to result "0" and any other code to "1"; startAlipayPayment passes 0 for an
		// empty result and 1 on success.
		if (returnCode == 0) {
			transInfo.result = "0";
		} else {
			transInfo.result = "1";
		}
		transInfo.localauth = 0;
		String transId = null;
		// When the pricing response has a trans ID, the report adds the first fee entry's fee
		// type, the shared final price and the pay type; otherwise only authtype 0 is set.
		if (getInstance().mPricingMessageResponse != null) {
			transId = getInstance().mPricingMessageResponse.getTransID();
		}
		if (!TextUtils.isEmpty(transId)) {
			transInfo.transid = transId;
			transInfo.authtype = 1;
			transInfo.feetype = getInstance().mPricingMessageResponse.FeeinfoList
					.get(0).FeeType;
			transInfo.money = getInstance().mFinalPrice;
			transInfo.paytype = getInstance().mPayType;
			if ("0".equals(transInfo.result)) {
			}
		} else {
			transInfo.authtype = 0;
		}
		TransInfoReporter.reportTransInfo(activity, transInfo);
	}
}
