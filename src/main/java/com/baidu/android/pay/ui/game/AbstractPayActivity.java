/*
 * Base screen for the payment steps that follow the choice of a pay method. It reads order and
 * account data from the launching intent or from saved state, builds the shared account, order and
 * pay-button views, and leaves the method-specific content and the pay request to subclasses
 * through addContentView, isFormValid and doPay. A pay-button tap applies a 300 ms click lock, a
 * network check and form validation, then calls checkOrder. That call either pays at once, aborts,
 * or waits up to 30 seconds for PayUtil to call updateOrder. PayHandler turns request results into
 * dialogs, toasts or the result screen, while SmsHandler runs a resend countdown whose seconds
 * live in delay and survive rotation.
 */
package com.baidu.android.pay.ui.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.model.SimpleOrderInfo;
import com.baidu.android.pay.network.BaseRequest;
import com.baidu.android.pay.network.DoPayReq;
import com.baidu.android.pay.network.GetSmsCodeReq;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.view.OrderInfoView;
import com.baidu.android.pay.view.OrderView;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.RemoteImageView;
import com.baidu.android.pay.view.SafeKeyboard;
import com.baidu.mobstat.StatService;

import java.math.BigDecimal;

/**
 * 选择完支付方式之后的几种支付界面的抽象父类，包含了所有支付类型都需要的内容
 */
@android.annotation.SuppressLint("HandlerLeak")
public abstract class AbstractPayActivity extends BaseActivity implements PayUtil.UpdateOrderListener, SafeKeyboard.OnSafeKeyBoardListenter, Runnable {

    /**
     * 未查询到Order的最长等待时间
     */
    private static final int MAX_ORDER_DELAY = 30000;
    /**
     * Keys shared by the launching intent extras and the saved-instance bundle, so initData can
     * read either source the same way and onSaveInstanceState writes back exactly what initData
     * reads.
     */
    public static final String DELIVER_PAY_TYPE = "deliver_pay_type";
    public static final String DELIVER_ORDER = "deliver_order";
    public static final String DELIVER_CONTENT = "deliver_content";
    public static final String DELIVER_FROM = "deliver_from";
    public static final String DELIVER_AMOUNT = "deliver_amount";
    public static final String DELIVER_GOODS_NAME = "deliver_goods_name";
    public static final String DELIVER_APP_NAME = "deliver_app_name";
    public static final String DELIVER_COMPANY = "deliver_company";
    public static final String DELIVER_PHONE = "deliver_phone";
    public static final String DELIVER_IS_FIRST = "deliver_is_firsrt";
    /**
     * Values for mFrom. If the intent has extras but no DELIVER_FROM entry, Bundle.getInt yields
     * 0, which is FROM_COMMON; the FROM_GAME default holds only when there are no extras at all.
     */
    public static final int FROM_COMMON = 0;
    public static final int FROM_GAME = 1;
    protected LayoutInflater mInflater;
    protected RemoteImageView mTitleBarRightImg;
    /**
     * 用户信息显示区域
     */
    protected ViewGroup mAccountLayout;
    /**
     * 其他内容区域viewgroup
     */
    protected ViewGroup mContentLayout;
    protected ViewGroup mWithListContentLayout;
    /**
     * 订单信息显示区域
     */
    protected OrderView mOrderInfoView;
    /**
     * 提交按钮区域
     */
    protected Button mPayBtn;
    /**
     * 辅助提示信息
     */
    protected TextView mAssistText;
    protected SafeKeyboard mCustomKeyboard;
    /**
     * Must be non-null and carry a non-null user, or initData finishes the activity before any
     * view is built.
     */
    protected CashdeskResponse.Content mPayContent;
    /**
     * Decimal amount string; initData parses it with BigDecimal against the user's no-password
     * limit, and it is shown as the order price.
     */
    protected String mTotalAmount;
    /**
     * Holds the order number once checkOrder or updateOrder succeeds. When PayUtil reports flag
     * false, it holds the text that is shown in the failure toast instead.
     */
    protected String mOrder;
    protected int mPayType;
    protected int mFrom = FROM_GAME;
    protected String mGoodsName;
    protected String mAppName;
    protected String mCompany;
    protected String mPhone;
    protected boolean mIsFirst;
    /**
     * True only when the user's no-password status is 1 and the no-password limit is at least
     * mTotalAmount; recomputed on every initData.
     */
    protected boolean mNoPassword = false;
    /**
     * 屏幕方向
     */
    protected int mScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * 终端核对标记
     */
    protected boolean isCheckOrder;
    /**
     * Built once per initData and kept for subclasses, which send the actual pay request from
     * doPay.
     */
    protected DoPayReq mDopayReq;
    /**
     * Handles pay results in handleMessage and also posts this activity as the 30-second order
     * timeout Runnable, which updateOrder cancels.
     */
    protected PayHandler mDopayHandler = new PayHandler();

    /**
     * Child-count limits used by addContentView and addWithListContentView to keep a single
     * swappable view at index 1.
     */
    private static final int MAX_LAYOUT_COUNT3 = 3;
    private static final int MAX_LAYOUT_COUNT2 = 2;
    /**
     * Bundle key under which the SMS countdown seconds are saved so the countdown resumes after
     * re-creation.
     */
    private static final String SAVE_DEALY = "SAVE_DEALY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs an entry statistic for the four known subclasses; any other subclass logs nothing
        // here.
        if (this instanceof SurplusPayActivity) {
            StatService.onEvent(this, "event_enter_blance", Res.getString(this,"ebpay_enter_blance"));
        } else if (this instanceof BindCreditAcitvity) {
            StatService.onEvent(this, "event_enter_fast_ebind", Res.getString(this,"ebpay_enter_credit"));
        } else if (this instanceof BindDebitSecondAcitvity) {
            StatService.onEvent(this, "event_enter_fast_dbind", Res.getString(this,"ebpay_enter_debit"));
        } else if (this instanceof BondCardPayActivity) {
            StatService.onEvent(this, "event_enter_fast_bond", Res.getString(this,"ebpay_enter_bond"));
        }
        setContentView(Res.layout(this, "ebpay_layout_abstract_pay"));
        // initData may call finish() when required data is missing; the isFinishing check below
        // then skips initView, which would otherwise dereference mPayContent.user.
        initData(savedInstanceState);
        // 数据无效时界面已关闭，不再初始化视图
        if (isFinishing()) {
            return;
        }
        initView();
        initEvent();
        // Restarts the SMS countdown if a non-zero delay was restored from saved state, for
        // example after a rotation mid-countdown.
        checkSmsSend();
    }

    private void initData(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, because the intent no longer carries
        // DELIVER_IS_FIRST after the first creation.
        if (savedInstanceState != null) {
            mPayContent = (CashdeskResponse.Content) savedInstanceState.getSerializable(DELIVER_CONTENT);
            mTotalAmount = savedInstanceState.getString(DELIVER_AMOUNT);
            mOrder = savedInstanceState.getString(DELIVER_ORDER);
            mPayType = savedInstanceState.getInt(DELIVER_PAY_TYPE);
            mFrom = savedInstanceState.getInt(DELIVER_FROM);
            mGoodsName = savedInstanceState.getString(DELIVER_GOODS_NAME);
            mAppName = savedInstanceState.getString(DELIVER_APP_NAME);
            mCompany = savedInstanceState.getString(DELIVER_COMPANY);
            mPhone = savedInstanceState.getString(DELIVER_PHONE);
            delay = savedInstanceState.getInt(SAVE_DEALY);
            mIsFirst = savedInstanceState.getBoolean(DELIVER_IS_FIRST);
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mPayContent = (CashdeskResponse.Content) bundle.getSerializable(DELIVER_CONTENT);
                mTotalAmount = bundle.getString(DELIVER_AMOUNT);
                mOrder = bundle.getString(DELIVER_ORDER);
                mPayType = bundle.getInt(DELIVER_PAY_TYPE);
                mFrom = bundle.getInt(DELIVER_FROM);
                mGoodsName = bundle.getString(DELIVER_GOODS_NAME);
                mAppName = bundle.getString(DELIVER_APP_NAME);
                mCompany = bundle.getString(DELIVER_COMPANY);
                mPhone = bundle.getString(DELIVER_PHONE);
            }
            mIsFirst = getIntent().getBooleanExtra(DELIVER_IS_FIRST, false);
            // The flag is consumed from the intent so later reads of this intent see false; across
            // re-creation it travels through onSaveInstanceState instead.
            getIntent().removeExtra(DELIVER_IS_FIRST);
        }
        // Content, user and amount are required by initView and by the BigDecimal comparison
        // below; without them the screen closes.
        if (mPayContent == null || mPayContent.user == null || TextUtils.isEmpty(mTotalAmount)) {
            finish();
            return;
        }
        mNoPassword = false;
        if (mPayContent.user.no_password_pay_status == 1) {
            BigDecimal amoutn = new BigDecimal(mTotalAmount);
            BigDecimal erdu = new BigDecimal(mPayContent.user.no_password_pay_amount);
            // compareTo returns -1 only when the limit is below the amount. Example: limit 200.00
            // and amount 150.00 give 1, and equal values give 0, so both enable no-password pay;
            // limit 100 against amount 150 gives -1 and leaves it off.
            if (erdu.compareTo(amoutn) != -1) {
                mNoPassword =true;
            }
        }
        mScreenOrientation = getResources().getConfiguration().orientation;
        mInflater = LayoutInflater.from(this);
        mDopayReq = new DoPayReq(this);
        mGetSmsCodeReq = new GetSmsCodeReq(this);
        isCheckOrder = false;
    }

    private void initView() {
        mTitleBarRightImg = (RemoteImageView) findViewById(Res.id(this, "title_bar_right_img"));
        mTitleBarRightImg.setVisibility(View.GONE);
        mAccountLayout = (ViewGroup) findViewById(Res.id(this, "account_layout"));
        mContentLayout = (ViewGroup) findViewById(Res.id(this, "content_layout"));
        mWithListContentLayout = (ViewGroup) findViewById(Res.id(this, "content_with_list_layout"));
        mOrderInfoView = (OrderView) findViewById(Res.id(this, "order_info"));
        mPayBtn = (Button) findViewById(Res.id(this, "submit_btn"));
        mAssistText = (TextView) findViewById(Res.id(this, "assist_tv"));

        ((TextView) mAccountLayout.findViewById(Res.id(this, "account_name"))).setText(mPayContent.user.display_name);
        mOrderInfoView.setPricingMessage(mGoodsName, mAppName, mCompany, mPhone);
        mOrderInfoView.setPrice(mTotalAmount);
        // The secure keyboard is bound to the keyboardview id in the shared layout; onBackPressed
        // hides it before any other back handling.
        mCustomKeyboard = new SafeKeyboard(this, Res.id(this, "keyboardview"));
        super.baseInitViewAndEvent();
    }

    /**
     * 为视图控件绑定事件
     */
    private void initEvent() {
        mPayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blocks repeat taps for 300 ms on the main looper, so a quick double tap cannot
                // start checkOrder twice.
                mPayBtn.setClickable(false);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPayBtn.setClickable(true);
                    }
                }, 300);
                if (!NetworkUtil.isNetworkAvailable(AbstractPayActivity.this)) {
                    Toast.makeText(AbstractPayActivity.this, Res.string(AbstractPayActivity.this, "ebpay_no_network"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if ((AbstractPayActivity.this) instanceof SurplusPayActivity) {
                    StatService.onEvent( AbstractPayActivity.this, "event_enter_blance", Res.getString(AbstractPayActivity.this,"ebpay_blance_event"));
                } else if ((AbstractPayActivity.this) instanceof BindCreditAcitvity) {
                    StatService.onEvent( AbstractPayActivity.this, "event_enter_fast_ebind", Res.getString(AbstractPayActivity.this,"ebpay_credit_event"));
                } else if ((AbstractPayActivity.this) instanceof BindDebitSecondAcitvity) {
                    StatService.onEvent( AbstractPayActivity.this, "event_enter_fast_dbind", Res.getString(AbstractPayActivity.this,"ebpay_debit_event"));
                } else if ((AbstractPayActivity.this) instanceof BondCardPayActivity) {
                    StatService.onEvent( AbstractPayActivity.this, "event_enter_fast_bond", Res.getString(AbstractPayActivity.this,"ebpay_bond_event"));
                }
                // isFormValid returns true here; subclasses override it to validate their own
                // fields before the order check starts.
                if (isFormValid()) {
                    checkOrder();
                }
            }
        });
    }

    public void hidePayButton() {
        if (mPayBtn != null) {
            // INVISIBLE keeps the button's space in the layout, so the surrounding views do not
            // shift.
            mPayBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 为支付界面添加其他内容
     *
     * @param rid 视图
     */
    protected void addContentView(int rid) {
        // Inflated without a parent, so the layout's root layout parameters are not applied until
        // it is added to mContentLayout.
        addContentView(mInflater.inflate(rid, null));
    }

    /**
     * 为支付界面添加其他内容
     *
     * @param view 视图
     */
    protected void addContentView(View view) {
        // Only one of the two content containers is visible at a time; this call switches to the
        // plain content container.
        mWithListContentLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.VISIBLE);

        // Keeps the swapped content at index 1. With four children the view at index 1 is removed,
        // and the new one is inserted there, so the count stays at four.
        if (mContentLayout.getChildCount() > MAX_LAYOUT_COUNT3) {
            mContentLayout.removeViewAt(1);
        }

        mContentLayout.addView(view, 1);
    }

    /**
     * 为支付界面添加其他内容
     *
     * @param rid 视图
     */
    protected void addWithListContentView(int rid) {
        addWithListContentView(mInflater.inflate(rid, null));
    }

    /**
     * 为支付界面添加其他内容
     *
     * @param view 视图
     */
    protected void addWithListContentView(View view) {
        // Switches the visible container to the list variant and hides the plain one.
        mContentLayout.setVisibility(View.GONE);
        mWithListContentLayout.setVisibility(View.VISIBLE);

        // With three or more children the child at index 1 is removed first; the new view is then
        // appended at the end rather than inserted at index 1.
        if (mWithListContentLayout.getChildCount() > MAX_LAYOUT_COUNT2) {
            mWithListContentLayout.removeViewAt(1);
        }

        mWithListContentLayout.addView(view);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open secure keyboard; a later press leaves the
        // screen.
        if (mCustomKeyboard.isCustomKeyboardVisible())
            mCustomKeyboard.hideCustomKeyboard();
        else {
            // When the screen was opened first in the flow, the client is told of the exit with
            // result code 3 before finishing.
            if (mIsFirst) {
                callBackClient(false, generatePayResult(3, null));
            }
            finish();
        }
    }

    /**
     * 屏幕旋转时保存当前数据
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DELIVER_CONTENT, mPayContent);
        outState.putString(DELIVER_AMOUNT, mTotalAmount);
        outState.putString(DELIVER_ORDER, mOrder);
        outState.putInt(DELIVER_PAY_TYPE, mPayType);
        outState.putInt(DELIVER_FROM, mFrom);
        outState.putString(DELIVER_GOODS_NAME, mGoodsName);
        outState.putString(DELIVER_APP_NAME, mAppName);
        outState.putString(DELIVER_COMPANY, mCompany);
        outState.putString(DELIVER_PHONE, mPhone);
        outState.putInt(SAVE_DEALY, delay);
        outState.putBoolean(DELIVER_IS_FIRST, mIsFirst);
        // Every field read by initData is written here, together with the SMS countdown, so a
        // re-created screen restores the same order and resumes the countdown.
        super.onSaveInstanceState(outState);
    }


    /**
     * 金额单位转换
     *
     * @param price 显示的金额
     */
    protected String transformationPrice(String price) {
        // Delegates to the shared order utility so prices here match the order info view's
        // formatting.
        return OrderInfoView.OrderUtil.transformationPrice(price);
    }

    /**
     * 表单完整有效性检查
     */
    protected boolean isFormValid() {
        // Default accepts every form; the pay button calls checkOrder only when this returns true.
        return true;
    }

    protected void setOrderPrice(String price) {
        mOrderInfoView.setPrice(price);
    }

    /**
     * 当前模式为未生成订单
     * 点击确定支付后查询订单结果
     */
    protected void checkOrder() {
        // Dialog 1 is the progress dialog; every outcome of the order check dismisses it, either
        // here, in run(), in updateOrder or in PayHandler.
        GlobalUtil.safeShowDialog(this, 1);
        // Registers this screen as the order listener; the returned bundle, if any, already holds
        // an "order" string and a "flag" saying whether it is a valid order.
        Bundle b = PayUtil.getInstance().registerUpdateOrder(AbstractPayActivity.this);
        boolean flag = false;
        if (b != null) {
            mOrder = b.getString("order");
            flag = b.getBoolean("flag");
        }

        if (!TextUtils.isEmpty(mOrder) && flag) {// order有效
            doPay();
        } else if (!TextUtils.isEmpty(mOrder) && !flag) {
            GlobalUtil.safeDismissDialog(this, 1);
            Toast.makeText(this, mOrder, Toast.LENGTH_SHORT).show();
            callBackClient(false, generatePayResult(3, null));
            sendBroadcast(new Intent("com.baidu.android.pay.EXIT"));
        } else {
            isCheckOrder = true;
            // No order yet: this activity's run() is posted as a 30-second timeout; updateOrder
            // removes it when PayUtil delivers the order first.
            mDopayHandler.postDelayed(this, MAX_ORDER_DELAY);
        }
    }

    /**
     * Order timeout: fires only if updateOrder did not arrive within MAX_ORDER_DELAY, and ends the
     * flow the same way as a failed order.
     */
    public void run() {
        GlobalUtil.safeDismissDialog(this, 1);
        if (TextUtils.isEmpty(mOrder)) {
            Toast.makeText(this, Res.string(this, "ebpay_get_order_error"), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(this, mOrder, Toast.LENGTH_SHORT).show();
        }
        callBackClient(false, generatePayResult(3, null));
        sendBroadcast(new Intent("com.baidu.android.pay.EXIT"));
    }

    /**
     * Hook invoked once a valid order is known, from checkOrder or updateOrder; subclasses send
     * the pay request here.
     */
    protected void doPay() {
    }

    /**
     * 发送支付请求后会弹出对话框
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            // Dialog 3 shows mDialogMsg set by PayHandler. Retry dismisses it and runs checkOrder
            // again, so the whole order check is repeated.
            case 3: {
                PromptDialog prompt = (PromptDialog) dialog;
                prompt.setMessage(mDialogMsg);
                prompt.setNegativeBtn(Res.string(AbstractPayActivity.this, "ebpay_cancel"),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                GlobalUtil.safeDismissDialog(AbstractPayActivity.this, 3);
                            }
                        });
                prompt.setPositiveBtn(Res.string(AbstractPayActivity.this, "ebpay_retry"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GlobalUtil.safeDismissDialog(AbstractPayActivity.this, 3);
                        checkOrder();
                    }
                });
            }
            super.onPrepareDialog(id, dialog);
            break;
            // Dialog 171 asks to confirm leaving; confirming dismisses it and finishes this screen
            // without reporting a result to the client.
            case 171: {
                PromptDialog warnDialog = (PromptDialog) dialog;
                warnDialog.setMessage(Res.string(this, "ebpay_confirm_exit_fast"));
                warnDialog.setPositiveBtn(Res.string(this, "ebpay_confirm"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GlobalUtil.safeDismissDialog(AbstractPayActivity.this, 171);
                        finish();
                    }
                });
            }
            break;

            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    /**
     * Lets subclasses gate the pay button, for example until their own input is complete.
     */
    protected void setPayBtnEnabled(boolean e) {
        mPayBtn.setEnabled(e);
    }

    protected void setAssistText(String txt) {
        // The assist line stays hidden until the first text is set.
        mAssistText.setVisibility(View.VISIBLE);
        mAssistText.setText(txt);
    }

    @Override
    public Activity getUiActivity() {
        return this;
    }

    @Override
    protected void showToast(int rid) {
        // Resolves the resource id to text and shows it through the long-duration toast below.
        showToast(getString(rid));
    }

    @Override
    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public Handler getUiHandler() {
        return mHandler;
    }

    @Override
    public void updateOrder(boolean flag, String order) {
        // Cancels the pending 30-second timeout first, so run() cannot also end the flow after the
        // order arrives.
        mDopayHandler.removeCallbacks(this);
        if (!flag) {
            // A failed order ends the flow exactly like run(): close the progress dialog, show the
            // message or a default error, report code 3 and broadcast EXIT.
            GlobalUtil.safeDismissDialog(this, 1);
            if (TextUtils.isEmpty(order)) {
                Toast.makeText(this, Res.string(this, "ebpay_get_order_error"),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, order, Toast.LENGTH_SHORT).show();
            }
            callBackClient(false, generatePayResult(3, null));
            sendBroadcast(new Intent("com.baidu.android.pay.EXIT"));
        } else {
            mOrder = order;
            doPay();
        }
    }

    /**
     * Receives pay-request results. Every message first closes the progress dialog and stops any
     * SMS countdown, because a finished request makes the old code useless.
     */
    private final class PayHandler extends BaseActivity.BaseHandler {
        @Override
        public void handleMessage(Message msg) {
            GlobalUtil.safeDismissDialog(AbstractPayActivity.this, 1);
            String tip = "";
            // Only a String payload is used as the server tip; any other payload leaves it empty
            // so the defaults below apply.
            if (msg.obj instanceof String) {
                tip = (String) msg.obj;
            }

            endSmsSend();
            switch (msg.what) {
                case BaseRequest.ERROR_CODE_BASE:
                    // General failure and unparsable data both open retry dialog 3, whose text
                    // onPrepareDialog reads from mDialogMsg.
                    mDialogMsg = TextUtils.isEmpty(tip) ? getString(Res.string(AbstractPayActivity.this, "ebpay_pay_fail")) : tip;
                    GlobalUtil.safeShowDialog(AbstractPayActivity.this, 3);
                    break;
                case BaseRequest.ERROR_CODE_PASS:
                    // Password and SMS errors go to overridable hooks instead of the retry dialog,
                    // so subclasses can react inside their own forms.
                    passError(tip);
                    break;
                case BaseRequest.ERROR_CODE_VERIFY_SMS:// Sms Error
                    verifySmsError(tip);
                    break;
                case BaseRequest.ERROR_CODE_NOT_DATA:
                    mDialogMsg = getString(Res.string(AbstractPayActivity.this, "ebpay_resolve_error"));
                    GlobalUtil.safeShowDialog(AbstractPayActivity.this, 3);
                    break;
                case BaseRequest.REQUEST_OK: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // The result screen receives the request's own bundle plus a summary of
                        // goods, merchant, price and order number taken from this screen's fields.
                        SimpleOrderInfo orderinfo = new SimpleOrderInfo();
                        orderinfo.mGoodsName = mGoodsName;
                        orderinfo.mSPName = mCompany;
                        orderinfo.mPrice = mTotalAmount;
                        orderinfo.mOrderNo = mOrder;
                        bundle.putSerializable("extra_order_info", orderinfo);
                        startActivityWithExtras(bundle, PayResultActivity.class);
                        int payType = bundle.getInt("extra_pay_type");
                        // Pay type 1 lowers the locally cached balance by the paid amount after
                        // the result screen is started.
                        if (payType == 1) {
                            // 修改本地缓存余额
                            PayUtil.getInstance().reduceBalance(mTotalAmount);
                        }
                    }
                }
                break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Falls back to the wrong-password resource when the server sent no text; subclasses may
     * override it to clear or refocus the password field.
     */
    protected void passError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = getString(Res.string(AbstractPayActivity.this, "ebpya_password_wrong"));
        }
        showToast(msg);
    }

    /**
     * Falls back to the SMS-code error resource when no text came with the error.
     */
    protected void verifySmsError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = getString(Res.string(AbstractPayActivity.this, "ebpay_error_cer_"));
        }
        showToast(msg);
    }

    /**
     * Seconds left in the SMS resend countdown; 0 means idle, which canSend checks and which both
     * checkSmsSend and endSmsSend use to decide whether to act.
     */
    private int delay = 0;
    private SmsHandler mGetSmsHandler = new SmsHandler();
    private GetSmsCodeReq mGetSmsCodeReq;
    /**
     * MSG_CHANGE_TEXT is the countdown tick; the first tick comes 200 ms after start, then one
     * every RESEND_DELAY_MS.
     */
    private static final int MSG_CHANGE_TEXT = 1024;
    private static final int TMP_TIME_TO_CHANGE_TEXT = 200;
    private static final int TIME_COUNT = 60;

    /**
     * 获取短信验证码
     *
     * @param phone       银行预留手机号
     * @param cardno      银行卡号
     * @param name        用户姓名
     * @param id          有效证件号(身份证号)
     * @param cardType    银行卡类型
     * @param isbind      是否为认证支付绑定或认证支付绑定并支付
     * @param orderNo     订单号
     * @param spNo        商户编号
     * @param totalAmount 订单金额
     */
    public void getMessageCode(String phone, String cardno, String name, String id, int cardType, boolean isbind,
                               String orderNo, String spNo, String totalAmount) {
        // Starts a 60-second lock before the request is sent, so a second tap is refused by
        // canSend while the request is still running.
        delay = TIME_COUNT;
        checkSmsSend();
        if (mGetSmsCodeReq == null) {
            mGetSmsCodeReq = new GetSmsCodeReq(this);
        }
        // The phone number is kept on the request so the success toast can show it masked.
        mGetSmsCodeReq.phoneNume = phone;
        mGetSmsCodeReq.get(phone, cardno, cardType + "", isbind, name, id, mGetSmsHandler, orderNo, spNo, totalAmount);
    }

    public boolean canSend() {
        return this.delay == 0;
    }

    public void sendSmsStart() {

    }

    /**
     * Empty hooks for subclasses that own the SMS button: start, label updates and end of the
     * countdown.
     */
    public void changeSmsText(String text) {

    }

    public void sendSmsEnd(boolean send, boolean validate) {

    }

    public void checkSmsSend() {
        if (delay > 0) {
            // Removing pending ticks first keeps a single tick chain running even if this is
            // called during an active countdown.
            mGetSmsHandler.removeMessages(MSG_CHANGE_TEXT);
            mGetSmsHandler.sendEmptyMessageDelayed(MSG_CHANGE_TEXT, TMP_TIME_TO_CHANGE_TEXT);
            sendSmsStart();
        }
    }

    public void endSmsSend() {
        if (delay > 0) {
            // Stops an active countdown early, resets the button label and reports
            // sendSmsEnd(false, false); it does nothing when idle.
            delay = 0;
            changeSmsText(Res.getString(AbstractPayActivity.this, "ebpay_get_sms_code"));
            mGetSmsHandler.removeMessages(MSG_CHANGE_TEXT, null);
            sendSmsEnd(false, false);
        }
    }

    @android.annotation.SuppressLint("HandlerLeak")
    private final class SmsHandler extends BaseActivity.BaseHandler {
        private static final int RESEND_DELAY_MS = 1000;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHANGE_TEXT:
                    // Each tick lowers delay by one. Example: from 60, the first tick shows 59 and
                    // re-posts in one second; the tick that reaches 0 restores the label and calls
                    // sendSmsEnd(false, true) instead.
                    delay--;
                    if (delay > 0) {
                        changeSmsText(getResources().getString(Res.string(AbstractPayActivity.this, "ebpay_resend_lable"), new Object[]{delay}));
                        mGetSmsHandler.sendEmptyMessageDelayed(MSG_CHANGE_TEXT, RESEND_DELAY_MS);
                    } else {
                        delay = 0;
                        changeSmsText(Res.getString(AbstractPayActivity.this, "ebpay_get_sms_code"));
                        mGetSmsHandler.removeMessages(MSG_CHANGE_TEXT, null);
                        sendSmsEnd(false, true);
                    }
                    break;
                case BaseRequest.ERROR_CODE_SEND_SMS:
                    endSmsSend();
                    // Uses the generic send-failure text when the server text is empty or arg2 is
                    // below -1, and logs the text shown as a statistic.
                    String tip = (TextUtils.isEmpty((String) msg.obj) || msg.arg2 < -1) ? getString(Res.string(AbstractPayActivity.this, "ebpay_send_fail")) : (String) msg.obj;
                    StatService.onEvent(AbstractPayActivity.this, "event_send_sms_state", tip);
                    showToast(tip);
                    break;
                case BaseRequest.REQUEST_OK:
                    if (!TextUtils.isEmpty(mGetSmsCodeReq.phoneNume)) {
                        try {
                            // Masks the number to its first three and last four characters, e.g.
                            // 12345678901 becomes 123***8901. Fewer than four characters makes
                            // substring throw, and the catch shows the unmasked generic message.
                            String phonestr = mGetSmsCodeReq.phoneNume.substring(0, 3) + "***" + mGetSmsCodeReq.phoneNume.substring(mGetSmsCodeReq.phoneNume.length() - 4, mGetSmsCodeReq.phoneNume.length());
                            showToast(String.format(Res.getString(AbstractPayActivity.this, "ebpay_sms_sent"), phonestr));
                        } catch (Exception e) {
                            showToast(Res.string(AbstractPayActivity.this, "ebpay_sms_sent1"));
                        }
                    } else {
                        // Without a stored number the generic sent message is shown.
                        showToast(Res.string(AbstractPayActivity.this, "ebpay_sms_sent1"));
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Only the base cleanup runs here; posted countdown ticks and the order timeout are not
        // cancelled in this method.
        super.onDestroy();
    }

    /**
     * 以四位分割信用卡账号
     */
    protected void bankCardNumAddSpace(final EditText mEditText) {
        // Formats the card number into groups of four digits each time the text length changes.
        mEditText.addTextChangedListener(new TextWatcher() {
            int lastLength = 0;        //记录上次输入框的长度
            int currentLength = 0;    //记录当前输入框的长度
            boolean isFormatting = false; //标记：是否正在格式化
            private char[] chars;
            private StringBuffer buffer = new StringBuffer();
            int cursorPos = 0;

            int spaceCount = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the length and space count before the edit; the space count lets
                // afterTextChanged move the cursor past newly added spaces.
                lastLength = s.length();

                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }

                spaceCount = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        spaceCount++;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                currentLength = s.length();

                buffer.append(s.toString());

                // Formatting runs only when the length changed, the text is longer than three
                // characters and no format pass is in progress. The setText call below re-enters
                // this watcher while isFormatting is true, so the nested pass sets it false and
                // does nothing.
                if (currentLength != lastLength && currentLength > 3 && !isFormatting) {
                    isFormatting = true;
                } else {
                    isFormatting = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (isFormatting) {
                    //获取光标位置
                    cursorPos = mEditText.getSelectionEnd();

                    int index = 0;
                    // Removes every space first so the grouping is rebuilt from digits alone,
                    // whatever spaces the edit left behind.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    int konggeNumberC = 0;
                    for (int i = 0; i < buffer.length(); i++) {
                        // Indexes are checked after earlier insertions, so 4, 9, 14 and 19 each
                        // leave four digits between spaces. Example: 123456789 becomes 1234 5678
                        // 9, while 12345678 gets one space because the loop stops at its new
                        // length of 9.
                        if (i == 4 || i == 9 || i == 14 || i == 19) {
                            buffer.insert(i, ' ');
                            konggeNumberC++;
                        }
                    }

                    // Moves the cursor right by the number of spaces added by this pass. Example:
                    // typing the fifth digit into 1234 puts the cursor at 5; one new space moves
                    // it to 6, after 1234 5.
                    if (konggeNumberC > spaceCount) {
                        cursorPos += (konggeNumberC - spaceCount);
                    }

                    chars = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), chars, 0);

                    String formatted = buffer.toString();

                    // The cap of 23 characters allows 19 digits and four separating spaces.
                    if (formatted.length() > 23) {
                        formatted = formatted.substring(0, 23);
                    }

                    // The cursor is clamped into the formatted text so setSelection cannot go out
                    // of range after truncation.
                    if (cursorPos > formatted.length()) {
                        cursorPos = formatted.length();
                    } else if (cursorPos < 0) {
                        cursorPos = 0;
                    }

                    mEditText.setText(formatted);
                    Editable etable = mEditText.getText();

                    android.text.Selection.setSelection(etable, cursorPos);
                    isFormatting = false;
                }
            }
        });
    }

}
