/*
 * Lets the user pay with a saved bank card whose type matches the pay type, and unbind saved
 * cards. onCreate filters the bound cards into mBondCards, builds the views and listeners, then
 * checkNext picks which input area is shown (password, SMS code, or neither) and whether pay is
 * enabled. mCurrPosition is the selected card, shared by the card header, the pop-up card list,
 * unbinding, and the pay and SMS requests. Unbinding replies arrive in mHandler. When the last
 * card is removed, the flow ends with a failure result to the caller.
 */
package com.baidu.android.pay.ui.game;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.CashdeskResponse.BondCard;
import com.baidu.android.pay.network.UnbindingCardReq;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.util.PreferencesManager;
import com.baidu.android.pay.view.BondCardListView;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.RemoteImageView;
import com.baidu.android.pay.view.SafeEditText;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定的卡来进行支付
 * 
 */
@SuppressLint("HandlerLeak")
public class BondCardPayActivity extends AbstractPayActivity implements
	OnItemClickListener {

    // 保存银行列表显示状态的键
    private static final String SAVED_BOND_CARD_LIST_VIEW_STATE = "saved_bond_card_list_view_state";

    /**
     * Header area showing the selected card; tapping it opens the list, long-pressing it unbinds
     * the card.
     */
    private ViewGroup mFirstCardArea;
    private TextView mFirstCardView;
    private RemoteImageView mFirstCardImg;
    private View mMore_banks;
    private TextView mGetVcode;
    private TextView mAddCard;
    private EditText mMessageNcode;
    private SafeEditText mPayPassView;
    private View mPwdArea;
    private View mSmsArea;
    private ImageView mPassDel;
    /**
     * Created lazily by showBondCardListView, so it stays null until the list is first opened.
     */
    private BondCardListView mBondCardListView;

    // Activity重新创建时用于恢复银行列表的显示状态
    private static boolean mBondCardListViewState = false;

    /**
     * Index into mBondCards, not into the raw bind_card_arr, so it is only meaningful after the
     * filtering in initData.
     */
    public int mCurrPosition = 0;
    public List<BondCard> mBondCards = new ArrayList<BondCard>();
    public int mCardType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// With no bound cards, onCreate returns before any view or listener is set up, so the fields
	// stay null.
	if (mPayContent.pay.easypay == null
		|| mPayContent.pay.easypay.bind_card_arr == null
		|| mPayContent.pay.easypay.bind_card_arr.length == 0) {
	    return;
	}

	// initData runs first because initView and checkNext read mBondCards and mCardType.
	initData(savedInstanceState);
	initView();
	initEvent();
	checkNext();
    }

    private void initData(Bundle savedInstanceState) {

	// Clearing first keeps a second call from adding the same cards twice.
	mBondCards.clear();
	// 支付类型6对应信用卡(1)，其余为储蓄卡(2)
	this.mCardType = (mPayType == 6 ? 1 : 2);

	// Only cards whose card_type equals mCardType are kept; for example, pay type 6 keeps only
	// type-1 cards.
	for (BondCard bc : mPayContent.pay.easypay.bind_card_arr) {
	    if (mCardType == bc.card_type) {
		mBondCards.add(bc);
	    }
	}

	// Reset before reading the bundle so a fresh start never inherits the static value from an
	// earlier instance.
	mBondCardListViewState = false;
	if (savedInstanceState != null) {
	    mBondCardListViewState = savedInstanceState
		    .getBoolean(SAVED_BOND_CARD_LIST_VIEW_STATE);
	}

	if (mBondCardListViewState) {
	    showBondCardListView();
	}
    }

    private void initView() {
	addContentView(Res.layout(this, "ebpay_layout_bond_card_pay"));

	mAddCard = (TextView) findViewById(Res.id(this, "add_card"));
	mMore_banks = (View) findViewById(Res.id(this, "more_banks"));

	mGetVcode = (TextView) findViewById(Res.id(this, "get_sms_code"));
	mMessageNcode = (EditText) findViewById(Res.id(this, "sms_code"));
	mPayPassView = (SafeEditText) findViewById(Res.id(this, "pay_pass"));
	mPassDel = (ImageView) findViewById(Res.id(this, "pass_del"));
	// 密码只从安全键盘输入，输入框里只显示掩码
	mPayPassView.setKeyboard(mCustomKeyboard);
	mPayPassView.setmType(1, 20);

	mPwdArea = findViewById(Res.id(this, "v_pwd_area"));
	mSmsArea = findViewById(Res.id(this, "message_vcode_area"));

	mFirstCardArea = (ViewGroup) findViewById(Res.id(this,
		"fist_card_layout"));

	mFirstCardView = (TextView) findViewById(Res
		.id(this, "tv_first_card"));

	mFirstCardImg = (RemoteImageView) findViewById(Res.id(this,
		"first_card_img"));

	// Fills the header from mCurrPosition and sets the "more banks" visibility that initEvent
	// checks next.
	changeBondCard();
    }

    private void initEvent() {

	mGetVcode.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		getMessageCode();
	    }
	});

	mAddCard.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(final View v) {
		// The button stays unclickable for 300 ms so a double tap does not start the bind screen
		// twice.
		v.setClickable(false);
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {

		    @Override
		    public void run() {
			v.setClickable(true);
		    }
		}, 300);
		bondNewCard();
	    }
	});

	// Checked once here, so if only one card exists at start, tapping the header never opens the
	// list, even later.
	if (mMore_banks.getVisibility() == View.VISIBLE) {
	    mFirstCardArea.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    showBondCardListView();
		    GlobalUtil.hideKeyboard(BondCardPayActivity.this);
		}
	    });
	}

	mFirstCardArea.setLongClickable(true);
	mFirstCardArea.setOnLongClickListener(new View.OnLongClickListener() {

	    @Override
	    public boolean onLongClick(View v) {

		if (!NetworkUtil.isNetworkAvailable(BondCardPayActivity.this)) {
		    Toast.makeText(
			    BondCardPayActivity.this,
			    Res.string(BondCardPayActivity.this,
				    "ebpay_no_network"), Toast.LENGTH_LONG)
			    .show();
		    // Returning false leaves the long press unconsumed and skips the confirmation dialog.
		    return false;
		}
		unbindingCard();

		return true;
	    }
	});

	mPayPassView.addTextChangedListener(mTextWatcher);
	mPayPassView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
		// The delete icon shows only while the field has focus and holds non-blank text.
		if (hasFocus) {
		    if (mPayPassView.getText().toString().trim().length() > 0) {
			mPassDel.setVisibility(View.VISIBLE);
		    } else {
			mPassDel.setVisibility(View.GONE);
		    }
		} else {
		    mPassDel.setVisibility(View.GONE);
		}
	    }
	});

	mPassDel.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		mPayPassView.setText("");
		mPayPassView.requestFocus();
	    }
	});
	mMessageNcode.addTextChangedListener(mTextWatcher);
    }

    private LoadingDialog mProgressDialog = null;

    /**
     * The dialog is shown before it is configured. If show throws, the error is logged and setup
     * continues.
     */
    private void unbindingCard() {
	final PromptDialog dialog = new PromptDialog(BondCardPayActivity.this);
	try {
	    dialog.show();
	} catch (Throwable t) {
	    LogUtil.e("Pay", "dialog Exception", t);
	}
	dialog.setCancelable(false);
	dialog.setMessage(Res
		.getString(BondCardPayActivity.this, "ebpay_unlock_bounding"));
	dialog.setNegativeBtn(Res.getString(this, "ebpay_cancel"), null);
	dialog.setPositiveBtn(Res.getString(this, "ebpay_confirm"),
		new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			mProgressDialog = new LoadingDialog(
				BondCardPayActivity.this, Res.getString(
					BondCardPayActivity.this,
					"ebpay_unbinding"));
			try {
			    mProgressDialog.show();
			} catch (Throwable e) {
			}
			// Reads the card at mCurrPosition when confirm is tapped; the reply handler removes
			// the card at mCurrPosition when it arrives.
			String cardNo = mBondCards.get(mCurrPosition).account_no;
			new UnbindingCardReq(BondCardPayActivity.this)
				.unbinding(mHandler, cardNo);
			try {
			    dialog.dismiss();
			} catch (Throwable t) {
			    LogUtil.e("Pay", "dialog Exception", t);
			}
		    }
		});
    }

    private Handler mHandler = new Handler(){

	@Override
	public void handleMessage(Message msg) {

	    // 3 表示解绑成功
	    if(msg.what == 3){
		// Selection falls back to the first card after removal, and the list view, if created,
		// gets the shortened list.
		mBondCards.remove(mCurrPosition);
		mCurrPosition = 0;
		if(mBondCardListView != null){
		    mBondCardListView.setCardList(mBondCards);
		}
		if(mBondCards.size() == 0){
		    // With no cards of this type left, the payment ends with a failure result built from
		    // code 3.
		    callBackClient(false,
				    BaseActivity.generatePayResult(
					    3, null));
		}else{
		    changeBondCard();
		}
	    }else{
		showToast(Res.getString(BondCardPayActivity.this, "ebpay_binding_fail"));
	    }
	    
	    try {
		// mProgressDialog is dismissed on both success and failure; any throw is caught and
		// logged.
		mProgressDialog.dismiss();
	    } catch (Throwable t) {
		LogUtil.e("Pay", "dialog Exception", t);
	    }
	}
	
    };
    
    private void changeBondCard() {
	BondCard bondCard = null;
	// The bounds check leaves the header unchanged when the index is past the end of the list.
	if (mBondCards != null && mBondCards.size() > mCurrPosition) {
	    bondCard = mBondCards.get(mCurrPosition);
	}

	if (bondCard != null) {
	    String cardType = bondCard.card_type == 1 ? Res
		    .getString(this, "ebpay_pay_mode_credit") : Res.getString(
		    this, "ebpay_pay_mode_debit");
	    // Header text is bank, card kind and the last four digits, for example
	    // "Bank\tCredit\t****1234", so account_no needs at least four characters.
	    mFirstCardView.setText(bondCard.bank_name
		    + "\t"
		    + cardType
		    + "\t****"
		    + bondCard.account_no.substring(bondCard.account_no.length() - 4));
	    mFirstCardImg.setImageURL(bondCard.bank_url);
	}
	if (mBondCards != null) {
	    if (mBondCards.size() > 1) {
		mMore_banks.setVisibility(View.VISIBLE);
	    } else {
		mMore_banks.setVisibility(View.GONE);
	    }
	}
    }

    
    private void checkNext() {

	// Three modes: no password hides both inputs and enables pay, the isRepaired preference shows
	// the password, and otherwise the SMS code is shown.
	if (mNoPassword) {
	    mPwdArea.setVisibility(View.GONE);
	    mSmsArea.setVisibility(View.GONE);
	    setPayBtnEnabled(true);
	} else {
	    if (PreferencesManager.getPreferencesManager(this).isRepaired()) {

		mPwdArea.setVisibility(View.VISIBLE);
		mSmsArea.setVisibility(View.GONE);

		// Pay is enabled only while the visible field is non-empty. The watcher re-runs this
		// method on every edit.
		if (mPayPassView.getText().length() > 0) {
		    setPayBtnEnabled(true);
		    mPassDel.setVisibility(View.VISIBLE);
		} else {
		    setPayBtnEnabled(false);
		    mPassDel.setVisibility(View.GONE);
		}

	    } else {
		mPwdArea.setVisibility(View.GONE);
		mSmsArea.setVisibility(View.VISIBLE);

		if (mMessageNcode.getText().length() > 0) {
		    setPayBtnEnabled(true);
		} else {
		    setPayBtnEnabled(false);
		}
	    }
	}
    }

    /***************************************************************************
     * 选择卡列表的Listener
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {

	// A position outside the adapter's count leaves the selection unchanged, but the list is still
	// hidden.
	if (position < parent.getAdapter().getCount()) {
	    mCurrPosition = position;
	    mBondCardListView.setSelectedPosition(position);
	    changeBondCard();
	}

	mBondCardListView.setVisibility(View.GONE);
    }

    private void bondNewCard() {

	StatService.onEvent(BondCardPayActivity.this,
		"addNewCard",
		Res.getString(BondCardPayActivity.this, "ebpay_add_card"));
	// The current intent extras are passed on, so the bind screen receives the same order data.
	Bundle bundle = getIntent().getExtras();
	if (mPayType == 6) {
	    startActivityWithExtras(bundle, BindCreditAcitvity.class);
	} else {
	    startActivityWithExtras(bundle, BindDebitFirstActivity.class);
	}
    }

    /***************************************************************************
     * 银行列表的显示和隐藏
     */
    private void showBondCardListView() {
	// Lists of fewer than two cards have nothing to choose from, so the pop-up is never shown for
	// them.
	if (mBondCards != null && mBondCards.size() < 2) {
	    return;
	}

	ViewGroup vGroup = (ViewGroup) getWindow().getDecorView();
	// Looking up the fixed id on the decor view ensures the list is added to the window only once.
	if (vGroup.findViewById(Res.id(this, "ebpay_bond_card_list_id")) == null) {
	    mBondCardListView = new BondCardListView(this);
	    mBondCardListView.setOnItemClickListener(this);
	    mBondCardListView.setSelectedPosition(mCurrPosition);
	    mBondCardListView.setId(Res.id(this, "ebpay_bond_card_list_id"));
	    mBondCardListView.setCardList(mBondCards);
	    vGroup.addView(mBondCardListView);
	}

	if (mBondCardListView.getVisibility() == View.GONE) {
	    mBondCardListView.setVisibility(View.VISIBLE);
	}
    }

    @Override
    public void onBackPressed() {

	// Back first closes an open card list, and only closes the screen when the list is hidden.
	if (mBondCardListView != null
		&& mBondCardListView.getVisibility() == View.VISIBLE) {
	    mBondCardListView.setVisibility(View.GONE);
	} else {
	    super.onBackPressed();
	}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// The key is written only once the list exists; otherwise getBoolean in initData returns
	// false.
	if (mBondCardListView != null) {
	    outState.putBoolean(SAVED_BOND_CARD_LIST_VIEW_STATE,
		    mBondCardListView.getVisibility() == View.VISIBLE);
	}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
	switch (id) {
	// Dialog 3 is a retry prompt. Cancel just dismisses it, while retry dismisses it and calls
	// checkOrder again.
	case 3:
	    PromptDialog prompt = (PromptDialog) dialog;
	    prompt.setMessage(mDialogMsg);
	    prompt.setNegativeBtn(Res.string(this, "ebpay_cancel"),
		    new View.OnClickListener() {
			public void onClick(View v) {
			    GlobalUtil.safeDismissDialog(
				    BondCardPayActivity.this,
				    3);
			}
		    });

	    prompt.setPositiveBtn(Res.string(this, "ebpay_retry"),
		    new View.OnClickListener() {
			public void onClick(View v) {
			    GlobalUtil
				    .safeDismissDialog(
					    BondCardPayActivity.this,
					    3);
			    checkOrder();
			}
		    });
	    break;

	default:
	    super.onPrepareDialog(id, dialog);
	    break;
	}
    }

    /**
     * Shared by the password and SMS fields, so any edit in either re-evaluates the pay button.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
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
	    checkNext();
	}
    };

    @Override
    protected boolean isFormValid() {
	// Unconditionally valid; input presence is reflected only through setPayBtnEnabled in
	// checkNext.
	return true;
    }

    @Override
    protected void doPay() {

	String smsCode = mMessageNcode.getText().toString();
	BondCard bondCard = getSelectBondCard();
	// A null selection skips the request silently; card type is sent as text, e.g. "1" for credit.
	// An empty password makes DoPayReq send what was typed on the secure keyboard.
	if (getSelectBondCard() != null) {
	    mDopayReq.fastPay(mTotalAmount, mOrder, bondCard.account_no,
		    mCardType + "", mNoPassword, bondCard.mobile, smsCode,
		    bondCard.true_name, "", mDopayHandler);
	}
    }

    private void getMessageCode() {

	// canSend gates repeat requests before any card is read.
	if (!canSend()) {
	    return;
	}
	BondCard bondCard = getSelectBondCard();
	if (getSelectBondCard() != null) {
	    String id = mPayContent.user.certificate_code;
	    // Sends the selected card's mobile, account and name with the user's certificate code,
	    // card type, order, merchant number and amount.
	    getMessageCode(bondCard.mobile, bondCard.account_no,
		    bondCard.true_name, id, mCardType, true, mOrder, PayUtil
			    .getInstance().getSpNo(), mTotalAmount);
	}
    }

    private BondCard getSelectBondCard() {
	// Returns null instead of throwing when mCurrPosition is past the end, such as when the list
	// is empty.
	if (mBondCards != null && mBondCards.size() > mCurrPosition) {
	    return mBondCards.get(mCurrPosition);
	}
	return null;
    }

    @Override
    public void sendSmsStart() {
	// The button stays disabled until sendSmsEnd runs, and focus moves to the code field for
	// entry.
	mGetVcode.setEnabled(false);
	mMessageNcode.requestFocus();
    }

    @Override
    public void changeSmsText(String str) {
	// Receives the countdown text while the send button is disabled.
	mGetVcode.setText(str);
    }

    @Override
    public void sendSmsEnd(boolean succeed, boolean timeout) {
	// The label and button are restored the same way whether the send succeeded or timed out.
	mGetVcode.setText(Res.getString(this, "ebpay_get_sms_code"));
	mGetVcode.setEnabled(true);
    }

    @Override
    protected void verifySmsError(String msg) {
	// Clearing the field fires the watcher, which disables pay until a new code is typed.
	mMessageNcode.setText("");
	mMessageNcode.requestFocus();
	super.verifySmsError(msg);
    }

    @Override
    protected void passError(String msg) {
	super.passError(msg);

	// Clearing after the base handling fires the watcher, so pay is disabled again until a new
	// password is entered.
	mPayPassView.setText("");
    }
}
