/*
 * Builds the amount screen for one payment type: a grid of preset amount buttons plus a free-entry
 * field, both writing the shared amount field in whole units, with a preview of ten times that
 * amount. The entry field's watcher, its focus listener, the clear button and the preset listener
 * each reset or replace amount and the button highlight, so the last action wins. Submit checks
 * the amount range and, for code 23, the cash desk balance, then dispatches on payAccount to an
 * OrderManager or PayUtil flow. The success callbacks for codes 1, 24 and 9 add the amount times
 * 100 to the application balance and return the tab to its root.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.OnActionListener;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.PayTypeTab;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderResultListener;
import com.pelsanex.pay.mobile.iapppaysecservice.PayResultHandler;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DensityUtil;
import com.pelsanex.pay.mobile.message.paramlist.ChargetypeSchema;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.plat.MyApplication;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 金额输入及确定支付界面
 */
public class ChargeAmountView extends LinearLayout implements View.OnClickListener {
    /**
     * Buttons per row. The constructor picks WIDE_COLUMNS in debug mode and NARROW_COLUMNS
     * otherwise, which changes how many padding buttons the grid needs.
     */
    private static final int NARROW_COLUMNS = 3;
    private static final int WIDE_COLUMNS = 4;
    /**
     * 金额选择之一
     */
    public interface ValueSelectListener {
        public void onValueSelected(View itemView, int index, int value);
    }

    private PayTypeTab paymentTab;
    private LinearLayout valueRows;
    private TextView predictView;
    private EditText otherValueInput;
    private Button submitButton;
    private Button clearButton;
    /**
     * Preset amounts in whole units, set in the constructor. A button's tag holds its value, and
     * untagged buttons are padding.
     */
    private int[] values;
    // 预选金额
    private List<View> valueButtons;
    /**
     * Currently chosen amount in whole units. 0 means nothing is chosen, and submit rejects
     * anything outside 1 to 99999.
     */
    private int amount = 0;
    /**
     * Numeric pay type code copied from payType. Submit branches on it.
     */
    private int payAccount;
    private PaytypeSchema payType;
    private TitleViewBar titleBar;
    // 每行多少个按钮
    private int column = NARROW_COLUMNS;

    public ChargeAmountView(Context context, PayTypeTab paymentTab, PaytypeSchema payType) {
        super(context);
        if (AppConfig.DEBUG_MODE) {
            column = WIDE_COLUMNS;
        } else {
            column = NARROW_COLUMNS;
        }
        this.paymentTab = paymentTab;
        this.payType = payType;
        this.payAccount = payType.getPayAccount();
        valueButtons = new ArrayList<View>();
        values = new int[]{1, 2, 5, 10, 15, 20, 25, 30, 50, 75, 100};
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(Res.layout(context, "aipay_charge_face"), this);
        valueRows = (LinearLayout) findViewById(Res.id(context, "v_charge_values"));
        otherValueInput = (EditText) findViewById(Res.id(context, "et_other_value"));
        predictView = (TextView) findViewById(Res.id(context, "tv_predict_value"));
        submitButton = (Button) findViewById(Res.id(context, "btn_submit"));
        clearButton = (Button) findViewById(Res.id(context, "btn_clear"));
        titleBar = (TitleViewBar) findViewById(Res.id(getContext(), "v_title_bar"));
        titleBar.setTabController(paymentTab);
        submitButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // Field initializers for mTextWatcher and valueListener run right after super(), so both
        // are non-null when this body attaches the watcher and builds the buttons.
        otherValueInput.addTextChangedListener(mTextWatcher);
        // Focusing the free-entry field drops any preset choice: amount goes to 0, every highlight
        // is cleared, and the preview stays hidden until the watcher sees text.
        otherValueInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    amount = 0;
                    updateSelection(-1);
                    predictView.setVisibility(View.GONE);
                }
            }
        });
        // Must run after valueRows is looked up, since each row is added into it.
        buildValueButtons();

    }

    // 动态设置每行显示的选项个数
    private void buildValueButtons() {
        // Lays the values out row by row, rounding the row count up and filling the last row with
        // blank cells so each row has exactly column equal-weight cells. With 11 values and 3
        // columns, 11 % 3 = 2 gives 11 / 3 + 1 = 4 rows and 12 buttons, the last one blank.
        int size = values.length;
        int rows = size % column == 0 ? size / column : size / column + 1;
        int which = 0;
        for (int i = 0; i < rows; i++) {
            LinearLayout oneLine = createRow();
            valueRows.addView(oneLine);
            for (int j = 0; j < column; j++) {
                int value = 0;
                // Past the end of values the cell gets 0, which createValueButton turns into an
                // untagged transparent filler.
                if (which < values.length) {
                    value = values[which];
                }
                View oneButton = createValueButton(value, DensityUtil.dip2px(20.0f, getContext()), 0, 0, 0);
                oneLine.addView(oneButton);
                valueButtons.add(oneButton);
                which++;
            }
        }
        // Only tagged buttons get a click listener, so padding cells do nothing. index is the
        // button's position in valueButtons, which is what updateSelection compares against.
        for (int i = 0; i < valueButtons.size(); i++) {
            Button btn = (Button) valueButtons.get(i);
            final int index = i;
            if (btn.getTag() != null) {
                btn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        valueListener.onValueSelected(v, index, (Integer) btn.getTag());
                    }
                });
            }
        }
    }

    /**
     * Highlights the tagged button at position which and resets every other tagged one. Passing -1
     * matches none, so all presets show as unselected. The chosen button also requests focus.
     */
    private void updateSelection(int which) {
        for (int i = 0; i < valueButtons.size(); i++) {
            Button b = (Button) valueButtons.get(i);
            if (b.getTag() != null) {
                if (i == which) {
                    b.setFocusableInTouchMode(true);
                    b.setFocusable(true);
                    b.requestFocus();
                    b.setBackgroundResource(Res.drawable(getContext(), "aipay_charge_value_checked"));
                } else {
                    b.clearFocus();
                    b.setBackgroundResource(Res.drawable(getContext(), "aipay_charge_value_nor"));
                }
            }
        }
    }

    // 一行选项按钮，上边和右边带margin
    private LinearLayout createRow() {
        // Each row gets a 12 dp top margin and a 20 dp right margin, converted to pixels. Buttons
        // add their own 20 dp left margin.
        int top = DensityUtil.dip2px(12.0f, getContext());
        int right = DensityUtil.dip2px(20.0f, getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, top, right, 0);
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(HORIZONTAL);
        ll.setLayoutParams(params);
        return ll;
    }

    private Button createValueButton(int value, int marginLeft, int top, int right, int bottom) {
        // Width MATCH_PARENT with weight 1 makes the cells in a row share its width equally.
        // Height is fixed at 40 dp.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(40.0f, getContext()));
        params.setMargins(marginLeft, top, right, bottom);
        params.weight = 1.0f;
        Button btn = new Button(getContext());
        btn.setLayoutParams(params);
        btn.setTextColor(Res.getColor(getContext(), "aipay_text_555555"));
        // Only positive values produce a labelled, tagged button with the normal background. 0
        // yields a transparent filler with no tag.
        if (value > 0) {
            btn.setText(String.format(Res.getString(getContext(), "aipay_balance_yuan"), value));
            btn.setTag(value);
            btn.setBackgroundResource(Res.drawable(getContext(), "aipay_charge_value_nor"));
        } else {
            btn.setBackgroundColor(Res.getColor(getContext(), "aipay_transparent"));
        }
        return btn;
    }

    // 兑换比率，1:10
    private void showPredict(int predict) {
        // The preview is the amount times ten, so choosing 5 formats 50 into the string.
        String p = String.format(Res.getString(getContext(), "aipay_predict_value"), predict * 10);
        predictView.setVisibility(View.VISIBLE);
        predictView.setText(p);
    }

    public void onClick(final View v) {
        // The submit button is disabled for 1000 ms via the main looper to absorb double taps.
        // submit then runs at once, and the re-enable happens whatever the payment outcome.
        if (v.getId() == Res.id(getContext(), "btn_submit")) {
            v.setClickable(false);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    v.setClickable(true);
                }
            }, 1000);
            submit();
        }
        if (v.getId() == Res.id(getContext(), "btn_clear")) {
            // Clearing the text already fires the watcher's empty branch; the following lines
            // repeat that reset and also hide the clear button.
            otherValueInput.setText("");
            amount = 0;
            updateSelection(-1);
            predictView.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rejects amounts outside 1 to 99999 with a toast, which keeps getAmountFen at most 9999900,
     * well inside int range.
     */
    public void submit() {
        // 根据PayAccount分发支付事件
        if (amount <= 0 || amount > 99999) {
            showToast(Res.getString(getContext(), "aipay_pay_value_error"));
        } else {
            // 余额支付金额不得大于百分点余额
            if (payAccount == 23 && getAmountFen() > new BigDecimal(paymentTab.cashdesk.pay.balance.balance_amount).intValue()) {
                showToast(Res.getString(getContext(), "aipay_v_bfb_laking"));
                return;
            }
            // Codes 1 and 24 share payByBalance; 17, 23 and 18 go through payByStore with the
            // channel numbers shown; 25 goes to payByChannel25; any other code does nothing after
            // validation.
            switch (payAccount) {
                case 1:
                case 24: {
                    payByBalance();
                    break;
                }
                case 9:
                    OrderManager.payWithTenpay(true, paymentTab, payType, MyApplication.getInstance().mPricingMessageResponse, 9, getAmountFen(),
                            new OnActionListener() {
                                public void onAction() {
                                    // On success adds amount times 100 to the application-wide
                                    // balance, reading amount at callback time.
                                    MyApplication.getInstance().mBalance += new BigDecimal(amount).multiply(new BigDecimal(100)).intValue();
                                    paymentTab.clearToRoot();
                                }
                            });
                    break;
                case 17:
                    payByStore(7, 17);
                    break;
                case 23:// 余额
                    payByStore(1, 23);
                    break;
                case 18:
                    payByStore(6, 18);
                    break;
                case 25:
                    payByChannel25();
                    break;
                default:
                    break;
            }
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Only afterTextChanged acts. Non-empty text is parsed into amount, preset highlights are
        // cleared, and the preview and clear button are shown. Empty text resets amount to 0 and
        // hides both.
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString())) {
                amount = Integer.parseInt(s.toString());
                updateSelection(-1);
                showPredict(amount);
                clearButton.setVisibility(View.VISIBLE);
            } else {
                amount = 0;
                updateSelection(-1);
                predictView.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    // 获取元转成对应的分数
    public int getAmountFen() {
        // Converts whole units to hundredths through BigDecimal, so 12 becomes 1200.
        BigDecimal amountFen = new BigDecimal(amount).multiply(new BigDecimal(100));
        return amountFen.intValue();
    }


    /**
     * 获取百度订单号，使用百度订单号进行直接支付
     */
    private void payByStore(final int payChannel, int payType) {
        // 获取百度订单号
        OrderManager.requestBaiduOrder(true, paymentTab.activity, this.payType, MyApplication.getInstance().mPricingMessageResponse, this.payAccount, getAmountFen(),
                new OrderResultListener() {
                    // Runs when the order request finishes and only forwards the success flag and
                    // order number to PayUtil.updateOrder. doPay below is called straight after
                    // the request is started, without waiting for this result.
                    public void onResult(boolean success, String baiduOrderNo) {
                        if (success) {
                            PayUtil.getInstance().updateOrder(true, baiduOrderNo);
                        } else {
                            PayUtil.getInstance().updateOrder(false, baiduOrderNo);
                        }
                    }
                });
        // add25Action becomes true when any charge type in the loaded list has PayAccount 25.
        // doPay then receives a callback that starts payByChannel25.
        boolean add25Action = false;
        ArrayList<ChargetypeSchema> list = MyApplication.getInstance().mGetChargeListMsgResponse.getChargetypeList();
        for (ChargetypeSchema chargetypeSchema : list) {
            if (chargetypeSchema.PayAccount == 25) {
                add25Action = true;
            }
        }
        // parent ends up as the last price-list entry with PayAccount 17, since the loop does not
        // stop at a match. Its discount is passed to doPay, or 0 when there is none.
        PaytypeSchema parent = null;
        ArrayList<PaytypeSchema> list1 = MyApplication.getInstance().mPricingMessageResponse.getPaytypeList();
        for (PaytypeSchema paytypeSchema : list1) {
            if (paytypeSchema.PayAccount == 17) {
                parent = paytypeSchema;
            }
        }
        // The amount goes to doPay as a string in hundredths. The result handler shows a long
        // success toast and returns the tab to its root.
        PayUtil.getInstance().doPay(paymentTab.activity, payChannel, null, paymentTab.cashdesk, String.valueOf(getAmountFen()), Res.getString(getContext(), "aipay_v_store"),
                MyApplication.getInstance().mPricingMessageResponse.WaresName, MyApplication.getInstance().mPricingMessageResponse.CpName, MyApplication.getInstance().mPricingMessageResponse.CpServiceNo,
                new PayResultHandler(paymentTab, true, payChannel, new OnActionListener() {
                    public void onAction() {
                        Toast.makeText(getContext(), Res.getString(getContext(), "aipay_v_store_suc"), Toast.LENGTH_LONG).show();
                        paymentTab.clearToRoot();
                    }
                }), add25Action ? new PayUtil.HanXinCallBack() {
                    public void callBack() {
                        payByChannel25();
                    }
                } : null, parent != null ? parent.getDiscount() : 0);
    }

    // 余额
    public void payByBalance() {
        // Used for codes 1 and 24. On success the amount times 100 is added to the application
        // balance and the tab returns to its root.
        OrderManager.payWithAlipay(true, paymentTab, payType, MyApplication.getInstance().mPricingMessageResponse, payAccount, getAmountFen(), new OnActionListener() {
            public void onAction() {
                MyApplication.getInstance().mBalance += new BigDecimal(amount).multiply(new BigDecimal(100)).intValue();
                paymentTab.clearToRoot();
            }
        });
    }

    // 使用支付方式25支付
    public void payByChannel25() {
        // Starts code 25 with the amount in hundredths; no completion callback is passed here.
        OrderManager.payWithUnionPay(true, paymentTab.activity, payType, MyApplication.getInstance().mPricingMessageResponse, 25, getAmountFen());
    }

    private ValueSelectListener valueListener = new ValueSelectListener() {
        public void onValueSelected(View itemView, int index, int value) {
            // Clearing the entry field must come first: it fires the watcher, which sets amount to
            // 0, and only afterwards is the chosen value stored, highlighted and previewed. The
            // soft keyboard is hidden in between.
            otherValueInput.setText("");
            InputMethodManager imm = (InputMethodManager) paymentTab.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(otherValueInput.getWindowToken(), 0);
            amount = value;
            updateSelection(index);
            showPredict(value);
        }
    };

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
