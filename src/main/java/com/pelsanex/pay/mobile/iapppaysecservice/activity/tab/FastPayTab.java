/*
 * Runs a one-step payment panel that charges either an account balance or the first of the user's
 * bound bank cards. prepareData or setData picks a verification mode into passStatus (none,
 * password, or SMS code) and copies the card list. show builds the panel once and fills it from
 * that state, so the card list must be loaded before a card-mode panel is shown. A pay tap checks
 * the input, gets an order number if none is cached, submits the payment, then polls for the
 * result with a timer until queryHandler sees success or time runs out. A failure shows a message,
 * opens a no-network prompt, or returns to the pay-type tab through exitPayment.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.CashdeskResponse.BondCard;
import com.baidu.android.pay.model.CashdeskResponse.Content;
import com.baidu.android.pay.model.CashdeskResponse.User;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.network.DoPayReq;
import com.baidu.android.pay.network.GetSmsCodeReq;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.pelsanex.PopupManager;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PayFlowController;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderResultListener;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQueryManager;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.OneKeyPayViewFactory;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DensityUtil;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.EventReporter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FastPayTab extends TabController implements OnClickListener{

	private View contentView;
	
	private ImageView mClose;
	
	private PayFlowController payActivity;
	
	/**
	 * Verification mode set by prepareData. 0 means no input is needed and pay is enabled at once.
	 * 1 means the field takes a password of up to 20 characters. 2, the default, means the field
	 * takes an SMS code fetched through getSmsCode. fastPay2 sends the typed text as the password
	 * or the SMS argument according to this value.
	 */
	private int passStatus;
	
	private Button payButton;

	private TextView payAmountText;
	
	private TextView goodsNameText;
	
	private LinearLayout tipLayout;
	
	private TextView tipTypeText;
	
	private TextView tipBalanceText;
	
	private LinearLayout tipListLayout;
	
	private ImageView arrowImage;
	
	/**
	 * Value 1 selects balance payment through payActivity; any other value pays with the front
	 * card in bondCards.
	 */
	private int mPayType;
	
	private LinearLayout verifyCodeArea;
	
	private TextView tipPassText;
	
	private TextView getSmsCodeButton;
	
	private CountDownTimer mTimer;
	
	private TextView smsCodeSentText;
	
	private TextView selectOtherText;
	
	private EditText mPass;
	
	private ImageView mPassDel;
	
	/**
	 * Order number reused across pay taps. Empty means doPay must request a new one first, and a
	 * failed request resets it to empty.
	 */
	private String baiduOrderNo;
	
	/**
	 * The card at index 0 is the one displayed, charged and used for SMS requests; choosing
	 * another card in the picker moves it to the front.
	 */
	private LinkedList<BondCard> bondCards;
	
	private User cashdeskUser;

	/**
	 * Passed to finishPay when the panel is closed; showPayError changes it to 1002 and each pay
	 * tap resets it to 1003.
	 */
	private int resultCode = 1003;
    
    public FastPayTab(Activity act, ViewGroup view) {
		super(act, view);
	}
	
	public void setPayActivity(PayFlowController payActivity) {
		this.payActivity = payActivity;
	}
	
	public void setPayType(int v) {
		this.mPayType = v;
	}
	
	/**
	 * Returns false after leaving the tab through exitPayment when no bound cards are available,
	 * and true otherwise, including when c is null, in which case nothing changes. Requires
	 * c.pay.easypay to be non-null. If bind_card_arr is null, an earlier bondCards list is kept.
	 */
	public boolean prepareData(Content c) {
		if (c != null) {
			passStatus = 2;
			if (c.user != null) {
				cashdeskUser = c.user;
				BigDecimal price = new BigDecimal(OrderManager.getOriginalPrice(MyApplication.getInstance().mPricingMessageResponse));
				// compareTo != 1 means the price is at most the limit. For example, a price of 500
				// against a no_password_pay_amount of 1000 gives passStatus 0. A price of 1500
				// falls through to the is_repaired check and otherwise stays 2.
				if (c.user.no_password_pay_status == 1 && price.compareTo(new BigDecimal(c.user.no_password_pay_amount)) != 1) {
					passStatus = 0;
				} else if (c.user.is_repaired == 1) {
					passStatus = 1;
				}
			}
			
			// A null bind_card_arr gives no list. An empty array gives an empty list, which is
			// treated the same as a missing card list.
			List<BondCard> temp = c.pay.easypay.bind_card_arr == null ? null : Arrays.asList(c.pay.easypay.bind_card_arr);
			if (temp != null) {
				bondCards = new LinkedList<BondCard>(temp);
			}
			if (bondCards == null || bondCards.isEmpty()) {
				EventReporter.getInstance(activity).recordEventId(1205);
				exitPayment();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Refreshes the card picker after loading data; initBondCardsView reads contentView, so show
	 * must have built the panel before this is called.
	 */
	public void setData(Content c) {
		if (prepareData(c)) {
			initBondCardsView();
		}
	}
	
	/**
	 * Builds the panel only on the first call and caches it in currentView; later calls reattach
	 * the same view, keeping its state such as the entered code and the selected card.
	 */
	@Override
	public void show() {
		if (currentView == null) {
			contentView = OneKeyPayViewFactory.getView(activity);

			initViews();

			// Fixed 300 dp width, centered in the container, with height following the content.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(300, activity), RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			contentView.setLayoutParams(params);

			currentView = PopupManager.getInstance().createViewBean(contentView, "");
		}
		// The container is emptied first so it holds only this panel.
		container.removeAllViews();
		container.addView(currentView.view);
	}
	
	/**
	 * Looks up every widget and wires listeners. Amounts, goods name and payment tips are filled
	 * only when payActivity is already set, so setPayActivity must come before the first show.
	 */
	private void initViews() {
		
		LogUtil.d("### initViews.");
		
		mClose = (ImageView) contentView.findViewById(Res.id(activity, "btn_close"));
		mClose.setOnClickListener(this);
		
		payButton = (Button) contentView.findViewById(Res.id(activity, "btn_pay"));
		payButton.setOnClickListener(this);
		
		payAmountText = (TextView) contentView.findViewById(Res.id(activity, "pay_amount"));
		goodsNameText = (TextView) contentView.findViewById(Res.id(activity, "goods_name"));
		tipLayout = (LinearLayout) contentView.findViewById(Res.id(activity, "tip_layout"));
		tipTypeText = (TextView) contentView.findViewById(Res.id(activity, "tip_type"));
		tipBalanceText = (TextView) contentView.findViewById(Res.id(activity, "tip_balance"));
		arrowImage = (ImageView) contentView.findViewById(Res.id(activity, "arrow"));
		verifyCodeArea = (LinearLayout) contentView.findViewById(Res.id(activity, "message_vcode_area"));
		tipPassText = (TextView) contentView.findViewById(Res.id(activity, "tip_pass"));
		getSmsCodeButton = (TextView) contentView.findViewById(Res.id(activity, "get_sms_code"));
		smsCodeSentText = (TextView) contentView.findViewById(Res.id(activity, "sms_code_sent"));
		getSmsCodeButton.setOnClickListener(this);
		
		mPass = (EditText) contentView.findViewById(Res.id(activity, "sms_code"));
		// The clear button appears only in password mode while the field has focus and holds
		// non-blank text; in the other modes it stays hidden.
		mPass.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (passStatus == 1) {
					if (hasFocus) {
						if (mPass.getText().toString().trim().length() > 0) {
							mPassDel.setVisibility(View.VISIBLE);
						} else {
							mPassDel.setVisibility(View.GONE);
						}
					} else {
						mPassDel.setVisibility(View.GONE);
					}
				} else {
					mPassDel.setVisibility(View.GONE);
				}
			}
		});
		mPassDel = (ImageView) contentView.findViewById(Res.id(activity, "pass_del"));
		mPassDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                mPass.setText("");
                mPass.requestFocus();
			}
		});
		// Keeps the clear button in step with the text while typing, again only in password mode.
		mPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (passStatus == 1) {
					if (mPass.getText().toString().trim().length() > 0) {
						mPassDel.setVisibility(View.VISIBLE);
					} else {
						mPassDel.setVisibility(View.GONE);
					}
				}
			}
		});
		
		selectOtherText = (TextView) contentView.findViewById(Res.id(activity, "select_other"));
		selectOtherText.setOnClickListener(this);
		
		if (payActivity == null) {
			
			return;
		}
		
		BigDecimal originPrice = new BigDecimal(OrderManager.getOriginalPrice(MyApplication.getInstance().mPricingMessageResponse));
		
		// The original price is scaled by 0.01 for display, e.g. 1250 becomes 12.50.
		payAmountText.setText(originPrice.multiply(BigDecimal.valueOf(0.01)).toString());
		goodsNameText.setText(MyApplication.getInstance().mPricingMessageResponse.getChargePointName());
		
		adjustForOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		
		initPayTypeTips();
	}
	
	/**
	 * Landscape uses 4 dp vertical padding instead of 15 dp and scrolls the content to its bottom.
	 */
	public void adjustForOrientation(boolean isPortrait) {
		contentView.findViewById(Res.id(activity, "order_layout")).setPadding(
				DensityUtil.dip2px(10, activity), 
				DensityUtil.dip2px(isPortrait ? 15 : 4, activity), 
				DensityUtil.dip2px(10, activity), 
				DensityUtil.dip2px(isPortrait ? 15 : 4, activity));
		
		if (!isPortrait) {
			scrollToBottom(contentView.findViewById(Res.id(activity, "scrollView1")), contentView.findViewById(Res.id(activity, "inner_view")));
		}
	}
	
	/**
	 * Defers the scroll to a later message on the calling thread's looper so it reads measured
	 * heights rather than those at call time. The Handler binds to the calling thread, so this
	 * must run on a thread with a looper. Example: inner height 900 and scroll height 600 give
	 * scrollTo(0, 300); a zero or negative offset leaves the position unchanged.
	 */
	public static void scrollToBottom(final View scroll, final View inner) {   
        Handler mHandler = new Handler();   
        mHandler.post(new Runnable() {   
            public void run() {                           
                if(scroll == null || inner == null){   
                    return;   
                }                   
                int offset = inner.getMeasuredHeight() - scroll.getMeasuredHeight();    
                if (offset > 0) {   
                    scroll.scrollTo(0, offset);   
                }   
            }   
        });   
	}

	/**
	 * Balance mode shows the balance and the full original price, stores that price as
	 * mFinalPrice, and hides the card arrow and the verification field. Card mode shows the front
	 * card and sets up the verification field through initPassLayout.
	 */
	private void initPayTypeTips() {

		LogUtil.d("### initPayTypeTips.");
		if (mPayType == 1) {
            MyApplication.getInstance().mFinalPrice = OrderManager.getOriginalPrice(MyApplication.getInstance().mPricingMessageResponse);
            LogUtil.d("initPayTypeTips. v balance = " + MyApplication.getInstance().mBalance);
            tipTypeText.setText(activity.getString(Res.string(activity, "aipay_v_balance"),
					payActivity.calcYingyongdouText(MyApplication.getInstance().mBalance)));
            tipBalanceText.setTextColor(Color.rgb(234, 139, 70));
            tipBalanceText.setText(activity.getString(Res.string(activity, "aipay_price"),
                    payActivity.calcYingyongdouText(MyApplication.getInstance().mFinalPrice)));
            arrowImage.setVisibility(View.GONE);
            verifyCodeArea.setVisibility(View.GONE);
        } else {
			tipBalanceText.setText("");
			// Requires a non-empty bondCards list. Only the last four characters of account_no are
			// shown, e.g. "6222001234" becomes "****1234"; a number shorter than four characters
			// is appended whole.
			BondCard card = bondCards.get(0);
			int length = card.account_no.length();
			String cardNo = "****" + (length > 3 ? card.account_no.substring(length - 4) : card.account_no);
			String cardType = card.card_type == 1 ? 
					activity.getString(Res.string(activity, "ebpay_pay_mode_credit")) 
					: activity.getString(Res.string(activity, "ebpay_pay_mode_debit"));
			tipTypeText.setText(card.bank_name + " " 
					+ cardType + " " 
					+ cardNo);
			
			// With more than one card, tapping the tip row opens the card picker built by
			// initBondCardsView.
			if (bondCards.size() > 1) {
				arrowImage.setVisibility(View.VISIBLE);
				tipLayout.setOnClickListener(this);
				initBondCardsView();
			}
			
			initPassLayout();
		}
	}
	
	/**
	 * Sets up the single input field for the current passStatus and gates the pay button. In modes
	 * 1 and 2 the field is cleared and paying is disabled until it holds text; in mode 0 paying is
	 * enabled at once.
	 */
	@SuppressLint("InlinedApi")
	private void initPassLayout() {
		
		LogUtil.d("### initPassLayout. pass status = " + passStatus);
		if (passStatus == 0) {
			verifyCodeArea.setVisibility(View.GONE);
		} else if (passStatus == 1) {
			tipPassText.setText(activity.getString(Res.string(activity, "ebpay_pay_pass")));
			mPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mPass.setHint(Res.string(activity, "aipay_pay_pass_hint"));
			mPass.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			mPass.setText("");
			mPassDel.setVisibility(View.GONE);
			getSmsCodeButton.setVisibility(View.GONE);
			verifyCodeArea.setVisibility(View.VISIBLE);
		} else {
			mPass.setText("");
			mPassDel.setVisibility(View.GONE);
			tipPassText.setText(activity.getString(Res.string(activity, "aipay_valid_code")));
			getSmsCodeButton.setVisibility(View.VISIBLE);
			verifyCodeArea.setVisibility(View.VISIBLE);
		}
		
		// Any non-empty text, spaces included, enables paying; doPay repeats the emptiness check
		// before submitting.
		mPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					payButton.setEnabled(true);
				} else {
					payButton.setEnabled(false);
				}
			}
		});
		
		// Sets the starting state; the watcher above then tracks later edits.
		payButton.setEnabled(passStatus == 0);
	}

	/**
	 * Requests an SMS code for the front card with the user's name and certificate code, both
	 * empty when no cashier user is loaded, and locks the button behind a 60 second countdown. The
	 * Handler is created on the calling thread, so its replies run there.
	 */
	@SuppressLint("HandlerLeak")
	private void getSmsCode() {
		
		LogUtil.d("### getSmsCode.");
		smsCodeSentText.setVisibility(View.GONE);
		getSmsCodeButton.setClickable(false);
		final BondCard card = bondCards.get(0);
		new GetSmsCodeReq(activity).get(card.mobile, card.account_no, 
				String.valueOf(card.card_type), true, 
				cashdeskUser != null ? cashdeskUser.true_name : "",
				cashdeskUser != null ? cashdeskUser.certificate_code : "",
				new Handler(){
					
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 3) {
							String tmpMobile = null;
							// Masks the phone number to its first three and last four digits, e.g.
							// "12345678901" becomes "123***8901". A number of six characters or
							// fewer leaves tmpMobile null for the format call.
							if (card.mobile != null && card.mobile.length() > 6) {
								tmpMobile = card.mobile.substring(0, 3)
										+ "***"
										+ card.mobile.substring(card.mobile.length() - 4, card.mobile.length());
							}
							smsCodeSentText.setText(activity.getString(Res.string(activity, "aipay_valid_code_sent"),
									tmpMobile));
							smsCodeSentText.setVisibility(View.VISIBLE);
							mPass.requestFocus();
						} else {
							// Any reply other than 3 is a failure: the countdown stops early and
							// the button becomes usable again, showing the reply text or a default
							// message.
							if (mTimer != null) {
    							mTimer.cancel();
    						}
							smsCodeSentText.setText(msg.obj == null ? activity.getString(Res.string(activity, "ebpay_send_fail"))
							        : ((String) msg.obj));
							smsCodeSentText.setVisibility(View.VISIBLE);
							getSmsCodeButton.setText(activity.getString(Res.string(activity, "ebpay_get_sms_code")));
							getSmsCodeButton.setClickable(true);
						}
					}
				}, baiduOrderNo, PayUtil.getInstance().getSpNo(), String.valueOf(MyApplication.getInstance().mFinalPrice));
		
		// Ticks each second, showing the seconds left, and restores the button text and
		// clickability when it finishes.
		mTimer = new CountDownTimer(60000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				getSmsCodeButton.setText(activity.getString(Res.string(activity, "ebpay_resend"),
						millisUntilFinished / 1000));
			}
			
			@Override
			public void onFinish() {
				getSmsCodeButton.setText(activity.getString(Res.string(activity, "ebpay_get_sms_code")));
				getSmsCodeButton.setClickable(true);
			}
		}.start();
	}
	
	/**
	 * Routes taps from every clickable part of the panel by view id; btn_select_other only
	 * receives taps after showPayError wires it.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == Res.id(activity, "select_other") 
				|| id == Res.id(activity, "btn_select_other")) {
			// The SMS countdown is stopped before leaving so it does not go on updating the
			// button.
			if (mTimer != null) {
				mTimer.cancel();
			}
			EventReporter.getInstance(activity).recordEventId(1205);
			exitPayment();
		} else if (id == Res.id(activity, "btn_pay")) {
            resultCode = 1003;
            if (mPayType == 1) {
                payActivity.balancePayWithHandler(new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        // 0xff shows the error panel with the message. 0xfe with no message opens
                        // the no-network prompt, and otherwise the error panel. Other codes are
                        // ignored here.
                        if (msg.what == 0xff) {
                            showPayError((String) msg.obj);
                        } else if (msg.what == 0xfe) {
                            if (msg.obj == null || TextUtils.isEmpty((String) msg.obj)) {
                                showNoNetworkDialog();
                            } else {
                                showPayError((String) msg.obj);
                            }
                        }
                    }
                });
            } else {
				doPay();
			}
			
		} else if (id == Res.id(activity, "tip_layout")) {
			// tipListLayout is set by initBondCardsView, which runs from setData or from
			// initPayTypeTips when there are several cards.
			tipListLayout.setVisibility(View.VISIBLE);
		} else if (id == Res.id(activity, "get_sms_code")) {
			getSmsCode();
		} else if (id == Res.id(activity, "btn_close")) {
			if (mTimer != null) {
				mTimer.cancel();
			}
			// Reports resultCode: 1002 after an error panel, 1003 otherwise.
			payActivity.finishPay(resultCode);
		}
	}


	/**
	 * Rebuilds the card picker from scratch: one row per card, tagged with its index, with a
	 * divider before every row except the first.
	 */
	private void initBondCardsView() {
		
		LogUtil.d("### initBondCardsView.");
		tipListLayout = (LinearLayout) contentView.findViewById(Res.id(activity, "tip_list_layout"));
		tipListLayout.removeAllViews();
		
		if (bondCards != null) {

			int i = 0;
			LayoutInflater inflater = LayoutInflater.from(activity);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					activity.getResources().getDimensionPixelSize(Res.dimen(activity, "ebpay_white_line_height")));
			LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(2, activity));
			for (BondCard card : bondCards) {
				View v = inflater.inflate(Res.layout(activity, "aipay_one_key_tip_layout"), null);
				v.setTag(i);
				v.setBackgroundDrawable(null);
				
				int length = card.account_no.length();
				String cardNo = "****" + (length > 3 ? card.account_no.substring(length - 4) : card.account_no);
				String cardType = card.card_type == 1 ? 
						activity.getString(Res.string(activity, "ebpay_pay_mode_credit")) 
						: activity.getString(Res.string(activity, "ebpay_pay_mode_debit"));
				((TextView) v.findViewById(Res.id(activity, "tip_type"))).setText(card.bank_name + " " 
						+ cardType + " " 
						+ cardNo);
				// Only the first row, the selected card, shows the collapse arrow.
				if (i == 0) {
					((ImageView) v.findViewById(Res.id(activity, "arrow"))).setImageResource(Res.drawable(activity, "aipay_arrow_collapse_order"));
					v.findViewById(Res.id(activity, "arrow")).setVisibility(View.VISIBLE);
				} else {
					v.findViewById(Res.id(activity, "arrow")).setVisibility(View.GONE);
					View line = new View(activity);
					line.setBackgroundResource(Res.color(activity, "ebpay_gray"));
					// Margins are set on the shared params2 object, so each divider is 2 dp high
					// with 5 dp side insets.
					params2.leftMargin = DensityUtil.dip2px(5, activity);
					params2.rightMargin = params2.leftMargin;
					tipListLayout.addView(line, params2);
				}
				v.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping row 2 of [A, B, C] gives [C, A, B], then the tips and the list
						// are rebuilt; tapping row 0 only closes the picker.
						int index = (Integer) v.getTag();
						if (index > 0 && index < bondCards.size()) {
							BondCard card = bondCards.get(index);
							bondCards.remove(index);
							bondCards.add(0, card);
							
							initPayTypeTips();
							initBondCardsView();
						}
						tipListLayout.setVisibility(View.GONE);
					}
				});
				tipListLayout.addView(v, params);
				i++;
			}
		}     
		
	}
	
	private LoadingDialog loadingDialog;
	
    /**
     * Rejects an empty entry unless passStatus is 0, then shows a non-cancelable loading dialog
     * that the result paths below dismiss. With a cached order number it goes straight to
     * fastPay2. Otherwise it requests an order first, passing 18 when card_type is 1 and 17 for
     * any other type.
     */
    private void doPay() {
        
        final String pass = mPass.getText().toString();
        if (passStatus != 0 && TextUtils.isEmpty(pass)) {
            Toast.makeText(activity,
            		activity.getString(passStatus == 1 ? Res.string(activity, "ebpay_pay_pass_null") 
            				: Res.string(activity, "ebpay_sms_code_null")),
                    Toast.LENGTH_SHORT).show();
            mPass.requestFocus();
            return;
        }
        
        // loadingDialog is a field so the order callback, the polling timer and queryHandler can
        // dismiss it later.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(activity.getString(Res.string(activity, "ebpay_paying")));
        try {
            loadingDialog.show();
        } catch (Exception e) {
        }
		
        if (!TextUtils.isEmpty(baiduOrderNo)) {
			fastPay2(pass);
		} else {
			BondCard card = bondCards.get(0);
			OrderManager.requestBaiduOrder(false, activity, null, MyApplication.getInstance().mPricingMessageResponse, card.card_type == 1 ? 18 : 17, 0,
					new OrderResultListener() {
						
						@Override
						public void onResult(boolean isSucc, String errorMsg) {
							if (isSucc) {
								// On success the listener's second argument carries the new order
								// number, which is cached for later taps.
								baiduOrderNo = errorMsg;
								fastPay2(pass);
							} else {
								// Clearing the number makes the next tap request a fresh order.
								baiduOrderNo = "";
								if (loadingDialog != null && loadingDialog.isShowing()) {
			                        try {
			                            loadingDialog.dismiss();
			                        } catch (Throwable e) {
			                        }
			                    }
								Toast.makeText(activity, TextUtils.isEmpty(errorMsg) ? 
    									activity.getString(Res.string(activity, "aipay_pay_fail")) : errorMsg,
    									Toast.LENGTH_LONG).show();
							}
						}
					});
		}
        
    }
    
    /**
     * Polling timer started by fastPay2; queryHandler cancels it once a result check succeeds,
     * which also skips the timeout toast.
     */
    private CountDownTimer queryTimer = null;
	/**
	 * Receives the result checks sent while polling. what 3 dismisses the dialog and ends the flow
	 * with onPaySuccess; any other reply is left for the next tick or the timeout.
	 */
	@SuppressLint("HandlerLeak")
	private Handler queryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				LogUtil.d("mQueryHandler. handleMessage. ok");
				if (queryTimer != null) {
					queryTimer.cancel();
				}
				LogUtil.d("mQueryHandler. handleMessage. query. ok");
				if (loadingDialog != null && loadingDialog.isShowing()) {
					try {
						loadingDialog.dismiss();
					} catch(Throwable e) {
					}
				}
				payActivity.onPaySuccess();
			} else {
				if (msg.arg1 == 40969 && msg.arg2 == 9999) {
					LogUtil.d("mQueryHandler. handleMessage. 9999");
				}
			}
		}
	};
    
    /**
     * Finds the pay type for the front card, stores the computed price as mFinalPrice and submits
     * the payment. The password or SMS code is sent only in the slot matching passStatus, and
     * passStatus 0 sends neither. The reply handler checks in order: accepted, exit code, network
     * errors, mode-dependent exits, then a generic failure.
     */
    @SuppressLint("HandlerLeak")
    private void fastPay2(final String pass) {
    	
		final BondCard card = bondCards.get(0);
		List<PaytypeSchema> plist = MyApplication.getInstance().mPricingMessageResponse.getPaytypeList();
    	PaytypeSchema vSchema = null;
    	int type = card.card_type == 1 ? 18 : 17;
		// If several schemas match, the last one wins; no match returns to the pay-type tab
		// through exitPayment.
		for (PaytypeSchema schema : plist) {
    		if (schema.PayAccount == type) {
    			vSchema = schema;
    		}
    	}
    	if (vSchema == null) {
    		Toast.makeText(activity, Res.string(activity, "aipay_error_exit"), Toast.LENGTH_SHORT).show();
    		
    		if (mTimer != null) {
    			mTimer.cancel();
    		}
    		EventReporter.getInstance(activity).recordEventId(1205);
    		exitPayment();
    		return;
    	}
		
		MyApplication.getInstance().mFinalPrice = OrderManager.computePayPrice(vSchema, MyApplication.getInstance().mPricingMessageResponse);
		
		LogUtil.d("doFastPay. final price = " + MyApplication.getInstance().mFinalPrice);
		
		new DoPayReq(activity).fastPay(String.valueOf(MyApplication.getInstance().mFinalPrice), 
				baiduOrderNo, card.account_no, String.valueOf(card.card_type), 
				passStatus == 0, card.mobile, passStatus ==2 ? pass : "", 
				card.true_name, passStatus == 1 ? pass : "", new Handler(){
					
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 3) {
							Bundle bundle = msg.getData();
							Serializable d = bundle != null ? bundle.getSerializable("extra_pay_result") : null;
							
							LogUtil.d("bbbb. handleMessage. fast pay. data = " + d);
	    					
							if (d != null && d instanceof FastPayResponse) {
							    
								LogUtil.d("bbbb. handleMessage. obj not null");
							    final FastPayResponse result = (FastPayResponse) d;
							    if (result.content != null && !TextUtils.isEmpty(result.content.order_no)) {
							        LogUtil.d("bbbb. handleMessage. to check");
    							    // Ticks about every 5 seconds over 20 seconds, each tick
    							    // sending one result check to queryHandler; the first tick
    							    // fires as soon as the timer starts.
    							    queryTimer = new CountDownTimer(20000, 5000) {
    							        
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            LogUtil.d("bbbb. handleMessage. check");
                                            new GetSmsCodeReq(activity).
                                            checkPayReslut(40969, result.content.order_no, result.content.bank_no, queryHandler);
                                        }
                                        
                                        @Override
                                        public void onFinish() {
                                            LogUtil.d("bbbb. handleMessage. finish");
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                try {
                                                    loadingDialog.dismiss();
                                                } catch(Throwable e) {
                                                }
                                            }
                                            Toast.makeText(activity,
                                                    activity.getString(Res.string(activity, "ebpay_pay_fail_help"),
                                                    activity.getString(Res.string(activity, "aipay_time_out"))),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    };
                                    queryTimer.start();
                                    // Returning here keeps the loading dialog open while polling.
                                    return;
                                }
	    					}
							
							// A success reply without a FastPayResponse that holds an order number
							// counts as a failure.
							if (loadingDialog != null && loadingDialog.isShowing()) {
		                        try {
		                            loadingDialog.dismiss();
		                        } catch(Throwable e) {
		                        }
		                    }
							Toast.makeText(activity, Res.string(activity, "aipay_pay_fail"), Toast.LENGTH_SHORT).show();
						} else if (msg.what == -57349) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
		                        try {
		                            loadingDialog.dismiss();
		                        } catch(Throwable e) {
		                        }
		                    }
							Toast.makeText(activity, Res.string(activity, "aipay_error_exit"), Toast.LENGTH_SHORT).show();
							
							if (mTimer != null) {
		    					mTimer.cancel();
		    				}
		    				EventReporter.getInstance(activity).recordEventId(1205);
		                    exitPayment();
						} else if (msg.what == -57345 || msg.arg2 == -8) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
		                        try {
		                            loadingDialog.dismiss();
		                        } catch(Throwable e) {
		                        }
		                    }
		                    showNoNetworkDialog();
						} else if ((msg.what == -57350 && passStatus != 1)
			    				|| (msg.what == -57351 && passStatus != 2)) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
		                        try {
		                            loadingDialog.dismiss();
		                        } catch(Throwable e) {
		                        }
		                    }
							Toast.makeText(activity, Res.string(activity, "aipay_error_exit"), Toast.LENGTH_SHORT).show();
							
							if (mTimer != null) {
		    					mTimer.cancel();
		    				}
		    				EventReporter.getInstance(activity).recordEventId(1205);
		                    exitPayment();
	    				} else {
	    					if (loadingDialog != null && loadingDialog.isShowing()) {
		                        try {
		                            loadingDialog.dismiss();
		                        } catch(Throwable e) {
		                        }
		                    }
	    					Toast.makeText(activity,
	    							msg.arg2 >= -1 && msg.obj != null ? (String) msg.obj
	    							: activity.getString(Res.string(activity, "aipay_pay_fail")),
	    							Toast.LENGTH_LONG).show();
							
						}
					}
				});
	}
    

    // show the no network available dialog
    private void showNoNetworkDialog() {
        // Cancel only closes the prompt. The settings button closes it and opens the system
        // settings screen, logging the error if that screen cannot be started.
        final PromptDialog notNet = new PromptDialog(activity);
        notNet.setMessage(Res.string(activity, "ebpay_no_network"));
        notNet.setNegativeBtn(Res.string(activity, "ebpay_cancel"), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notNet != null && notNet.isShowing()) {
                    try {
                        notNet.dismiss();
                    } catch(Throwable e) {
                    }
                }
            }
            
        });
        notNet.setPositiveBtn(Res.string(activity, "ebpay_setting"), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notNet != null && notNet.isShowing()) {
                    try {
                        notNet.dismiss();
                    } catch(Throwable e) {
                    }
                }
                try {
                    activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                } catch(Exception e) {
                    LogUtil.e("", "onPrepareDialog. DIALOG_NO_NETWORK. onClick", e);
                }
            }
            
        });
        try {
            notNet.show();
        } catch(Exception e) {
        }
    }
    
	/**
	 * Replaces the form with an error view showing msg and records 1002 as the close result. The
	 * select-other button it wires leads to exitPayment through onClick.
	 */
	private void showPayError(String msg) {
		resultCode = 1002;
		TextView title = (TextView) contentView.findViewById(Res.id(activity, "textView1"));
		title.setText(activity.getString(Res.string(activity, "ebpay_pay_fail")));
		contentView.findViewById(Res.id(activity, "scrollView1")).setVisibility(View.GONE);
		contentView.findViewById(Res.id(activity, "textView1")).setVisibility(View.VISIBLE);
		contentView.findViewById(Res.id(activity, "logo_img")).setVisibility(View.GONE);
		((TextView) contentView.findViewById(Res.id(activity, "error_text"))).setText(msg);
		contentView.findViewById(Res.id(activity, "error_layout")).setVisibility(View.VISIBLE);
		
		contentView.findViewById(Res.id(activity, "btn_select_other")).setOnClickListener(this);
	}
	
	/**
	 * Copies the last transaction id to PayResultQueryManager, only when one exists, then returns
	 * to the pay-type tab; every fallback to that tab in this class goes through here.
	 */
	private void exitPayment() {
		if (!TextUtils.isEmpty(OrderManager.lastPayTransId)) {
			PayResultQueryManager.sLastPayTransId = OrderManager.lastPayTransId;
		}
		payActivity.showPayTab();
	}
}
