/*
 * Shows the outcome of a payment and, for pay types that settle later, polls the server until the
 * payment is confirmed or rejected. onCreate reads the order and pay type from the intent.
 * initResult picks the serialized response for that type and shows either the failure view or the
 * success view. For types 4, 5, 6 and 7 it also starts a CountDownTimer that sends queries through
 * mAgent. Replies arrive as messages in PayResultHandler, which cancels the timer and shows the
 * final result. Polling counters and remaining time survive recreation through the instance state,
 * and both buttons report to the caller and broadcast an exit intent.
 */
package com.baidu.android.pay.ui.game;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.agent.BaseAgent;
import com.baidu.android.pay.agent.PayResultAgent;
import com.baidu.android.pay.model.BalancePayResponse;
import com.baidu.android.pay.model.BalancePayResult;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.model.FastPayResult;
import com.baidu.android.pay.model.NoBankPayResponse;
import com.baidu.android.pay.model.NoBankPayResult;
import com.baidu.android.pay.model.NoEasyResponse;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.model.QueryTransResponse;
import com.baidu.android.pay.model.SimpleOrderInfo;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.view.FlowLayout;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.mobstat.StatService;

import java.io.Serializable;
import java.math.BigDecimal;

@SuppressLint("HandlerLeak")
public class PayResultActivity extends BaseActivity implements OnClickListener{

    private final static String TAG = "PayResultActivity";
    /**
     * Type 4 polling: a query on every 5000 ms tick for 20000 ms, plus one more when the timer
     * finishes.
     */
    private final static int QUERY_TIME_FOR_EASY = 20000;
    private final static int QUERY_DELTA_FOR_EASY = 5000;
    /**
     * Types 5 and 6 use a 15000 ms tick over 5 minutes, which is 20 ticks;
     * MAX_DELTA_COUNT_FOR_CHARGE_CARD is the number of ticks to wait before the first query.
     */
    private final static int QUERY_TIME_FOR_CHARGE_CARD = 60000 * 5;
    private final static int QUERY_DELTA_FOR_CHARGE_CARD = 15000;
    /**
     * Type 7 uses a 20000 ms tick over 15 minutes, which is 45 ticks, and waits
     * MAX_DELTA_COUNT_FOR_SMS ticks before the first query.
     */
    private final static int QUERY_TIME_FOR_SMS  = 60000 * 15;
    private final static int QUERY_DELTA_FOR_SMS  = 20000;
    private final static int MAX_DELTA_COUNT_FOR_SMS = 8;
    private final static int MAX_DELTA_COUNT_FOR_CHARGE_CARD = 5;
    private final static int LOADING_ANIM_DELAY = 300;

    private TextView mPayResult;
    private ImageView mLoadingimg;
    private TextView mRemind;
    private TextView mErrorWarn;
    private FlowLayout mOrderTable;
    private LinearLayout mLayout;
    private LinearLayout mRemindArea;
    private Button mPaySuccessBt;
    private Button mSelPayTypeBt;
    private CountDownTimer mTimer;
    protected SimpleOrderInfo mOrderInfo;
    /**
     * Set by showSucessPay and cleared by showFailPay; while it is true, dispatchKeyEvent swallows
     * the back key without exiting.
     */
    private boolean isPaySuccess;
    private PayStateContent mPayContent;
    private int mPayType;
    
    /**
     * Saved in the instance state, so the slide-in plays once and not again after a rotation.
     */
    private boolean isFirst = true;
    private String mTotalAmount;
    /**
     * Nothing in this class changes this value, so the displayed total equals the order price.
     */
    private long mFee = 0;
    private PayResultAgent mAgent;
    /**
     * The starting value -1 is outside the accepted range, so the first initResult resets it to
     * the full initial wait.
     */
    private int mCheckDelta = -1; // ticks left to skip before the next query
    private int mDelta = 0; // number of queries sent so far
    private long mTimeAmount = 0; // remaining time of the query timer

    /**
     * Response content cast by mPayType to BalancePayResult, FastPayResult or NoBankPayResult; the
     * timers and the retry button read bank_no or checkno from it.
     */
    private Object object;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(this, "ebpay_layout_pay_result"));

        // The agent gets the handler that processes messages 3, 96, 97 and 98 below.
        mAgent = new PayResultAgent(this, 1111, new PayResultHandler());

        // The counters and remaining time are restored before initResult runs, so the timers
        // continue the saved schedule instead of starting over.
        if (savedInstanceState != null) {
            isFirst = savedInstanceState.getBoolean("is_first");
            mCheckDelta = savedInstanceState.getInt("mCheckDelta");
            mDelta = savedInstanceState.getInt("mDelta");
            mTimeAmount = savedInstanceState.getLong("mTimeAmount");
        }
        
        mLoadingimg = (ImageView) findViewById(Res.id(this, "wait"));
        mLayout = (LinearLayout) findViewById(
                Res.id(this, "layout_result_id"));
        mOrderTable =  (FlowLayout) findViewById(Res.id(this,"order_layout"));
        mOrderTable.setExpandH(false);
        mErrorWarn = (TextView) findViewById(Res.id(this,"error_warn"));
        mPaySuccessBt = (Button ) findViewById(Res.id(this, 
                "pay_success_bt"));
        mPayResult = (TextView) findViewById(Res.id(this,"pay_result")); 
        mRemind = (TextView) findViewById(Res.id(this, "remind")); 

        mRemindArea = (LinearLayout) findViewById(Res.id(this, "remind_area"));
        mPaySuccessBt.setOnClickListener(this);
        mSelPayTypeBt = (Button) findViewById(Res.id(this, "select_paytype_bt"));
        mSelPayTypeBt.setOnClickListener(this);
        mPayContent = new PayStateContent();
        Intent intent = getIntent();
        if(intent != null){
            Serializable data = getIntent().getSerializableExtra("extra_order_info");
            mPayType = getIntent().getIntExtra("extra_pay_type", -1);
            // A missing or wrongly typed order shows the internal-error view, and the null check
            // below stops setup before initResult and the text fields are filled.
            if(data != null && data instanceof SimpleOrderInfo){
                mOrderInfo = (SimpleOrderInfo)data;
            }else{
                showFailPay(getString(Res.string(this, "ebpay_inter_error")));
            }
            if(mOrderInfo == null){
                showFailPay(getString(Res.string(this, "ebpay_inter_error")));
                return;
            }
            mTotalAmount = mOrderInfo.mPrice;
            // initResult runs before the order number is put on screen because it may overwrite
            // mOrderInfo.mOrderNo with the server's order number.
            initResult();
            ((TextView)findViewById(Res.id(this,"goods"))).setText(mOrderInfo.mGoodsName);
            ((TextView)findViewById(Res.id(this,"company"))).setText(mOrderInfo.mSPName);
            ((TextView)findViewById(Res.id(this,"order"))).setText(mOrderInfo.mOrderNo);
            // Example: price "1999" plus fee 0 gives 1999; times the factor that is 19.99, scaled
            // to two places as "19.99". A price that is not numeric makes the BigDecimal
            // constructor throw NumberFormatException.
            if(!TextUtils.isEmpty(mTotalAmount)){
                java.math.BigDecimal bigLoanAmount = new BigDecimal(mTotalAmount);
                java.math.BigDecimal bigInterestFee = new BigDecimal(mFee);
                java.math.BigDecimal bigAmount = bigLoanAmount.add(bigInterestFee);
                // BigDecimal.valueOf goes through the double's string form, so the factor is
                // exactly 0.01 and adds no binary rounding error.
                java.math.BigDecimal bigAmountDis = bigAmount.multiply(BigDecimal.valueOf(DELTA_BIG_FEN2YUAN));
                ((TextView)findViewById(Res.id(this,"price"))).setText(String.format(getString(Res.string(this, "ebpay_price"))
                        ,bigAmountDis.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()));
            }
        }else{
            showFailPay(getString(Res.string(this, "ebpay_inter_error")));
        }
        
        
    }
    
    protected void initResult() {
        // Any pay type other than 1, 4, 5, 6 or 7 leaves result null and ends in the
        // internal-error view.
        Object result = null;
        switch (mPayType){
        case 1:
            result = (BalancePayResponse)getIntent().getSerializableExtra("extra_pay_result");
            break;
        case 4:
            result = (FastPayResponse)getIntent().getSerializableExtra("extra_pay_result");
            break;
        case 5:
        case 6:
        case 7:
            result = (NoBankPayResponse)getIntent().getSerializableExtra("extra_pay_result");
            break;
        default:
            break;
        }
        if(result == null){
            showFailPay(getString(Res.string(this, "ebpay_inter_error")));
        }else if(getResultRet(result) != 0){
            showFailPay(getResultMsg(result));
        }else if(getResultRet(result) == 0){
            object = getResultContent(result);
            if(object == null){
                showFailPay(getString(Res.string(this, "ebpay_inter_error")));
            }else{
                // Type 1 is final at once: notify is copied and no polling starts.
                if(mPayType == 1){
                    mPayContent.notify = ((BalancePayResult)object).notify;
                    mPayContent.order_no = ((BalancePayResult)object).order_no;
                    showSucessPay(mPayContent, getString(Res.string(this, "ebpay_pay_success")), mPayType);
                }else if(mPayType == 4){
                    mPayContent.order_no = ((FastPayResult)object).order_no;
                    showSucessPay(mPayContent, getString(Res.string(this, "ebpay_finish_pay")), mPayType);
                    // The timer resumes with the saved remaining time when there is any; otherwise
                    // it uses the full period.
                    mTimer = new CountDownTimer((mTimeAmount > 0) ? mTimeAmount : QUERY_TIME_FOR_EASY, QUERY_DELTA_FOR_EASY){

                        @Override
                        public void onFinish() {
                            mTimeAmount = 0;
                            // The finish sends one last query; a reply after that can still change
                            // the screen only while mTimer is non-null.
                            mAgent.request(40969, mPayContent.order_no, ((FastPayResult)object).bank_no);
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            mTimeAmount = millisUntilFinished;
                            mAgent.request(40969, mPayContent.order_no, ((FastPayResult)object).bank_no);
                        }
                        
                    };
                    mTimer.start();
                }else if(mPayType == 7){
                    mPayContent.order_no = mOrderInfo.mOrderNo;
                    showSucessPay(mPayContent, getString(Res.string(this, "ebpay_finish_pay")), mPayType);

                    // A restored count c from 0 to 7 becomes c+1, offsetting the decrement made by
                    // the restarted timer's first tick. Any other value, including the initial -1,
                    // resets to the full 8-tick wait.
                    if (mCheckDelta >= 0 && mCheckDelta <= MAX_DELTA_COUNT_FOR_SMS - 1) {
                        mCheckDelta++;
                    } else { // < 0, end of timer
                        mCheckDelta = MAX_DELTA_COUNT_FOR_SMS;
                    }
                    if (mDelta < 0) {
                        mDelta = 0;
                    }

                    mTimer = new CountDownTimer((mTimeAmount>0) ? mTimeAmount : QUERY_TIME_FOR_SMS, QUERY_DELTA_FOR_SMS){
                        @Override
                        public void onFinish() {
                            mTimeAmount = 0;
                            LogUtil.d(TAG, "onFinish. request.");
                            mAgent.request(40981, ((NoBankPayResult)object).checkno, null);
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            mTimeAmount = millisUntilFinished;

                            // queries get further apart with each one sent
                            mCheckDelta--;
                            // Trace from 8: ticks 1 to 7 count down to 1 and return, and tick 8
                            // reaches 0 and queries, giving mDelta 1 and count 7. The gaps run 8,
                            // 7, 6 … 1 ticks, 36 in all. After that the count goes to 0 or below,
                            // so each remaining tick of the 45 sends a query.
                            if (mCheckDelta > 0) {
                                LogUtil.d(TAG, "onTick. return. check delta = " + mCheckDelta + ", delta = " + mDelta);
                                return;
                            } else {
                                mDelta++;
                                // Each query shortens the next wait by one tick, because the wait
                                // is the maximum minus the number of queries sent.
                                mCheckDelta = (MAX_DELTA_COUNT_FOR_SMS - mDelta);

                                LogUtil.d("TAG, onTick. request. check delta = " + mCheckDelta + ", delta = " + mDelta);
                                mAgent.request(40981, ((NoBankPayResult)object).checkno, null);
                            }

                        }
                    };
                    mTimer.start();
                
                }
                else if(mPayType == 6 || mPayType == 5){
                    mPayContent.order_no = mOrderInfo.mOrderNo;
                    showSucessPay(mPayContent, getString(Res.string(this, "ebpay_finish_pay")), mPayType);

                    LogUtil.d(TAG, "onTick. check delta = " + mCheckDelta);
                    // Same restore rule as type 7 with a maximum of 5: a count from 0 to 4 is
                    // incremented, and anything else resets to 5.
                    if (mCheckDelta >= 0 && mCheckDelta <= MAX_DELTA_COUNT_FOR_CHARGE_CARD - 1) {
                        mCheckDelta++;
                    } else { // < 0, end of timer
                        mCheckDelta = MAX_DELTA_COUNT_FOR_CHARGE_CARD;
                    }
                    if (mDelta < 0) {
                        mDelta = 0;
                    }

                    mTimer = new CountDownTimer((mTimeAmount>0) ? mTimeAmount : QUERY_TIME_FOR_CHARGE_CARD, QUERY_DELTA_FOR_CHARGE_CARD){
                        @Override
                        public void onFinish() {
                            mTimeAmount = 0;
                            LogUtil.d(TAG, "onFinish. request.");
                            mAgent.request(40981, ((NoBankPayResult)object).checkno, null);
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            mTimeAmount = millisUntilFinished;

                            mCheckDelta--;
                            // Trace from 5: queries go out on ticks 5, 9, 12, 14 and 15, after
                            // gaps of 5, 4, 3, 2 and 1 ticks. Ticks 16 to 20 then query every
                            // time, and onFinish sends one more.
                            if (mCheckDelta > 0) {
                                LogUtil.d(TAG, "onTick. return. check delta = " + mCheckDelta + ", delta = " + mDelta + ", millis = " + millisUntilFinished);
                                return;
                            } else {
                                mDelta++;
                                mCheckDelta = (MAX_DELTA_COUNT_FOR_CHARGE_CARD - mDelta);

                                LogUtil.d(TAG, "onTick. request. check delta = " + mCheckDelta + ", delta = " + mDelta + ", millis = " + millisUntilFinished);
                                mAgent.request(40981, ((NoBankPayResult)object).checkno, null);
                            }

                        }
                    };
                    mTimer.start();
                }
            }
            // Only reached when ret is 0; for types 1 and 4 this replaces the caller's order
            // number with the one from the server response.
            mOrderInfo.mOrderNo = mPayContent.order_no;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The order table is told whether the new orientation is landscape.
        mOrderTable.setLandsacpe((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE));
    }
    /**
     * Switches the screen to the failure layout: the order table and success button are hidden,
     * and the error text and the button to choose another pay type are shown.
     */
    public void showFailPay(String msg){
        isPaySuccess = false;
        mOrderTable.setVisibility(View.GONE);
        mPaySuccessBt.setVisibility(View.GONE);
        mErrorWarn.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(msg)){
            msg = getString(Res.string(this, "ebpay_pay_fail"));
        }
        // The ImageSpan over the first character of the formatted help text draws the warning icon
        // in place of that character.
        ImageSpan span = new ImageSpan(this, Res.drawable(this, "ebpay_ic_tanhao"));
        SpannableString spanStr = new SpannableString(getString(Res.string(this, "ebpay_pay_fail_help"),msg));
        spanStr.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mErrorWarn.setText(spanStr);
        mRemindArea.setVisibility(View.GONE);
        mSelPayTypeBt.setVisibility(View.VISIBLE);
        mPayResult.setText(Res.string(this, "ebpay_pay_fail"));
        // Any running loading animation is stopped, because the failure is final.
        stopFrameAnimaiton();
        startAnimation();
    }
    
    /**
     * Shows the success layout. An empty notify means the payment is not yet confirmed, so the
     * loading animation runs until a query reply supplies notify.
     */
    public void showSucessPay(PayStateContent stateContent, String msg, int type){
        isPaySuccess = true;
        mPayContent = stateContent;
        mOrderTable.setVisibility(View.VISIBLE);
        mPaySuccessBt.setVisibility(View.VISIBLE);
        mRemindArea.setVisibility(View.GONE);

        if (TextUtils.isEmpty(stateContent.notify)) {
            startFrameAnimaiton();
        } else {
            stopFrameAnimaiton();
        }

        // Card types 5 and 6 and SMS type 7 show their own delayed-result warning in the remind
        // area, which is hidden for all other types.
        if(type == 5
                || type == 6){
            ImageSpan span = new ImageSpan(this, Res.drawable(this, "ebpay_ic_tanhao"));
            SpannableString spanStr = new SpannableString(getString(Res.string(this, "ebpay_card_pay_warn")));
            spanStr.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mRemind.setText(spanStr);
            mRemindArea.setVisibility(View.VISIBLE);
        } else if(type == 7){
            ImageSpan span = new ImageSpan(this, Res.drawable(this, "ebpay_ic_tanhao"));
            SpannableString spanStr = new SpannableString(getString(Res.string(this, "ebpay_sms_pay_warn")));
            spanStr.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mRemind.setText(spanStr);
            mRemindArea.setVisibility(View.VISIBLE);
        }

        mErrorWarn.setVisibility(View.GONE);
        mSelPayTypeBt.setVisibility(View.GONE);
        mPayResult.setText(msg);
        startAnimation();
    }
    
    /**
     * The layout slides in only on the first call; later calls just make it visible.
     */
    public void startAnimation() {
    	if(isFirst){
    		isFirst = false;
    		mLayout.startAnimation(
                    AnimationUtils.loadAnimation(this, Res.anim(this,"ebpay_slide_from_top")));
    	}
        mLayout.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Polling counters and remaining time are saved so that initResult in the recreated
    	// activity resumes the same query schedule.
    	outState.putBoolean("is_first", isFirst);
    	outState.putInt("mCheckDelta", mCheckDelta);
    	outState.putInt("mDelta", mDelta);
    	outState.putLong("mTimeAmount", mTimeAmount);
    	super.onSaveInstanceState(outState);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is always consumed, both down and up. On the down event it leaves with code 2,
        // unless the success view is showing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
            	if(isPaySuccess) return true;
                exitClient(2, null);
            }
            return true;
        }
       return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel polling first so no query reply changes the screen while the result is being
        // reported.
        if (id == Res.id(this, "pay_success_bt")) {
        	if(mTimer != null)
        		mTimer.cancel();
        	StatService.onEvent(this, "payResult", Res.getString(this, "ebpay_payresult_success"));
        	setResult(RESULT_OK);
            // Result code 0 when notify is present, which means confirmed; 1 when mPayContent
            // exists but notify is empty, which means unconfirmed; 3 when mPayContent is null.
            if(mPayContent != null && !TextUtils.isEmpty(mPayContent.notify)){
            	callBackClient(true, BaseAgent.generatePayResult(0,mPayContent));
            }else if(mPayContent != null && TextUtils.isEmpty(mPayContent.notify)){
                callBackClient(true, BaseAgent.generatePayResult(1,mPayContent));
            }else{
            	callBackClient(true, BaseAgent.generatePayResult(3,null));
            }
            // The exit broadcast goes out after the callback so other payment screens listening
            // for it can close as well.
            sendBroadcast(new Intent("com.baidu.android.pay.EXIT"));
        } else if (id == Res.id(this, "select_paytype_bt")) {
        	if(mTimer != null)
        		mTimer.cancel();
        	StatService.onEvent(this, "payResult", Res.getString(this, "ebpay_payresult_select_pay"));
            // Code 6 tells the caller the user chose another pay type.
            callBackClient(true, BaseAgent.generatePayResult(6,null));
            sendBroadcast(new Intent("com.baidu.android.pay.EXIT"));
        }

    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch(id){
        case 3:
            // Dialog 3 reports a failed order query. Retry sends the same query that the current
            // pay type's timer sends, and both buttons dismiss the dialog.
            PromptDialog prompt = (PromptDialog) dialog;
            prompt.setMessage(getString(Res.string(this, "ebpay_query_order_fail")));
            prompt.setNegativeBtn(Res.string(this, "ebpay_cancel"), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GlobalUtil.safeDismissDialog(PayResultActivity.this,
		                     3);
				}
			});
            prompt.setPositiveBtn(Res.string(this, "ebpay_retry"), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    if(mPayType == 4){
				        mAgent.request(40969, mPayContent.order_no, ((FastPayResult)object).bank_no);
				    }else if(mPayType == 7
				            || mPayType == 6
				            || mPayType == 5){
				        mAgent.request(40981, ((NoBankPayResult)object).checkno, null);
				    }
					GlobalUtil.safeDismissDialog(PayResultActivity.this,
						                     3);
				}
			});
            break;
        default:
            super.onPrepareDialog(id,dialog);
            break;
        }
    }
    protected class PayResultHandler extends BaseHandler {
        
        @Override
        public void handleMessage(Message msg) {
            // Stores the text in mDialogMsg and dismisses the dialog whose id is in arg1.
            if(msg.what == 3){
                mDialogMsg = (String) msg.obj; 
                GlobalUtil.safeDismissDialog(PayResultActivity.this,
                        msg.arg1);
            }else if(msg.what == 97){
                // Message 97: notify is copied when content is present, but the success view is
                // shown even without it. This happens only while a timer exists, so it runs at
                // most until onClick or onDestroy cancels it.
                if(msg.obj != null && ((NoEasyResponse)msg.obj) != null && ((NoEasyResponse)msg.obj).content != null){
                    mPayContent.notify = ((NoEasyResponse)msg.obj).content.notify;
                }
                if(mTimer != null){
                	mTimer.cancel();
                	showSucessPay(mPayContent, getString(Res.string(PayResultActivity.this, "ebpay_pay_success")), mPayType);
            	 }
            } else if (msg.what == 96) {
                // Message 96 counts as success only when trans_state is "0"; any other state
                // leaves the timer running, so polling continues.
                if (msg.obj != null
                        && ((QueryTransResponse) msg.obj) != null
                        && ((QueryTransResponse) msg.obj).content != null
                        && ((QueryTransResponse) msg.obj).content.trans_state != null
                        && "0".equals(((QueryTransResponse) msg.obj).content.trans_state)) {
                    mPayContent.notify = ((QueryTransResponse) msg.obj).content.notify;

                    if (mTimer != null) {
                        mTimer.cancel();
                        showSucessPay(mPayContent, 
                                getString(Res.string(PayResultActivity.this, "ebpay_pay_success")), mPayType);
                    }
                }
            }else if(msg.what == 98){
                // Message 98 shows failure only while a timer exists. The generic text is used
                // when the message is empty or arg1 is below -1; otherwise the server's text is
                // shown.
                if(mTimer != null){
                	mTimer.cancel();
                	showFailPay(TextUtils.isEmpty((String)msg.obj) || msg.arg1 < -1 ?
                			         getString(Res.string(PayResultActivity.this, "ebpay_pay_fail")) : (String)msg.obj);
                }
            }
            else{
                // All other message codes go to BaseHandler.
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks from sending queries after the activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
    /**
     * Sets the animation-list background and starts it from a runnable posted 300 ms later rather
     * than at once, so it starts after the view has been laid out.
     */
    public void startFrameAnimaiton(){
        if(mLoadingimg == null){
            return;
        }
        try {
            mLoadingimg.setBackgroundResource(Res.anim(this,"ebpay_wait_loading"));
            final AnimationDrawable frameAnimation = 
                    (AnimationDrawable) mLoadingimg.getBackground();
            mLoadingimg.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    LogUtil.d("PayResultActivity#frame animation start");
                    try {
                        frameAnimation.start();
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                }
            }, LOADING_ANIM_DELAY);
            
        } catch (Exception e) {
        	e.printStackTrace();
            // If the resource cannot be set or is not an AnimationDrawable, a static loading image
            // is shown instead.
            mLoadingimg.setImageResource(Res.drawable(this,"ebpay_ic_wait_loading3"));
        }
        mLoadingimg.setVisibility(View.VISIBLE);
    }
    
    /**
     * Stops the background animation and clears the foreground image. A background that is missing
     * or of another type throws, and the catch then only clears the image; the view is hidden
     * either way.
     */
    public void stopFrameAnimaiton(){
        if(mLoadingimg == null){
            return;
        }
        try {
            final AnimationDrawable frameAnimation = 
                    (AnimationDrawable) mLoadingimg.getBackground();
            frameAnimation.stop();
            mLoadingimg.setImageDrawable(null);
        } catch (Exception e) {
            mLoadingimg.setImageDrawable(null);
        }
        mLoadingimg.setVisibility(View.GONE);
    }

    /**
     * Reads ret from the response type matching mPayType, returning -1 when nothing matches. Cases
     * 1 and 4 have no break, so an instance of a different type falls through to the later
     * instanceof checks.
     */
    private int getResultRet(Object result) {
        switch (mPayType){
            case 1:
                if (result instanceof BalancePayResponse) {
                    return ((BalancePayResponse)result).ret;
                }
            case 4:
                if (result instanceof FastPayResponse) {
                    return ((FastPayResponse)result).ret;
                }
            case 5:
            case 6:
            case 7:
                if (result instanceof NoBankPayResponse) {
                    return ((NoBankPayResponse)result).ret;
                }
                break;
            default:
                break;
        }
        return -1;
    }

    /**
     * Same lookup as getResultRet, returning the response's msg, or null when nothing matches.
     */
    private String getResultMsg(Object result) {
        switch (mPayType){
            case 1:
                if (result instanceof BalancePayResponse) {
                    return ((BalancePayResponse)result).msg;
                }
            case 4:
                if (result instanceof FastPayResponse) {
                    return ((FastPayResponse)result).msg;
                }
            case 5:
            case 6:
            case 7:
                if (result instanceof NoBankPayResponse) {
                    return ((NoBankPayResponse)result).msg;
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Same lookup, returning the response's content, or null when nothing matches; initResult
     * treats null as an internal error.
     */
    private Object getResultContent(Object result) {
        switch (mPayType){
            case 1:
                if (result instanceof BalancePayResponse) {
                    return ((BalancePayResponse)result).content;
                }
            case 4:
                if (result instanceof FastPayResponse) {
                    return ((FastPayResponse)result).content;
                }
            case 5:
            case 6:
            case 7:
                if (result instanceof NoBankPayResponse) {
                    return ((NoBankPayResponse)result).content;
                }
                break;
            default:
                break;
        }
        return null;
    }
    
}
