/*
 * Drives a checkout screen for three payment modes that need no bank card: modes 5 and 6 take a
 * card number and password, and mode 7 pays by SMS. The activity keeps no selection state of its
 * own. The NoCardPayAgent holds the current mode, each mode's chosen operator and face value, and
 * the arrays shown in the open choice dialog. Clicks on the operator or face-value rows fill those
 * arrays and show dialog 5 or 6. onPrepareDialog binds the arrays, and each pick writes back into
 * the agent and calls changeOperatorOrFaceValue to redraw the labels, tip and pay button. Payment
 * results come back from the agent as messages to PayMessageHandler, which shows toasts or the
 * retry dialog and logs statistics events.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pay.agent.NoCardPayAgent;
import com.baidu.android.pay.model.CashdeskResponse.NoBankMode;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.view.ListDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.mobstat.StatService;

import java.math.BigDecimal;

/**
 * Show Noncard pay UI and handle user action.
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public final class NoCardPayActivity extends AbstractPayActivity implements
        OnClickListener {

    // Bundle keys for agent state that onSaveInstanceState writes and onCreate reads back. A
    // recreated activity thus gets back the open dialog's rows, its selected row, and the last
    // chosen face value and fee.
    private static final String SAVED_SEL_FV = "SAVED_SEL_FV";
    private static final String SAVED_SEL_FEE = "SAVED_SEL_FEE";
    private static final String SAVED_DIALOG_STRINGS = "saved_dialog_strings";
    private static final String SAVED_DIALOG_VALUES = "saved_dialog_values";
    private static final String SAVED_DIALOG_SEL_POS = "saved_dialog_sel";

    // Divisors used to pick a price format. A value not divisible by 10 needs two decimals, one
    // divisible by 10 but not by 100 needs one, and a multiple of 100 is whole once divided by
    // DELTA_FEN2YUAN.
    private static final int DELTA_JIAO = 10;
    private static final int DELTA_YUAN = 100;
    // Float so that value / DELTA_FEN2YUAN keeps the fraction: 1550 / 100f gives 15.5, where long
    // division would give 15.
    private static final float DELTA_FEN2YUAN = 100;

    private TextView mPayTip;// 支付提示
    private TextView mSelectTip;// 支付方式选择提示
    private RelativeLayout mOperatorLayout; // 点击选择运营商
    private TextView mKeyType; // 运营商描述
    private RelativeLayout mFaceValueLayout;// 点击选择面值
    private TextView mFaceValue; // 面值描述
    private LinearLayout mPayCardArea; // 充值卡支付时显示卡号卡密输入框

    private EditText mPayNo; // 卡号
    private EditText mPayPass; // 卡密

    // Holds the pay mode, the per-mode operator objects and the shared dialog arrays; every
    // handler here reads or writes selection state through it.
    private NoCardPayAgent mAgent;
    // Set by setAboutPayTips when the selected operator has no face value. While true, the text
    // watcher keeps the pay button off even if both card fields are filled.
    private boolean mNoFaceValue = false;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The total is set before the data check, so the agent has it when isDataValid and
        // initData run.
        mAgent = new NoCardPayAgent(this, getCallingPid(), new PayMessageHandler());
        mAgent.setTotalAmount(mTotalAmount);

        // On invalid data the method returns before any layout is added, so none of the view
        // fields get assigned.
        if (!mAgent.isDataValid(mPayContent)) {
            return;
        }
        // 根据activity是否是第一次创建判断如何获得支付方式
        if (null != savedInstanceState) {
            // A recreated activity takes the mode and selections from the bundle rather than the
            // intent, so a choice made before recreation is kept. The mode key reuses the intent
            // extra's name.
            mAgent.dialogStrings = savedInstanceState.getStringArray(SAVED_DIALOG_STRINGS);
            mAgent.dialogfaceValues = savedInstanceState.getLongArray(SAVED_DIALOG_VALUES);
            mAgent.mCurrentPayMode = savedInstanceState.getInt("com.baidu.android.pay.extra_from_where");
            mAgent.dialogSelPos = savedInstanceState.getInt(SAVED_DIALOG_SEL_POS);
            mAgent.lastedSelectedFaceValue = savedInstanceState.getLong(SAVED_SEL_FV);
            mAgent.lastedSelectedFee = savedInstanceState.getLong(SAVED_SEL_FEE);
        } else {
            // Yields -1 when the extra is missing, which the check below rejects.
            mAgent.mCurrentPayMode = this.getIntent().getIntExtra("com.baidu.android.pay.extra_from_where", -1);
        }
        // Only modes 5, 6 and 7 are handled by this screen; any other mode ends the activity
        // before content is set.
        if (mAgent.mCurrentPayMode != 7
                && mAgent.mCurrentPayMode != 5
                && mAgent.mCurrentPayMode != 6) {
            finish();
            return;
        }

        addContentView(Res.layout(this, "ebpay_layout_no_card_pay"));

        // initData runs before changePayMode, which reads the selected operator through the agent.
        // initUI must also come first, because changePayMode writes to the views it finds. Passing
        // the current mode means changePayMode sees no change and leaves restored input text
        // alone.
        mAgent.initData();
        initUI();
        changePayMode(mAgent.mCurrentPayMode);
    }

    /**
     * 初始化界面控件
     */
    private void initUI() {
        mPayTip = (TextView) findViewById(Res.id(this, "noBankPayTip"));
        mSelectTip = (TextView) findViewById(Res.id(this, "pay_select_type"));
        mOperatorLayout = (RelativeLayout) findViewById(Res.id(this, "operatorLayout"));
        mKeyType = (TextView) findViewById(Res.id(this, "keyType"));
        mFaceValueLayout = (RelativeLayout) findViewById(Res.id(this, "faceValueLayout"));
        mFaceValue = (TextView) findViewById(Res.id(this, "faceValue"));
        mPayCardArea = (LinearLayout) findViewById(Res.id(this, "pay_card_area"));
        mPayNo = (EditText) findViewById(Res.id(this, "pay_no"));
        mPayPass = (EditText) findViewById(Res.id(this, "pay_pass"));

        // Both fields share one watcher, so an edit to either one rechecks whether the pay button
        // may be enabled.
        mOperatorLayout.setOnClickListener(this);
        mFaceValueLayout.setOnClickListener(this);
        mPayNo.addTextChangedListener(mTextWather);
        mPayPass.addTextChangedListener(mTextWather);
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        if (Res.id(this, "operatorLayout") == v.getId()) {
            chooseOperators();
        } else if (Res.id(this, "faceValueLayout") == v.getId()) {
            chooseFaceValue();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The dialog arrays are saved too, so onPrepareDialog can rebuild dialog 5 or 6 with the
        // same rows after recreation.
        outState.putStringArray(SAVED_DIALOG_STRINGS, mAgent.dialogStrings);
        outState.putLongArray(SAVED_DIALOG_VALUES, mAgent.dialogfaceValues);
        outState.putInt("com.baidu.android.pay.extra_from_where", mAgent.mCurrentPayMode);
        outState.putInt(SAVED_DIALOG_SEL_POS, mAgent.dialogSelPos);
        outState.putLong(SAVED_SEL_FV, mAgent.lastedSelectedFaceValue);
        outState.putLong(SAVED_SEL_FEE, mAgent.lastedSelectedFee);
    }

    private void chooseOperators() {
        // The agent fills the dialog arrays with the current mode's operators. The dialog opens
        // only when that list is non-empty; otherwise the click does nothing.
        mAgent.chooseOperators();
        if (mAgent.dialogStrings != null && mAgent.dialogStrings.length > 0) {
            GlobalUtil.safeShowDialog(this, 5);
        }
    }

    private void chooseFaceValue() {
        // 如果没有面值选项应该弹出提示
        NoBankMode.Operator tmpOperator = null;
        // Picks the operator object for the current mode and logs a statistics event for the
        // face-value click.
        switch (mAgent.mCurrentPayMode) {
        case 6:
            tmpOperator = mAgent.yxcard.getSelectedOperator();
            StatService.onEvent(this, "gameSelValue", "");
            break;
        case 5:
            tmpOperator = mAgent.pcard.getSelectedOperator();
            StatService.onEvent(this, "phoneSelValue", "");
            break;
        case 7:
            tmpOperator = mAgent.nobanksms.getSelectedOperator();
            StatService.onEvent(this, "smsSelValue", "");
            break;
        default:
            // ignore
            break;
        }
        // A selected value of zero or less means the operator offers no face value, so a toast is
        // shown and no dialog opens.
        long selectedValue = tmpOperator.getSelectedValue();
        if (selectedValue <= 0) {
            showToast(Res.string(this, "ebpay_invalid_face_value"));
            return;
        }
        // Builds the face-value options for the current total. dialogStrings is rebuilt in step
        // with this array, so row i of the dialog maps to dialogfaceValues[i] when a row is
        // picked.
        mAgent.dialogfaceValues = tmpOperator.getFaceArrayValues(mTotalAmount);
        if (mAgent.dialogfaceValues != null && mAgent.dialogfaceValues.length != 0) {
            mAgent.dialogStrings = new String[mAgent.dialogfaceValues.length];
            // Stays -1 if no option equals the operator's current selected value.
            mAgent.dialogSelPos = -1;
            String value = "";
            for (int i = 0; i < mAgent.dialogfaceValues.length; ++i) {
                // Format is chosen by trailing zeros. 1234 is not divisible by 10, so it uses the
                // fen string with 12.34. 1550 uses the jiao string with 15.5, and 3000 uses the
                // yuan string with 30.0.
                if ((mAgent.dialogfaceValues[i] % DELTA_JIAO) != 0) {
                    value = String.format(getString(Res.string(this, "ebpay_whole_price_fen")),
                            mAgent.dialogfaceValues[i] / DELTA_FEN2YUAN);
                } else if ((mAgent.dialogfaceValues[i] % DELTA_YUAN) != 0) {
                    value = String.format(getString(Res.string(this, "ebpay_whole_price_jiao")),
                            mAgent.dialogfaceValues[i] / DELTA_FEN2YUAN);
                } else {
                    value = String.format(getString(Res.string(this, "ebpay_whole_price_yuan")),
                            mAgent.dialogfaceValues[i] / DELTA_FEN2YUAN);
                }
                mAgent.dialogStrings[i] = value;
                if (selectedValue == mAgent.dialogfaceValues[i]) {
                    // 选中值
                    mAgent.dialogSelPos = i;
                }
            }
            // The dialog arrays now hold face values, replacing any operator list left by
            // chooseOperators.
            if (mAgent.dialogStrings != null && mAgent.dialogStrings.length > 0) {
                GlobalUtil.safeShowDialog(this, 6);
            }
        } else {
            showToast(Res.string(this, "ebpay_invalid_face_value"));
        }
    }

    // Refreshes the screen after the mode, operator or face value changes. It sets the assist text
    // for the mode, then redraws the operator label, face value and pay tip.
    private void changeOperatorOrFaceValue() {
        NoBankMode.Operator tmpOperator = null;
        String addInfo = "";
        switch (mAgent.mCurrentPayMode) {
        case 6:
            tmpOperator = mAgent.yxcard.getSelectedOperator();
            // Card modes show the operator's cinfo text as assist text; SMS mode clears it.
            addInfo = tmpOperator.cinfo;
            break;
        case 5:
            tmpOperator = mAgent.pcard.getSelectedOperator();
            addInfo = tmpOperator.cinfo;
            break;
        case 7:
            tmpOperator = mAgent.nobanksms.getSelectedOperator();
            addInfo = "";
            String tmp = "";
            // For SMS, the chosen operator is checked against the SIM's operator. With no SIM a
            // toast is shown and the switch exits early, yet the labels below are still refreshed.
            int sysOperator = NoBankMode.getSystemOperator(this);
            if (sysOperator == NoBankMode.OPERATOR_NONE) {
                showToast(Res.string(this, "ebpay_sim_none"));
                break;
            }
            if (tmpOperator.ctype != sysOperator) {
                // 用户选择的运营商与本机运营商不符
                if (sysOperator == NoBankMode.OPERATOR_MOBILE) { // 移动
                    tmp = getString(Res.string(this, "ebpay_mobile"));
                } else if (sysOperator == NoBankMode.OPERATOR_TELECOM) { // 电信
                    tmp = getString(Res.string(this, "ebpay_telecom"));
                } else if (sysOperator == NoBankMode.OPERATOR_UNICOM) { // 联通
                    tmp = getString(Res.string(this, "ebpay_unicom"));
                }
                // A SIM operator code outside the three known ones leaves tmp empty, so a mismatch
                // then shows no toast.
                if (!TextUtils.isEmpty(tmp)) {
                    showToast(getString(Res.string(this, "ebpay_sim_mismatch"), tmp));
                }
            }
            break;
        default:
            // ignore
            break;
        }
        setAssistText(addInfo);
        // 设置支付界面运营商面值信息
        setAboutPayTips(tmpOperator);
    }

    /**
     * 设置面值信息
     */
    private void setAboutPayTips(NoBankMode.Operator op) {
        // With no operator, the labels keep their previous text and the button state is untouched.
        if (op == null) {
            return;
        }
        // 设置运营商描述和面值描述
        mKeyType.setText(op.getcName());
        NoBankMode.FaceValue fValue = op.getSelectedFaceValue();

        // With no face value, the face row is disabled, the tip hidden and the pay button turned
        // off. mNoFaceValue keeps the text watcher from turning the button back on.
        if (fValue == null) {
            mFaceValue.setText(Res.getString(this, "ebpay_invalid_face_value"));

            mPayTip.setVisibility(View.GONE);
            // 设置选择面值按钮不可点击
            mFaceValueLayout.setEnabled(false);
            mFaceValueLayout.setClickable(false);
            setPayBtnEnabled(false);
            mNoFaceValue = true;
            return;
        }
        mNoFaceValue = false;
        // 短信支付无需填写卡号卡密，直接启用支付按钮
        if (mAgent.mCurrentPayMode == 7) {
            setPayBtnEnabled(true);
        }

        mFaceValueLayout.setEnabled(true);
        mFaceValueLayout.setClickable(true);
        mPayTip.setVisibility(View.VISIBLE);
        // 计算服务费，实付，面值，余额
        String value = "";
        // The fee comes from the selected face-value entry itself.
        long fee = fValue.c;
        if ((fValue.a % DELTA_JIAO) != 0) {
            value = String.format(Res.getString(this, "ebpay_whole_price_fen"), fValue.a / DELTA_FEN2YUAN);
        } else if ((fValue.a % DELTA_YUAN) != 0) {
            value = String.format(Res.getString(this, "ebpay_whole_price_jiao"),
                    fValue.a / DELTA_FEN2YUAN);
        } else {
            value = String.format(Res.getString(this, "ebpay_whole_price_yuan"),
                    fValue.a / DELTA_FEN2YUAN);
        }
        mFaceValue.setText(value);

        // BigDecimal keeps the arithmetic exact, and surplus is face value minus total minus fee.
        // For example, face 5000, total 3000 and fee 100 give a surplus of 1900. The tip then
        // shows total plus fee 3100, fee 100 and surplus 1900, each passed through
        // transformationPrice as a string.
        BigDecimal totalAmount = new BigDecimal(mTotalAmount);
        BigDecimal bigFee = new BigDecimal(fee);
        BigDecimal selectedValue = new BigDecimal(fValue.a);
        BigDecimal surplus = selectedValue.subtract(totalAmount).subtract(bigFee);
        String tip = "";
        // SMS and card modes pass the same three arguments and differ only in the template string.
        if (mAgent.mCurrentPayMode == 7) {
            String str = Res.getString(this, "ebpay_pay_tip2");
            tip = String.format(str, transformationPrice(totalAmount.add(bigFee).toString()),
                    transformationPrice(bigFee.toString()), transformationPrice(surplus.toString()));
        } else {
            String str = Res.getString(this, "ebpay_pay_tip1");
            tip = String.format(str, transformationPrice(totalAmount.add(bigFee).toString()),
                    transformationPrice(bigFee.toString()), transformationPrice(surplus.toString()));
        }
        // The template is parsed with Html.fromHtml, so any markup in it is shown as styled text.
        mPayTip.setText(Html.fromHtml(tip));
    }

    // Switches the screen to a pay mode. Input fields are cleared only when the mode actually
    // changes, so re-entering the same mode keeps typed text.
    protected void changePayMode(int payMode) {
        if (payMode != mAgent.mCurrentPayMode) {
            if (mPayNo != null) {
                mPayNo.setText("");
            }
            if (mPayPass != null) {
                mPayPass.setText("");
            }
        }
        mAgent.mCurrentPayMode = payMode;
        switch (payMode) {
        case 5:
            mPayCardArea.setVisibility(View.VISIBLE);
            // Mode 5 accepts only digits for the card number, while mode 6 takes free text. Both
            // mask the password, and the pay button stays off until the text watcher sees both
            // fields filled.
            mPayNo.setInputType(InputType.TYPE_CLASS_NUMBER);
            mPayPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mSelectTip.setText(Res.getString(this, "ebpay_no_card_pay_tip1"));
            setPayBtnEnabled(false);
            break;
        case 6:
            mPayCardArea.setVisibility(View.VISIBLE);
            mPayNo.setInputType(InputType.TYPE_CLASS_TEXT);
            mPayPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mSelectTip.setText(Res.getString(this, "ebpay_no_card_pay_tip2"));
            setPayBtnEnabled(false);
            break;
        case 7:
            mSelectTip.setText(Res.getString(this, "ebpay_no_card_pay_tip1"));
            // SMS mode needs no card details, so the card area is hidden and the button enabled at
            // once.
            mPayCardArea.setVisibility(View.GONE);
            setPayBtnEnabled(true);
            break;
        default:
            // ignore
            break;
        }
        // Runs after the button state is set, so a missing face value found there can still turn
        // the button off.
        changeOperatorOrFaceValue();
    }

    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logd("onActivityResult requestCode=" + requestCode + "#resultCode=" + resultCode);

        // Request 20 returning RESULT_OK closes this screen. The base class still receives every
        // result afterwards.
        if (requestCode == 20
                && resultCode == Activity.RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        // Runs each time a dialog is shown, so data and listeners are rebound from the agent's
        // current arrays every time.
        switch (id) {
        case 5: // 选择运营商
            ListDialog operatorDialog = (ListDialog) dialog;
            // Only mode 6 gets the game-card title; modes 5 and 7 share the operator title.
            if (mAgent.mCurrentPayMode == 6) {
                operatorDialog.setTitleText(Res.string(this, "ebpay_choose_game_card"));
            } else {
                operatorDialog.setTitleText(Res.string(this, "ebpay_choose_operator"));
            }
            if (mAgent.dialogStrings != null) {
                operatorDialog.setData(mAgent.dialogStrings, mAgent.dialogSelPos);
                operatorDialog.setOnListItemClickListener(new ListDialog.OnListItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position) {
                        LogUtil.logd("选择了第" + position + "个");
                        // The dialog is dismissed before the selection is stored and the screen
                        // redrawn.
                        GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
                        switch (mAgent.mCurrentPayMode) {
                        case 6:
                            // The picked row index becomes the mode's selected operator position,
                            // matching the row order the agent put in dialogStrings.
                            mAgent.yxcard.selectedOPos = position;
                            StatService.onEvent(NoCardPayActivity.this, "gameSeledOperator",
                                    mAgent.yxcard.getSelectedOperatorName());
                            break;
                        case 5:
                            mAgent.pcard.selectedOPos = position;
                            StatService.onEvent(NoCardPayActivity.this, "phoneSeledOperator",
                                    mAgent.pcard.getSelectedOperatorName());
                            break;
                        case 7:
                            mAgent.nobanksms.selectedOPos = position;
                            StatService.onEvent(NoCardPayActivity.this, "smsSeledOperator",
                                    mAgent.nobanksms.getSelectedOperatorName());
                            break;
                        default:
                            // ignore
                            break;
                        }
                        changeOperatorOrFaceValue();
                    }
                });
            }
            break;
        case 6: // 选择面值
            ListDialog faceValueDialog = (ListDialog) dialog;
            faceValueDialog.setTitleText(Res.string(this, "ebpay_choose_face_value"));
            if (mAgent.dialogStrings != null) {
                faceValueDialog.setData(mAgent.dialogStrings, mAgent.dialogSelPos);
                faceValueDialog.setOnListItemClickListener(new ListDialog.OnListItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position) {
                        LogUtil.logd("选择了第" + position + "个");
                        GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
                        switch (mAgent.mCurrentPayMode) {
                        case 6:
                            // The picked row indexes dialogfaceValues, relying on chooseFaceValue
                            // having built it in step with dialogStrings.
                            mAgent.yxcard.getSelectedOperator().setSelectedValue(
                                    mAgent.dialogfaceValues[position]);
                            StatService.onEvent(NoCardPayActivity.this, "gameSeledValue",
                                    mAgent.dialogfaceValues[position] + "");
                            break;
                        case 5:
                            mAgent.pcard.getSelectedOperator().setSelectedValue(
                                    mAgent.dialogfaceValues[position]);
                            StatService.onEvent(NoCardPayActivity.this, "phoneSeledValue",
                                    mAgent.dialogfaceValues[position] + "");
                            break;
                        case 7:
                            mAgent.nobanksms.getSelectedOperator().setSelectedValue(
                                    mAgent.dialogfaceValues[position]);
                            StatService.onEvent(NoCardPayActivity.this, "smsSeledValue",
                                    mAgent.dialogfaceValues[position] + "");
                            break;
                        default:
                            // ignore
                            break;
                        }
                        changeOperatorOrFaceValue();
                    }
                });
            }
            break;
        case 12:
            // 最终支付确认对话框
            PromptDialog realPayDialog = (PromptDialog) dialog;
            realPayDialog.setTitle(Res.string(this, "ebpay_submit_pay"));
            // Uses the last selected face value and fee stored in the agent. Three figures are
            // each scaled by DELTA_BIG_FEN2YUAN and rounded half-even to two decimals: the face
            // value, the total plus fee, and face value minus total minus fee.
            BigDecimal bigLoanAmount = new BigDecimal(mTotalAmount);
            BigDecimal bigRate = new BigDecimal(DELTA_BIG_FEN2YUAN);
            BigDecimal biglastedSelectedFaceValue = new BigDecimal(mAgent.lastedSelectedFaceValue);
            BigDecimal biglastedSelectedFee = new BigDecimal(mAgent.lastedSelectedFee);
            realPayDialog.setMessage(getString(
                    Res.string(this, "ebpay_ebpay_real_pay_tip"),
                    biglastedSelectedFaceValue.multiply(bigRate)
                            .setScale(2, BigDecimal.ROUND_HALF_EVEN).toString(), bigLoanAmount
                            .add(biglastedSelectedFee).multiply(bigRate)
                            .setScale(2, BigDecimal.ROUND_HALF_EVEN).toString(),
                    biglastedSelectedFaceValue.subtract(bigLoanAmount).subtract(biglastedSelectedFee)
                            .multiply(bigRate).setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()));
            // Confirming dismisses the dialog before calling realDoPay.
            realPayDialog.setPositiveBtn(Res.string(this, "ebpay_submit_pay"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 取消对话框
                            GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
                            // 执行支付
                            mAgent.realDoPay();
                        }
                    });
            realPayDialog.setNegativeBtn(Res.string(this, "ebpay_cancel"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
                }
            });
            break;
        case 13:
            // 重试对话框
            PromptDialog prompt = (PromptDialog) dialog;
            // onPrepareDialog reads mDialogMsg, so it must be set before this dialog is shown;
            // PayMessageHandler does that for both failure codes.
            prompt.setMessage(mDialogMsg);
            prompt.setNegativeBtn(Res.string(this, "ebpay_cancel"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
                }
            });
            prompt.setPositiveBtn(Res.string(this, "ebpay_retry"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
                    // Retry calls realDoPay again without going back through the confirmation
                    // dialog.
                    mAgent.realDoPay();
                }
            });
            break;
        case 172:
            PromptDialog simDialog = (PromptDialog) dialog;
            simDialog.setMessage(Res.string(this, "ebpay_sms_quan_xian"));
            // Both buttons of this prompt only dismiss it; neither changes the pay mode here.
            simDialog.setPositiveBtn(Res.string(this, "ebpay_change_pay_modes"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
                        }
                    });

            simDialog.setNegativeBtn(Res.string(this, "ebpay_cancel"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(NoCardPayActivity.this, id);
                }
            });
            break;
        default:
            // Other ids, such as dialog 1 shown by doPay, are prepared by the base class.
            super.onPrepareDialog(id, dialog);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isFormValid() {
        // The agent judges the card number and password for the current mode, and the text is
        // passed exactly as typed.
        return mAgent.isFormValid(mPayNo.getText().toString(), mPayPass.getText().toString());
    }

    private TextWatcher mTextWather = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // SMS mode ignores the fields, because its button is set by changePayMode and
            // setAboutPayTips.
            if (mAgent.mCurrentPayMode == 7) {
                return;
            }
            if (mNoFaceValue) {
                setPayBtnEnabled(false);
                return;
            }
            // Whitespace-only text counts as filled, since isEmpty checks only for length zero.
            if (TextUtils.isEmpty(mPayNo.getText().toString())
                    || TextUtils.isEmpty(mPayPass.getText().toString())) {
                setPayBtnEnabled(false);
            } else {
                setPayBtnEnabled(true);
            }
        }
    };

    /** {@inheritDoc} */
    @Override
    protected void doPay() {
        // Shows base-class dialog 1, then asks the agent to pay; results arrive later through
        // PayMessageHandler.
        GlobalUtil.safeShowDialog(this, 1);
        mAgent.realDoPay();
    }

    // Turns agent messages into UI actions. what 80 sets assist text, 4 shows an error toast, and
    // 88 opens the retry dialog. 24576, 24577 and 24578 log statistics events for the SMS, phone
    // and game flows. Anything else goes to the base handler.
    class PayMessageHandler extends BaseActivity.BaseHandler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 80) {
                // msg.obj is cast to String for display as assist text.
                setAssistText((String) msg.obj);
            } else if (msg.what == 4) {
                // arg1 selects the error text; a code not listed here shows nothing.
                if (msg.arg1 == 81) {
                    showToast(Res.string(NoCardPayActivity.this, "ebpay_invalid_face_value"));
                } else if (msg.arg1 == 84) {
                    showToast(Res.string(NoCardPayActivity.this, "ebpay_money_not_enough"));
                } else if (msg.arg1 == 85) {
                    showToast(Res.string(NoCardPayActivity.this, "ebpay_card_error"));
                } else if (msg.arg1 == 86) {
                    showToast(Res.string(NoCardPayActivity.this, "ebpay_pass_error"));
                } else if (msg.arg1 == 87) {
                    showToast(Res.string(NoCardPayActivity.this, "ebpay_sms_exception"));
                }
            } else if (msg.what == 88) {
                // Here arg1 13 is itself the retry dialog id, and code 2197 opens that same dialog
                // with a pay-fail message. The message is stored first because onPrepareDialog
                // reads mDialogMsg.
                if (msg.arg1 == 13) {
                    mDialogMsg = getString(Res.string(NoCardPayActivity.this, "ebpay_resolve_error"));
                    GlobalUtil.safeShowDialog(NoCardPayActivity.this, msg.arg1);
                } else if (msg.arg1 == 2197) {
                    mDialogMsg = getString(Res.string(NoCardPayActivity.this, "ebpay_pay_fail"));
                    GlobalUtil.safeShowDialog(NoCardPayActivity.this, 13);
                }
            } else if (msg.what == 24576) {
                // 短信支付统计数据
                if (msg.arg1 == 24579) {
                    // In each statistics branch, arg1 24579 marks an operator selection. 0, 1 and
                    // 2 mark pay click, success and failure, all sent as confirmPay with a
                    // different label.
                    StatService.onEvent(NoCardPayActivity.this, "smsSelOperator", "");
                } else if (msg.arg1 == 0) {
                    StatService.onEvent(NoCardPayActivity.this, "confirmPay",
                            Res.getString(NoCardPayActivity.this, "ebpay_sms_pay_click"));
                } else if (msg.arg1 == 1) {
                    StatService.onEvent(NoCardPayActivity.this, "confirmPay",
                            Res.getString(NoCardPayActivity.this, "ebpay_sms_pay_ok"));
                } else if (msg.arg1 == 2) {
                    StatService.onEvent(NoCardPayActivity.this, "confirmPay",
                            Res.getString(NoCardPayActivity.this, "ebpay_sms_pay_fail"));
                }
            } else if (msg.what == 24577) {
                if (msg.arg1 == 24579) {
                    StatService.onEvent(NoCardPayActivity.this, "phoneselected_operator", "");
                } else if (msg.arg1 == 0) {
                    StatService.onEvent(NoCardPayActivity.this, "confirmPay",
                            Res.getString(NoCardPayActivity.this, "ebpay_pccard_pay_click"));
                } else if (msg.arg1 == 1) {
                    StatService.onEvent(NoCardPayActivity.this, "confirmPay",
                            Res.getString(NoCardPayActivity.this, "ebpay_pccard_pay_ok"));
                } else if (msg.arg1 == 2) {
                    StatService.onEvent(NoCardPayActivity.this, "confirmPay",
                            Res.getString(NoCardPayActivity.this, "ebpay_pccard_pay_fail"));
                }
            } else if (msg.what == 24578) {
                if (msg.arg1 == 24579) {
                    StatService.onEvent(NoCardPayActivity.this, "gameSelOperator", "");
                } else if (msg.arg1 == 0) {
                    StatService.onEvent(NoCardPayActivity.this, "confirmPay",
                            Res.getString(NoCardPayActivity.this, "ebpay_gmcard_pay_click"));
                } else if (msg.arg1 == 1) {
                    StatService.onEvent(NoCardPayActivity.this, "confirmPay",
                            Res.getString(NoCardPayActivity.this, "ebpay_gmcard_pay_ok"));
                } else if (msg.arg1 == 2) {
                    StatService.onEvent(NoCardPayActivity.this, "confirmPay",
                            Res.getString(NoCardPayActivity.this, "ebpay_gmcard_pay_fail"));
                }
            } else {
                // Message types not handled above fall through to the base handler.
                super.handleMessage(msg);
            }
        }
    }
}
