/*
 * Shows the outcome of a payment and, for pay types whose outcome is not yet final, polls the
 * server until it is. onCreate reads the order and the type-specific pay response from the
 * launching Intent. initResult then picks the success or failure screen, and for types 4, 5, 6 and
 * 7 it starts a CountDownTimer whose ticks send query requests through PayResultAgent. Replies
 * come back to PayResultHandler, which stops the timer and switches the screen to success or
 * failure. The polling counters and the remaining time are saved in onSaveInstanceState and read
 * back in onCreate, so a recreated activity resumes polling where it left off.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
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

/**
 * 支付结果
 */
@SuppressLint("HandlerLeak")
public class PayResultActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PayResultActivity";
 
    /**
     * Total polling time and tick interval for pay type 4: a query every 5 seconds for up to 20
     * seconds.
     */
    private static final int QUERY_TIME_FOR_EASY = 1000 * 20;
    private static final int QUERY_DELTA_FOR_EASY = 1000 * 5;
    /**
     * Pay types 5 and 6 tick every 15 seconds for up to 5 minutes; not every tick sends a query,
     * as governed by the skip counter in initResult.
     */
    private static final int QUERY_TIME_FOR_CHARGE_CARD = 5 * 60 * 1000;
    private static final int QUERY_DELTA_FOR_CHARGE_CARD = 15 * 1000;
    /**
     * Pay type 7 ticks every 20 seconds for up to 15 minutes, with the same skip scheme as types 5
     * and 6.
     */
    private static final int QUERY_TIME_FOR_SMS = 15 * 60 * 1000;
    private static final int QUERY_DELTA_FOR_SMS = 20 * 1000;
    /**
     * Number of ticks to wait before the first query in the skipping schemes; each later wait is
     * one tick shorter.
     */
    private static final int MAX_DELTA_COUNT_FOR_SMS = 8;
    private static final int MAX_DELTA_COUNT_FOR_CHARGE_CARD = 5;
    private TextView mPayResult;
    private ImageView mLoadingimg;
    private TextView mRemind;
    private TextView mErrorWarn;
    private FlowLayout mOrderTable;
    private LinearLayout mLayout;
    /**
     * Response content for the current pay type, cast by the timer callbacks and the retry button
     * to FastPayResult or NoBankPayResult depending on mPayType.
     */
    private Object object = null;
    private LinearLayout mRemindArea;
    private Button mPaySuccessBt;
    private Button mSelPayTypeBt;
    private CountDownTimer mTimer;
    protected SimpleOrderInfo mOrderInfo;
    /**
     * true while the success screen is shown; the back key does nothing in that state.
     */
    private boolean isPaySuccess;
    private PayStateContent mPayContent;
    private int mPayType;
    /**
     * Whether the slide-in animation still has to run; it is saved across recreation so a restored
     * screen does not slide in again.
     */
    private boolean isFirst = true;
    private String mTotalAmount;
    /**
     * Fee in the same unit as mPrice, added to the price before display; nothing in this class
     * sets it above 0.
     */
    private long mFee = 0;
    private PayResultAgent mAgent;
    /**
     * Ticks left before the next query in the skip schemes; -1 means polling has not been set up
     * yet and makes initResult start from the full count.
     */
    private int mCheckDelta = -1;
    /**
     * Number of queries sent so far in the skip schemes; each query shortens the following wait by
     * one tick.
     */
    private int mDelta = 0;
    /**
     * Milliseconds left on the running timer, so a recreated activity restarts the countdown with
     * the remainder instead of the full time; 0 means start fresh.
     */
    private long mTimeAmount = 0;
    private static final int LOADING_ANIM_DELAY = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(this, "ebpay_layout_pay_result"));
        // The agent sends the query requests and reports their replies to PayResultHandler.
        mAgent = new PayResultAgent(this, getCallingPid(), new PayResultHandler());

        // Restored before initResult runs, because initResult reads these counters to decide how
        // polling resumes.
        if (savedInstanceState != null) {
            isFirst = savedInstanceState.getBoolean("is_first");
            mCheckDelta = savedInstanceState.getInt("mCheckDelta");
            mDelta = savedInstanceState.getInt("mDelta");
            mTimeAmount = savedInstanceState.getLong("mTimeAmount");
        }
        mLoadingimg = (ImageView) findViewById(Res.id(this, "wait"));
        mLayout = (LinearLayout) findViewById(Res.id(this, "layout_result_id"));
        mOrderTable = (FlowLayout) findViewById(Res.id(this, "order_layout"));
        mOrderTable.setExpandH(false);
        mErrorWarn = (TextView) findViewById(Res.id(this, "error_warn"));
        mPaySuccessBt = (Button) findViewById(Res.id(this, "pay_success_bt"));
        mPayResult = (TextView) findViewById(Res.id(this, "pay_result"));
        mRemind = (TextView) findViewById(Res.id(this, "remind"));
        mRemindArea = (LinearLayout) findViewById(Res.id(this, "remind_area"));
        mPaySuccessBt.setOnClickListener(this);
        mSelPayTypeBt = (Button) findViewById(Res.id(this, "select_paytype_bt"));
        mSelPayTypeBt.setOnClickListener(this);

        mPayContent = new PayStateContent();
        Intent intent = this.getIntent();
        if (intent != null) {
            Serializable data = getIntent().getSerializableExtra("extra_order_info");
            mPayType = getIntent().getIntExtra("extra_pay_type", -1);
            // A missing or wrong-typed order leaves mOrderInfo null, and the null check below then
            // stops setup before anything dereferences it.
            if (data != null && (data instanceof SimpleOrderInfo)) {
                mOrderInfo = (SimpleOrderInfo) data;
            } else {
                showFailPay(getString(Res.string(this, "ebpay_inter_error")));
            }
            if (mOrderInfo == null) {
                showFailPay(getString(Res.string(this, "ebpay_inter_error")));
                return;
            }
            mTotalAmount = mOrderInfo.mPrice;
            // initResult must run before the order fields are filled in, since it may overwrite
            // mOrderInfo.mOrderNo with the order number from the pay response.
            initResult();
            ((TextView) findViewById(Res.id(this, "goods"))).setText(mOrderInfo.mGoodsName);
            ((TextView) findViewById(Res.id(this, "company"))).setText(mOrderInfo.mSPName);
            ((TextView) findViewById(Res.id(this, "order"))).setText(mOrderInfo.mOrderNo);
            if (!TextUtils.isEmpty(mTotalAmount)) {
                // 价格加上手续费，单位由分转为元
                BigDecimal bigLoanAmount = new BigDecimal(mTotalAmount);
                BigDecimal bigInterestFee = new BigDecimal(mFee);
                BigDecimal bigAmount = bigLoanAmount.add(bigInterestFee);
                BigDecimal bigAmountDis = bigAmount.multiply(BigDecimal.valueOf(DELTA_BIG_FEN2YUAN));
                ((TextView) findViewById(Res.id(this, "price"))).setText(
                        String.format(getString(Res.string(this, "ebpay_price")), bigAmountDis.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()));
            }
        } else {
            showFailPay(getString(Res.string(this, "ebpay_inter_error")));
        }
    }

    /**
     * Reads the pay response from the Intent, with its class chosen by mPayType, and decides the
     * screen. An unknown type or a missing extra gives the generic internal-error failure, and a
     * nonzero ret shows the response's own message. A ret of 0 shows success: final at once for
     * type 1, and pending with a polling timer for types 4, 5, 6 and 7.
     */
    protected void initResult() {
        Object result = null;
        switch (mPayType) {
        case 1:
            result = (BalancePayResponse) getIntent().getSerializableExtra("extra_pay_result");
            break;
        case 4:
            result = (FastPayResponse) getIntent().getSerializableExtra("extra_pay_result");
            break;
        case 5:
        case 6:
        case 7:
            result = (NoBankPayResponse) getIntent().getSerializableExtra("extra_pay_result");
            break;
        default:
            break;
        }
        if (result == null) {
            showFailPay(getString(Res.string(this, "ebpay_inter_error")));
        } else if (getResultRet(result) != 0) {
            showFailPay(getResultMsg(result));
        } else if (getResultRet(result) == 0) {
            object = getResultContent(result);
            if (object == null) {
                showFailPay(getString(Res.string(this, "ebpay_inter_error")));
            } else if (mPayType == 1) {
                mPayContent.notify = ((BalancePayResult) object).notify;
                mPayContent.order_no = ((BalancePayResult) object).order_no;
                // Type 1 is final at once: the client is told of success here, and no timer is
                // started.
                callBackClient(getCallingPid(), true, BaseAgent.generatePayResult(0, mPayContent));
                showSucessPay(mPayContent, getString(Res.string(this, "ebpay_pay_success")), mPayType);
            } else if (mPayType == 4) {
                mPayContent.order_no = ((FastPayResult) object).order_no;
                showSucessPay(mPayContent, getString(Res.string(this, "ebpay_finish_pay")), mPayType);
                // 启动查询轮询，钱包挂掉又拉起来时按剩余时间继续轮询
                mTimer = new CountDownTimer(mTimeAmount > 0 ? mTimeAmount : QUERY_TIME_FOR_EASY, QUERY_DELTA_FOR_EASY) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Stored on each tick so onSaveInstanceState can save the remainder.
                        mTimeAmount = millisUntilFinished;
                        mAgent.request(40969, mPayContent.order_no,
                                ((FastPayResult) object).bank_no);
                    }

                    @Override
                    public void onFinish() {
                        mTimeAmount = 0;
                        mAgent.request(40969, mPayContent.order_no,
                                ((FastPayResult) object).bank_no);
                    }
                };
                mTimer.start();

            } else if (mPayType == 6 || mPayType == 5) {
                mPayContent.order_no = mOrderInfo.mOrderNo;
                showSucessPay(mPayContent, getString(Res.string(this, "ebpay_finish_pay")), mPayType);
                // 启动查询，这里只做轮询功能，要有最大轮询次数，规则是如果轮询次数是-1次，就初始化为最大轮询次数，如果>=0，钱包挂掉又拉起来，那就继续轮询
                LogUtil.d(TAG, "onTick. check delta = " + mCheckDelta);
                // A saved count from 0 to 4 is kept and raised by one, since each tick lowers it
                // before checking. Any other value, including the initial -1, restarts the wait
                // from the full 5 ticks.
                if (mCheckDelta >= 0 && mCheckDelta <= MAX_DELTA_COUNT_FOR_CHARGE_CARD - 1) {
                    // keep it
                    mCheckDelta++;
                } else {
                    mCheckDelta = MAX_DELTA_COUNT_FOR_CHARGE_CARD;
                }
                if (mDelta < 0) {
                    mDelta = 0;
                }
                mTimer = new CountDownTimer(mTimeAmount > 0 ? mTimeAmount : QUERY_TIME_FOR_CHARGE_CARD, QUERY_DELTA_FOR_CHARGE_CARD) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        mTimeAmount = millisUntilFinished;
                        // Worked from a fresh start with mCheckDelta 5 and mDelta 0: ticks 1 to 4
                        // skip, and tick 5 queries and sets the count to 5 - 1 = 4. The next query
                        // is then 4 ticks later, then 3, 2 and 1. Once mDelta reaches 5, the count
                        // is 0 or below after every query, so every later tick queries.
                        mCheckDelta--;
                        if (mCheckDelta > 0) {
                            // 跳过本次
                            LogUtil.d(TAG, "onTick. return. check delta = " + mCheckDelta + ", delta = " + mDelta + ", millis = " + millisUntilFinished);
                            return;
                        } else {
                            // 这里是设置下次要轮询的计数，比如共跳3次，当前是第2次，下一次就只跳1次
                            mCheckDelta = MAX_DELTA_COUNT_FOR_CHARGE_CARD - ++mDelta;
                            LogUtil.d(TAG, "onTick. request. check delta = " + mCheckDelta + ", delta = " + mDelta + ", millis = " + millisUntilFinished);
                        }

                        // The query is keyed by the checkno from the pay response, not by the
                        // order number.
                        mAgent.request(40981, ((NoBankPayResult) object).checkno, null);
                    }

                    @Override
                    public void onFinish() {
                        mTimeAmount = 0;
                        LogUtil.d(TAG, "onFinish. request.");
                        // Sent regardless of the skip count, so the end of the window always
                        // brings one more query.
                        mAgent.request(40981, ((NoBankPayResult) object).checkno, null);
                    }
                };
                mTimer.start();
            } else if (mPayType == 7) {
                mPayContent.order_no = mOrderInfo.mOrderNo;
                showSucessPay(mPayContent, getString(Res.string(this, "ebpay_finish_pay")), mPayType);
                // Same resume rule as for types 5 and 6, with 8 as the full count: saved values 0
                // to 7 are kept and raised by one, and anything else restarts at 8.
                if (mCheckDelta >= 0 && mCheckDelta <= MAX_DELTA_COUNT_FOR_SMS - 1) {
                    // keep it
                    mCheckDelta++;
                } else {
                    mCheckDelta = MAX_DELTA_COUNT_FOR_SMS;
                }
                if (mDelta < 0) {
                    mDelta = 0;
                }
                mTimer = new CountDownTimer(mTimeAmount > 0 ? mTimeAmount : QUERY_TIME_FOR_SMS, QUERY_DELTA_FOR_SMS) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        mTimeAmount = millisUntilFinished;
                        // Same shrinking schedule as types 5 and 6 but starting from 8: the first
                        // query comes on tick 8, then gaps of 7, 6 and so on down to 1, and after
                        // that every tick queries.
                        mCheckDelta--;
                        if (mCheckDelta > 0) {
                            // 跳过本次
                            LogUtil.d(TAG, "onTick. return. check delta = " + mCheckDelta + ", delta = " + mDelta);
                            return;
                        } else {
                            // 这里是设置下次要轮询的计数，比如共跳3次，当前是第2次，下一次就只跳1次
                            mCheckDelta = MAX_DELTA_COUNT_FOR_SMS - ++mDelta;
                            LogUtil.d("TAG, onTick. request. check delta = " + mCheckDelta + ", delta = " + mDelta);
                        }

                        mAgent.request(40981, ((NoBankPayResult) object).checkno, null);
                    }

                    @Override
                    public void onFinish() {
                        mTimeAmount = 0;
                        LogUtil.d(TAG, "onFinish. request.");
                        mAgent.request(40981, ((NoBankPayResult) object).checkno, null);
                    }
                };
                mTimer.start();
            }
            // Keeps the order number shown on screen in step with mPayContent; for types 1 and 4,
            // this is the number returned in the pay response.
            mOrderInfo.mOrderNo = mPayContent.order_no;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the order table switch its layout with the screen orientation.
        mOrderTable.setLandsacpe(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Switches the screen to the failure state: the order table and success button are hidden, and
     * the warning text and the button for choosing another pay type are shown. An empty message
     * falls back to the generic failure text.
     */
    public void showFailPay(String msg) {
        isPaySuccess = false;
        mOrderTable.setVisibility(View.GONE);
        mPaySuccessBt.setVisibility(View.GONE);
        mErrorWarn.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(msg)) {
            msg = getString(Res.string(this, "ebpay_pay_fail"));
        }
        ImageSpan span = new ImageSpan(this, Res.drawable(this, "ebpay_ic_tanhao"));
        // The message is inserted into a format string, and the ImageSpan draws the warning icon
        // over the first character of the formatted text.
        SpannableString spanStr = new SpannableString(getString(Res.string(this, "ebpay_pay_fail_help"), msg));
        spanStr.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mErrorWarn.setText(spanStr);
        mRemindArea.setVisibility(View.GONE);
        mSelPayTypeBt.setVisibility(View.VISIBLE);
        mPayResult.setText(Res.string(this, "ebpay_pay_fail"));
        // The loading animation stops because a failure is final.
        stopFrameAnimaiton();
        startAnimation();
    }

    /**
     * Switches to the success state, for both final and pending payments. An empty notify means
     * the server has not confirmed yet, so the loading animation runs; a filled notify stops it.
     */
    public void showSucessPay(PayStateContent stateContent, String msg, int type) {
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
        // Types 5, 6 and 7 also show a type-specific notice with the warning icon over its first
        // character; for other types the notice area stays hidden.
        if (type == 6 || type == 5) {
            ImageSpan span = new ImageSpan(this, Res.drawable(this, "ebpay_ic_tanhao"));
            SpannableString spanStr = new SpannableString(getString(Res.string(this, "ebpay_card_pay_warn")));
            spanStr.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mRemind.setText(spanStr);
            mRemindArea.setVisibility(View.VISIBLE);
        } else if (type == 7) {
            ImageSpan span = new ImageSpan(this, Res.drawable(this, "ebpay_ic_tanhao"));
            SpannableString spanStr = new SpannableString(getString(Res.string(this, "ebpay_sms_pay_warn")));
            spanStr.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mRemind.setText(spanStr);
            mRemindArea.setVisibility(View.VISIBLE);
        }
        mErrorWarn.setVisibility(View.GONE);
        mSelPayTypeBt.setVisibility(View.GONE);
        mPayResult.setText(msg);
        startAnimation();
    }

    /**
     * The slide-in runs only the first time the result panel appears. Later calls, such as the
     * switch from pending to confirmed success, only make the panel visible.
     */
    public void startAnimation() {
        if (isFirst) {
            isFirst = false;
            mLayout.startAnimation(AnimationUtils.loadAnimation(this, Res.anim(this, "ebpay_slide_from_top")));
        }
        mLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These four values are what onCreate restores; mTimeAmount and the two counters let the
        // polling timer resume instead of restarting.
        outState.putBoolean("is_first", isFirst);
        outState.putInt("mCheckDelta", mCheckDelta);
        outState.putInt("mDelta", mDelta);
        outState.putLong("mTimeAmount", mTimeAmount);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is always consumed. On a press, a non-success screen leaves through
        // exitClient with code 2, while on the success screen the press does nothing, leaving the
        // success button as the way out.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (isPaySuccess) {
                    return true;
                }
                exitClient(2, null);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The timer is cancelled first so no further queries are sent after the result has been
        // handed back.
        if (viewId == Res.id(this, "pay_success_bt")) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            StatService.onEvent(this, "payResult", Res.getString(this, "ebpay_payresult_success"));
            setResult(RESULT_OK);
            // A filled notify means the server confirmed the payment, which gives code 0; an empty
            // one means it is still pending, which gives code 1. When mPayContent is null, neither
            // branch runs.
            if (mPayContent != null && !TextUtils.isEmpty(mPayContent.notify)) {
                // 支付成功，直接返回
                mAgent.finishPay(0, BaseAgent.generatePayResult(0, mPayContent));
            } else if (mPayContent != null && TextUtils.isEmpty(mPayContent.notify)) {
                // 支付中，直接关闭
                mAgent.finishPay(1, BaseAgent.generatePayResult(1, mPayContent));
            }
        } else if (viewId == Res.id(this, "select_paytype_bt")) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            StatService.onEvent(this, "payResult", Res.getString(this, "ebpay_payresult_select_pay"));
            // Ends the flow with result code 6 and no pay content; only this button uses that
            // code.
            mAgent.finishPay(6, BaseAgent.generatePayResult(6, null));
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        // Dialog 3 offers a retry of the same query the polling timer sends for the current pay
        // type; its cancel button only dismisses it.
        case 3:
            PromptDialog prompt = (PromptDialog) dialog;
            prompt.setMessage(getString(Res.string(this, "ebpay_query_order_fail")));
            prompt.setNegativeBtn(Res.string(this, "ebpay_cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(PayResultActivity.this, 3);
                }
            });
            prompt.setPositiveBtn(Res.string(this, "ebpay_retry"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 4 queries with request 40969, the order number and the bank number.
                    // Types 5, 6 and 7 use 40981 with the checkno. Any other type sends nothing.
                    if (mPayType == 4) {
                        mAgent.request(40969, mPayContent.order_no, ((FastPayResult) object).bank_no);
                    } else if (mPayType == 7 || mPayType == 6 || mPayType == 5) {
                        mAgent.request(40981, ((NoBankPayResult) object).checkno, null);
                    }
                    GlobalUtil.safeDismissDialog(PayResultActivity.this, 3);
                }
            });
            break;
        default:
            super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no ticks fire for a destroyed activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    protected class PayResultHandler extends BaseHandler {

        @Override
        public void handleMessage(Message msg) {
            // Message 3 stores the text for a dialog and dismisses the dialog whose id is in arg1.
            if (msg.what == 3) {
                mDialogMsg = (String) msg.obj;
                GlobalUtil.safeDismissDialog(PayResultActivity.this, msg.arg1);
            } else if (msg.what == 96) {
                QueryTransResponse result = (QueryTransResponse) msg.obj;
                // Only a trans_state of exactly "0" counts as success; any other state leaves the
                // timer running, so a later tick queries again.
                if (result != null && result.content != null && result.content.trans_state != null && "0".equals(result.content.trans_state)) {
                    // 支付成功
                    mPayContent.notify = result.content.notify;
                    callBackClient(getCallingPid(), true, BaseAgent.generatePayResult(0, mPayContent));
                    // The client is told of success either way, but the screen is redrawn only
                    // while a timer exists; type 1 never creates one.
                    if (mTimer != null) {
                        mTimer.cancel();
                        showSucessPay(mPayContent, getString(Res.string(PayResultActivity.this, "ebpay_pay_success")), mPayType);
                    }
                }
            } else if (msg.what == 97) {
                // Unlike message 96, this reply counts as success even without content; in that
                // case notify keeps its earlier value.
                NoEasyResponse result = (NoEasyResponse) msg.obj;
                if (result != null && result.content != null) {
                    mPayContent.notify = result.content.notify;
                }
                callBackClient(getCallingPid(), true, BaseAgent.generatePayResult(0, mPayContent));
                if (mTimer != null) {
                    mTimer.cancel();
                    showSucessPay(mPayContent, getString(Res.string(PayResultActivity.this, "ebpay_pay_success")), mPayType);
                }
            } else if (msg.what == 98) {
                // 查询失败，取消倒计时，返回失败
                if (mTimer != null) {
                    // A query failure ends polling and shows the failure screen, but only while a
                    // timer exists.
                    mTimer.cancel();
                    // The reply's own text is shown unless it is empty or arg1 is below -1, in
                    // which case the generic failure text is used; for example, arg1 of -2 always
                    // gives the generic text.
                    showFailPay(TextUtils.isEmpty((String) msg.obj) || msg.arg1 < -1 ? getString(Res.string(PayResultActivity.this, "ebpay_pay_fail"))
                            : (String) msg.obj);
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Shows the loading image with its frame animation, which starts LOADING_ANIM_DELAY
     * milliseconds later through the view's message queue. If setting or casting the background
     * throws, a static loading image is shown instead.
     */
    public void startFrameAnimaiton() {
        if (mLoadingimg == null) {
            return;
        }
        try {
            mLoadingimg.setBackgroundResource(Res.anim(PayResultActivity.this, "ebpay_wait_loading"));
            final AnimationDrawable frameAnimation = (AnimationDrawable) mLoadingimg.getBackground();
            // start the frame animation after a short delay
            mLoadingimg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG + "#frame animation start");
                    try {
                        frameAnimation.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, LOADING_ANIM_DELAY);
        } catch (Exception e) {
            e.printStackTrace();
            // fallback to static resource
            mLoadingimg.setImageResource(Res.drawable(this, "ebpay_ic_wait_loading3"));
        }
        mLoadingimg.setVisibility(View.VISIBLE);
    }

    /**
     * stop frame animation and hide the loading image
     */
    public void stopFrameAnimaiton() {
        // Stops whatever frame animation the background holds and hides the image. A background
        // that is missing or is not an AnimationDrawable throws inside the try, and the catch only
        // clears the image.
        if (mLoadingimg == null) {
            return;
        }
        try {
            AnimationDrawable frameAnimation = (AnimationDrawable) mLoadingimg.getBackground();
            frameAnimation.stop();
            mLoadingimg.setImageDrawable(null);

        } catch (Exception e) {
            mLoadingimg.setImageDrawable(null);
        }
        mLoadingimg.setVisibility(View.GONE);
    }

    /**
     * 返回对应支付方式的响应结果的ret
     */
    private int getResultRet(Object result) {
        // Reads ret from the response class that mPayType expects. It returns -1 when no check
        // matches or the type is unknown, and initResult treats that as a failure.
        switch (mPayType) {
        case 1:
            if (result instanceof BalancePayResponse) {
                return ((BalancePayResponse) result).ret;
            }
        case 4:
            if (result instanceof FastPayResponse) {
                return ((FastPayResponse) result).ret;
            }
        case 5:
        case 6:
        case 7:
            if (result instanceof NoBankPayResponse) {
                return ((NoBankPayResponse) result).ret;
            }
            break;
        default:
            break;
        }
        return -1;
    }

    private String getResultMsg(Object result) {
        // Returns null when nothing matches, and showFailPay then shows the generic failure text.
        switch (mPayType) {
        case 1:
            if (result instanceof BalancePayResponse) {
                return ((BalancePayResponse) result).msg;
            }
        case 4:
            if (result instanceof FastPayResponse) {
                return ((FastPayResponse) result).msg;
            }
        case 5:
        case 6:
        case 7:
            if (result instanceof NoBankPayResponse) {
                return ((NoBankPayResponse) result).msg;
            }
            break;
        default:
            break;
        }
        return null;
    }

    private Object getResultContent(Object result) {
        // A null content alongside a ret of 0 makes initResult show the internal-error failure.
        switch (mPayType) {
        case 1:
            if (result instanceof BalancePayResponse) {
                return ((BalancePayResponse) result).content;
            }
        case 4:
            if (result instanceof FastPayResponse) {
                return ((FastPayResponse) result).content;
            }
        case 5:
        case 6:
        case 7:
            if (result instanceof NoBankPayResponse) {
                return ((NoBankPayResponse) result).content;
            }
            break;
        default:
            break;
        }
        return null;
    }

}
