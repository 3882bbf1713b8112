/*
 * Runs a payment screen that pays with one of the user's already bound cards. onCreate checks the
 * pay content through a BondCardAgent, then sets up data, views and listeners in that order, and
 * checkNext chooses the verification area and gates the pay button. The agent runs the SMS and pay
 * requests and reports back through MessageHandler, which resets the SMS button, shows a toast or
 * opens error dialogs 3 and 10; onPrepareDialog fills those dialogs and wires their retry actions.
 * The card-list overlay's visibility and the SMS countdown are saved in the instance bundle and
 * restored on recreation.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pay.agent.BondCardAgent;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PreferencesManager;
import com.baidu.android.pay.view.BondCardListView;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.RemoteImageView;
import com.baidu.android.pay.view.SafeEditText;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 实现快捷支付页面
 */
@SuppressLint("HandlerLeak")
public class BondCardPayActivity extends AbstractPayActivity implements
		OnItemClickListener {

	/**
	 * 已绑卡列表ListView的状态id
	 */
	private static final String SAVED_BOND_CARD_LIST_VIEW_STATE = "saved_bond_card_list_view_state";

	/**
	 * 发送短信验证码计时器状态
	 */
	private static final String SAVED_SMS_COUNT_TIMER = "saved_sms_count_timer";

	/**
	 * Countdown length and tick interval in milliseconds: 60 ticks of one second before the SMS
	 * button is enabled again.
	 */
	private static final int TIME_COUNT = 60 * 1000;
	private static final int TIME_DELTA = 1000;

	private TextView mAddCard;

	private TextView mFirstCardView;

	private RemoteImageView mFirstCardImg;

	private EditText mSmsCodeView;

	private SafeEditText mPayPassView;

	private ViewGroup mFirstCardArea;

	private BondCardListView mBondCardListView;

	private View mPwdArea;

	private View mSmsArea;

	private TextView mGetSmsCodeView;

	/**
	 * Static, so it is shared by every instance of the activity; initData resets it to false
	 * before reading the saved bundle, so stale state from an earlier instance does not carry
	 * over.
	 */
	private static boolean mBondCardListViewState = false;

	private SendSmsTimer mSendSmsTimer;

	/**
	 * Milliseconds left on a countdown restored from the saved bundle; initView resumes the timer
	 * only when this is above zero.
	 */
	private long mCurrentCountTimer = 0;

	private BondCardAgent mAgent;

	/**
	 * True when the user's no_password_pay_status is 1; checkNext then hides both the password and
	 * SMS areas.
	 */
	private boolean mNoPasswordStatus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The agent must exist before initData, because initData and changeBondCard read its card
		// list and current position.
		mAgent = new BondCardAgent(this, getCallingPid(), new MessageHandler());
		// Guards every later read of mPayContent fields; on invalid data the activity closes
		// before any view is built.
		if (!mAgent.isDataValid(mPayContent)) { // 判断数据合法性
			finish();
			return;
		}

		initData(savedInstanceState); // 数据初始化
		initView(); // UI初始化
		initEvent(); // 事件初始化

		// Runs last because it needs the views from initView and mNoPasswordStatus from initData.
		checkNext();
	}

	private void initData(Bundle savedInstanceState) {
		mAgent.setBondCards(Arrays.asList(mPayContent.pay.easypay.bind_card_arr));

		mBondCardListViewState = false;
		if (savedInstanceState != null) {
			mBondCardListViewState = savedInstanceState.getBoolean(SAVED_BOND_CARD_LIST_VIEW_STATE);
			mCurrentCountTimer = savedInstanceState.getLong(SAVED_SMS_COUNT_TIMER);
		}

		// May run before initView: the list is attached to the window's decor view, so it does not
		// need the content layout.
		if (mBondCardListViewState) {
			showBondCardListView();
		}

		mNoPasswordStatus = mPayContent.user.no_password_pay_status == 1;
	}

	private void initView() {
		addContentView(Res.layout(this, "ebpay_layout_bond_card_pay"));

		mAddCard = (TextView) findViewById(Res.id(this, "add_card"));
		mGetSmsCodeView = (TextView) findViewById(Res.id(this, "get_sms_code"));
		mSmsCodeView = (EditText) findViewById(Res.id(this, "sms_code"));

		mPayPassView = (SafeEditText) findViewById(Res.id(this, "pay_pass"));

		mPwdArea = findViewById(Res.id(this, "v_pwd_area"));
		mSmsArea = findViewById(Res.id(this, "message_vcode_area"));

		mFirstCardArea = (ViewGroup) findViewById(Res.id(this, "fist_card_layout"));
		mFirstCardView = (TextView) findViewById(Res.id(this, "tv_first_card"));
		mFirstCardImg = (RemoteImageView) findViewById(Res.id(this, "first_card_img"));

		// A countdown that was still running before recreation resumes with its remaining time,
		// keeping the button disabled until it ends.
		if (mCurrentCountTimer > 0) {
			mSmsCodeView.requestFocus();
			mGetSmsCodeView.setEnabled(false);
			mSendSmsTimer = new SendSmsTimer(mCurrentCountTimer);
			mSendSmsTimer.start();
		}

		changeBondCard();
	}

	private void initEvent() {
		// 获取短信验证码
		mGetSmsCodeView.setOnClickListener(new OnClickListener() {
			public void onClick(View v2) {
				getSmsCode();
			}
		});

		// 添加新卡
		mAddCard.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bondNewCard();
			}
		});

		// 显示用户绑卡列表
		mFirstCardArea.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showBondCardListView();
				GlobalUtil.hideKeyboard(BondCardPayActivity.this);
			}
		});

		mPayPassView.addTextChangedListener(mTextWatcher);
		mSmsCodeView.addTextChangedListener(mTextWatcher);
	}

	private void changeBondCard() {
		BondCard bondCard = mAgent.getCurrBondCard();
		// card_type 1 is labelled credit; any other value is labelled debit.
		String cardType = bondCard.card_type == 1 ? Res.getString(this, "ebpay_pay_mode_credit")
				: Res.getString(this, "ebpay_pay_mode_debit");
		// Shows only the last four digits, e.g. a 16-character account_no gives substring(12).
		// account_no must have at least four characters, or substring throws.
		mFirstCardView.setText(bondCard.bank_name + "\t" + cardType + "\t****"
				+ bondCard.account_no.substring(bondCard.account_no.length() - 4));

		mFirstCardImg.setImageURL(bondCard.bank_url);
	}

	/**
	 * Called at start-up and after every edit in either field. The pay button is enabled when
	 * password-free pay is on, or when the visible field (password if isRepaired, otherwise SMS
	 * code) is non-empty.
	 */
	private void checkNext() {
		if (mNoPasswordStatus) {
			// 开通了免密支付，不需要输入支付密码
			mPwdArea.setVisibility(View.GONE);
			mSmsArea.setVisibility(View.GONE);

			setPayBtnEnabled(true);
		} else {
			if (PreferencesManager.getPreferencesManager(this).isRepaired()) {
				// 进入支付密码校验
				mPwdArea.setVisibility(View.VISIBLE);
				mSmsArea.setVisibility(View.GONE);
				if (mPayPassView.getText().length() > 0) {
					setPayBtnEnabled(true);
				} else {
					setPayBtnEnabled(false);
				}
			} else {
				// 进入短信验证码校验
				mPwdArea.setVisibility(View.GONE);
				mSmsArea.setVisibility(View.VISIBLE);
				if (mSmsCodeView.getText().length() > 0) {
					setPayBtnEnabled(true);
				} else {
					setPayBtnEnabled(false);
				}
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The last adapter row is the add-card entry. With 4 rows, positions 0 to 2 select a card
		// and update the shown card, and position 3 opens the add-card flow. The list is hidden in
		// both cases.
		if (position < parent.getAdapter().getCount() - 1) {
			// 选择卡（非添加新卡）
			mAgent.mCurrPosition = position;
			mBondCardListView.setSelectedPosition(position);
			changeBondCard();
		} else if (position == parent.getAdapter().getCount() - 1) {
			// 添加卡
			bondNewCard();
		}
		mBondCardListView.setVisibility(View.GONE);
	}

	private void bondNewCard() {
		StatService.onEvent(this, "addNewCard", Res.getString(this, "ebpay_add_card"));
		// Forwards this activity's own extras unchanged to the add-card screen.
		Bundle bundle = getIntent().getExtras();
		startActivityWithExtras(bundle, BindFastFirstAcitvity.class);
	}

	private void showBondCardListView() {
		ViewGroup vGroup = (ViewGroup) getWindow().getDecorView();
		// The id lookup means the list is created and attached only once; later calls just make
		// the existing view visible again.
		if (vGroup.findViewById(Res.id(this, "ebpay_bond_card_list_id")) == null) {
			mBondCardListView = new BondCardListView(this);
			mBondCardListView.setOnItemClickListener(this);
			mBondCardListView.setSelectedPosition(mAgent.mCurrPosition);
			mBondCardListView.setId(Res.id(this, "ebpay_bond_card_list_id"));
			// the list view shows the cashdesk's card type: the fields it reads are copied over
			List<CashdeskResponse.BondCard> cards = new ArrayList<CashdeskResponse.BondCard>();
			for (BondCard card : mAgent.mBondCards) {
				CashdeskResponse.BondCard item = new CashdeskResponse.BondCard();
				item.bank_name = card.bank_name;
				item.account_no = card.account_no;
				item.card_type = card.card_type;
				item.bank_url = card.bank_url;
				cards.add(item);
			}
			mBondCardListView.setCardList(cards);
			vGroup.addView(mBondCardListView);
		}
		if (mBondCardListView.getVisibility() == View.GONE) {
			mBondCardListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// When the card list is open, Back closes it instead of leaving the screen.
		if (mBondCardListView != null && mBondCardListView.getVisibility() == View.VISIBLE) {
			mBondCardListView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each value is saved only if its object was created; otherwise initData reads the
		// defaults false and 0.
		if (mBondCardListView != null) {
			outState.putBoolean(SAVED_BOND_CARD_LIST_VIEW_STATE,
					mBondCardListView.getVisibility() == View.VISIBLE ? true : false);
		}
		if (mSendSmsTimer != null) {
			outState.putLong(SAVED_SMS_COUNT_TIMER, mSendSmsTimer.getMillisLeft());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		
		case 3: // 支付失败
			// The retry button dismisses this dialog and calls doPay again, which shows dialog 1
			// and repeats the same agent request.
			final PromptDialog errorDialog = (PromptDialog) dialog;
			errorDialog.setMessage(mDialogMsg);
			errorDialog.setNegativeBtn(Res.string(this, "ebpay_cancel"), new OnClickListener() {
				public void onClick(View v) {
					GlobalUtil.safeDismissDialog(BondCardPayActivity.this, 3);
				}
			});
			errorDialog.setPositiveBtn(Res.string(this, "ebpay_retry"), new OnClickListener() {
				public void onClick(View v) {
					GlobalUtil.safeDismissDialog(BondCardPayActivity.this, 3);
					doPay();
				}
			});
			break;

		case 10: // 获取短信验证码失败
			final PromptDialog smsFailDialog = (PromptDialog) dialog;
			smsFailDialog.setMessage(mDialogMsg);
			smsFailDialog.setPositiveBtn(Res.string(this, "ebpay_reget_code"),
					new OnClickListener() {
						public void onClick(View v) {
							// Both buttons cancel any running countdown and restore the get-code
							// button. This one also clears the typed code so a fresh one can be
							// entered.
							mSmsCodeView.setText("");
							if (mSendSmsTimer != null) {
								mSendSmsTimer.cancel();
							}
							mGetSmsCodeView.setEnabled(true);
							mGetSmsCodeView.setText(Res.string(BondCardPayActivity.this,
									"ebpay_get_sms_code"));
							GlobalUtil.safeDismissDialog(BondCardPayActivity.this,
									10);
						}
					});
			smsFailDialog.setNegativeBtn(Res.string(this, "ebpay_cancel"), new OnClickListener() {
				public void onClick(View v) {
					if (mSendSmsTimer != null) {
						mSendSmsTimer.cancel();
					}
					mGetSmsCodeView.setEnabled(true);
					mGetSmsCodeView.setText(Res.string(BondCardPayActivity.this, "ebpay_get_sms_code"));
					GlobalUtil.safeDismissDialog(BondCardPayActivity.this, 10);
				}
			});
			break;

		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Re-evaluates the pay button after each change in either the password or the SMS field.
		public void afterTextChanged(Editable s) {
			checkNext();
		}
	};

	@Override
	protected boolean isFormValid() {
		// Always passes; the pay button's enabled state from checkNext is what gates payment.
		return true;
	}

	@Override
	protected void doPay() {
		GlobalUtil.safeShowDialog(this, 1);

		// Passes the password-free flag and the current SMS code text; the agent's handler reports
		// the outcome.
		mAgent.doPay(mNoPasswordStatus, mSmsCodeView.getText().toString());
	}

	/**
	 * Disables the button before the request and starts a full 60-second countdown; onFinish, or
	 * the handler's what 64 message, enables it again.
	 */
	public void getSmsCode() {
		mSmsCodeView.requestFocus();
		mGetSmsCodeView.setEnabled(false);

		mAgent.getSmsCode(this);

		mSendSmsTimer = new SendSmsTimer(TIME_COUNT);
		mSendSmsTimer.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.logd("onActivityResult requestCode=" + requestCode + "#"
					+ "resultCode=" + resultCode);
		// A result with request code 20 and RESULT_OK closes this screen; every result is still
		// passed to the superclass.
		if (requestCode == 20
				&& resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class SendSmsTimer extends CountDownTimer {
		/**
		 * Updated on each tick and read by onSaveInstanceState. It stays 0 until the first tick,
		 * so a save before then resumes no countdown.
		 */
		private long millisLeft = 0;

		public SendSmsTimer(long count) {
			super(count, TIME_DELTA);
		}

		public void onTick(long millisUntilFinished) {
			millisLeft = millisUntilFinished;
			// Shows whole seconds left, e.g. 59400 ms left gives 59400 / 1000 = 59.
			mGetSmsCodeView.setText(String.format(
					getString(Res.string(BondCardPayActivity.this, "ebpay_resend")),
					millisUntilFinished / TIME_DELTA));
		}

		public void onFinish() {
			mGetSmsCodeView.setEnabled(true);
			mGetSmsCodeView.setText(Res.string(BondCardPayActivity.this, "ebpay_get_sms_code"));
		}

		public long getMillisLeft() {
			return millisLeft;
		}
	}

	class MessageHandler extends BaseHandler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 64) {
				// 停止倒计时，恢复获取验证码按钮
				if (mSendSmsTimer != null) {
					mSendSmsTimer.cancel();
				}
				mGetSmsCodeView.setEnabled(true);
				mGetSmsCodeView.setText(Res.string(BondCardPayActivity.this, "ebpay_get_sms_code"));
			} else if (msg.what == 4) {
				// 短信验证码已发送
				showToast(Res.string(BondCardPayActivity.this, "ebpay_sms_sent"));
			} else if (msg.what == 0) {
				// 请求出错，显示错误原因与重试按钮
				if (msg.arg1 == 10 || msg.arg1 == 3) {
					// Uses the server text in msg.obj unless it is empty or arg2 is below -1. For
					// example, with arg2 = -2 the generic send-fail string is shown even when obj
					// has text.
					mDialogMsg = TextUtils.isEmpty((String) msg.obj) || msg.arg2 < -1 ? getString(Res
							.string(BondCardPayActivity.this, "ebpay_send_fail")) : (String) msg.obj;
					// arg1 doubles as the dialog id, so onPrepareDialog fills dialog 3 or 10 with
					// mDialogMsg and its buttons.
					GlobalUtil.safeShowDialog(BondCardPayActivity.this, msg.arg1);
				} else {
					super.handleMessage(msg);
				}
			} else {
				// Any other message type goes to the base handler.
				super.handleMessage(msg);
			}
		}
	}
}
