/*
 * Shows a portrait screen that pays by text message: the user picks a face value for the phone's
 * carrier and submits, and the view then creates an order, asks the server for the message to
 * send, and sends it. The constructor inflates the layout and calls initData, which fills
 * faceValues and amountTexts through applyNoBankMode. It then calls initValueViews to build the
 * picker from amountTexts. On submit, control runs submitOrder, doPay and DoPayReq, and the result
 * returns through mHandler. selectedIndex, faceValues, orderId and mDialog are shared across these
 * steps, so the payment always uses the value selected at the time of the call.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.model.NoBankPayResponse;
import com.baidu.android.pay.network.DoPayReq;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.view.PromptDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.OnActionListener;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.PayTypeTab;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderResultListener;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DensityUtil;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.plat.MyApplication;

import java.io.Serializable;

/**
 * 短信支付界面
 * 
 */
@SuppressLint("ViewConstructor")
public class SmsPayView extends LinearLayout implements View.OnClickListener {

	/** 主Tab **/
	private PayTypeTab mainTab;
	/**
	 * Face values for the matched carrier, set by applyNoBankMode; null until a carrier match is
	 * found, and every index lookup depends on it.
	 */
	private CashdeskResponse.NoBankMode.FaceValue[] faceValues;
	/** 运营商类型 **/
	private int operatorType;

	/**
	 * Order id from the last successful order request; once non-empty, later submits skip order
	 * creation, and a failed request resets it to "".
	 */
	private String orderId;

	private ViewGroup chargeLayout;
	private TextView chargeValue;
	private TextView predictValue;
	private Button submitButton;
	private ScrollView valueScroll;
	private TitleViewBar titleBar;
	/**
	 * Last figure shown in predictValue, recomputed on each updateTipViews(true).
	 */
	private int predictFee = 0;

	private PaytypeSchema paytype;

	public SmsPayView(Context context, PayTypeTab mainTab,
			PaytypeSchema paytype4Pay) {
		super(context);

		this.mainTab = mainTab;
		System.out.println("tab========" + mainTab);
		paytype = paytype4Pay;

		// Fills the parent in both directions.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		LayoutInflater.from(getContext()).inflate(
				Res.layout(mainTab.activity, "aipay_sms_pay"), this);
		chargeLayout = (ViewGroup) findViewById(Res.id(mainTab.activity,
				"v_charge_layout"));
		chargeValue = (TextView) findViewById(Res.id(mainTab.activity,
				"tv_charge_value"));
		predictValue = (TextView) findViewById(Res.id(mainTab.activity,
				"tv_predict_value"));
		submitButton = (Button) findViewById(Res
				.id(mainTab.activity, "btn_submit"));
		valueScroll = (ScrollView) findViewById(Res.id(mainTab.activity,
				"value_scroll"));
		titleBar = (TitleViewBar) findViewById(Res.id(getContext(),
				"v_title_bar"));
		// Hands the tab controller to the title bar so it can drive tab navigation.
		titleBar.setTabController(mainTab);

		submitButton.setOnClickListener(this);
		chargeLayout.setOnClickListener(this);

		// Order matters: initValueViews builds its list from amountTexts as it stands after this
		// call, and applyNoBankMode does not rebuild the list later.
		initData();
		initValueViews();
	}

	/** 加载短信支付数据，没有缓存时从服务端获取 **/
	public void initData() {

		// A cached cashdesk is applied at once; otherwise the data is fetched and applied in the
		// callback.
		if (mainTab.cashdesk != null) {
			applyNoBankMode(mainTab.cashdesk.pay.nobanksms);
		} else {
			final IPayLoadingDialog pd = new IPayLoadingDialog(mainTab.activity);
			// A non-cancelable loading dialog keeps the user on this screen until the fetch
			// reports success or failure.
			pd.setCancelable(false);
			pd.setMessage(Res.getString(mainTab.activity, "getting_sms_info"));
			try {
				// Errors from showing or dismissing the dialog are swallowed so a window problem
				// cannot abort the fetch or its callback.
				pd.show();
			} catch (Throwable e) {
				
			}
			mainTab.getCashdesk2(mainTab.activity,
					new PayUtil.PayInfoChangedListener() {

						@Override
						public void onChangeSucceed(int payType,
								CashdeskResponse.Content dpc) {
							try {
								pd.dismiss();
							} catch (Throwable e) {

							}
							applyNoBankMode(dpc.pay.nobanksms);
						}

						@Override
						public void onChangeFailed(int payType, int ret,
								String msg) {
							try {
								pd.dismiss();
							} catch (Throwable e) {

							}
							// On failure the user is told and the tab steps back, so the screen is
							// not left without face values.
							Toast.makeText(getContext(), "获取短信支付信息失败",
									Toast.LENGTH_SHORT).show();
							mainTab.back();
						}
					});
		}
	}

	/** 更新提示信息 传false为清空，否则更新 **/
	private void updateTipViews(boolean notNull) {
		LogUtil.d("initTipViews. notNull = " + notNull);
		// The true case reads faceValues and amountTexts at selectedIndex, so both must be filled
		// and the index in range.
		if (notNull) {
			chargeValue
					.setText(mainTab.activity.getString(
							Res.string(mainTab.activity,
									"ebpay_mode_surplus_assis"),
							amountTexts[selectedIndex]));
			// Takes the difference of the two face-value fields, divides it by 10 and truncates it
			// to int; for example, a of 1000 and c of 50 gives 95.
			predictFee = (int) ((faceValues[selectedIndex].a - faceValues[selectedIndex].c) / 10);
			predictValue.setText(getContext().getString(
					Res.string(mainTab.activity, "aipay_sms_vbi"),
					String.valueOf(predictFee)));
		} else {
			chargeValue.setText("");
			predictValue.setText("");
		}
	}

	private String[] amountTexts = null;
	private int selectedIndex = 0;

	// 应用短信模式数据
	private void applyNoBankMode(CashdeskResponse.NoBankMode noBankMode) {
		if (noBankMode != null) {
			// Only a positive operator type is searched for; otherwise faceValues keeps its
			// previous value.
			operatorType = CashdeskResponse.NoBankMode
					.getSystemOperator(mainTab.activity);
			if (operatorType > 0) {
				for (int i = 0; i < noBankMode.display.length; i++) {
					CashdeskResponse.NoBankMode.Operator operator = noBankMode.display[i];
					// The first display entry whose ctype matches the operator wins.
					if (operator.ctype == operatorType) {
						faceValues = operator.amount;
						break;
					}
				}
			}
			if (faceValues != null) {
				amountTexts = new String[faceValues.length];
				for (int i = 0; i < faceValues.length; i++) {
					// Each label is the face value's a field divided by 100, in the same order as
					// faceValues, so a list index maps straight to a face value.
					amountTexts[i] = String.valueOf(faceValues[i].a / 100);
				}
			}
		}

		// Tips are filled only when at least one face value exists and are cleared otherwise.
		updateTipViews(faceValues != null && faceValues.length > 0);
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by resource id because one listener serves both the submit button
		// and the charge row.
		if (v.getId() == Res.id(mainTab.activity, "btn_submit")) {
			submitOrder();
		} else if (v.getId() == Res.id(mainTab.activity, "v_charge_layout")) {
			// Tapping the charge row opens the value list; picking an item closes it again.
			valueScroll.setVisibility(View.VISIBLE);
		}
	}

	/** 初始化面额列表 **/
	private void initValueViews() {
		LogUtil.d("### initBondCardsView.");

		LinearLayout valueLayout = (LinearLayout) valueScroll
				.findViewById(Res.id(mainTab.activity, "value_layout"));
		// Clears the old items so the list is not duplicated if it is rebuilt.
		valueLayout.removeAllViews();
		int index = 0;
		
		if (amountTexts != null && amountTexts.length > 0) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Item rows take their height from a dimension resource, while dividers are a fixed 2
			// dp tall.
			LinearLayout.LayoutParams lp_item = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					getContext().getResources().getDimensionPixelSize(
							Res.dimen(mainTab.activity, "ebpay_white_line_height")));
			LinearLayout.LayoutParams lp_line = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(2.0F, getContext()));

			for (String amountText : amountTexts) {
				View item = inflater.inflate(
						Res.layout(mainTab.activity, "aipay_sms_pay_item"),
						null);
				// The tag carries the item's position, which the click listener reads back as
				// selectedIndex.
				item.setTag(index);
				item.setBackgroundDrawable(null);
				((TextView) item.findViewById(Res.id(mainTab.activity,
						"tv_charge_value"))).setText(getContext().getString(
						Res.string(mainTab.activity,
								"ebpay_mode_surplus_assis"), amountText));

				// Only the first item shows the collapse arrow and label. Every later item hides
				// its arrow and keeps its label's space but not its text, and a divider is added
				// before it.
				if (index == 0) {
					((ImageView) item.findViewById(Res.id(mainTab.activity,
							"arrow")))
							.setImageResource(Res.drawable(mainTab.activity,
									"aipay_arrow_collapse_order"));
					item.findViewById(Res.id(mainTab.activity, "arrow"))
							.setVisibility(View.VISIBLE);
				} else {
					item.findViewById(Res.id(mainTab.activity, "arrow"))
							.setVisibility(View.GONE);
					item.findViewById(Res.id(mainTab.activity, "tv_lable"))
							.setVisibility(View.INVISIBLE);

					// 只添加分割线
					View line = new View(getContext());
					line.setBackgroundResource(Res.color(mainTab.activity,
							"ebpay_gray"));
					// The divider's layout params are one shared object; every iteration sets the
					// same 5 dp side margins.
					lp_line.leftMargin = DensityUtil.dip2px(5.0F,
							getContext());
					lp_line.rightMargin = lp_line.leftMargin;
					valueLayout.addView(line, lp_line);
				}
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores the tapped index, refreshes the tips for it and hides the list.
						selectedIndex = ((Integer) v.getTag()).intValue();
						updateTipViews(true);
						valueScroll.setVisibility(View.GONE);
					}
				});
				valueLayout.addView(item, lp_item);

				index++;
			}
		}
	}

	/** 创建订单过程 **/
	private void submitOrder() {
		LogUtil.d("order. ");
		// The loading dialog stays up until a failure here or a message to mHandler hides it.
		showLoading();
		// With an order already placed, the pay request is repeated against that order instead of
		// creating a new one.
		if (!TextUtils.isEmpty(orderId)) {
			LogUtil.d("order. had orderd.");
			// 订单已经成功过
			doPay();
		} else {
			LogUtil.d("order. not order yet.");

			// The order price uses the same a minus c as doPay, but without the division by 10
			// done for the displayed figure.
			int price = (int) (faceValues[selectedIndex].a - faceValues[selectedIndex].c);
			OrderManager.requestBaiduOrder(true, mainTab.activity, paytype,
					MyApplication.getInstance().mPricingMessageResponse, 19,
					price, new OrderResultListener() {

						@Override
						public void onResult(boolean succ, String baiduOrderId) {
							if (succ) {
								LogUtil.d("order. success.");
								orderId = baiduOrderId;
								doPay();
							} else {
								LogUtil.d("order. fail.");
								orderId = "";
								hideLoading();
								// The returned string is reused as the error text when non-empty;
								// otherwise a generic failure string is shown.
								Toast.makeText(
										mainTab.activity,
										TextUtils.isEmpty(baiduOrderId) ? mainTab.activity
												.getString(Res.string(
														mainTab.activity,
														"ebpay_pay_fail"))
												: baiduOrderId,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * 调用支付
	 */
	private void doPay() {
		LogUtil.d("doPay.");
		// For example, a of 1000 and c of 50 sends "950" as the first argument and "1000" as the
		// fourth; the result arrives at mHandler.
		int value = (int) faceValues[selectedIndex].a;
		int fee = (int) faceValues[selectedIndex].c;
		DoPayReq doPayReq = new DoPayReq(mainTab.activity);
		doPayReq.smsPay(String.valueOf(value - fee), orderId,
				String.valueOf(operatorType), String.valueOf(value), mHandler);
	}

	/** doPay 回调的Handler **/
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			LogUtil.d("sms pay. handleMessage.");
			// Every message, success or not, ends the loading state begun in submitOrder.
			hideLoading();

			if (msg.what == 3) { // 支付成功
				Bundle bundle = msg.getData();
				Serializable result = null;
				if (bundle != null) {
					result = bundle.getSerializable("extra_pay_result");
				}

				LogUtil.d("sms pay. handleMessage. ok . data = " + result);

				// The message is sent only if the result is a NoBankPayResponse whose checkno, num
				// and content are all non-empty.
				if (result != null
						&& (result instanceof NoBankPayResponse)
						&& !TextUtils.isEmpty(((NoBankPayResponse) result).content.checkno)
						&& !TextUtils.isEmpty(((NoBankPayResponse) result).content.num)
						&& !TextUtils.isEmpty(((NoBankPayResponse) result).content.content)) {
					try {

						LogUtil.logd("手机号："
								+ ((NoBankPayResponse) result).content.num
								+ "#发送内容："
								+ ((NoBankPayResponse) result).content.content);
						SmsManager smsManager = SmsManager.getDefault(); // 默认的
						// Sends content to num as a single text with no sent or delivery
						// callbacks, so success here only means the send was handed to the system.
						smsManager.sendTextMessage(
								((NoBankPayResponse) result).content.num, null,
								((NoBankPayResponse) result).content.content,
								null, null);
						LogUtil.logd("短信已经发出！！！");

						// After the send, the last payment is confirmed, and the listener then
						// clears the tab stack back to its root.
						OrderManager.confirmLastPayment(mainTab.activity,
								new OnActionListener() {
									@Override
									public void onAction() {
										mainTab.clearToRoot();
									}
								});
					} catch (SecurityException ex) {
						// A SecurityException leads to the permission prompt set up in
						// showSimDialog; any other failure only shows a toast.
						showSimDialog();
						LogUtil.logd("发送短信异常=" + ex.toString());
					} catch (Exception e) {
						Toast.makeText(
								mainTab.activity,
								Res.string(mainTab.activity,
										"ebpay_sms_exception"), 0).show();
						LogUtil.logd("发送短信异常=" + e.toString());
					}
				} else {
					LogUtil.d("获取短信内容出错.");
					Toast.makeText(mainTab.activity,
							Res.string(mainTab.activity, "aipay_pay_fail"), 0)
							.show();
				}

			} else if (msg.what == -57345
					|| msg.arg2 == -8) {
				// 网络错误
				showNoNetworkDialog();
			} else if (msg.what == -57349) {
				// This code returns straight to the root tab without showing any message.
				mainTab.clearToRoot();
			} else { // 其他错误
				LogUtil.d("其他错误情况.");
				// A server string in obj is shown only when arg2 is -1 or higher; otherwise a
				// generic failure text is used.
				Toast.makeText(
						mainTab.activity,
						msg.arg2 < -1 || msg.obj == null ? mainTab.activity
								.getString(Res.string(mainTab.activity,
										"aipay_pay_fail")) : (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Only the most recent loading dialog; showLoading replaces it on each call, and hideLoading
	 * acts only on this one.
	 */
	private IPayLoadingDialog mDialog;

	/** 显示短信权限提示 **/
	private void showSimDialog() {
		// Sets up a prompt with a single button that only dismisses it; the negative button is
		// hidden.
		final PromptDialog simDialog = new PromptDialog(getContext());
		simDialog.setMessage(Res.string(mainTab.activity, "ebpay_sms_quan_xian"));
		simDialog.setPositiveBtn(
				Res.string(mainTab.activity, "ebpay_change_pay_modes"),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							simDialog.dismiss();
						} catch (Throwable e) {
							
						}
					}
				});
		simDialog.hideNegativeButton();
	}

	private void showLoading() {
		mDialog = new IPayLoadingDialog(mainTab.activity);
		mDialog.setCancelable(false);
		try {
			mDialog.show();
		} catch (Throwable e) {
			
		}
	}

	private void hideLoading() {
		// Skips the dismiss when no dialog exists or it is already hidden.
		if (mDialog != null && mDialog.isShowing()) {
			try {
				mDialog.dismiss();
			} catch (Throwable e) {
				
			}
		}
	}

	private void showNoNetworkDialog() {
		final PromptDialog notNet = new PromptDialog(mainTab.activity);
		notNet.setMessage(Res.string(mainTab.activity, "ebpay_no_network"));
		// Cancel only dismisses; the settings button also opens the system settings screen, and
		// any failure to launch it is only logged.
		notNet.setNegativeBtn(Res.string(mainTab.activity, "ebpay_cancel"),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (notNet != null && notNet.isShowing()) {
							try {
								notNet.dismiss();
							} catch (Throwable e) {
								
							}
						}

					}
				});
		notNet.setPositiveBtn(Res.string(mainTab.activity, "ebpay_setting"),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (notNet != null && notNet.isShowing()) {
							try {
								notNet.dismiss();
							} catch (Throwable e) {
								
							}
						}
						try {
							// Launched for result with request code 0, so the result goes to the
							// activity and not to this view.
							mainTab.activity
									.startActivityForResult(
											new Intent(
													Settings.ACTION_SETTINGS),
											0);
						} catch (Exception e) {
							LogUtil.e("",
									"onPrepareDialog. DIALOG_NO_NETWORK. onClick",
									e);
						}
					}
				});
	}
}
